package com.dev.simcontacts.dialer;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dev.simcontacts.R;
import com.dev.simcontacts.model.ContactEntry;
import com.dev.simcontacts.prefs.PreferenceHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import com.idgen.core.util.IdGenerator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class DialerFragment extends Fragment implements OnClickListener {

	private TextView numberView;
	private ListView contactList;
	/**
	 * Every SIM contact from the last finished load, sorted by name. onTextChanged searches a copy
	 * of it, and matchingLetters checks it for letters.
	 */
	private ArrayList<ContactEntry> allContacts = new ArrayList<ContactEntry>();
	/**
	 * Rows the list shows: the contacts matching the typed text, followed by the two action rows
	 * with ids "-1" and "-2". Adapter positions index straight into this list.
	 */
	private ArrayList<ContactEntry> filteredContacts = new ArrayList<ContactEntry>();
	/**
	 * Letter strings that matched some name at the last keystroke, one letter per typed digit,
	 * such as "AD" after typing "23". The next keystroke extends them, and highlightMatch bolds
	 * them in names.
	 */
	private ArrayList<String> matchedNames = new ArrayList<String>();
	/**
	 * Maps each typed text to the matchedNames it produced, so that going back to a shorter text
	 * by backspace searches with those strings again instead of rebuilding them from the longer
	 * text's matches.
	 */
	private HashMap<String, ArrayList<String>> searchCache = new HashMap<String, ArrayList<String>>();
	private ProgressBar progressBar;
	/**
	 * Number that the next call or SMS goes to. It is set before any permission request, so
	 * onRequestPermissionsResult can finish the action once permission is granted.
	 */
	private String selectedNumber;
	private LinearLayout numberLayout;
	private FloatingActionButton showKeypadButton;
	private View backgroundShadowView;
	private LinearLayout keyboardLayout;
	/**
	 * Whether the keypad is shown. It starts true, so the first scroll or toggle hides the keypad,
	 * and setKeyboardVisible keeps it in step with the animations.
	 */
	private boolean keyboardVisible = true;

	private int accentColor;
	/**
	 * A value of 0 selects the light colors everywhere in this class; any other value stored in
	 * pref_dark_theme selects the dark ones.
	 */
	private int darkThemeMode;
	private int backgroundColor;
	private int keypadBackgroundColor;
	private int primaryTextColor;
	private int iconTintColor;
	private int hintTextColor;
	private ToneGenerator toneGenerator;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// With no parent container the fragment has nowhere to show a view, so it returns none and
		// skips all setup.
		if (container == null) {
			return null;
		}

		View dialerView = inflater.inflate(R.layout.fragment_dialer, container, false);

		backgroundShadowView = dialerView.findViewById(R.id.view1);

		// The saved app color, or colorPrimary when none is stored, is used for highlights, dialog
		// titles and the action row icons.
		accentColor = PreferenceHelper.getInt(requireActivity(), "pref_selected_app_color", ContextCompat.getColor(requireActivity(), R.color.colorPrimary));

		darkThemeMode = PreferenceHelper.getInt(requireActivity(), "pref_dark_theme", 0);

		// Picks one set of colors per theme. The dialogs and the list adapter reuse these fields
		// later, so they must be filled before either of them runs.
		if (darkThemeMode == 0) {
			backgroundShadowView.setBackgroundResource(R.drawable.shadow_light);
			backgroundColor = ContextCompat.getColor(requireActivity(), R.color.backgroundLightThemeLight);
			keypadBackgroundColor = ContextCompat.getColor(requireActivity(), R.color.backgroundLightThemeLightDialer);
			primaryTextColor = ContextCompat.getColor(requireActivity(), R.color.backgroundLightThemeLightTextColorDark);
			iconTintColor = ContextCompat.getColor(requireActivity(), R.color.backgroundLightThemeLightTextColorLight);
			hintTextColor = ContextCompat.getColor(requireActivity(), R.color.backgroundLightThemeLightTextColorHint);
		} else {
			backgroundShadowView.setBackgroundResource(R.drawable.shadow_dark);
			backgroundColor = ContextCompat.getColor(requireActivity(), R.color.backgroundDarkThemeDarkDialer);
			keypadBackgroundColor = Color.parseColor("#1A1A1A");
			primaryTextColor = ContextCompat.getColor(requireActivity(), R.color.backgroundDarkThemeDarkTextColorWhite);
			iconTintColor = ContextCompat.getColor(requireActivity(), R.color.backgroundDarkThemeDarkTextColor);
			hintTextColor = ContextCompat.getColor(requireActivity(), R.color.backgroundDarkThemeDarkTextColorHint);
		}

		matchedNames = new ArrayList<>();
		numberView = dialerView.findViewById(R.id.textViewNumber);
		contactList = dialerView.findViewById(R.id.listView1);
		progressBar = dialerView.findViewById(R.id.progressBar1);

		ImageView backSpaceBtn = dialerView.findViewById(R.id.imageViewBackSpace);
		backSpaceBtn.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.sub_text_color_light_grey));
		backSpaceBtn.setOnClickListener(this);

		LinearLayout lay01 = dialerView.findViewById(R.id.lay01);
		LinearLayout lay02 = dialerView.findViewById(R.id.lay02);
		LinearLayout lay03 = dialerView.findViewById(R.id.lay03);
		LinearLayout lay04 = dialerView.findViewById(R.id.lay04);
		LinearLayout lay05 = dialerView.findViewById(R.id.lay05);
		LinearLayout lay06 = dialerView.findViewById(R.id.lay06);
		LinearLayout lay07 = dialerView.findViewById(R.id.lay07);
		LinearLayout lay08 = dialerView.findViewById(R.id.lay08);
		LinearLayout lay09 = dialerView.findViewById(R.id.lay09);
		LinearLayout lay10 = dialerView.findViewById(R.id.lay10);
		LinearLayout lay11 = dialerView.findViewById(R.id.lay11);
		LinearLayout lay12 = dialerView.findViewById(R.id.lay12);

		lay01.setOnClickListener(this);
		lay02.setOnClickListener(this);
		lay03.setOnClickListener(this);
		lay04.setOnClickListener(this);
		lay05.setOnClickListener(this);
		lay06.setOnClickListener(this);
		lay07.setOnClickListener(this);
		lay08.setOnClickListener(this);
		lay09.setOnClickListener(this);
		lay10.setOnClickListener(this);
		lay11.setOnClickListener(this);
		lay12.setOnClickListener(this);

		TextView numberText1 = dialerView.findViewById(R.id.textViewButton01);
		TextView numberText2 = dialerView.findViewById(R.id.textViewButton02);
		TextView numberText3 = dialerView.findViewById(R.id.textViewButton03);
		TextView numberText4 = dialerView.findViewById(R.id.textViewButton04);
		TextView numberText5 = dialerView.findViewById(R.id.textViewButton05);
		TextView numberText6 = dialerView.findViewById(R.id.textViewButton06);
		TextView numberText7 = dialerView.findViewById(R.id.textViewButton07);
		TextView numberText8 = dialerView.findViewById(R.id.textViewButton08);
		TextView numberText9 = dialerView.findViewById(R.id.textViewButton09);
		TextView numberText0 = dialerView.findViewById(R.id.textViewButton10);
		TextView numberText11 = dialerView.findViewById(R.id.textViewButton11);
		TextView numberText12 = dialerView.findViewById(R.id.textViewButton12);

		TextView numberText1Sub = dialerView.findViewById(R.id.textViewButton01Sub);
		TextView numberText2Sub = dialerView.findViewById(R.id.textViewButton02Sub);
		TextView numberText3Sub = dialerView.findViewById(R.id.textViewButton03Sub);
		TextView numberText4Sub = dialerView.findViewById(R.id.textViewButton04Sub);
		TextView numberText5Sub = dialerView.findViewById(R.id.textViewButton05Sub);
		TextView numberText6Sub = dialerView.findViewById(R.id.textViewButton06Sub);
		TextView numberText7Sub = dialerView.findViewById(R.id.textViewButton07Sub);
		TextView numberText8Sub = dialerView.findViewById(R.id.textViewButton08Sub);
		TextView numberText9Sub = dialerView.findViewById(R.id.textViewButton09Sub);
		TextView numberText0Sub = dialerView.findViewById(R.id.textViewButton10Sub);
		TextView numberText11Sub = dialerView.findViewById(R.id.textViewButton11Sub);
		TextView numberText12Sub = dialerView.findViewById(R.id.textViewButton12Sub);

		// Both fonts are loaded from the app's assets; createFromAsset throws when the file is
		// absent, which would stop the view from being created.
		Typeface robotoLightFont = Typeface.createFromAsset(requireActivity().getAssets(), "fonts/Roboto-Light.ttf");

		numberText1.setTypeface(robotoLightFont);
		numberText2.setTypeface(robotoLightFont);
		numberText3.setTypeface(robotoLightFont);
		numberText4.setTypeface(robotoLightFont);
		numberText5.setTypeface(robotoLightFont);
		numberText6.setTypeface(robotoLightFont);
		numberText7.setTypeface(robotoLightFont);
		numberText8.setTypeface(robotoLightFont);
		numberText9.setTypeface(robotoLightFont);
		numberText0.setTypeface(robotoLightFont);
		numberText11.setTypeface(robotoLightFont);
		numberText12.setTypeface(robotoLightFont);
		numberText1Sub.setTypeface(robotoLightFont);
		numberText2Sub.setTypeface(robotoLightFont);
		numberText3Sub.setTypeface(robotoLightFont);
		numberText4Sub.setTypeface(robotoLightFont);
		numberText5Sub.setTypeface(robotoLightFont);
		numberText6Sub.setTypeface(robotoLightFont);
		numberText7Sub.setTypeface(robotoLightFont);
		numberText8Sub.setTypeface(robotoLightFont);
		numberText9Sub.setTypeface(robotoLightFont);
		numberText0Sub.setTypeface(robotoLightFont);
		numberText11Sub.setTypeface(robotoLightFont);
		numberText12Sub.setTypeface(robotoLightFont);

		Typeface robotoRegularFont = Typeface.createFromAsset(requireActivity().getAssets(), "fonts/Roboto-Regular.ttf");

		numberView.setTypeface(robotoRegularFont);

		// lay10 is the 0 key (see onClick), so a long press on it types "+", and returning true
		// keeps the normal click from also appending "0".
		lay10.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				appendToNumber("+");
				return true;
			}
		});

		// A long press on backspace clears the whole number; the TextWatcher then runs with empty
		// text and leaves only the two action rows.
		backSpaceBtn.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				numberView.setText("");
				return true;
			}
		});

		// The load is asynchronous and its onPostExecute is posted to this UI thread, so it can
		// only finish after this method returns, when the TextWatcher below is already attached.
		// Without permission, loading waits for the result of request code 1.
		loadContacts();

		numberView.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			// Rebuilds filteredContacts for each new text. With contacts "Adam" and "Bob", typing
			// "2" gives the letters "A" and "B" (no name has "c"). Both match, so both rows show
			// and matchedNames becomes ["A","B"]. Typing "3" next gives only "D", so the
			// candidates are "AD" and "BD"; only "Adam" contains "ad", and matchedNames becomes
			// ["AD"].
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String filterText = s.toString();

				ArrayList<ContactEntry> contactEntries = new ArrayList<ContactEntry>(allContacts);
				List<String> searchList;

				// A cached text reuses the strings that matched when that text was last typed.
				// Otherwise the candidates are built from the previous keystroke's matchedNames
				// plus the letters of the last digit.
				if (searchCache.get(s.toString()) == null) {
					// buildKeyCandidates must run before matchedNames is reset below, because it
					// reads the previous keystroke's matches from that field.
					ArrayList<List<String>> initialList = buildKeyCandidates(filterText);
					searchList = buildCombinations(initialList, new ArrayList<String>(), 0, "");
				} else {
					searchList = searchCache.get(s.toString());
				}

				// Both lists are replaced rather than cleared, so a list already stored in
				// searchCache for an earlier text is never changed afterward.
				filteredContacts = new ArrayList<>();
				matchedNames = new ArrayList<>();

				if (!filterText.equals("")) {
					for (int i = 0; i < contactEntries.size(); i++) {
						// A contact whose number contains the typed digits matches whatever its
						// name is; for example "123" matches "0123456".
						if (contactEntries.get(i).getNumber().contains(filterText)) {
							filteredContacts.add(contactEntries.get(i));
						}
						for (String filterTextMod : searchList) {
							if (contactEntries.get(i).getName().toLowerCase().contains(filterTextMod.toLowerCase())) {
								if (!filterTextMod.equals("")) {
									// A candidate counts only when it has one letter for every
									// typed digit. After a 0, 1, * or # key the candidates are the
									// shorter previous matches, so no name matches by letters and
									// only number matches remain.
									if (filterTextMod.length() == filterText.length()) {
										if (!filteredContacts.contains(contactEntries.get(i))) {
											filteredContacts.add(contactEntries.get(i));
										}
										if (!matchedNames.contains(filterTextMod)) {
											matchedNames.add(filterTextMod);
										}
									}
								}
							}
						}
					}

					// Stores this text's matches the first time the text is seen. The cache is
					// emptied only when contacts reload, since the matches depend on allContacts.
					if (!s.toString().equals("")) {
						if (searchCache.get(s.toString()) == null) {
							searchCache.put(s.toString(), matchedNames);
						}
					}
				}

				// Both action rows get one value from IdGenerator.Counter.next() as their color
				// argument; getView ignores it for these rows and uses theme colors instead.
				int color = IdGenerator.Counter.next();

				// The ids "-1" and "-2" mark the add row and the SMS row, and both showContactMenu
				// and getView branch on them. They are appended after the search, so they always
				// come last, even when no contact matches.
				ContactEntry addEntry = new ContactEntry("-1", "Create new SIM contact", "0000000000", color);
				ContactEntry smsEntry = new ContactEntry("-2", "Send SMS", "0000000000", color);
				filteredContacts.add(addEntry);
				filteredContacts.add(smsEntry);

				contactAdapter.notifyDataSetChanged();

				// The number bar shows only while something is typed.
				if (filterText.length() > 0) {
					setNumberLayoutVisible(true);
				} else {
					setNumberLayoutVisible(false);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// numberLayout must be set before the text first changes, since the watcher calls
		// setNumberLayoutVisible. The same view is looked up again below as layNumber to color it.
		numberLayout = dialerView.findViewById(R.id.layNumber);
		setNumberLayoutVisible(false);
		contactList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showContactMenu(position);
			}
		});

		// Any change of scroll state, including the start of a drag, hides the keypad so that more
		// rows are visible. The flag check avoids replaying the slide-out animation when the
		// keypad is already hidden.
		contactList.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (keyboardVisible) {
					setKeyboardVisible(false);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		FloatingActionButton callButton = dialerView.findViewById(R.id.fabCall);
		callButton.setOnClickListener(this);

		ImageView btnKeypad = dialerView.findViewById(R.id.fabKeypad);
		btnKeypad.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.sub_text_color_light_grey));

		LinearLayout btnKeyboard = dialerView.findViewById(R.id.btnKeyboard);
		btnKeyboard.setOnClickListener(this);

		showKeypadButton = dialerView.findViewById(R.id.fabKeypadShow);
		showKeypadButton.setOnClickListener(this);
		showKeypadButton.setVisibility(View.GONE);

		keyboardLayout = dialerView.findViewById(R.id.linearLayout1);

		RelativeLayout layMain = dialerView.findViewById(R.id.layMain);
		LinearLayout layKeyboard = dialerView.findViewById(R.id.layKeyboard);
		LinearLayout layNumber = dialerView.findViewById(R.id.layNumber);

		// Applies the theme colors chosen above: key and number text get the primary color, and
		// the smaller Sub labels get the hint color.
		layMain.setBackgroundColor(backgroundColor);
		layKeyboard.setBackgroundColor(keypadBackgroundColor);
		layNumber.setBackgroundColor(keypadBackgroundColor);

		numberView.setTextColor(primaryTextColor);
		numberText1.setTextColor(primaryTextColor);
		numberText2.setTextColor(primaryTextColor);
		numberText3.setTextColor(primaryTextColor);
		numberText4.setTextColor(primaryTextColor);
		numberText5.setTextColor(primaryTextColor);
		numberText6.setTextColor(primaryTextColor);
		numberText7.setTextColor(primaryTextColor);
		numberText8.setTextColor(primaryTextColor);
		numberText9.setTextColor(primaryTextColor);
		numberText0.setTextColor(primaryTextColor);
		numberText11.setTextColor(primaryTextColor);
		numberText12.setTextColor(primaryTextColor);
		numberText1Sub.setTextColor(hintTextColor);
		numberText2Sub.setTextColor(hintTextColor);
		numberText3Sub.setTextColor(hintTextColor);
		numberText4Sub.setTextColor(hintTextColor);
		numberText5Sub.setTextColor(hintTextColor);
		numberText6Sub.setTextColor(hintTextColor);
		numberText7Sub.setTextColor(hintTextColor);
		numberText8Sub.setTextColor(hintTextColor);
		numberText9Sub.setTextColor(hintTextColor);
		numberText0Sub.setTextColor(hintTextColor);
		numberText11Sub.setTextColor(hintTextColor);
		numberText12Sub.setTextColor(hintTextColor);

		// Counts this view creation toward the interstitial counter kept in preferences.
		maybeShowInterstitial();

		return dialerView;
	}

	/**
	 * Handles a tap on a row position, from either a list click or the row's menu button. The two
	 * action rows act on the typed number; a contact row opens a three-item menu whose item index
	 * picks edit, delete or copy.
	 */
	private void showContactMenu(int position) {
		final String currId = filteredContacts.get(position).getId();
		final String currName = filteredContacts.get(position).getName();
		final String currNumber = filteredContacts.get(position).getNumber();

		// The add row opens the add dialog with the typed number already filled in.
		if (currId.equals("-1")) {
			String newNumber = numberView.getText().toString();
			showAddDialog(newNumber);
		} else if (currId.equals("-2")) {
			// The SMS row texts the typed number, not any contact's number.
			selectedNumber = numberView.getText().toString();
			sendSmsToSelected();
		} else {

			CharSequence[] items = {"Edit contact", "Delete", "Copy to device"};
			AlertDialog.Builder builder;
			// The theme is read again from preferences rather than from darkThemeMode, so the
			// dialog follows the value stored at tap time.
			if (PreferenceHelper.getInt(requireActivity(), "pref_dark_theme", 0) == 0) {
				builder = new AlertDialog.Builder(requireActivity(), R.style.myDialogLight);
			} else {
				builder = new AlertDialog.Builder(requireActivity(), R.style.myDialogDark);
			}

			builder.setTitle(currName + " - " + currNumber);
			builder.setItems(items, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int item) {

					switch (item) {

						case 0:                    //EDIT
							showEditDialog(currId, currName, currNumber);
							break;
						case 1:                    //DELETE

							AlertDialog.Builder builder;

							if (PreferenceHelper.getInt(requireActivity(), "pref_dark_theme", 0) == 0) {
								builder = new AlertDialog.Builder(requireActivity(), R.style.myDialogLight);
							} else {
								builder = new AlertDialog.Builder(requireActivity(), R.style.myDialogDark);
							}

							builder.setTitle("Delete");
							builder.setMessage("Are you sure you want to delete " + currName + " ?")
									.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

										public void onClick(DialogInterface dialog, int which) {
											// The SIM row is deleted on the UI thread; then a full
											// reload rebuilds allContacts and reruns the search
											// for the typed text.
											deleteSimContact(currName, currNumber);
											new ContactLoadTask().execute();
										}

									})
									.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

										public void onClick(DialogInterface dialog, int which) {
										}
									}).setIcon(android.R.drawable.ic_dialog_alert).show();

							break;
						case 2:                    // COPY TO DEVICE

							// Copying writes a new device contact and does not touch the SIM row.
							// The broadcast lets receivers listening for refreshDeviceContacts
							// reload.
							String resultCopy = addContactToDevice(currName, currNumber);

							Toast.makeText(requireActivity(), resultCopy, Toast.LENGTH_SHORT).show();
							sendRefreshBroadcast();

							break;
					}

				}
			});

			builder.show();

		}
	}

	/**
	 * Keeps a counter in preferences across view creations. Stored values 0 and 1 are only
	 * incremented; at 2 the counter resets to 0 and showInterstitial runs, so it runs on every
	 * third creation while shouldShowAds is true.
	 */
	private void maybeShowInterstitial() {
		if (PreferenceHelper.shouldShowAds(requireActivity())) {
			int adsCount = PreferenceHelper.getInt(requireActivity(), "pref_dialer_activity_interstitial_ads", 0);

			if (adsCount >= 2) {
				PreferenceHelper.putInt(requireActivity(), "pref_dialer_activity_interstitial_ads", 0);
				showInterstitial();
			} else {
				PreferenceHelper.putInt(requireActivity(), "pref_dialer_activity_interstitial_ads", PreferenceHelper.getInt(requireActivity(), "pref_dialer_activity_interstitial_ads", 0) + 1);
			}
		}
	}

	/**
	 * Installs a back-key handler each time the fragment resumes; if the view is already gone
	 * there is nothing to attach it to.
	 */
	@Override
	public void onResume() {
		super.onResume();

		if (getView() == null) {
			return;
		}

		// The root view must be focusable in touch mode and hold focus, or its key listener does
		// not receive key events.
		getView().setFocusableInTouchMode(true);
		getView().requestFocus();
		getView().setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
					// Removes every fragment the activity holds, not only this one, then puts a
					// new MainFragment into mainframe with the slide_out_bottom exit animation.
					// Only the key-up of back does this, so one press runs it once.
					for (Fragment fragment : requireActivity().getSupportFragmentManager().getFragments()) {
						requireActivity().getSupportFragmentManager().beginTransaction().remove(fragment).commit();
					}
					FragmentTransaction fragmentTransaction = requireActivity().getSupportFragmentManager().beginTransaction();
					fragmentTransaction.setCustomAnimations(R.anim.still, R.anim.slide_out_bottom);
					fragmentTransaction.replace(R.id.mainframe, new MainFragment());
					fragmentTransaction.commit();
					return true;
				}
				return false;
			}
		});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (toneGenerator != null) {
			toneGenerator.release();
			toneGenerator = null;
		}
	}

	/**
	 * Builds every concatenation that takes one string from each list in order, adding them to
	 * result by depth-first recursion. For [["A","B"],["D","E"]] it yields "AD", "AE", "BD", "BE".
	 * An empty outer list yields one empty string, and any empty inner list yields nothing.
	 */
	private List<String> buildCombinations(ArrayList<List<String>> lists, List<String> result, int i, String current) {

		if (i == lists.size()) {
			result.add(current);
			return result;
		}

		for (int j = 0; j < lists.get(i).size(); j++) {
			buildCombinations(lists, result, i + 1, current + lists.get(i).get(j));
		}

		return result;
	}

	/**
	 * Returns the lists whose combinations are the letter candidates for number: the previous
	 * keystroke's matchedNames, followed by those letters of the last digit that occur in some
	 * contact name. Only the last digit is read here, so earlier digits count only through
	 * matchedNames.
	 */
	private ArrayList<List<String>> buildKeyCandidates(String number) {
		ArrayList<List<String>> output = new ArrayList<List<String>>();
		String val = "";

		if (number.length() > 0)
			val = number.subSequence(number.length() - 1, number.length()).toString();
		else
			val = "";

		switch (val) {
			case "0":
				break;
			case "1":
				break;
			case "2":
				output.add(matchingLetters("ABC"));
				break;
			case "3":
				output.add(matchingLetters("DEF"));
				break;
			case "4":
				output.add(matchingLetters("GHI"));
				break;
			case "5":
				output.add(matchingLetters("JKL"));
				break;
			case "6":
				output.add(matchingLetters("MNO"));
				break;
			case "7":
				output.add(matchingLetters("PQRS"));
				break;
			case "8":
				output.add(matchingLetters("TUV"));
				break;
			case "9":
				output.add(matchingLetters("WXYZ"));
				break;
			case "#":
				break;
			case "*":
				break;
		}

		// When earlier matches exist they come first, so each candidate is an old match plus one
		// new letter. With none and more than one digit, no earlier digit matched, so the result
		// is emptied and no name can match; a single digit keeps just its own letters.
		if (matchedNames.size() > 0 && !number.equals("")) {
			output.add(0, matchedNames);
		} else if (number.length() > 1) {
			output = new ArrayList<List<String>>();
		}

		return output;
	}

	/**
	 * Returns, in the order given, the characters of string that occur in at least one contact
	 * name, compared ignoring case. The letters keep the case of string, so "ABC" gives ["A","B"]
	 * for the names "Adam" and "Bob". Letters found in no name are dropped and never become
	 * candidates.
	 */
	private List<String> matchingLetters(String string) {
		char[] chars = string.toCharArray();
		List<String> letters = new ArrayList<String>();
		for (char c : chars) {
			for (ContactEntry contact : allContacts) {
				if (contact.getName().toLowerCase().contains(String.valueOf(c).toLowerCase())) {
					if (!letters.contains(String.valueOf(c))) {
						letters.add(String.valueOf(c));
					}
				}
			}
		}
		return letters;
	}

	/**
	 * Hides the soft keyboard for the window that view belongs to; the dialogs call it before they
	 * are dismissed.
	 */
	private void hideKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
		if (imm != null)
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Every key appends through setText, so each press fires the TextWatcher and reruns the
	 * search.
	 */
	private void appendToNumber(String key) {
		numberView.setText(numberView.getText().toString().concat(key));
	}

	/**
	 * Routes taps from the twelve keys, backspace, the two keypad toggles and the call button;
	 * each key both types its symbol and plays feedback.
	 */
	@Override
	public void onClick(View v) {
        switch (v.getId()) {
            // Backspace on empty text still calls setText, which reruns the search with empty
            // text.
            case R.id.imageViewBackSpace:
                String curText = numberView.getText().toString();

                if (curText.length() > 0) {
                    curText = curText.substring(0, curText.length() - 1);
                }

                numberView.setText(curText);
                break;
            case R.id.lay01:
                appendToNumber("1");
                playKeypadFeedback("1");
                break;
            case R.id.lay02:
                appendToNumber("2");
                playKeypadFeedback("2");
                break;
            case R.id.lay03:
                appendToNumber("3");
                playKeypadFeedback("3");
                break;
            case R.id.lay04:
                appendToNumber("4");
                playKeypadFeedback("4");
                break;
            case R.id.lay05:
                appendToNumber("5");
                playKeypadFeedback("5");
                break;
            case R.id.lay06:
                appendToNumber("6");
                playKeypadFeedback("6");
                break;
            case R.id.lay07:
                appendToNumber("7");
                playKeypadFeedback("7");
                break;
            case R.id.lay08:
                appendToNumber("8");
                playKeypadFeedback("8");
                break;
            case R.id.lay09:
                appendToNumber("9");
                playKeypadFeedback("9");
                break;
            case R.id.lay10:
                appendToNumber("0");
                playKeypadFeedback("0");
                break;
            case R.id.lay11:
                appendToNumber("*");
                playKeypadFeedback("*");
                break;
            case R.id.lay12:
                appendToNumber("#");
                playKeypadFeedback("#");
                break;
            case R.id.btnKeyboard:
            case R.id.fabKeypadShow:
                toggleKeyboard();
                break;
            case R.id.fabCall:
                callTypedNumber();
                break;
            default:
                break;
        }
	}

	/**
	 * Plays a 100 ms DTMF tone and a 75 ms vibration for key s. Each is switched by its own
	 * preference, and both default to on.
	 */
	private void playKeypadFeedback(final String s) {
		// The preference is stored as a string, not a boolean, so only the exact text "true"
		// enables the tone.
		boolean isChecked = PreferenceHelper.getString(requireActivity(), "pref_keypad_tone", "true").equals("true");

		if (isChecked) {
			try {
				// One generator serves every key press; onDestroyView releases it.
				if (toneGenerator == null) {
					toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
				}
				// Each line overrides code when s matches, so a key not listed keeps TONE_DTMF_1.
				// "*" maps to TONE_DTMF_S and "#" to TONE_DTMF_P.
				int code = ToneGenerator.TONE_DTMF_1;
				code = s.equals("1") ? ToneGenerator.TONE_DTMF_1 : code;
				code = s.equals("2") ? ToneGenerator.TONE_DTMF_2 : code;
				code = s.equals("3") ? ToneGenerator.TONE_DTMF_3 : code;
				code = s.equals("4") ? ToneGenerator.TONE_DTMF_4 : code;
				code = s.equals("5") ? ToneGenerator.TONE_DTMF_5 : code;
				code = s.equals("6") ? ToneGenerator.TONE_DTMF_6 : code;
				code = s.equals("7") ? ToneGenerator.TONE_DTMF_7 : code;
				code = s.equals("8") ? ToneGenerator.TONE_DTMF_8 : code;
				code = s.equals("9") ? ToneGenerator.TONE_DTMF_9 : code;
				code = s.equals("0") ? ToneGenerator.TONE_DTMF_0 : code;
				code = s.equals("*") ? ToneGenerator.TONE_DTMF_S : code;
				code = s.equals("#") ? ToneGenerator.TONE_DTMF_P : code;
				toneGenerator.startTone(code, 100);
			} catch (Exception e) {
                // A failure creating or playing the tone is only logged, so the vibration below
                // still runs.
                e.printStackTrace();
            }
		}

		// Vibration is checked separately, so it works with the tone turned off.
		isChecked = PreferenceHelper.getString(requireActivity(), "pref_keypad_vibration", "true").equals("true");

		if (isChecked) {
			Vibrator v = (Vibrator) requireActivity().getSystemService(Context.VIBRATOR_SERVICE);
			if (v != null)
				v.vibrate(75);
		}
	}

	/**
	 * Hiding the keypad also hides the number bar. Showing it brings the bar back only when a
	 * number is typed, following the same rule as the TextWatcher.
	 */
	private void toggleKeyboard() {
		if (keyboardVisible) {
			setNumberLayoutVisible(false);
			setKeyboardVisible(false);
		} else {
			String currentNumber = numberView.getText().toString();
			if (!currentNumber.equals("")) {
				setNumberLayoutVisible(true);
			}
			setKeyboardVisible(true);
		}
	}

	/**
	 * Calls the typed number, or asks for CALL_PHONE under request code 3 when it is not granted;
	 * empty text does nothing.
	 */
	private void callTypedNumber() {
		String typedNumber = numberView.getText().toString();
		if (!typedNumber.equals("")) {
			// Stored before the permission request, so case 3 of onRequestPermissionsResult calls
			// the same number.
			selectedNumber = typedNumber;
			if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
				Intent intent = new Intent(Intent.ACTION_CALL);
				// fromParts encodes #, which Uri.parse would read as the start of a fragment.
				intent.setData(Uri.fromParts("tel", selectedNumber, null));
				startActivity(intent);
			} else {
				requestPermissions(
						new String[]{Manifest.permission.CALL_PHONE},
						3);
			}
		}
	}

	/**
	 * Calls selectedNumber, which a row's call button sets just before; asks for CALL_PHONE under
	 * request code 3 when needed.
	 */
	private void callSelectedNumber() {
		if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
			Intent intent = new Intent(Intent.ACTION_CALL);
			intent.setData(Uri.parse("tel:" + selectedNumber));
			startActivity(intent);
		} else {
			requestPermissions(
					new String[]{Manifest.permission.CALL_PHONE},
					3);
		}
	}

	/**
	 * Opens the messaging app on an sms: URI for selectedNumber, asking for SEND_SMS under request
	 * code 4 when needed. Both the SMS action row and each row's SMS button set selectedNumber
	 * first.
	 */
	private void sendSmsToSelected() {
		if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("sms:" + selectedNumber));
			startActivity(intent);
		} else {
			requestPermissions(
					new String[]{Manifest.permission.SEND_SMS},
					4);
		}
	}

	/**
	 * Finishes the action that asked for a permission: code 1 starts the contact load, 3 calls
	 * selectedNumber and 4 opens SMS to it, while a denial only shows a long toast. Each request
	 * asks for one permission, so only the first grant result is checked, and an empty array, as
	 * when the request is interrupted, counts as denied.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case 1: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Log.d("READ_CONTACT", "PERMISSION_GRANTED");

					new ContactLoadTask().execute();

				} else {
					Toast.makeText(requireActivity(), getString(R.string.app_name) + " needs READ_CONTACTS permission to read SIM Contacts", Toast.LENGTH_LONG).show();
				}
				break;
			}
			case 3: {
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					Intent intent = new Intent(Intent.ACTION_CALL);
					intent.setData(Uri.fromParts("tel", selectedNumber, null));
					// ACTION_CALL needs CALL_PHONE, so the grant is checked again before the call
					// is started.
					if (ActivityCompat.checkSelfPermission(requireActivity(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
						startActivity(intent);
					}
				} else {
					Toast.makeText(requireActivity(), getString(R.string.app_name) + " needs CALL_PHONE permission to make call from app", Toast.LENGTH_LONG).show();
				}
				break;
			}
			case 4: {
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("sms:" + selectedNumber));
					startActivity(intent);
				} else {
					Toast.makeText(requireActivity(), getString(R.string.app_name) + " needs SEND_SMS permission to open sms app", Toast.LENGTH_LONG).show();
				}
				break;
			}
		}
	}

	/**
	 * Sends the refreshDeviceContacts action as a local broadcast, which reaches only receivers
	 * registered with LocalBroadcastManager in this app.
	 */
	private void sendRefreshBroadcast() {
		Intent intent = new Intent("refreshDeviceContacts");
		LocalBroadcastManager.getInstance(requireActivity()).sendBroadcast(intent);
	}

	/**
	 * Inserts one device contact as a batch and returns the toast text for the outcome. The first
	 * operation creates a raw contact with null account type and name; the name and phone rows are
	 * added only for non-null arguments.
	 */
	private String addContactToDevice(String name, String number) {

		ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();

		ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI);
		builder.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null);
		builder.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null);
		operationList.add(builder.build());

		if (name != null) {
			ContentProviderOperation.Builder nameBuilder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
			// Back reference 0 fills RAW_CONTACT_ID with the id produced by operation 0, the raw
			// contact insert, so that operation must stay first in the list.
			nameBuilder.withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0);
			nameBuilder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
			nameBuilder.withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name);
			operationList.add(nameBuilder.build());
		}

		if (number != null) {
			ContentProviderOperation.Builder phoneBuilder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
			phoneBuilder.withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0);
			phoneBuilder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
			phoneBuilder.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
			// The number is saved with the mobile phone type.
			phoneBuilder.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
			operationList.add(phoneBuilder.build());
		}

		// Any exception from applyBatch is logged and turned into the error text instead of the
		// success text.
		try {
			requireActivity().getContentResolver().applyBatch(ContactsContract.AUTHORITY, operationList);
			return "Contact successfully copied to device";
		} catch (Exception e) {
			e.printStackTrace();
			return "Error copying contact";
		}
	}

	private void deleteSimContact(String name, String number) {
		Uri simUri = Uri.parse("content://icc/adn");
		ContentResolver resolver = requireActivity().getContentResolver();
		resolver.delete(simUri, "tag='" + name + "' AND number='" + number + "'", null);
		resolver.notifyChange(simUri, null);
	}

	/**
	 * Shows the shared add/edit layout filled with name and number. Save requires both fields to
	 * be non-empty, writes the change to the SIM, reloads contacts and closes the dialog; id is
	 * only passed on for logging.
	 */
	private void showEditDialog(String id, String name, String number) {

		final Dialog editDialog = new Dialog(requireActivity());

		editDialog.setContentView(R.layout.dialog_add_new_contact);
		if (editDialog.getWindow() != null) {
			editDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}
		editDialog.setTitle("Edit contact");

		TextView tvSave = editDialog.findViewById(R.id.TextViewSave);
		TextView tvCancel = editDialog.findViewById(R.id.TextViewCancel);
		final EditText etName = editDialog.findViewById(R.id.editText1);
		final EditText etNumber = editDialog.findViewById(R.id.EditText01);

		TextView tvTitle = editDialog.findViewById(R.id.tvTitle);

		if (tvTitle != null) {
			tvTitle.setTextColor(Color.WHITE);
			tvTitle.setBackgroundColor(accentColor);
		}

		RelativeLayout layMain = editDialog.findViewById(R.id.layMain);
		layMain.setBackgroundColor(backgroundColor);

		etName.setTextColor(primaryTextColor);
		etNumber.setTextColor(primaryTextColor);
		etName.setHintTextColor(hintTextColor);
		etNumber.setHintTextColor(hintTextColor);
		tvSave.setTextColor(accentColor);
		tvCancel.setTextColor(accentColor);

		// setBackgroundTintList exists from API 21, so older versions keep the fields' default
		// tint.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if (darkThemeMode == 0) {
				etName.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(requireActivity(), R.color.textColorSemiDark)));
				etNumber.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(requireActivity(), R.color.textColorSemiDark)));
			} else {
				etName.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(requireActivity(), R.color.divider_color)));
				etNumber.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(requireActivity(), R.color.divider_color)));
			}
		}

		etName.setText(name);
		etNumber.setText(number);

		tvSave.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				final String newName = etName.getText().toString();
				final String newNumber = etNumber.getText().toString();

				if (newName.equals("")) {
					Toast.makeText(requireActivity(), "Name can not be blank.", Toast.LENGTH_LONG).show();
				} else if (newNumber.equals("")) {
					Toast.makeText(requireActivity(), "Number can not be blank.", Toast.LENGTH_LONG).show();
				} else {
					hideKeyboard(etName);
					// The original name and number go along with the new ones, because
					// updateSimContact sends only name and number values, and no id, to the
					// provider.
					updateSimContact(id, newName, newNumber, name, number);
					showInterstitial();
					new ContactLoadTask().execute();
					editDialog.dismiss();
				}
			}
		});

		tvCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				hideKeyboard(etName);
				editDialog.dismiss();
			}
		});

		Window window = editDialog.getWindow();
		if (window != null) {
			// ADJUST_RESIZE lets the dialog window resize when the soft keyboard opens.
			window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}

		editDialog.show();
	}

	private void updateSimContact(String id, String newName, String newNumber, String oldName, String oldNumber) {

		Log.d("ID", String.valueOf(id));

		Uri simUri = Uri.parse("content://icc/adn");
		ContentResolver resolver = requireActivity().getContentResolver();
		ContentValues values = new ContentValues();
		// The column keys come from the string resources tag1 to tag4, so changing those resources
		// changes what the provider receives.
		values.put(getResources().getString(R.string.tag1), oldName);
		values.put(getResources().getString(R.string.tag2), oldNumber);
		values.put(getResources().getString(R.string.tag3), newName);
		values.put(getResources().getString(R.string.tag4), newNumber);
		try {
			resolver.update(simUri, values, null, null);
			resolver.notifyChange(simUri, null);
		} catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(requireActivity(), "Error updating contact", Toast.LENGTH_SHORT).show();
        }
	}

	/**
	 * Same dialog as showEditDialog, but it starts with an empty name and the typed number, and
	 * Save inserts a new SIM row instead of updating one.
	 */
	private void showAddDialog(String number) {

		final Dialog editDialog = new Dialog(requireActivity());

		editDialog.setContentView(R.layout.dialog_add_new_contact);
        if (editDialog.getWindow() != null) {
            editDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }
		editDialog.setTitle("Edit contact");

		TextView tvSave = editDialog.findViewById(R.id.TextViewSave);
		TextView tvCancel = editDialog.findViewById(R.id.TextViewCancel);
		final EditText etName = editDialog.findViewById(R.id.editText1);
		final EditText etNumber = editDialog.findViewById(R.id.EditText01);

		TextView tvTitle = editDialog.findViewById(R.id.tvTitle);

		if (tvTitle != null) {
			tvTitle.setTextColor(Color.WHITE);
			tvTitle.setBackgroundColor(accentColor);
		}

		RelativeLayout layMain = editDialog.findViewById(R.id.layMain);
		layMain.setBackgroundColor(backgroundColor);

		etName.setTextColor(primaryTextColor);
		etNumber.setTextColor(primaryTextColor);
		etName.setHintTextColor(hintTextColor);
		etNumber.setHintTextColor(hintTextColor);
		tvSave.setTextColor(accentColor);
		tvCancel.setTextColor(accentColor);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if (darkThemeMode == 0) {
				etName.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(requireActivity(), R.color.textColorSemiDark)));
				etNumber.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(requireActivity(), R.color.textColorSemiDark)));
			} else {
				etName.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(requireActivity(), R.color.divider_color)));
				etNumber.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(requireActivity(), R.color.divider_color)));
			}
		}

		etName.setText("");
		etNumber.setText(number);

		tvSave.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String newName = etName.getText().toString();
				String newNumber = etNumber.getText().toString();

				if (newName.equals("")) {
					Toast.makeText(requireActivity(), "Name can not be blank.", Toast.LENGTH_LONG).show();
				} else if (newNumber.equals("")) {
					Toast.makeText(requireActivity(), "Number can not be blank.", Toast.LENGTH_LONG).show();
				} else {
					hideKeyboard(etName);
					insertSimContact(newName, newNumber);
					showInterstitial();
					new ContactLoadTask().execute();
					editDialog.dismiss();
				}
			}
		});

		tvCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				hideKeyboard(etName);
				editDialog.dismiss();
			}
		});

		Window window = editDialog.getWindow();
		if (window != null) {
			window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}

		editDialog.show();
	}

	private void insertSimContact(String newName, String newNumber) {
		Uri iccUri = Uri.parse("content://icc/adn");
		ContentValues values = new ContentValues();
		values.put(getResources().getString(R.string.tag1), newName);
		values.put(getResources().getString(R.string.tag2), newNumber);
		requireActivity().getContentResolver().insert(iccUri, values);
		requireActivity().getContentResolver().notifyChange(iccUri, null);
	}

	/**
	 * Starts the SIM load when READ_CONTACTS is granted; otherwise asks for it under request code
	 * 1, whose result starts the load.
	 */
	private void loadContacts() {
		int hasContactPermission = ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.READ_CONTACTS);

		if (hasContactPermission == PackageManager.PERMISSION_GRANTED) {
			new ContactLoadTask().execute();
		} else {
			requestPermissions(
					new String[]{Manifest.permission.READ_CONTACTS},
					1);
		}
	}

	private void setNumberLayoutVisible(boolean visible) {
		if (visible) {
			numberLayout.setVisibility(View.VISIBLE);
		} else {
			numberLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Keeps keyboardVisible, the shadow, the keypad slide and the show-keypad button in step, so
	 * the button is visible exactly while the keypad is hidden.
	 */
	private void setKeyboardVisible(boolean visible) {
		if (visible) {
			keyboardVisible = true;
			backgroundShadowView.setVisibility(View.VISIBLE);
			slideInView(keyboardLayout);
			showKeypadButton.setVisibility(View.GONE);
		} else {
			keyboardVisible = false;
			backgroundShadowView.setVisibility(View.GONE);
			slideOutView(keyboardLayout);
			showKeypadButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The view is made visible before animating so it is drawn as it slides up over 400 ms from
	 * one own height below to its laid-out place. A view whose height is still 0 appears without
	 * moving.
	 */
	private void slideInView(final View v) {
		v.setVisibility(View.VISIBLE);
		TranslateAnimation anim = new TranslateAnimation(0f, 0f, v.getHeight(), 0f);
		anim.setDuration(400);
		v.startAnimation(anim);
	}

	/**
	 * Slides the view down by its own height over 400 ms and sets it GONE only when the animation
	 * ends, so it stays drawn while it moves.
	 */
	private void slideOutView(final View v) {
		TranslateAnimation anim = new TranslateAnimation(0f, 0f, 0f, v.getHeight());
		anim.setDuration(400);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				v.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		v.startAnimation(anim);
	}

	/**
	 * Bolds the first occurrence of the first matchedNames entry found in text and colors it with
	 * the accent color, ignoring case. With matchedNames ["AD"], "Adam" gets "Ad" highlighted;
	 * text with no match comes back unstyled.
	 */
	private SpannableStringBuilder highlightMatch(String text) {
		int highlightBegin = 0;
		int highlightEnd = 0;

		for (String s : matchedNames) {
			if (text.toLowerCase().contains(s.toLowerCase())) {
				highlightBegin = text.toLowerCase().indexOf(s.toLowerCase());
				highlightEnd = text.toLowerCase().indexOf(s.toLowerCase()) + s.toLowerCase().length();

				SpannableStringBuilder spannable = new SpannableStringBuilder(text);

				if (highlightBegin >= 0 && highlightEnd >= 0) {
					spannable.setSpan(new StyleSpan(Typeface.BOLD), highlightBegin, highlightEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					spannable.setSpan(new ForegroundColorSpan(accentColor), highlightBegin, highlightEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}

				return spannable;
			}
		}

		return new SpannableStringBuilder(text);
	}

	/**
	 * Highlights the first place where the typed digits occur in number; for example, typing "45"
	 * marks "45" inside "01234567". A number without them comes back unstyled.
	 */
	private SpannableStringBuilder highlightNumber(String number) {
		int highlightBegin = 0;
		int highlightEnd = 0;

		if (number.contains(numberView.getText().toString())) {
			highlightBegin = number.indexOf(numberView.getText().toString());
			highlightEnd = number.indexOf(numberView.getText().toString()) + numberView.getText().toString().length();

			SpannableStringBuilder spannable = new SpannableStringBuilder(number);

			if (highlightBegin >= 0 && highlightEnd >= 0) {
				spannable.setSpan(new StyleSpan(Typeface.BOLD), highlightBegin, highlightEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				spannable.setSpan(new ForegroundColorSpan(accentColor), highlightBegin, highlightEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			return spannable;
		}

		return new SpannableStringBuilder(number);
	}

	private void showInterstitial() {
		// Intentionally left empty.
	}

	/**
	 * Reads all SIM contacts on a worker thread and sorts them by name, ignoring case.
	 * onPreExecute clears the list and shows the spinner, and onLoadFinished installs the result.
	 * A new instance is created for each load, since an AsyncTask runs only once.
	 */
	private class ContactLoadTask extends AsyncTask<String, Void, String> {

		ArrayList<String> namesList = new ArrayList<String>();
		ArrayList<ContactEntry> contactsList = new ArrayList<ContactEntry>();
		// Filled on the worker thread; onLoadFinished makes it allContacts on the UI thread.
		ArrayList<ContactEntry> sortedContacts = new ArrayList<ContactEntry>();

		@Override
		protected String doInBackground(String... arg0) {

			// Asks for all columns of every row, then reads each row through the column names
			// name, _id and number.
			Uri simUri = Uri.parse("content://icc/adn");
			Cursor cursor = null;

			try {
				cursor = requireActivity().getContentResolver().query(simUri, null, null, null, null);

				if (cursor != null) {
					for (boolean hasData = cursor.moveToFirst(); hasData; hasData = cursor.moveToNext()) {

						String name = cursor.getString(cursor.getColumnIndex("name"));
						String id = cursor.getString(cursor.getColumnIndex("_id"));
						String number = cursor.getString(cursor.getColumnIndex("number"));

						// Rows with a null or empty name are skipped, so a SIM entry that has only
						// a number never appears in the list.
						if (name != null && !name.equals("")) {
							namesList.add(name);

							// Each contact gets its own value from IdGenerator.Counter.next(),
							// which getView uses as the icon's border and circle color.
							int color = IdGenerator.Counter.next();
							contactsList.add(new ContactEntry(id, name, number, color));
						}
					}

					cursor.close();
				}

				// Only the names are sorted. The loop below takes, for each sorted name, the first
				// unplaced entry with exactly that name, so two contacts with the same name both
				// appear.
				Collections.sort(namesList, String.CASE_INSENSITIVE_ORDER);

				for (String contactName : namesList) {
					for (ContactEntry entry : contactsList) {
						if (entry.getName().equals(contactName)) {
							// Removing the entry stops a repeated name from picking it twice, and
							// the break right after ends the iteration before the changed list is
							// read again.
							contactsList.remove(entry);
							sortedContacts.add(entry);
							break;
						}
					}
				}

			} catch (Exception e) {
				// A failure is only logged, and the load still ends with whatever sortedContacts
				// holds at that point.
				e.printStackTrace();
			}

			// The returned string is passed to onLoadFinished, which does not read it.
			return "Done";
		}

		@Override
		protected void onPostExecute(String result) {
			onLoadFinished(result);
		}

		/**
		 * Runs on the UI thread after the load; it replaces allContacts and attaches the adapter.
		 */
		protected void onLoadFinished(String result) {
			allContacts = sortedContacts;
			progressBar.setVisibility(View.GONE);
			contactList.setAdapter(contactAdapter);
			// The letter search builds on the matches of the digits before the last, so the cached
			// matches of the old contacts go and the typed digits are filtered again one at a time.
			searchCache.clear();
			String typed = numberView.getText().toString();
			// Starting at i = 0 sets empty text first, which resets matchedNames, so the search
			// rebuilds from the first digit; "23" is replayed as "", "2" and then "23".
			for (int i = 0; i <= typed.length(); i++) {
				numberView.setText(typed.substring(0, i));
			}
		}

		@Override
		protected void onPreExecute() {
			// Empties the shown list and allContacts before the worker starts, so while loading
			// the list is blank and the search finds nothing.
			filteredContacts = new ArrayList<>();
			allContacts = new ArrayList<>();
			namesList = new ArrayList<String>();
			contactsList = new ArrayList<ContactEntry>();
			contactAdapter.notifyDataSetChanged();
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shows filteredContacts. Positions are used directly as indexes into it, and the adapter's
	 * items and ids are not used.
	 */
	private BaseAdapter contactAdapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return filteredContacts.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		// Binds one row: action rows show only their icon and label, and contact rows show the
		// highlighted name and number with call, SMS and menu buttons. Every visibility is set in
		// both branches, so a recycled row never keeps the state of its previous use.
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			ContactViewHolder holder;

			// A new row gets a holder stored as its tag and a recycled row reuses it, although the
			// views are still looked up again below on every call.
			if (convertView == null) {
				LayoutInflater mInflater = LayoutInflater.from(requireActivity());
				convertView = mInflater.inflate(R.layout.list_items_new, parent, false);
				holder = new ContactViewHolder();
				convertView.setTag(holder);

			} else {
				holder = (ContactViewHolder) convertView.getTag();
			}

			holder.nameView = convertView.findViewById(R.id.textView1);
			holder.numberText = convertView.findViewById(R.id.TextView01);
			holder.checkBox = convertView.findViewById(R.id.checkBox1);
			holder.iconImage = convertView.findViewById(R.id.imageViewIcon);

			holder.checkBox.setVisibility(View.GONE);

			holder.smsButton = convertView.findViewById(R.id.imageViewSMS);
			// Each button carries its row position as a tag, and the click listeners read it back,
			// so a recycled row's buttons act on the position it shows now.
			holder.smsButton.setTag(position);
			holder.smsButton.setColorFilter(iconTintColor);

			holder.callButton = convertView.findViewById(R.id.imageViewCall);
			holder.callButton.setTag(position);
			holder.callButton.setColorFilter(iconTintColor);

			holder.menuButton = convertView.findViewById(R.id.imageViewMenu);
			holder.menuButton.setTag(position);
			holder.menuButton.setColorFilter(iconTintColor);

			holder.callSmsLayout = convertView.findViewById(R.id.layCallSMS);

			holder.mainLayout = convertView.findViewById(R.id.layMain);

			if (darkThemeMode == 0) {
				holder.mainLayout.setBackgroundResource(R.drawable.list_items_shadow_light);
			} else {
				holder.mainLayout.setBackgroundResource(R.drawable.list_items_shadow_dark);
			}

			holder.nameView.setTextColor(primaryTextColor);
			holder.numberText.setTextColor(iconTintColor);

			// The row id picks the look: "-1" is the add row, "-2" the SMS row, and any other id
			// is a SIM contact.
			switch (filteredContacts.get(position).getId()) {
				case "-1":
					holder.iconImage.setImageResource(R.drawable.ic_add_contact_small);
					holder.iconImage.setColorFilter(accentColor);
					holder.iconImage.setBorderColor(keypadBackgroundColor);
					holder.iconImage.setCircleBackgroundColor(keypadBackgroundColor);
					holder.nameView.setText(filteredContacts.get(position).getName());
					holder.numberText.setVisibility(View.GONE);
					holder.smsButton.setVisibility(View.INVISIBLE);
					holder.callButton.setVisibility(View.INVISIBLE);
					holder.menuButton.setVisibility(View.INVISIBLE);
					break;
				case "-2":
					holder.iconImage.setImageResource(R.drawable.ic_sms_small);
					holder.iconImage.setColorFilter(accentColor);
					holder.iconImage.setBorderColor(keypadBackgroundColor);
					holder.iconImage.setCircleBackgroundColor(keypadBackgroundColor);
					holder.nameView.setText(filteredContacts.get(position).getName());
					holder.numberText.setVisibility(View.GONE);
					holder.smsButton.setVisibility(View.INVISIBLE);
					holder.callButton.setVisibility(View.INVISIBLE);
					holder.menuButton.setVisibility(View.INVISIBLE);
					break;
				default:
					holder.iconImage.setImageResource(R.drawable.ic_user);
					holder.iconImage.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.white_color));
					holder.iconImage.setBorderColor(filteredContacts.get(position).getColor());
					holder.iconImage.setCircleBackgroundColor(filteredContacts.get(position).getColor());
					// Both highlighters read the current typed text and matchedNames, so rows are
					// styled by the latest search.
					SpannableStringBuilder nm = highlightNumber(filteredContacts.get(position).getNumber());
					SpannableStringBuilder txt = highlightMatch(filteredContacts.get(position).getName());
					holder.nameView.setText(txt);
					holder.numberText.setText(nm);
					holder.numberText.setVisibility(View.VISIBLE);
					holder.smsButton.setVisibility(View.VISIBLE);
					holder.callButton.setVisibility(View.VISIBLE);
					holder.menuButton.setVisibility(View.VISIBLE);
			}

			// The listeners are replaced on every bind; each one sets selectedNumber from the
			// tagged row before calling or texting.
			holder.callButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					selectedNumber = filteredContacts.get((Integer) v.getTag()).getNumber();
					callSelectedNumber();
				}
			});

			holder.smsButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					selectedNumber = filteredContacts.get((Integer) v.getTag()).getNumber();
					sendSmsToSelected();
				}
			});

			holder.menuButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int pos = (Integer) v.getTag();
					showContactMenu(pos);
				}
			});

			return convertView;
		}

		// Holds the views of one row, stored as the row view's tag.
		class ContactViewHolder {
			TextView nameView;
			TextView numberText;
			CheckBox checkBox;
			CircleImageView iconImage;
			ImageView smsButton;
			ImageView callButton;
			ImageView menuButton;
			LinearLayout callSmsLayout;
			LinearLayout mainLayout;
		}
	};
}
