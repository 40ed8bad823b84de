/*
 * Shows the device's phone contacts in a searchable list and lets the user call, text or copy a
 * contact to the SIM card, either one at a time from a tap dialog or in bulk through a
 * multi-choice action mode. LoadContactsTask queries the contacts provider on a background thread
 * into loadedContacts. Its main-thread completion step then installs that list as allContacts and
 * visibleContacts and attaches the adapter. Each search edit rebuilds visibleContacts from
 * allContacts, and the adapter draws visibleContacts with the query highlighted. selectedContacts
 * holds Contact objects taken from visibleContacts, and CopyToSimTask writes them to the SIM one
 * after another before closing the activity.
 */
package com.dev.simcontacts;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.widget.TextView;
import android.widget.Toast;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import com.idgen.core.util.IdGenerator;
import com.dev.simcontacts.model.Contact;
import com.dev.simcontacts.prefs.PreferenceHelper;
import solution.great.lib.core.AdRotator;
import solution.great.lib.ads.FacebookPlacement;

public class All_Contacts_Activity extends AppCompatActivity {
	private ListView contactsList;
	FrameLayout adContainer;
	AdRotator adManager;
	private EditText searchEdit;
	/**
	 * Toggle state of the check_all action: false means the next press selects, true means it
	 * clears. onDestroyActionMode resets it to false.
	 */
	boolean allSelected=false;
	private ProgressBar progressBar;
	private TextView emptyText;
	/**
	 * Number for the pending call or SMS. It is stored before the permission request so that
	 * onRequestPermissionsResult can still use it after the user grants access.
	 */
	private String selectedNumber = "";
	/**
	 * Set by updateViews and read in getView. The adapter is attached only in LoadContactsTask's
	 * completion step, which runs after onCreate has returned, so these are set before any row is
	 * drawn.
	 */
	private int textColor;
	private int subTextColor;

	/**
	 * Full load result, replaced as a whole in showContacts. It is the source every search filters
	 * from.
	 */
	private ArrayList<Contact> allContacts = new ArrayList<Contact>();
	/**
	 * Contacts picked in the action mode. Its size also decides whether row checkboxes show.
	 */
	private ArrayList<Contact> selectedContacts = new ArrayList<Contact>();
	/**
	 * Rows currently shown. Adapter positions, click positions and action-mode positions all index
	 * into this list, so each filter change shifts what a position refers to.
	 */
	private ArrayList<Contact> visibleContacts = new ArrayList<Contact>();
	// Filled by the load on its background thread; the lists above change on the main thread only.
	private ArrayList<Contact> loadedContacts = new ArrayList<Contact>();

