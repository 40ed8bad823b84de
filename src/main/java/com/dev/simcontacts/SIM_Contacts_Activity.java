package com.dev.simcontacts;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.idgen.core.util.IdGenerator.Counter;
import com.dev.simcontacts.model.ContactEntry;
import com.dev.simcontacts.prefs.PreferenceHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import solution.great.lib.core.AdRotator;

public class SIM_Contacts_Activity extends AppCompatActivity {

	private EditText searchBox;
	private TextView emptyView;
	private ListView contactsList;
	private ProgressBar progressBar;
	/**
	 * Set just before callSelectedContact or sendSmsToSelectedContact runs, and kept in a field so
	 * the permission callback for request codes 3 and 4 can still dial or message it after the
	 * user grants access.
	 */
	private String selectedNumber;
	/**
	 * Captured when the action mode is created and again on delete or copy clicks, so the settings
	 * item, the rate dialog and the bulk tasks can finish it. It is not cleared when the mode
	 * ends.
	 */
	private ActionMode actionMode;
	AdRotator adManager;
	FrameLayout adContainer;

	/**
	 * Snapshots of the stored accent color and dark-theme flag taken in onCreate. onResume
	 * compares them with the current preferences to decide whether the activity must be recreated.
	 */
	private int selectedAppColor;
	private int darkThemeMode;

	/**
	 * Chosen once in onCreate from darkThemeMode, then reused by the edit and rate dialogs and by
	 * every adapter row.
	 */
	private int primaryTextColor;
	private int secondaryTextColor;
	private int hintTextColor;
	private int backgroundColor;

	/**
	 * allContacts is the full sorted result of the last load. displayedContacts is the filtered
	 * subset the adapter shows, and list click positions index into it. selectedContacts holds the
	 * multi-select picks taken from displayedContacts.
	 */
	private ArrayList<ContactEntry> allContacts = new ArrayList<>();
	private ArrayList<ContactEntry> selectedContacts = new ArrayList<>();
	private ArrayList<ContactEntry> displayedContacts = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setTheme has to run before setContentView, because the views inflated next take their
		// styling from the theme in effect at that moment.
		applySelectedTheme();
		setContentView(R.layout.sim_contacts_activity);
		setTitle(getResources().getString(R.string.app_name));
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// The FrameLayout from the layout that holds the ad.
		adContainer = (FrameLayout) findViewById(R.id.flAdLayout);
		adManager = AdRotator.create( adContainer );

		searchBox = (EditText) findViewById(R.id.editText1);
		findViewById(R.id.fabKeypadShow).setVisibility(View.GONE);
		emptyView = (TextView) findViewById(R.id.textView1);
		emptyView.setVisibility(View.GONE);
		contactsList = (ListView) findViewById(R.id.listView1);
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		progressBar.setVisibility(View.GONE);

		// With this mode a long press starts the action mode handled by
		// ContactsActionModeCallback, while plain taps still reach the item click listener below.
		contactsList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
		contactsList.setMultiChoiceModeListener(new ContactsActionModeCallback());
		contactsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			    prepareSelection();

				// The position refers to displayedContacts, the same list the adapter draws, so
				// taps stay correct while a filter is active.
				final String contactId = displayedContacts.get(position).getId();
				final String contactName = displayedContacts.get(position).getName();
				final String contactNumber = displayedContacts.get(position).getNumber();