	/**
	 * Renders visibleContacts. getItem and getItemId carry no data, so every lookup here and in
	 * the listeners goes through the position alone.
	 */
	private BaseAdapter adapter = new BaseAdapter() {

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ContactViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(All_Contacts_Activity.this).inflate(R.layout.list_items_dialer, parent, false);
				holder = new ContactViewHolder();
				convertView.setTag(holder);
			} else {
				holder = (ContactViewHolder) convertView.getTag();
			}
			// These lookups run on every bind, so fresh and recycled rows both get their view
			// references set.
			holder.nameText = (TextView) convertView.findViewById(R.id.textView1);
			holder.numberText = (TextView) convertView.findViewById(R.id.TextView01);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox1);
			holder.photoView = (CircleImageView) convertView.findViewById(R.id.imageViewIcon);

			holder.nameText.setTextColor(textColor);
			holder.numberText.setTextColor(subTextColor);

			// Both highlight helpers read the live search text. For example, the query "an" on the
			// name "Anna" bolds and colours characters 0 to 2.
			SpannableStringBuilder contactNumber = highlightNumber(visibleContacts.get(position).getNumber());
			SpannableStringBuilder contactName = highlightName(visibleContacts.get(position).getName());
			holder.nameText.setText(contactName);
			holder.numberText.setText(contactNumber);

			// The generic icon, tinted with the contact's color, is used in three cases: a null
			// photo URI, an empty one, or a URI that loadPhoto cannot turn into a bitmap.
			// loadPhoto opens and decodes the stream on the calling thread at every bind.
			if (visibleContacts.get(position).getPhotoUri() != null) {
				if (!visibleContacts.get(position).getPhotoUri().equals("")) {
					Bitmap bitmap = loadPhoto(visibleContacts.get(position).getPhotoUri());
					if (bitmap != null) {
						holder.photoView.setImageBitmap(bitmap);
						holder.photoView.setBorderColor(ContextCompat.getColor(All_Contacts_Activity.this, R.color.divider_color));
					} else {
						holder.photoView.setImageResource(R.drawable.ic_user);
						holder.photoView.setCircleBackgroundColor(visibleContacts.get(position).getColor());
						holder.photoView.setBorderColor(visibleContacts.get(position).getColor());
					}
				} else {
					holder.photoView.setImageResource(R.drawable.ic_user);
					holder.photoView.setCircleBackgroundColor(visibleContacts.get(position).getColor());
					holder.photoView.setBorderColor(visibleContacts.get(position).getColor());
				}
			} else {
				holder.photoView.setImageResource(R.drawable.ic_user);
				holder.photoView.setCircleBackgroundColor(visibleContacts.get(position).getColor());
				holder.photoView.setBorderColor(visibleContacts.get(position).getColor());
			}


			holder.checkBox.setVisibility(View.VISIBLE);
			// Checkboxes are shown only while at least one contact is selected, and become
			// invisible once the selection is empty.
			if (selectedContacts.size() > 0) {
				holder.checkBox.setVisibility(View.VISIBLE);
			} else {
				holder.checkBox.setVisibility(View.INVISIBLE);
			}

			// The check mark follows membership in selectedContacts, not the ListView's own
			// checked state.
			if (selectedContacts.contains(visibleContacts.get(position))) {
				holder.checkBox.setChecked(true);
			} else {
				holder.checkBox.setChecked(false);
			}

			return convertView;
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
			return visibleContacts.size();
		}

		class ContactViewHolder {
			TextView nameText;
			TextView numberText;
			CheckBox checkBox;
			CircleImageView photoView;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setTheme has to run before setContentView so that the chosen style applies to the
		// inflated views.
		applyTheme();
		setContentView(R.layout.all_contacts_activity);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		setTitle(getString(R.string.device_contacts));
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		adContainer = (FrameLayout)findViewById(R.id.flAdLayout);
		Log.d("SADASDAS","placement = "+ FacebookPlacement.getPlacementId());
		// onResume later calls refreshIfStale on this rotator.
		adManager = AdRotator.create(adContainer);

		// initViews must come first: execute runs onPreExecute right away on this thread, and that
		// step touches emptyText and progressBar. initListeners and updateViews finish before
		// onPostExecute, which is delivered to the main thread only after onCreate returns.
		initViews();
		new LoadContactsTask().execute();
		initListeners();
		updateViews();
		// Ads are shown only when the preference helper allows it.
		if(PreferenceHelper.shouldShowAds(All_Contacts_Activity.this)){
			showAds();
		}
	}

	private void showAds() {
	}

	private void hideAds() {
	}

	@Override
	public void onBackPressed() {
		hideAds();
		super.onBackPressed();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The up button goes through onBackPressed, so hideAds runs on both exit paths.
			case android.R.id.home:
				onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}

	}

	private void initViews() {
		searchEdit = (EditText) findViewById(R.id.editText1);
		// This is the activity layout's textView1, which is separate from the row layout's id of
		// the same name.
		emptyText = (TextView) findViewById(R.id.textView1);
		emptyText.setVisibility(View.GONE);
		contactsList = (ListView) findViewById(R.id.listView1);
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		progressBar.setVisibility(View.GONE);
		// In modal multi-choice mode a long press starts the action mode handled by
		// MultiChoiceListener.
		contactsList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
		contactsList.setMultiChoiceModeListener(new MultiChoiceListener());
	}

	private void callContact() {
		// Without the permission, the request uses code 3. onRequestPermissionsResult then places
		// the call itself after a grant, using selectedNumber.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
			Intent callIntent = new Intent(Intent.ACTION_CALL);
			callIntent.setData(Uri.parse("tel:" + selectedNumber));
			startActivity(callIntent);
		} else {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 3);
		}
	}

	private void sendSms() {
		// Opens the sms: URI with ACTION_VIEW once SEND_SMS is granted. Otherwise it requests the
		// permission with code 4, which onRequestPermissionsResult handles.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("sms:" + selectedNumber));
			startActivity(intent);
		} else {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.SEND_SMS}, 4);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		adManager.refreshIfStale();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// Codes 3 and 4 match callContact and sendSms. An empty grantResults array, as when the
		// request is cancelled, falls to the refusal toast.
		switch (requestCode) {
			case 3: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Intent callIntent = new Intent(Intent.ACTION_CALL);
					callIntent.setData(Uri.parse("tel:" + selectedNumber));
					if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {

						startActivity(callIntent);
					}

				} else {
					Toast.makeText(this, getString(R.string.app_name) + " needs CALL_PHONE permission to make call from app", Toast.LENGTH_LONG).show();
				}
				break;

			}
			case 4: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("sms:" + selectedNumber));
					startActivity(intent);

				} else {
					Toast.makeText(this, getString(R.string.app_name) + " needs SEND_SMS permission to open sms app", Toast.LENGTH_LONG).show();
				}
				break;
			}
		}
	}

	/**
	 * Runs on the background thread of LoadContactsTask. It fills a new loadedContacts, which
	 * showContacts then hands to the lists on the main thread.
	 */
	private void loadContacts() {
		// A fresh list is built instead of clearing the old one, so a list already handed to
		// allContacts is never changed from this background thread.
		loadedContacts = new ArrayList<Contact>();
		// Removes duplicates by exact number string. A number stored under two contacts is kept
		// only under the first in sort order, while "555 1234" and "5551234" differ as strings and
		// both stay.
		ArrayList<String> phoneNumbers = new ArrayList<String>();
		String[] PROJECTION = new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.Contacts.PHOTO_THUMBNAIL_URI};
		// Case-insensitive name order. It sets both the list order and which duplicate survives.
		String sortOrder = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " COLLATE NOCASE ASC";
		Cursor phones = this.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PROJECTION, null, null, sortOrder);
		if (phones != null) {
			try {
				final int nameIndex = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
				final int phoneIndex = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
				final int imageIndex = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI);
				final int idIndex = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
				String imageUri = "";
				while (phones.moveToNext()) {
					Log.d("ID", String.valueOf(phones.getLong(idIndex)));
					String name = phones.getString(nameIndex);
					String contactNumber = phones.getString(phoneIndex);
					try {
						imageUri = phones.getString(imageIndex);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// contains scans the list, so each check costs time in proportion to the
					// numbers already kept.
					if (!phoneNumbers.contains(contactNumber)) {
						phoneNumbers.add(contactNumber);
						// The value is taken once per kept row.
						int color = IdGenerator.Counter.next();
						// One instance is shared by the full and the filtered list, so a selection
						// holds across searches.
						Contact contact = new Contact("", name, contactNumber, imageUri, color);
						loadedContacts.add(contact);
					}
				}
			} finally {
				phones.close();
			}
		}
	}

	// False when the SIM refuses the entry, for example when it is full.
	private boolean saveToSim(String name, String number) {
		// Puts the name and number under column keys read from string resources, then inserts at
		// this provider URI. notifyChange alerts observers of that URI whether or not the insert
		// worked. The dialog calls this on the main thread, and CopyToSimTask calls it on a
		// background thread.
		Uri simUri = Uri.parse("content://icc/adn");
		ContentValues values = new ContentValues();
		values.put(getResources().getString(R.string.tag1), name);
		values.put(getResources().getString(R.string.tag2), number);
		Uri saved = getContentResolver().insert(simUri, values);
		getContentResolver().notifyChange(simUri, null);
		return saved != null;
	}

	private void initListeners() {
		contactsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// Name and number are captured when the dialog opens, so the chosen action targets
				// this contact even if the search changes visibleContacts afterwards.
				final String name = visibleContacts.get(position).getName();
				final String number = visibleContacts.get(position).getNumber();
				final CharSequence[] items = {"Call", "Message", "Copy to SIM"};

				AlertDialog.Builder builder;
				// A stored value of 0 means the light dialog style; any other value means dark.
				if (PreferenceHelper.getInt(All_Contacts_Activity.this, "pref_dark_theme", 0) == 0) {
					builder = new AlertDialog.Builder(All_Contacts_Activity.this, R.style.myDialogLight);
				} else {
					builder = new AlertDialog.Builder(All_Contacts_Activity.this, R.style.myDialogDark);
				}
				builder.setTitle(name + " - " + number);
				builder.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the index into items: 0 is Call, 1 is Message, 2 is Copy to
						// SIM.
						switch (which) {
							case 0:
								selectedNumber = number;
								callContact();
								break;
							case 1:
								selectedNumber = number;
								sendSms();
								break;
							case 2:
								if (saveToSim(name, number)) {
									Toast.makeText(All_Contacts_Activity.this, "Successfully saved contact to SIM card", Toast.LENGTH_LONG).show();
								} else {
									Toast.makeText(All_Contacts_Activity.this, "Error saving contact to SIM card", Toast.LENGTH_LONG).show();
								}
								break;
						}
					}
				});
				builder.show();
			}

		});

		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Case-insensitive substring match, first on the name, then on the number. An
				// empty query matches every contact because contains("") is true. For example,
				// "12" keeps a contact whose number contains "12" even if the name does not match.
				String input = searchEdit.getText().toString().toLowerCase();
				// A new list replaces the old one. allContacts and selectedContacts are left
				// untouched, so selected contacts stay selected across searches.
				visibleContacts = new ArrayList<Contact>();
				for (int i = 0; i < allContacts.size(); i++) {
					if (allContacts.get(i).getName().toLowerCase().contains(input)) {
						visibleContacts.add(allContacts.get(i));
					} else {
						if (allContacts.get(i).getNumber().toLowerCase().contains(input)) {
							visibleContacts.add(allContacts.get(i));
						}
					}
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * Copies selectedContacts to the SIM one entry at a time behind a progress dialog, then closes
	 * the activity.
	 */
	private class CopyToSimTask extends AsyncTask<String, Integer, String> {
		ProgressDialog progressDialog;
		/**
		 * Counts only the inserts the SIM accepted.
		 */
		int savedCount;

		@Override
		protected String doInBackground(String... params) {
			return copySelected(params);
		}

		@Override
		protected void onPostExecute(String result) {
			onCopyFinished(result);
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			updateProgress(progress);
		}

		protected String copySelected(String... params) {
			// Progress is reported as i + 1, so the dialog reads 1/N up to N/N. For example, with
			// 3 selected and the second refused, the toast says "Successfully saved 2 contacts".
			for (int i = 0; i < selectedContacts.size(); i++) {
				publishProgress(i + 1);
				if (saveToSim(selectedContacts.get(i).getName(), selectedContacts.get(i).getNumber())) {
					savedCount++;
				}
			}
			return "Done";
		}

		/**
		 * Runs on the main thread after all inserts, then finishes the activity whatever the
		 * count.
		 */
		protected void onCopyFinished(String result) {
			hideAds();
			Toast.makeText(All_Contacts_Activity.this, "Successfully saved " + savedCount + " contacts", Toast.LENGTH_LONG).show();
			progressDialog.dismiss();
			finish();
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(All_Contacts_Activity.this);
			progressDialog.setMessage("Copying....0/" + selectedContacts.size());
			progressDialog.show();
		}

		protected void updateProgress(Integer... params) {
			progressDialog.setMessage("Copying...." + params[0] + "/" + selectedContacts.size());
		}
	}

	private class LoadContactsTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			return loadContacts(params);
		}

		@Override
		protected void onPostExecute(String result) {
			showContacts(result);
		}

		protected String loadContacts(String... params) {
			All_Contacts_Activity.this.loadContacts();
			return "Done";
		}

		protected void showContacts(String result) {
			// allContacts takes the loaded list itself, while visibleContacts gets a copy. Later
			// filters can therefore replace visibleContacts without affecting allContacts.
			allContacts = loadedContacts;
			// Any earlier selection is dropped because it refers to objects from a previous load.
			selectedContacts = new ArrayList<Contact>();
			visibleContacts = new ArrayList<Contact>(loadedContacts);
			// The empty label and the hint count both reflect the unfiltered load; a search typed
			// meanwhile is applied after them.
			if (visibleContacts.size() == 0) {
				emptyText.setVisibility(View.VISIBLE);
			} else {
				emptyText.setVisibility(View.GONE);
			}
			searchEdit.setHint("Search from " + visibleContacts.size() + " contacts");
			// Setting the same text fires the TextWatcher, which runs the filter against the new
			// allContacts. setText moves the cursor to the start, so the next line puts it back at
			// the end.
			searchEdit.setText(searchEdit.getText().toString());
			searchEdit.setSelection(searchEdit.getText().toString().length());
			progressBar.setVisibility(View.GONE);
			// The adapter is attached only here, so the list stays empty until the load completes.
			contactsList.setAdapter(adapter);
		}

		@Override
		protected void onPreExecute() {
			// Runs synchronously inside execute, before the query starts.
			emptyText.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Keeps selectedContacts in step with the modal action mode and handles its save and
	 * select-all actions.
	 */
	private class MultiChoiceListener implements AbsListView.MultiChoiceModeListener {

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			getMenuInflater().inflate(R.menu.copy_to_sim_meu, menu);
			mode.setTitle("Select Items");
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			return true;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			switch (item.getItemId()) {
				case R.id.action_save:
					// Saving with an empty selection shows a hint instead of starting the task.
					if (selectedContacts.size() > 0) {
						new CopyToSimTask().execute();
					} else {
						Toast.makeText(All_Contacts_Activity.this, getString(R.string.please_select_contacts), Toast.LENGTH_LONG).show();
					}
					return true;
				case R.id.check_all:
					// Select all takes visibleContacts, meaning only the filtered rows. If a
					// search shows 4 of 50 contacts, 4 are selected.
					if (!allSelected) {
						selectedContacts.clear();
						selectedContacts.addAll(visibleContacts);
						adapter.notifyDataSetChanged();
						allSelected = true;
						item.setTitle("Unselect all");
						if (mode != null) {
							mode.setSubtitle(selectedContacts.size() + " items selected");
						}
					} else {
						selectedContacts.clear();
						adapter.notifyDataSetChanged();
						allSelected = false;
						item.setTitle("Select all");
						if (mode != null) {
							mode.setSubtitle(selectedContacts.size() + " items selected");
							// Finishing the mode triggers onDestroyActionMode, which clears the
							// selection and resets allSelected again.
							mode.finish();
						}
					}
					return true;

				default:
					Toast.makeText(All_Contacts_Activity.this, "Clicked " + item.getTitle(), Toast.LENGTH_SHORT).show();
					return true;
			}
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Leaving the mode by any route empties the selection, and the refresh then hides
			// every checkbox in getView.
			allSelected = false;
			selectedContacts.clear();
			adapter.notifyDataSetChanged();
		}

		@Override
		public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
			// Membership is toggled regardless of the checked argument, so selectedContacts stays
			// the single record of what is picked.
			if (!selectedContacts.contains(visibleContacts.get(position))) {
				selectedContacts.add(visibleContacts.get(position));
			} else {
				selectedContacts.remove(visibleContacts.get(position));
			}
			adapter.notifyDataSetChanged();

			int selectCount = selectedContacts.size();
			// A count of 0 clears the subtitle, 1 uses the singular, and anything else shows the
			// number.
			switch (selectCount) {
				case 1:
					mode.setSubtitle("1 item selected");
					break;
				case 0:
					mode.setSubtitle(null);
					break;

				default:
					mode.setSubtitle(selectCount + " items selected");
					break;
			}
		}
	}

	private void applyTheme() {
		// Values 0 to 23 each select a style, defaulting to 0. Any other value leaves the theme
		// set in the manifest.
		int selectedColorNumber = PreferenceHelper.getInt(All_Contacts_Activity.this, "pref_selected_app_color_number", 0);
		if (selectedColorNumber == 0) {
			setTheme(R.style.AppThemeForAll);
		}
		if (selectedColorNumber == 1) {
			setTheme(R.style.AppThemeForAll1);
		}
		if (selectedColorNumber == 2) {
			setTheme(R.style.AppThemeForAll2);
		}
		if (selectedColorNumber == 3) {
			setTheme(R.style.AppThemeForAll3);
		}
		if (selectedColorNumber == 4) {
			setTheme(R.style.AppThemeForAll4);
		}
		if (selectedColorNumber == 5) {
			setTheme(R.style.AppThemeForAll5);
		}
		if (selectedColorNumber == 6) {
			setTheme(R.style.AppThemeForAll6);
		}
		if (selectedColorNumber == 7) {
			setTheme(R.style.AppThemeForAll7);
		}
		if (selectedColorNumber == 8) {
			setTheme(R.style.AppThemeForAll8);
		}
		if (selectedColorNumber == 9) {
			setTheme(R.style.AppThemeForAll9);
		}
		if (selectedColorNumber == 10) {
			setTheme(R.style.AppThemeForAll10);
		}
		if (selectedColorNumber == 11) {
			setTheme(R.style.AppThemeForAll11);
		}
		if (selectedColorNumber == 12) {
			setTheme(R.style.AppThemeForAll12);
		}
		if (selectedColorNumber == 13) {
			setTheme(R.style.AppThemeForAll13);
		}
		if (selectedColorNumber == 14) {
			setTheme(R.style.AppThemeForAll14);
		}
		if (selectedColorNumber == 15) {
			setTheme(R.style.AppThemeForAll15);
		}
		if (selectedColorNumber == 16) {
			setTheme(R.style.AppThemeForAll16);
		}
		if (selectedColorNumber == 17) {
			setTheme(R.style.AppThemeForAll17);
		}
		if (selectedColorNumber == 18) {
			setTheme(R.style.AppThemeForAll18);
		}
		if (selectedColorNumber == 19) {
			setTheme(R.style.AppThemeForAll19);
		}
		if (selectedColorNumber == 20) {
			setTheme(R.style.AppThemeForAll20);
		}
		if (selectedColorNumber == 21) {
			setTheme(R.style.AppThemeForAll21);
		}
		if (selectedColorNumber == 22) {
			setTheme(R.style.AppThemeForAll22);
		}
		if (selectedColorNumber == 23) {
			setTheme(R.style.AppThemeForAll23);
		}
	}

	private void updateViews() {
		// Called after initViews because it styles searchEdit and emptyText.
		LinearLayout mainLayout = (LinearLayout) findViewById(R.id.layMain);
		int bgColor = 0;
		int bodyTextColor = 0;
		int bodySubTextColor = 0;
		int bodyTextColorHint = 0;
		// The same dark-theme preference as the item dialog: 0 means light, any other value means
		// dark.
		int theme = PreferenceHelper.getInt(All_Contacts_Activity.this, "pref_dark_theme", 0);
		if (theme == 0) {
			bgColor = ContextCompat.getColor(this, R.color.backgroundLightThemeLight);
			bodyTextColor = ContextCompat.getColor(this, R.color.backgroundLightThemeLightTextColorDark);
			bodySubTextColor = ContextCompat.getColor(this, R.color.backgroundLightThemeLightTextColorLight);
			bodyTextColorHint = ContextCompat.getColor(this, R.color.backgroundLightThemeLightTextColorHint);
			searchEdit.setCompoundDrawablesWithIntrinsicBounds(R.drawable.search_bar_one, 0, 0, 0);
		} else {
			bgColor = ContextCompat.getColor(this, R.color.backgroundDarkThemeDark);
			bodyTextColor = ContextCompat.getColor(this, R.color.backgroundDarkThemeDarkTextColorWhite);
			bodySubTextColor = ContextCompat.getColor(this, R.color.backgroundDarkThemeDarkTextColor);
			bodyTextColorHint = ContextCompat.getColor(this, R.color.backgroundDarkThemeDarkTextColorHint);
			searchEdit.setCompoundDrawablesWithIntrinsicBounds(R.drawable.search_bar_one_white, 0, 0, 0);
		}
		// Kept in fields so that getView can colour each row.
		textColor = bodyTextColor;
		subTextColor = bodySubTextColor;

		mainLayout.setBackgroundColor(bgColor);

		searchEdit.setHintTextColor(bodyTextColorHint);
		searchEdit.setTextColor(bodyTextColor);

		emptyText.setTextColor(bodyTextColor);
		// setBackgroundTintList on a view exists only from API 21.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if (theme == 0) {
				searchEdit.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.textColorSemiDark)));
			} else {
				searchEdit.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.divider_color)));
			}
		}
	}

	/**
	 * Bolds and colours the first case-insensitive match of the search text in the name. For
	 * "Maria" and the query "ri", start is 2 and end is 4. An empty query gives start and end 0,
	 * which makes a zero-length span.
	 */
	private SpannableStringBuilder highlightName(String string) {
		if (string.toLowerCase().contains(searchEdit.getText().toString().toLowerCase())) {
			int start = string.toLowerCase().indexOf(searchEdit.getText().toString().toLowerCase());
			int end = string.toLowerCase().indexOf(searchEdit.getText().toString().toLowerCase()) + searchEdit.getText().toString().toLowerCase().length();

			SpannableStringBuilder sb = new SpannableStringBuilder(string);
			if (start >= 0 && end >= 0) {
				StyleSpan bss = new StyleSpan(Typeface.BOLD); // Span to make text bold
				sb.setSpan(bss, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				// The highlight colour comes from preferences, with the primary colour as the
				// default.
				int colorCode = PreferenceHelper.getInt(All_Contacts_Activity.this, "pref_selected_app_color", ContextCompat.getColor(this, R.color.colorPrimary));

				ForegroundColorSpan fcs = new ForegroundColorSpan(colorCode); // Span to change color of the text
				sb.setSpan(fcs, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			return sb;
		} else {
			return new SpannableStringBuilder(string);
		}
	}

	/**
	 * Same highlighting as highlightName, applied to the number line. For "0123" and the query
	 * "12", characters 1 to 3 are marked.
	 */
	private SpannableStringBuilder highlightNumber(String string) {
		if (string.toLowerCase().contains(searchEdit.getText().toString().toLowerCase())) {
			int start = string.toLowerCase().indexOf(searchEdit.getText().toString().toLowerCase());
			int end = string.toLowerCase().indexOf(searchEdit.getText().toString().toLowerCase()) + searchEdit.getText().toString().toLowerCase().length();

			SpannableStringBuilder sb = new SpannableStringBuilder(string);
			if (start >= 0 && end >= 0) {
				StyleSpan bss = new StyleSpan(Typeface.BOLD); // Span to make text bold
				sb.setSpan(bss, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				int colorCode = PreferenceHelper.getInt(All_Contacts_Activity.this, "pref_selected_app_color", ContextCompat.getColor(this, R.color.colorPrimary));

				ForegroundColorSpan fcs = new ForegroundColorSpan(colorCode); // Span to change color of the text
				sb.setSpan(fcs, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			return sb;
		} else {
			return new SpannableStringBuilder(string);
		}
	}

	/**
	 * Returns null for a null URI or a missing photo stream. decodeStream can also return null,
	 * and getView then falls back to the generic icon.
	 */
	private Bitmap loadPhoto(String uri) {
		if (uri == null) {
			return null;
		} else {
			Uri u;
			// strip the trailing "/photo" to get the contact uri
			if (uri.endsWith("/photo")) {
				// Six is the length of "/photo". For example, ".../contacts/7/photo" becomes
				// ".../contacts/7", the contact URI that openContactPhotoInputStream takes.
				u = Uri.parse(uri.substring(0, uri.length() - 6));
			} else {
				u = Uri.parse(uri);
			}
			InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(this.getContentResolver(), u);
			if (input != null) {
				try
				{
					return BitmapFactory.decodeStream(input);
				}
				finally
				{
					// The stream is closed even when decoding throws, and a failed close is only
					// logged.
					try {
						input.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} else {
				return null;
			}
		}

	}
}