				AlertDialog.Builder builder;
				// The array index of each item is the value the switch below receives. Reordering
				// these labels means reordering the cases too.
				CharSequence[] items = {"Call", "Message", "Edit", "Delete", "Copy to device"};
				// The dialog style is read from the stored preference on every tap rather than
				// from darkThemeMode.
				if (PreferenceHelper.getInt(SIM_Contacts_Activity.this, "pref_dark_theme", 0) == 0) {
					builder = new AlertDialog.Builder(SIM_Contacts_Activity.this, R.style.myDialogLight);
				} else {
					builder = new AlertDialog.Builder(SIM_Contacts_Activity.this, R.style.myDialogDark);
				}
				builder.setTitle(contactName + " - " + contactNumber);
				builder.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						switch (item) {
							case 0:
								// callSelectedContact and sendSmsToSelectedContact read
								// selectedNumber rather than taking a parameter, so the field must
								// be set first.
								selectedNumber = contactNumber;
								callSelectedContact();
								break;

							case 1:
								selectedNumber = contactNumber;
								sendSmsToSelectedContact();
								break;

							case 2:
								showEditDialog(contactId, contactName, contactNumber);
								break;
							case 3:
								AlertDialog.Builder builder;
								if (PreferenceHelper.getInt(SIM_Contacts_Activity.this, "pref_dark_theme", 0) == 0) {
									builder = new AlertDialog.Builder(SIM_Contacts_Activity.this, R.style.myDialogLight);
								} else {
									builder = new AlertDialog.Builder(SIM_Contacts_Activity.this, R.style.myDialogDark);
								}
								builder.setTitle("Delete").setMessage("Are you sure you want to delete " + contactName + " ?").


								setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										// The SIM row is matched by name and number. The reload
										// then rebuilds every list, so the deleted entry
										// disappears.
										deleteSimContact(contactName, contactNumber);
										new LoadContactsTask().execute();
									}
								}).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {}
								}).setIcon(android.R.drawable.ic_dialog_alert).show();
								break;
							case 4:
								// Runs on the UI thread here, and the returned text is shown as-is
								// in the toast.
								String msg = copyToDevice(contactName, contactNumber);
								Toast.makeText(SIM_Contacts_Activity.this, msg, Toast.LENGTH_SHORT).show();
								break;
							default:
								break;
						}
					}
				});
				builder.show();
			}
		});

		// Defaults to 0, the light theme, and to the colorPrimary resource when nothing has been
		// stored yet.
		darkThemeMode = PreferenceHelper.getInt(SIM_Contacts_Activity.this, "pref_dark_theme", 0);
		selectedAppColor = PreferenceHelper.getInt(SIM_Contacts_Activity.this, "pref_selected_app_color", ContextCompat.getColor(this, R.color.colorPrimary));
		if (darkThemeMode == 0) {
			backgroundColor = ContextCompat.getColor(this, R.color.backgroundLightThemeLight);
			primaryTextColor = ContextCompat.getColor(this, R.color.backgroundLightThemeLightTextColorDark);
			secondaryTextColor = ContextCompat.getColor(this, R.color.backgroundLightThemeLightTextColorLight);
			hintTextColor = ContextCompat.getColor(this, R.color.backgroundLightThemeLightTextColorHint);
			searchBox.setCompoundDrawablesWithIntrinsicBounds(R.drawable.search_bar_one, 0, 0, 0);
		} else {
			backgroundColor = ContextCompat.getColor(this, R.color.backgroundDarkThemeDark);
			primaryTextColor = ContextCompat.getColor(this, R.color.backgroundDarkThemeDarkTextColorWhite);
			secondaryTextColor = ContextCompat.getColor(this, R.color.backgroundDarkThemeDarkTextColor);
			hintTextColor = ContextCompat.getColor(this, R.color.backgroundDarkThemeDarkTextColorHint);
			searchBox.setCompoundDrawablesWithIntrinsicBounds(R.drawable.search_bar_one_white, 0, 0, 0);
		}

		((LinearLayout) findViewById(R.id.layMain)).setBackgroundColor(backgroundColor);

		searchBox.setHintTextColor(hintTextColor);
		searchBox.setTextColor(primaryTextColor);
		emptyView.setTextColor(primaryTextColor);
		// setBackgroundTintList exists only from API 21, so older devices keep the default
		// underline color.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if (darkThemeMode == 0) {
				searchBox.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(SIM_Contacts_Activity.this, R.color.textColorSemiDark)));
			} else {
				searchBox.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(SIM_Contacts_Activity.this, R.color.divider_color)));
			}
		}

		
		searchBox.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Empty text matches every contact, because contains("") is true. A name match is
				// tested first, and the else-if stops a contact from being added twice. For
				// example, the query "12" keeps "Ann" with number "0123" through the number
				// branch.
				String typedString = searchBox.getText().toString().toLowerCase();
				displayedContacts = new ArrayList<>();
				for (int i = 0; i < allContacts.size(); i++) {
					if (allContacts.get(i).getName().toLowerCase().contains(typedString)) {
						displayedContacts.add(allContacts.get(i));
					} else if (allContacts.get(i).getNumber().toLowerCase().contains(typedString)) {
						displayedContacts.add(allContacts.get(i));
					}
				}
				// getCount reads displayedContacts, and the highlight methods reread the search
				// text, so this one notify refreshes both the rows and their bold spans.
				contactsAdapter.notifyDataSetChanged();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable editable) {}
		});

		// Starts the permission chain that ends in the first LoadContactsTask.
		checkReadContactsPermission();

		initAds();
		// Every second launch passes true, the others false.
		if (PreferenceHelper.shouldShowAds( this )) {

			// The stored counter toggles between 0 and 1. A stored 0 becomes 1 and passes false,
			// and a stored 1 is reset to 0 and passes true.
			if( PreferenceHelper.getInt( this , "pref_main_activity_interstitial_ads" , 0) >= 1){
					PreferenceHelper.putInt( this , "pref_main_activity_interstitial_ads" , 0 );
					showAds(true);
			}
			else{
				PreferenceHelper.putInt( this , "pref_main_activity_interstitial_ads" ,
					PreferenceHelper.getInt( this , "pref_main_activity_interstitial_ads" , 0) + 1 );
					showAds(false);
			}
		}
	}

	private void prepareSelection() {
	}

	private void initAds() {
		PreferenceHelper.shouldShowAds(this);
	}

	@Override
	public void onResume() {
		// A changed accent color or theme needs a full recreate, so that applySelectedTheme and
		// the color setup in onCreate run again with the new values.
		if (selectedAppColor != PreferenceHelper.getInt(SIM_Contacts_Activity.this, "pref_selected_app_color", ContextCompat.getColor(this, R.color.colorPrimary))) {
			recreate();
		}
		if (darkThemeMode != PreferenceHelper.getInt(SIM_Contacts_Activity.this, "pref_dark_theme", 0)) {
			recreate();
		}
		// Counted on every resume, so returning from settings or the device-contacts screen also
		// advances the rate prompt counter.
		countRateAppLaunch();
		adManager.refreshIfStale();
		super.onResume();
	}

	private void showAds(boolean showInterstitial) {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			// Ends any active multi-select before leaving for settings.
			if (actionMode != null) {
				actionMode.finish();
			}
			Intent intent = new Intent(SIM_Contacts_Activity.this, Settings_Activity.class);
			startActivity(intent);
			return true;
		}
		if (id == R.id.action_device_contacts) {
			// Request code 111 is the one onActivityResult checks before reloading the SIM list.
			startActivityForResult(new Intent(SIM_Contacts_Activity.this, All_Contacts_Activity.class), 111);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void applySelectedTheme() {
		// Stored numbers 0 to 23 each pick one AppThemeForAll style. Any other value calls no
		// setTheme, leaving the theme declared for the activity.
		int tempSelectedTheme = PreferenceHelper.getInt(SIM_Contacts_Activity.this, "pref_selected_app_color_number", 0);
		if (tempSelectedTheme == 0) {setTheme(R.style.AppThemeForAll);}
		if (tempSelectedTheme == 1) {setTheme(R.style.AppThemeForAll1);}
		if (tempSelectedTheme == 2) {setTheme(R.style.AppThemeForAll2);}
		if (tempSelectedTheme == 3) {setTheme(R.style.AppThemeForAll3);}
		if (tempSelectedTheme == 4) {setTheme(R.style.AppThemeForAll4);}
		if (tempSelectedTheme == 5) {setTheme(R.style.AppThemeForAll5);}
		if (tempSelectedTheme == 6) {setTheme(R.style.AppThemeForAll6);}
		if (tempSelectedTheme == 7) {setTheme(R.style.AppThemeForAll7);}
		if (tempSelectedTheme == 8) {setTheme(R.style.AppThemeForAll8);}
		if (tempSelectedTheme == 9) {setTheme(R.style.AppThemeForAll9);}
		if (tempSelectedTheme == 10) {setTheme(R.style.AppThemeForAll10);}
		if (tempSelectedTheme == 11) {setTheme(R.style.AppThemeForAll11);}
		if (tempSelectedTheme == 12) {setTheme(R.style.AppThemeForAll12);}
		if (tempSelectedTheme == 13) {setTheme(R.style.AppThemeForAll13);}
		if (tempSelectedTheme == 14) {setTheme(R.style.AppThemeForAll14);}
		if (tempSelectedTheme == 15) {setTheme(R.style.AppThemeForAll15);}
		if (tempSelectedTheme == 16) {setTheme(R.style.AppThemeForAll16);}
		if (tempSelectedTheme == 17) {setTheme(R.style.AppThemeForAll17);}
		if (tempSelectedTheme == 18) {setTheme(R.style.AppThemeForAll18);}
		if (tempSelectedTheme == 19) {setTheme(R.style.AppThemeForAll19);}
		if (tempSelectedTheme == 20) {setTheme(R.style.AppThemeForAll20);}
		if (tempSelectedTheme == 21) {setTheme(R.style.AppThemeForAll21);}
		if (tempSelectedTheme == 22) {setTheme(R.style.AppThemeForAll22);}
		if (tempSelectedTheme == 23) {setTheme(R.style.AppThemeForAll23);}
	}

	private String copyToDevice(String name, String number) {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		// Operation 0 creates a raw contact with a null account type and name, which makes it a
		// local device contact not tied to any sync account.
		ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI).withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null).withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());
		if (name != null) {
			// The back reference to index 0 fills RAW_CONTACT_ID from the result of operation 0
			// when the batch is applied, so the name and number rows attach to the new raw
			// contact.
			ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0).withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE).withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name).build());
		}
		if (number != null) {
			// Every copied number is stored with the mobile phone type, whatever it was on the
			// SIM.
			ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0).withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE).withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, number).withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE).build());
		}
		try {
			// Any exception, such as a missing permission, turns into the error text instead of
			// reaching the caller.
			getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
		} catch (Exception e) {
			e.printStackTrace();
			return "Error copying contact";
		}
		// CopyContactsTask counts a success by comparing against this exact text, so changing the
		// wording here changes its count.
		return "Contact successfully copied to device";
	}

	private void showEditDialog(final String id, final String oldName, final String oldNumber) {
		// Reuses the add-new-contact layout. The title is retitled and recolored, and the fields
		// are prefilled with the old values.
		final Dialog dialog = new Dialog(SIM_Contacts_Activity.this);
		dialog.setContentView(R.layout.dialog_add_new_contact);
		if (dialog.getWindow() != null) {
			dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		dialog.setTitle(getString(R.string.edit_contact));
		TextView positive = (TextView) dialog.findViewById(R.id.TextViewSave);
		TextView negative = (TextView) dialog.findViewById(R.id.TextViewCancel);
		final EditText name = (EditText) dialog.findViewById(R.id.editText1);
		final EditText number = (EditText) dialog.findViewById(R.id.EditText01);

		TextView tvTitle = (TextView) dialog.findViewById(R.id.tvTitle);
		// Guarded because the layout may lack tvTitle. The other views are used without a null
		// check.
		if (tvTitle != null) {
			tvTitle.setTextColor(Color.WHITE);
			tvTitle.setBackgroundColor(selectedAppColor);
		}
		((RelativeLayout) dialog.findViewById(R.id.layMain)).setBackgroundColor(backgroundColor);
		name.setTextColor(primaryTextColor);
		number.setTextColor(primaryTextColor);
		name.setHintTextColor(hintTextColor);
		number.setHintTextColor(hintTextColor);
		positive.setTextColor(selectedAppColor);
		negative.setTextColor(selectedAppColor);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if (darkThemeMode == 0) {
				name.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(SIM_Contacts_Activity.this, R.color.textColorSemiDark)));
				number.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(SIM_Contacts_Activity.this, R.color.textColorSemiDark)));
			} else {
				name.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(SIM_Contacts_Activity.this, R.color.divider_color)));
				number.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(SIM_Contacts_Activity.this, R.color.divider_color)));
			}
		}
		name.setText(oldName);
		number.setText(oldNumber);
		positive.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String newName = name.getText().toString();
				String newNumber = number.getText().toString();
				// Blank fields show a toast and return without dismissing, so the user can correct
				// the input in place.
				if (newName.equals("")) {
					Toast.makeText(SIM_Contacts_Activity.this, getString(R.string.name_can_not_be_blank), Toast.LENGTH_LONG).show();
				} else if (newNumber.equals("")) {
					Toast.makeText(SIM_Contacts_Activity.this, getString(R.string.number_can_not_be_blank), Toast.LENGTH_LONG).show();
				} else {
					showAds(true);
					dialog.dismiss();
					// The update runs on the UI thread, and the reload that follows reflects its
					// outcome.
					updateSimContact(id, newName, newNumber, oldName, oldNumber);
					new LoadContactsTask().execute();
				}
			}
		});
		negative.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		if (dialog.getWindow() != null) {
			dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}
		dialog.show();
	}

	/**
	 * The id is only logged. The provider finds the row through the old name and number passed
	 * below.
	 */
	private void updateSimContact(String id, String newName, String newNumber, String oldName, String oldNumber) {
		Log.d("ID", String.valueOf(id));
		Uri uri = Uri.parse("content://icc/adn");
		ContentResolver resolver = getContentResolver();
		ContentValues updateValues = new ContentValues();
		// The four resource-named keys carry the old name, old number, new name and new number, in
		// that order.
		updateValues.put(getResources().getString(R.string.tag1), oldName);
		updateValues.put(getResources().getString(R.string.tag2), oldNumber);
		updateValues.put(getResources().getString(R.string.tag3), newName);
		updateValues.put(getResources().getString(R.string.tag4), newNumber);
		try {
			// The count of updated rows is not checked. Only a thrown exception produces the error
			// toast.
			resolver.update(uri, updateValues, null, null);
			resolver.notifyChange(uri, null);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(SIM_Contacts_Activity.this, "Error updating contact", Toast.LENGTH_SHORT).show();
		}
	}

	private void deleteSimContact(String toBeDeletedName, String toBeDeletedNumber) {
		Uri uri = Uri.parse("content://icc/adn");
		ContentResolver resolver = getContentResolver();
		// The row to delete is chosen by its name and number rather than its _id. Exceptions are
		// not caught here, so they go to the caller.
		resolver.delete(uri, "tag='" + toBeDeletedName + "' AND number='" + toBeDeletedNumber + "'", null);
		resolver.notifyChange(uri, null);
	}

	private void checkReadContactsPermission() {
		// Read and write access are checked one after the other, and only with both does loading
		// start. Each missing one is requested under its own request code.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
			checkWriteContactsPermission();
		} else {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 1);
		}
	}
	
	private void checkWriteContactsPermission() {
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
			new LoadContactsTask().execute();
		} else {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_CONTACTS}, 2);
		}
	}

	private void callSelectedContact() {
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
			Intent intent = new Intent(Intent.ACTION_CALL);
			// ACTION_CALL places the call directly without showing the dialer, which is why
			// CALL_PHONE is checked first.
			intent.setData(Uri.parse("tel:" + selectedNumber));
			startActivity(intent);
		} else {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 3);
		}
	}

	private void sendSmsToSelectedContact() {
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED) {
			// Opens the messaging app with the recipient filled in. The SEND_SMS check gates even
			// this view intent.
			Intent smsIntent = new Intent(Intent.ACTION_VIEW);
			smsIntent.setData(Uri.parse("sms:" + selectedNumber));
			startActivity(smsIntent);
		} else {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.SEND_SMS}, 4);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case 1: {
				// An empty grantResults array, as when the request is interrupted, is treated the
				// same as a denial.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					checkWriteContactsPermission();
				} else {
					Toast.makeText(SIM_Contacts_Activity.this, getString(R.string.app_name) + " needs READ_CONTACTS permission to read SIM Contacts", Toast.LENGTH_LONG).show();
					// Without contacts access the screen has nothing to show, so it closes after
					// the toast.
					finish();
				}
			}
			break;
			case 2: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					new LoadContactsTask().execute();
				} else {
					Toast.makeText(SIM_Contacts_Activity.this, getString(R.string.app_name) + " needs WRITE_CONTACTS permission to edit or delete contacts", Toast.LENGTH_LONG).show();
					finish();
				}
			}
			break;
			case 3: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Intent intent = new Intent(Intent.ACTION_CALL);
					intent.setData(Uri.parse("tel:" + selectedNumber));
					// CALL_PHONE is checked again just before the call starts, even though this
					// branch already received the grant.
					if (ActivityCompat.checkSelfPermission(SIM_Contacts_Activity.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
						startActivity(intent);
					}
				} else {
					Toast.makeText(SIM_Contacts_Activity.this, getString(R.string.app_name) + " needs CALL_PHONE permission to make call from app", Toast.LENGTH_LONG).show();
				}
			}
			break;
			case 4: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Intent smsIntent = new Intent(Intent.ACTION_VIEW);
					smsIntent.setData(Uri.parse("sms:" + selectedNumber));
					startActivity(smsIntent);
				} else {
					Toast.makeText(SIM_Contacts_Activity.this, getString(R.string.app_name) + " needs SEND_SMS permission to open sms app", Toast.LENGTH_LONG).show();
				}
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads for any result code, so returning from the device-contacts screen by any means
		// refreshes the SIM list.
		if (requestCode == 111) {
			new LoadContactsTask().execute();
		}
	}

	private SpannableStringBuilder highlightName(String name) {
		// Both strings are lowercased, so the match ignores case while the span still lands on the
		// original characters. For example, name "Anna Bell" with query "bel" gives start 5 and
		// end 8, making "Bel" bold and colored.
		if (name.toLowerCase().contains(searchBox.getText().toString().toLowerCase())) {
			int startPos = name.toLowerCase().indexOf(searchBox.getText().toString().toLowerCase());
			int endPos = name.toLowerCase().indexOf(searchBox.getText().toString().toLowerCase()) + searchBox.getText().toString().toLowerCase().length();
			SpannableStringBuilder spanText = new SpannableStringBuilder(name);
			// With an empty query the start and end are both 0, so the spans cover nothing and the
			// name looks plain.
			if (startPos >= 0 && endPos >= 0) {
				spanText.setSpan(new StyleSpan(Typeface.BOLD), startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				// The accent color is read from preferences on every row bind rather than taken
				// from selectedAppColor.
				int color = PreferenceHelper.getInt(SIM_Contacts_Activity.this, "pref_selected_app_color", ContextCompat.getColor(this, R.color.colorPrimary));
				spanText.setSpan(new ForegroundColorSpan(color), startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			return spanText;
		} else {
			return new SpannableStringBuilder(name);
		}
	}

	private SpannableStringBuilder highlightNumber(String number) {
		// Same matching and span logic as highlightName, applied to the phone number. For example,
		// "0123" with query "12" highlights the characters at indexes 1 and 2.
		if (number.toLowerCase().contains(searchBox.getText().toString().toLowerCase())) {
			int startPos = number.toLowerCase().indexOf(searchBox.getText().toString().toLowerCase());
			int endPos = number.toLowerCase().indexOf(searchBox.getText().toString().toLowerCase()) + searchBox.getText().toString().toLowerCase().length();
			SpannableStringBuilder spanText = new SpannableStringBuilder(number);
			if (startPos >= 0 && endPos >= 0) {
				spanText.setSpan(new StyleSpan(Typeface.BOLD), startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				int color = PreferenceHelper.getInt(SIM_Contacts_Activity.this, "pref_selected_app_color", ContextCompat.getColor(this, R.color.colorPrimary));
				spanText.setSpan(new ForegroundColorSpan(color), startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			return spanText;
		} else {
			return new SpannableStringBuilder(number);
		}
	}
	
	// Shows the rate dialog every tenth resume while the user chose "later".
	private void countRateAppLaunch() {
		int launchCount = 0;
		// A missing value defaults to "LATER", so a fresh install is eligible for the prompt.
		String rateState = PreferenceHelper.getString(SIM_Contacts_Activity.this, "rate_app", "LATER");
		launchCount = PreferenceHelper.getInt(SIM_Contacts_Activity.this, "rate_app_count", 0);
		// From a stored 0, resumes one to nine raise the count to 9. The tenth resume finds 9,
		// resets it to 0 and shows the dialog. Once the state is RATED or NEVER, the count stays
		// at 9 and no dialog appears.
		if (launchCount < 9) {
			launchCount = launchCount + 1;
			PreferenceHelper.putInt(SIM_Contacts_Activity.this, "rate_app_count", launchCount);
		} else {
			if (rateState.equals("LATER")) {
				PreferenceHelper.putInt(SIM_Contacts_Activity.this, "rate_app_count", 0);
				showRateDialog();
			}
		}
	}

	private void showRateDialog() {
		final Dialog dialog = new Dialog(SIM_Contacts_Activity.this);
		dialog.setContentView(R.layout.dialog_rate_app);
		if (dialog.getWindow() != null) {
			dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		dialog.setTitle("Rate " + getResources().getString(R.string.app_name));
		TextView rate = (TextView) dialog.findViewById(R.id.TextView02);
		TextView later = (TextView) dialog.findViewById(R.id.textView2);
		TextView never = (TextView) dialog.findViewById(R.id.TextView03);
		((RelativeLayout) dialog.findViewById(R.id.layMain)).setBackgroundColor(backgroundColor);
		TextView text1 = (TextView) dialog.findViewById(R.id.textView1);
		TextView text2 = (TextView) dialog.findViewById(R.id.TextView01);
		text1.setTextColor(primaryTextColor);
		text2.setTextColor(primaryTextColor);

		rate.setTextColor(selectedAppColor);
		later.setTextColor(selectedAppColor);
		never.setTextColor(selectedAppColor);

		rate.setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View v) {
				// Any state other than LATER stops countRateAppLaunch from showing the dialog
				// again.
				PreferenceHelper.putString(SIM_Contacts_Activity.this, "rate_app", "RATED");
				dialog.dismiss();
				if (actionMode != null) {
					actionMode.finish();
				}
				// The market URI opens an installed store app. When no activity handles it, the
				// web store page for the same package is opened instead.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
				}
			}
		});
		later.setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View v) {
				// Restarts the ten-resume countdown. The state stays LATER, so the prompt returns
				// later.
				PreferenceHelper.putInt(SIM_Contacts_Activity.this, "rate_app_count", 0);
				dialog.dismiss();
			}
		});
		never.setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View v) {
				PreferenceHelper.putString(SIM_Contacts_Activity.this, "rate_app", "NEVER");
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Holds the row's views. getView looks them up again on every bind, so the holder mostly
	 * serves as the tag on the row view.
	 */
	class ContactViewHolder {
		TextView nameView;
		TextView numberView;
		CheckBox checkBox;
		CircleImageView photoView;
	}

	private BaseAdapter contactsAdapter = new BaseAdapter() {

		@Override
		public View getView(int position, View contentView, ViewGroup parent) {
			ContactViewHolder viewHolder;
			// A recycled row view is reused when the ListView supplies one, and a new row is
			// inflated only when it passes null.
			if (contentView == null) {
				contentView = LayoutInflater.from(SIM_Contacts_Activity.this).inflate(R.layout.list_items_dialer, parent, false);
				viewHolder = new ContactViewHolder();
				contentView.setTag(viewHolder);
			} else {
				viewHolder = (ContactViewHolder) contentView.getTag();
			}
			viewHolder.nameView = (TextView) contentView.findViewById(R.id.textView1);
			viewHolder.numberView = (TextView) contentView.findViewById(R.id.TextView01);
			viewHolder.checkBox = (CheckBox) contentView.findViewById(R.id.checkBox1);
			viewHolder.photoView = (CircleImageView) contentView.findViewById(R.id.imageViewIcon);

			// Both the circle fill and the border use the color assigned to the contact at load
			// time.
			viewHolder.photoView.setCircleBackgroundColor(displayedContacts.get(position).getColor());
			viewHolder.photoView.setBorderColor(displayedContacts.get(position).getColor());
			viewHolder.nameView.setTextColor(primaryTextColor);
			viewHolder.numberView.setTextColor(secondaryTextColor);

			SpannableStringBuilder numberBuilder = highlightNumber(displayedContacts.get(position).getNumber());
			SpannableStringBuilder nameBuilder = highlightName(displayedContacts.get(position).getName());
			viewHolder.nameView.setText(nameBuilder);
			viewHolder.numberView.setText(numberBuilder);

			// The checkbox appears only while at least one contact is selected. INVISIBLE rather
			// than GONE keeps its space, so the text does not shift when selection starts.
			if (selectedContacts.size() > 0) {
				viewHolder.checkBox.setVisibility(View.VISIBLE);
			} else {
				viewHolder.checkBox.setVisibility(View.INVISIBLE);
			}
			if (selectedContacts.size() > 0) {
				// contains relies on ContactEntry's equals, so the check mark follows the
				// selection list rather than the ListView's own checked state.
				if (selectedContacts.contains(displayedContacts.get(position))) {
					viewHolder.checkBox.setChecked(true);
				} else {
					viewHolder.checkBox.setChecked(false);
				}
			} else {
				viewHolder.checkBox.setChecked(false);
			}
			return contentView;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public int getCount() {
			// The count follows displayedContacts, so each filter or load becomes visible after
			// notifyDataSetChanged.
			return displayedContacts.size();
		}
	};

	/**
	 * Records whether the select-all toggle is on. onDestroyActionMode resets it, so each new
	 * action mode starts with "select all".
	 */
	boolean allSelected = false;

	private class ContactsActionModeCallback implements AbsListView.MultiChoiceModeListener {

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			getMenuInflater().inflate(R.menu.delete_menu, menu);
			mode.setTitle("Select Items");
			// Saved so that code outside this callback can end the mode.
			actionMode = mode;
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			return true;
		}

		@Override
		public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
			switch (item.getItemId()) {
				case R.id.check_all:
					// Selects only what the filter currently shows. For example, with 3 of 20
					// contacts visible, the subtitle reads "3 items selected".
					if (!allSelected) {
						selectedContacts.clear();
						selectedContacts.addAll(displayedContacts);
						contactsAdapter.notifyDataSetChanged();
						allSelected = true;
						item.setTitle("Unselect all");
						if (mode != null) {
							mode.setSubtitle(selectedContacts.size() + " items selected");
						}
					} else {
						selectedContacts.clear();
						contactsAdapter.notifyDataSetChanged();
						allSelected = false;
						item.setTitle("Select all");
						if (mode != null) {
							mode.setSubtitle(selectedContacts.size() + " items selected");
							// Unselecting all also ends the mode, which runs onDestroyActionMode
							// and clears the selection and flag again.
							mode.finish();
						}
					}
					break;
				case R.id.action_delete:
					actionMode = mode;
					// Nothing is deleted until the user confirms. The message reports the current
					// selection count.
					new AlertDialog.Builder(SIM_Contacts_Activity.this).setTitle("Delete").setMessage("Are you sure you want to delete " + selectedContacts.size() + " contacts?").setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							new DeleteContactsTask().execute();
						}
					}).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

						}
					}).setIcon(android.R.drawable.ic_dialog_alert).show();
					break;
				case R.id.action_copy_to_device:
					actionMode = mode;
					// Copying starts at once with no confirmation, because it only adds device
					// contacts and leaves the SIM unchanged.
					new CopyContactsTask().execute();
					break;
				default:
					// Any other menu item only echoes its title in a toast.
					Toast.makeText(SIM_Contacts_Activity.this, "Clicked " + item.getTitle(), Toast.LENGTH_SHORT).show();
					break;
			}
			return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Runs however the mode ends, including the Back key and the finish calls elsewhere,
			// so the selection and checkboxes are reset.
			allSelected = false;
			selectedContacts.clear();
			contactsAdapter.notifyDataSetChanged();
		}

		@Override
		public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
			// The selection is toggled by membership, and the checked argument is not read.
			if (!selectedContacts.contains(displayedContacts.get(position))) {
				selectedContacts.add(displayedContacts.get(position));
			} else {
				selectedContacts.remove(displayedContacts.get(position));
			}
			contactsAdapter.notifyDataSetChanged();
			final int checkedCount = selectedContacts.size();
			// Zero selections clear the subtitle, one uses the singular wording, and larger counts
			// use the plural.
			switch (checkedCount) {
				case 0:
					mode.setSubtitle(null);
					break;
				case 1:
					mode.setSubtitle("1 item selected");
					break;
				default:
					mode.setSubtitle(checkedCount + " items selected");
					break;
			}
		}
	}

	private class LoadContactsTask extends AsyncTask<String, Void, String> {

		/**
		 * Working lists for one load. onPreExecute replaces them before each run, and
		 * sortedContacts becomes allContacts when the run finishes.
		 */
		ArrayList<String> contactNames = new ArrayList<>();
		ArrayList<ContactEntry> loadedContacts = new ArrayList<>();
		ArrayList<ContactEntry> sortedContacts = new ArrayList<>();

		protected String loadContacts(String... params) {
			Uri simUri = Uri.parse("content://icc/adn");
			// A null projection requests every column. The name, _id and number columns are then
			// read by name.
			Cursor cursor = getContentResolver().query(simUri, null, null, null, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String name = cursor.getString(cursor.getColumnIndex("name"));
					String id = cursor.getString(cursor.getColumnIndex("_id"));
					String number = cursor.getString(cursor.getColumnIndex("number"));
					// Rows with a null or empty name are dropped, so they are not listed or
					// included in the contact count shown in the hint.
					if (name != null && !name.equals("")) {
						contactNames.add(name);
						// Each loaded contact takes the next value from Counter.next() as its
						// avatar color.
						int color = Counter.next();
						loadedContacts.add(new ContactEntry(id, name, number, color));
					}
				}
				cursor.close();
			}
			// Order the contacts by name, case-insensitively.
			Collections.sort(contactNames, String.CASE_INSENSITIVE_ORDER);
			// Rebuilds the contact order from the sorted names. For each name, the first loaded
			// entry with that exact name is moved to sortedContacts. Two "Bob" rows give two "Bob"
			// names, so both are moved in turn.
			Iterator<String> nameIterator = contactNames.iterator();
			while (nameIterator.hasNext()) {
				String nextContact = nameIterator.next();
				Iterator<ContactEntry> entryIterator = loadedContacts.iterator();
				while (entryIterator.hasNext()) {
					ContactEntry loadedContact = entryIterator.next();
					if (loadedContact.getName().equals(nextContact)) {
						// The entry is removed so a repeated name picks a different entry. The
						// break means the iterator is not advanced after the list has changed.
						loadedContacts.remove(loadedContact);
						sortedContacts.add(loadedContact);
						break;
					}
				}
			}
			return "Done";
		}

		protected void onContactsLoaded(String result) {
			// allContacts and sortedContacts now refer to the same list, while displayedContacts
			// gets its own copy so the filter can replace it freely.
			allContacts = sortedContacts;
			displayedContacts = new ArrayList<>(sortedContacts);
			if (displayedContacts.size() == 0) {
				emptyView.setVisibility(View.VISIBLE);
			} else {
				emptyView.setVisibility(View.GONE);
			}
			searchBox.setHint("Search from " + displayedContacts.size() + " contacts");
			// Setting the same text fires the TextWatcher, so an active filter is applied to the
			// new data. setSelection then moves the cursor back to the end, since setText resets
			// it.
			searchBox.setText(searchBox.getText().toString());
			searchBox.setSelection(searchBox.getText().toString().length());
			progressBar.setVisibility(View.GONE);
			// The adapter is attached only here, so the list stays empty until the first load
			// completes.
			contactsList.setAdapter(contactsAdapter);
		}

		@Override
		protected String doInBackground(String... params) {
			return loadContacts(params);
		}

		@Override
		protected void onPostExecute(String result) {
			onContactsLoaded(result);
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the background query. Clearing the lists and notifying
			// empties the list while the spinner shows, and any earlier selection is dropped.
			displayedContacts = new ArrayList<>();
			allContacts = new ArrayList<>();
			selectedContacts = new ArrayList<>();
			contactNames = new ArrayList<>();
			loadedContacts = new ArrayList<>();
			contactsAdapter.notifyDataSetChanged();
			emptyView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	private class CopyContactsTask extends AsyncTask<String, Integer, String> {
		ProgressDialog progressDialog;
		/**
		 * Counts only the contacts whose copy succeeded, so it can be lower than the number
		 * selected.
		 */
		int copiedCount;

		protected String copyAllContacts(String... params) {
			for (int i = 0; i < selectedContacts.size(); i++) {
				// copyToDevice runs here on the background thread. A success is detected by its
				// exact success message.
				if (copyToDevice(selectedContacts.get(i).getName(), selectedContacts.get(i).getNumber()).equals("Contact successfully copied to device")) {
					copiedCount++;
				}
				// publishProgress hands i + 1 to onProgressUpdate on the UI thread, so the dialog
				// counts from 1 up to the selection size.
				publishProgress(i + 1);
			}
			return "Done";
		}

		protected void onCopyFinished(String result) {
			// The toast reads copiedCount before the action mode is finished, and finishing the
			// mode clears selectedContacts.
			Toast.makeText(SIM_Contacts_Activity.this, copiedCount + " contacts successfully copied to device", Toast.LENGTH_SHORT).show();
			if (actionMode != null) {
				actionMode.finish();
			}
			progressDialog.dismiss();
		}

		@Override
		protected String doInBackground(String... params) {
			return copyAllContacts(params);
		}

		@Override
		protected void onPostExecute(String result) {
			onCopyFinished(result);
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(SIM_Contacts_Activity.this);
			// Shows the total before any work, for example "Copying....0/5" when five contacts are
			// selected.
			progressDialog.setMessage("Copying....0/" + selectedContacts.size());
			progressDialog.show();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			updateCopyProgress(values);
		}

		protected void updateCopyProgress(Integer... progress) {
			// With five selected, the third update displays "Copying....3/5".
			progressDialog.setMessage("Copying...." + progress[0] + "/" + selectedContacts.size());
		}
	}

	private class DeleteContactsTask extends AsyncTask<String, Integer, String> {
		ProgressDialog progressDialog;

		protected String deleteAllContacts(String... params) {
			for (int i = 0; i < selectedContacts.size(); i++) {
				// Each selected contact is deleted by its name and number, and no per-item result
				// is counted.
				deleteSimContact(selectedContacts.get(i).getName(), selectedContacts.get(i).getNumber());
				publishProgress(i + 1);
			}
			return "Done";
		}

		protected void onDeleteFinished(String result) {
			// Finishing the mode clears the selection. The reload that follows rebuilds every list
			// from the SIM.
			if (actionMode != null) {
				actionMode.finish();
			}
			progressDialog.dismiss();
			new LoadContactsTask().execute();
		}

		@Override
		protected String doInBackground(String... params) {
			return deleteAllContacts(params);
		}

		@Override
		protected void onPostExecute(String result) {
			onDeleteFinished(result);
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(SIM_Contacts_Activity.this);
			progressDialog.setMessage("Deleting....0/" + selectedContacts.size());
			progressDialog.show();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			updateDeleteProgress(values);
		}

		protected void updateDeleteProgress(Integer... progress) {
			// With four selected, the second update displays "Deleting....2/4".
			progressDialog.setMessage("Deleting...." + progress[0] + "/" + selectedContacts.size());
		}
	}
}
