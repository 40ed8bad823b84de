/*
 * Shows the SIM card's contacts in a searchable list and lets the user call, text, edit, delete or
 * copy them into the device's contacts. LoadContactsTask reads every SIM row in the background,
 * sorts the rows by name and hands them to allContacts and visibleContacts. The search box belongs
 * to the host activity; each keystroke rebuilds visibleContacts from allContacts, and the adapter
 * and every click position index visibleContacts. Long-press starts a multi-select action mode
 * that fills selectedContacts for batch delete or copy. Edits, deletes and broadcasts from other
 * screens all end by starting LoadContactsTask again.
 */
package com.dev.simcontacts.dialer;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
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
import android.view.MenuInflater;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dev.simcontacts.MainActivity;
import com.dev.simcontacts.R;
import com.dev.simcontacts.model.ContactEntry;
import com.dev.simcontacts.prefs.PreferenceHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import com.idgen.core.util.IdGenerator;
import solution.great.lib.core.AdRotator;

import java.util.ArrayList;
import java.util.Collections;

public class SimContactsFragment extends Fragment {

    private EditText searchField;
    private TextView emptyView;
    private ListView listView;
    private ProgressBar progressBar;
    /**
     * The adapter draws from this list, and every position from a click, a row button or the
     * selection callback indexes into it. Search replaces it with a new filtered list, so it must
     * not be the same object as allContacts.
     */
    private ArrayList<ContactEntry> visibleContacts = new ArrayList<>();
    private ArrayList<ContactEntry> allContacts = new ArrayList<>();
    /**
     * Rows picked in action mode, matched through ContactEntry.equals. While it is non-empty, the
     * adapter shows checkboxes instead of the call and SMS buttons, and the batch tasks read it on
     * their worker threads.
     */
    private ArrayList<ContactEntry> selectedContacts = new ArrayList<>();
    private ActionMode actionMode;
    /**
     * Tracks the state of the Select-all menu item so that the same item toggles between selecting
     * every visible row and clearing the selection.
     */
    boolean allSelected = false;

    /**
     * Set by a row's call or SMS button just before makeCall or sendSms. It is read again in
     * onRequestPermissionsResult, so the number survives the permission prompt.
     */
    private String selectedNumber;

    /**
     * Filled once in onCreateView from the theme preference. themeMode 0 means the light palette
     * and any other value means dark; the adapter, the edit dialog and the FAB all read these
     * values later.
     */
    private int themeMode, accentColor, backgroundColor, primaryTextColor, secondaryTextColor, hintTextColor;

    private MainActivity activity;

    private FrameLayout adContainer;
    private AdRotator adHelper;

    private boolean hintEnabled = true;
    /**
     * Becomes true only when the first load reaches showResults. Until then setHintEnabled does
     * not touch the hint, because the contact count is not yet known.
     */
    private boolean contactsLoaded = false;

    /**
     * Kept in a field so onDestroyView can detach it from the shared search box and showResults
     * can run it by hand after a reload.
     */
    private TextWatcher searchWatcher;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a MainActivity, because the search box is taken from it. Any other host
        // fails here with a ClassCastException.
        activity = (MainActivity) context;
    }

    public void setHintEnabled(boolean hintEnabled) {
        this.hintEnabled = hintEnabled;

        // Before the first load, only the flag is stored and showResults writes the hint later.
        // After the load, the hint counts visibleContacts, so it shows the filtered count if a
        // search is active.
        if (this.hintEnabled && contactsLoaded)
            searchField.setHint("Search from " + visibleContacts.size() + " contacts");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // No parent means the fragment is not placed in a layout, so no view is built and none of
        // the fields below are set.
        if (container == null) {
            return null;
        }

        View v = inflater.inflate(R.layout.sim_contacts_activity, container, false);

        // The receiver lets other screens ask for a reload with the action "refreshSIMContacts".
        // onDestroyView unregisters it, so each view lifetime registers it once.
        LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(refreshReceiver,
                new IntentFilter("refreshSIMContacts"));

        adContainer = v.findViewById(R.id.flAdLayout);

        adHelper = AdRotator.create(adContainer);

        // The search box is the activity's own view, shared across its screens. The layout's own
        // text field is hidden so only one search box shows.
        searchField = activity.getSearchBox();
        v.findViewById(R.id.editText1).setVisibility(View.GONE);

        emptyView = (TextView) v.findViewById(R.id.textView1);
        emptyView.setVisibility(View.GONE);
        listView = (ListView) v.findViewById(R.id.listView1);
        progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
        progressBar.setVisibility(View.GONE);

        // Modal multiple choice starts an action mode on long-press and sends every check change
        // to MultiChoiceCallback.
        listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(new MultiChoiceCallback());

        // The click position i is an index into visibleContacts at the moment of the click.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                showAd(true);
                showContactOptions(i);
            }
        });

        // The theme preference and the accent color are read once per view creation. A change of
        // either shows up only after the view is rebuilt.
        themeMode = PreferenceHelper.getInt(requireActivity(), "pref_dark_theme", 0);

        accentColor = PreferenceHelper.getInt(requireActivity(), "pref_selected_app_color",
                ContextCompat.getColor(requireActivity(), R.color.colorPrimary));

        if (themeMode == 0) {
            backgroundColor = ContextCompat.getColor(requireActivity(), R.color.backgroundLightThemeLight);
            primaryTextColor = ContextCompat.getColor(requireActivity(), R.color.backgroundLightThemeLightTextColorDark);
            secondaryTextColor = ContextCompat.getColor(requireActivity(), R.color.backgroundLightThemeLightTextColorLight);
            hintTextColor = ContextCompat.getColor(requireActivity(), R.color.backgroundLightThemeLightTextColorHint);
        } else {
            backgroundColor = ContextCompat.getColor(requireActivity(), R.color.backgroundDarkThemeDark);
            primaryTextColor = ContextCompat.getColor(requireActivity(), R.color.backgroundDarkThemeDarkTextColorWhite);
            secondaryTextColor = ContextCompat.getColor(requireActivity(), R.color.backgroundDarkThemeDarkTextColor);
            hintTextColor = ContextCompat.getColor(requireActivity(), R.color.backgroundDarkThemeDarkTextColorHint);
        }

        LinearLayout layMain = (LinearLayout) v.findViewById(R.id.layMain);
        layMain.setBackgroundColor(backgroundColor);
        emptyView.setTextColor(primaryTextColor);

        searchWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Reads the text from searchField and ignores the callback's arguments, which is
                // why showResults can call this with zeros. An empty query matches every row,
                // because any string contains "".
                String query = searchField.getText().toString().toLowerCase();
                visibleContacts = new ArrayList<>();

                // A row matches if its name or its number contains the query, compared in lower
                // case. For example, the query "55" keeps a row named "Ann" with number "5551234"
                // through the number test. A null number is checked first, so that row can match
                // only by name.
                for (int j = 0; j < allContacts.size(); j++) {
                    if (allContacts.get(j).getName().toLowerCase().contains(query))
                        visibleContacts.add(allContacts.get(j));
                    else if (allContacts.get(j).getNumber() != null) {
                        if (allContacts.get(j).getNumber().toLowerCase().contains(query))
                            visibleContacts.add(allContacts.get(j));
                    }
                }

                contactsAdapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };
        // The listener is attached to the shared box here and removed in onDestroyView. Without
        // the removal, a rebuilt view would add a second filter.
        searchField.addTextChangedListener(searchWatcher);

        // Starts the permission chain. The load runs only after both READ_CONTACTS and
        // WRITE_CONTACTS are granted, either here or in onRequestPermissionsResult.
        checkReadContactsPermission();
        placeholder();
        // A stored counter goes up by one each time the view is created, and when it has reached 2
        // it is reset to 0 and showAd is called. Starting from 0, the third creation triggers it:
        // 0 to 1, 1 to 2, then at 2 it resets.
        if (PreferenceHelper.shouldShowAds(requireActivity()))
            if (PreferenceHelper.getInt(requireActivity(), "pref_main_activity_interstitial_ads", 0) >= 2) {
                PreferenceHelper.putInt(requireActivity(), "pref_main_activity_interstitial_ads", 0);
                showAd(true);
            } else {
                PreferenceHelper.putInt(requireActivity(), "pref_main_activity_interstitial_ads",
                        PreferenceHelper.getInt(requireActivity(), "pref_main_activity_interstitial_ads", 0) + 1);
            }

        FloatingActionButton fabKeypadShow = (FloatingActionButton) v.findViewById(R.id.fabKeypadShow);

        fabKeypadShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Ends any selection first, then adds the dialer on top in R.id.mainframe. The
                // fragment is added, not replaced, so this list stays underneath, and no
                // back-stack entry is recorded.
                FragmentManager f = requireActivity().getSupportFragmentManager();
                FragmentTransaction ft = f.beginTransaction();
                if (actionMode != null)
                    actionMode.finish();
                ft.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up);
                ft.add(R.id.mainframe, new DialerFragment());
                ft.commit();
            }
        });

        return v;
    }

    private void placeholder() {

    }

    private void showAd(boolean tryToShow) {

    }

    private void showContactOptions(int i) {
        // The position is read against visibleContacts when the options dialog opens. The name,
        // number and id are copied into finals, so the dialog's actions keep this contact even if
        // the list reloads while it is open.
        final String id = visibleContacts.get(i).getId();
        final String name = visibleContacts.get(i).getName();
        final String number = visibleContacts.get(i).getNumber();

        CharSequence[] items = {"Edit contact", "Delete", "Copy to device"};

        AlertDialog.Builder alertDialogBuilder;
        // The theme preference is read again here rather than from themeMode, so the dialog style
        // follows the stored value.
        if (PreferenceHelper.getInt(requireActivity(), "pref_dark_theme", 0) == 0) {
            alertDialogBuilder = new AlertDialog.Builder(requireActivity(), R.style.myDialogLight);

        } else {
            alertDialogBuilder = new AlertDialog.Builder(requireActivity(), R.style.myDialogDark);

        }
        alertDialogBuilder.setTitle(name + " - " + number);
        alertDialogBuilder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // The item index follows the order of items: 0 is edit, 1 is delete after a
                // confirmation, and 2 is copy to the device.
                switch (item) {
                    case 0:
                        showEditDialog(id, name, number);
                        break;
                    case 1:
                        AlertDialog.Builder deleteDialogBuilder;
                        if (PreferenceHelper.getInt(requireActivity(), "pref_dark_theme", 0) == 0) {
                            deleteDialogBuilder = new AlertDialog.Builder(requireActivity(), R.style.myDialogLight);

                        } else {
                            deleteDialogBuilder = new AlertDialog.Builder(requireActivity(), R.style.myDialogDark);

                        }
                        deleteDialogBuilder.setTitle("Delete")
                                .setMessage("Are you sure you want to delete " + name + " ?")
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // continue with delete
                                        deleteContactFromSim(name, number);
                                        // The reload starts right after the SIM delete returns on
                                        // the UI thread, so the list is re-read from the provider
                                        // instead of being trimmed in memory.
                                        new LoadContactsTask().execute();
                                    }
                                })
                                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // do nothing
                                    }
                                })
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .show();
                        break;
                    case 2:
                        // The copy runs on the UI thread, and the toast shows whichever message
                        // copyToDevice returns.
                        String status = copyToDevice(name, number);
                        Toast.makeText(requireActivity(), status, Toast.LENGTH_SHORT).show();
                        // Sends "refreshDeviceContacts", a different action from the one this
                        // fragment listens for. The copy therefore does not reload this SIM list.
                        sendRefreshBroadcast();
                        break;
                }
            }
        });

        alertDialogBuilder.create().show();
    }

    private void sendRefreshBroadcast() {
        // Local broadcasts reach only receivers in this app process that registered for this
        // action.
        Intent i = new Intent("refreshDeviceContacts");
        LocalBroadcastManager.getInstance(requireActivity()).sendBroadcast(i);
    }

    private String copyToDevice(String name, String number) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

        // Operation 0 creates a raw contact with a null account type and name. The data rows below
        // attach to it through a back-reference to index 0, so they must stay after it in ops.
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .build());

        if (name != null) {
            // The back-reference fills in RAW_CONTACT_ID from the result of operation 0 when the
            // batch runs. A null name or number just skips its row, so a contact with both null
            // creates only the bare raw contact.
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name)
                    .build());
        }

        if (number != null) {
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, number)
                    .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                    .build());
        }

        // All operations are applied as one batch. Any exception is caught, and the method then
        // returns the error text. CopyContactsTask compares the success text literally, so both
        // strings must change together.
        try {
            ContentResolver cr = requireActivity().getContentResolver();
            cr.applyBatch(ContactsContract.AUTHORITY, ops);
            return "Contact successfully copied to device";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "Error copying contact";
    }

    private void showEditDialog(final String id, final String name, final String number) {
        final Dialog editDialog = new Dialog(requireActivity());
        editDialog.setContentView(R.layout.dialog_add_new_contact);

        if (editDialog.getWindow() != null)
            editDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        editDialog.setTitle(getString(R.string.edit_contact));

        final TextView saveBtn = (TextView) editDialog.findViewById(R.id.TextViewSave);
        TextView cancelBtn = (TextView) editDialog.findViewById(R.id.TextViewCancel);

        final EditText nameEdit = (EditText) editDialog.findViewById(R.id.editText1);
        final EditText numberEdit = (EditText) editDialog.findViewById(R.id.EditText01);

        TextView titleText = (TextView) editDialog.findViewById(R.id.tvTitle);

        if (titleText != null) {
            titleText.setTextColor(Color.WHITE);
            titleText.setBackgroundColor(accentColor);
        }
        RelativeLayout layMain = (RelativeLayout) editDialog.findViewById(R.id.layMain);
        layMain.setBackgroundColor(backgroundColor);
        nameEdit.setTextColor(primaryTextColor);
        numberEdit.setTextColor(primaryTextColor);

        nameEdit.setHintTextColor(hintTextColor);
        numberEdit.setHintTextColor(hintTextColor);

        saveBtn.setTextColor(accentColor);
        cancelBtn.setTextColor(accentColor);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (themeMode == 0) {
                nameEdit.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(requireActivity(), R.color.textColorSemiDark)));
                numberEdit.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(requireActivity(), R.color.textColorSemiDark)));
            } else {
                nameEdit.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(requireActivity(), R.color.divider_color)));
                numberEdit.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(requireActivity(), R.color.divider_color)));
            }
        }

        nameEdit.setText(name);
        numberEdit.setText(number);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String newName = nameEdit.getText().toString();
                String newNumber = numberEdit.getText().toString();
                if (newName.equals("")) {
                    Toast.makeText(requireActivity(), getString(R.string.name_can_not_be_blank), Toast.LENGTH_LONG).show();
                } else if (newNumber.equals("")) {
                    Toast.makeText(requireActivity(), getString(R.string.number_can_not_be_blank), Toast.LENGTH_LONG).show();
                } else {
                    showAd(true);
                    editDialog.dismiss();
                    updateContactOnSim(id, newName, newNumber, name, number);
                    new LoadContactsTask().execute();
                }
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editDialog.dismiss();
            }
        });

        if (editDialog.getWindow() != null)
            editDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        editDialog.show();

    }

    private void updateContactOnSim(String id, String newName, String newNumber, String oldName, String oldNumber) {
        // The id is only logged. The SIM row to change is picked from the values below, not by id.
        Log.d("ID", String.valueOf(id));
        Uri simUri = Uri.parse("content://icc/adn");

        ContentResolver cr = requireActivity().getContentResolver();
        // the old values identify the SIM entry, the new values replace them
        ContentValues contentValues = new ContentValues();
        // The four keys come from string resources, so the column names the provider sees are set
        // in the app's resources, not in this code.
        contentValues.put(getResources().getString(R.string.tag1), oldName);
        contentValues.put(getResources().getString(R.string.tag2), oldNumber);
        contentValues.put(getResources().getString(R.string.tag3), newName);
        contentValues.put(getResources().getString(R.string.tag4), newNumber);

        // A failed update is printed and told in a toast, and the caller reloads regardless.
        try {
            // A null selection and no arguments leave the provider to match the row from
            // contentValues alone. The notifyChange tells observers of the SIM URI that the data
            // changed.
            cr.update(simUri, contentValues, null, null);
            cr.notifyChange(simUri, null);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(requireActivity(), "Error updating contact", Toast.LENGTH_SHORT).show();
        }
    }

    private void deleteContactFromSim(String name, String number) {
        Uri simUri = Uri.parse("content://icc/adn");
        ContentResolver cr = requireActivity().getContentResolver();

        // The row is matched by the tag and number columns, with the values placed between single
        // quotes in the selection string and no selection arguments.
        cr.delete(simUri, "tag='" + name + "'" + " AND number='" + number + "'", null);
        cr.notifyChange(simUri, null);
    }

    /**
     * Loads every SIM row, drops rows with a null or empty name, and fills allContacts and
     * visibleContacts in case-insensitive name order. The worker thread fills sortedContacts only,
     * and showResults hands it to the lists on the UI thread.
     */
    private class LoadContactsTask extends AsyncTask<String, String, String> {
        /**
         * Names and rows are gathered separately so the names can be sorted and then used to order
         * the rows.
         */
        ArrayList<String> names = new ArrayList<String>();
        ArrayList<ContactEntry> simContacts = new ArrayList<ContactEntry>();
        ArrayList<ContactEntry> sortedContacts = new ArrayList<ContactEntry>();

        @Override
        protected String doInBackground(String... strings) {

            Uri simUri = Uri.parse("content://icc/adn");
            Cursor cursor = requireActivity().getContentResolver().query(simUri, null,
                    null, null, null);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    String id = cursor.getString(cursor.getColumnIndex("_id"));
                    String number = cursor.getString(cursor.getColumnIndex("number"));
                    if (name != null && !name.equals("")) {
                        names.add(name);

                        // Each loaded row gets a new int from IdGenerator.Counter, stored as the
                        // entry's color and used by the adapter for the avatar's fill and border.
                        int color = IdGenerator.Counter.next();

                        simContacts.add(new ContactEntry(id, name, number,
                                color));
                    }
                }

                cursor.close();
            }

            // Sorting ignores case, so "bob" comes before "Carl". Names that differ only in case
            // keep their relative order, because the sort is stable.
            Collections.sort(names, String.CASE_INSENSITIVE_ORDER);

            // For each sorted name, the first remaining row with exactly that name is moved to
            // sortedContacts and removed from simContacts. For example, rows bob(1), Alice, bob(2)
            // give the names Alice, bob, bob. Alice is moved first, then bob(1), then bob(2),
            // since bob(1) is already gone. The break ends the inner loop right after the removal,
            // before the iterator moves on.
            for (String name : names) {
                for (ContactEntry contact : simContacts) {
                    if (contact.getName().equals(name)) {
                        simContacts.remove(contact);
                        sortedContacts.add(contact);
                        break;
                    }
                }
            }
            return "Done";
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the worker starts. It empties the shown list and the
            // selection and notifies the adapter, so old rows disappear while the spinner shows.
            visibleContacts = new ArrayList<>();
            allContacts = new ArrayList<>();
            selectedContacts = new ArrayList<>();
            names = new ArrayList<>();
            simContacts = new ArrayList<>();
            contactsAdapter.notifyDataSetChanged();
            emptyView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String s) {
            showResults(s);
        }

        protected void showResults(String result) {
            // allContacts takes the sorted list itself, while visibleContacts gets a copy. A later
            // search can then replace visibleContacts without changing allContacts.
            allContacts = sortedContacts;
            visibleContacts = new ArrayList<>(sortedContacts);
            if (visibleContacts.size() == 0)
                emptyView.setVisibility(View.VISIBLE);
            else
                emptyView.setVisibility(View.GONE);

            if (hintEnabled)
                searchField.setHint("Search from " + visibleContacts.size() + " contacts");

            contactsLoaded = true;
            // A search typed while loading applies to the new list.
            searchWatcher.onTextChanged(searchField.getText(), 0, 0, 0);

            progressBar.setVisibility(View.GONE);
            // The adapter is attached only here. Before the first load, notifyDataSetChanged calls
            // reach no list.
            listView.setAdapter(contactsAdapter);
        }
    }

    private void checkReadContactsPermission() {
        // Request codes 1 to 4 are matched in onRequestPermissionsResult: 1 is READ_CONTACTS, 2 is
        // WRITE_CONTACTS, 3 is CALL_PHONE and 4 is SEND_SMS.
        if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED) {
            checkWriteContactsPermission();
        } else
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 1);
    }

    private void checkWriteContactsPermission() {
        if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.WRITE_CONTACTS)
                == PackageManager.PERMISSION_GRANTED) {
            // With both permissions granted the load starts at once, so opening the view when
            // permission was granted earlier needs no prompt.
            new LoadContactsTask().execute();
        } else
            requestPermissions(new String[]{Manifest.permission.WRITE_CONTACTS}, 2);
    }

    private void makeCall() {
        if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.CALL_PHONE)
                == PackageManager.PERMISSION_GRANTED) {
            // ACTION_CALL places the call directly rather than opening the dialer, which is why
            // CALL_PHONE is checked first.
            Intent i = new Intent(Intent.ACTION_CALL);
            i.setData(Uri.parse("tel:" + selectedNumber));
            startActivity(i);
        } else {
            requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 3);
        }
    }

    private void sendSms() {
        if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.SEND_SMS)
                == PackageManager.PERMISSION_GRANTED) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("sms:" + selectedNumber));
            startActivity(i);
        } else {
            requestPermissions(new String[]{Manifest.permission.SEND_SMS}, 4);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Codes 1 and 2 continue the chain that starts the load. Codes 3 and 4 repeat the call or
        // SMS intent, using the number saved in selectedNumber before the prompt.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission Granted
                    checkWriteContactsPermission();
                } else {
                    // Permission Denied
                    Toast.makeText(requireActivity(), getString(R.string.app_name) + " needs READ_CONTACTS permission to read SIM Contacts", Toast.LENGTH_LONG).show();
                    // Refusing either contacts permission shows the reason and then finishes the
                    // whole host activity, not just this fragment.
                    requireActivity().finish();
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission Granted
                    new LoadContactsTask().execute();
                } else {
                    // Permission Denied
                    Toast.makeText(requireActivity(), getString(R.string.app_name) + " needs WRITE_CONTACTS permission to edit or delete contacts", Toast.LENGTH_LONG).show();
                    requireActivity().finish();
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The permission is checked once more before startActivity. It is the same
                    // check makeCall makes before placing the call.
                    Intent i = new Intent(Intent.ACTION_CALL);
                    i.setData(Uri.parse("tel:" + selectedNumber));
                    if (ActivityCompat.checkSelfPermission(requireActivity(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                        startActivity(i);
                    }
                } else {
                    Toast.makeText(requireActivity(), getString(R.string.app_name) + " needs CALL_PHONE permission to make call from app", Toast.LENGTH_LONG).show();
                }
                break;
            case 4:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("sms:" + selectedNumber));
                    startActivity(i);
                } else {
                    Toast.makeText(requireActivity(), getString(R.string.app_name) + " needs SEND_SMS permission to open sms app", Toast.LENGTH_LONG).show();

                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 111 reloads the list whatever the result code or data.
        if (requestCode == 111)
            new LoadContactsTask().execute();
    }

    /**
     * Rows are indexed by position into visibleContacts. getItem and getItemId return fixed
     * values, so every lookup in this class goes through the list directly.
     */
    private BaseAdapter contactsAdapter = new BaseAdapter() {
        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // A new row gets a holder stored as its tag, and a recycled row reuses its holder. The
            // child views are still looked up again on every call.
            if (view == null) {
                view = LayoutInflater.from(requireActivity()).inflate(R.layout.list_items_new, viewGroup, false);
                holder = new ViewHolder();
                view.setTag(holder);
            } else
                holder = (ViewHolder) view.getTag();
            holder.nameText = (TextView) view.findViewById(R.id.textView1);
            holder.numberText = (TextView) view.findViewById(R.id.TextView01);
            holder.checkBox = (CheckBox) view.findViewById(R.id.checkBox1);
            holder.avatar = (CircleImageView) view.findViewById(R.id.imageViewIcon);
            holder.smsButton = (ImageView) view.findViewById(R.id.imageViewSMS);
            // The position is stored in each button's tag, so a click reads the row's contact from
            // visibleContacts at click time, not when the row was drawn.
            holder.smsButton.setTag(i);

            holder.smsButton.setColorFilter(secondaryTextColor);

            holder.callButton = (ImageView) view.findViewById(R.id.imageViewCall);
            holder.callButton.setTag(i);

            holder.callButton.setColorFilter(secondaryTextColor);

            holder.menuButton = (ImageView) view.findViewById(R.id.imageViewMenu);
            holder.menuButton.setTag(i);

            holder.menuButton.setColorFilter(secondaryTextColor);

            holder.callSmsLayout = (LinearLayout) view.findViewById(R.id.layCallSMS);
            holder.mainLayout = (LinearLayout) view.findViewById(R.id.layMain);

            if (themeMode == 0)
                holder.mainLayout.setBackgroundResource(R.drawable.list_items_shadow_light);
            else
                holder.mainLayout.setBackgroundResource(R.drawable.list_items_shadow_dark);

            // The avatar uses the color chosen for the entry during loading, so it stays the same
            // until the next reload assigns new ones.
            holder.avatar.setCircleBackgroundColor(visibleContacts.get(i).getColor());
            holder.avatar.setBorderColor(visibleContacts.get(i).getColor());
            holder.nameText.setTextColor(primaryTextColor);
            holder.numberText.setTextColor(secondaryTextColor);
            SpannableStringBuilder number = highlightNumber(visibleContacts.get(i).getNumber());
            SpannableStringBuilder name = highlightName(visibleContacts.get(i).getName());
            holder.nameText.setText(name);
            holder.numberText.setText(number);
            // Any selection switches every row to checkbox mode. A row is checked if
            // selectedContacts contains its entry.
            if (selectedContacts.size() > 0) {
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.callSmsLayout.setVisibility(View.GONE);
            } else {
                holder.checkBox.setVisibility(View.GONE);
                holder.callSmsLayout.setVisibility(View.VISIBLE);
            }

            if (selectedContacts.size() > 0) {
                if (selectedContacts.contains(visibleContacts.get(i)))
                    holder.checkBox.setChecked(true);
                else
                    holder.checkBox.setChecked(false);
            } else
                holder.checkBox.setChecked(false);

            // A fresh listener is set on each bind, which replaces the one from the row's earlier
            // position.
            holder.callButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedNumber = visibleContacts.get((Integer) v.getTag()).getNumber();
                    makeCall();
                }
            });

            holder.smsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedNumber = visibleContacts.get((Integer) v.getTag()).getNumber();
                    sendSms();
                }
            });

            holder.menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showAd(true);
                    showContactOptions((Integer) view.getTag());
                }
            });

            return view;
        }

        @Override
        public int getCount() {
            return visibleContacts.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        class ViewHolder {
            TextView nameText;
            TextView numberText;
            CheckBox checkBox;
            CircleImageView avatar;
            ImageView smsButton;
            ImageView callButton;
            ImageView menuButton;
            LinearLayout callSmsLayout, mainLayout;
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume and asks the ad helper built in onCreateView to refresh.
        adHelper.refreshIfStale();
    }

    private class MultiChoiceCallback implements AbsListView.MultiChoiceModeListener {
        @Override
        public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {

            MenuInflater inflater = requireActivity().getMenuInflater();
            inflater.inflate(R.menu.delete_menu, menu);
            actionMode.setTitle("Select Items");
            // The fragment keeps the mode so the FAB, the batch tasks and setUserVisibleHint can
            // finish it.
            SimContactsFragment.this.actionMode = actionMode;
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case R.id.action_delete:
                    SimContactsFragment.this.actionMode = actionMode;
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(requireActivity());
                    alertDialogBuilder.setTitle("Delete")
                            .setMessage("Are you sure you want to delete " + selectedContacts.size() + " contacts?")
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // continue with delete
                                    new DeleteContactsTask().execute();
                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // do nothing
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                    break;
                case R.id.action_copy_to_device:
                    SimContactsFragment.this.actionMode = actionMode;
                    new CopyContactsTask().execute();
                    break;
                case R.id.check_all:
                    // When not all are selected, the selection is rebuilt from visibleContacts, so
                    // it covers only the rows that match the current search. The second press
                    // clears the selection and ends the mode.
                    if (!allSelected) {
                        selectedContacts.clear();
                        selectedContacts.addAll(visibleContacts);
                        contactsAdapter.notifyDataSetChanged();
                        allSelected = true;
                        menuItem.setTitle("Unselect all");
                        if (actionMode != null)
                            actionMode.setSubtitle(selectedContacts.size() + " items selected");
                    } else {
                        selectedContacts.clear();
                        contactsAdapter.notifyDataSetChanged();
                        allSelected = false;
                        menuItem.setTitle("Select all");
                        if (actionMode != null) {
                            actionMode.setSubtitle(selectedContacts.size() + " items selected");
                            // Finishing the mode runs onDestroyActionMode, which clears the
                            // selection and resets allSelected again.
                            actionMode.finish();
                        }
                    }
                    break;
                default:
                    Toast.makeText(requireActivity(), "Clicked " + menuItem.getTitle(), Toast.LENGTH_SHORT).show();
                    break;
            }
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode actionMode) {
            // Every way the mode ends clears the selection here, so rows go back to showing the
            // call and SMS buttons.
            allSelected = false;
            selectedContacts.clear();
            contactsAdapter.notifyDataSetChanged();
        }

        @Override
        public void onItemCheckedStateChanged(ActionMode actionMode, int i, long l, boolean b) {

            // Toggles by membership rather than by the checked flag, so the callback's boolean is
            // not read.
            if (!selectedContacts.contains(visibleContacts.get(i)))
                selectedContacts.add(visibleContacts.get(i));
            else
                selectedContacts.remove(visibleContacts.get(i));

            contactsAdapter.notifyDataSetChanged();

            int checkedCount = selectedContacts.size();
            // Zero selected rows removes the subtitle, one gives the singular text, and any other
            // count is shown as the number followed by "items selected".
            switch (checkedCount) {
                case 0:
                    actionMode.setSubtitle(null);
                    break;
                case 1:
                    actionMode.setSubtitle("1 item selected");
                    break;
                default:
                    actionMode.setSubtitle(checkedCount + " items selected");
                    break;
            }
        }
    }

    private class CopyContactsTask extends AsyncTask<String, Integer, String> {

        ProgressDialog progressDialog;
        int copiedCount;

        @Override
        protected String doInBackground(String... strings) {

            for (int i = 0; i < selectedContacts.size(); i++) {
                // A copy counts as successful only when copyToDevice returns exactly its success
                // text.
                if (copyToDevice(selectedContacts.get(i).getName(), selectedContacts.get(i).getNumber()).equals("Contact successfully copied to device"))
                    copiedCount++;
                // Progress is 1-based. With 3 selected, the dialog goes 0/3, 1/3, 2/3, 3/3.
                publishProgress(i + 1);
            }

            return "Done";
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(requireActivity());
            progressDialog.setMessage("Copying....0/" + selectedContacts.size());
            progressDialog.show();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // The total is read from selectedContacts each time. It stays fixed because the
            // selection is cleared only in showCopyResult.
            progressDialog.setMessage("Copying...." + values[0] + "/" + selectedContacts.size());
        }

        @Override
        protected void onPostExecute(String s) {
            showCopyResult(s);
        }

        protected void showCopyResult(String result) {

            Toast.makeText(requireActivity(), copiedCount + " contacts successfully copied to device", Toast.LENGTH_SHORT).show();
            // Ending the mode here clears the selection, after the worker has finished reading it.
            if (actionMode != null)
                actionMode.finish();
            progressDialog.dismiss();
            // Tells other screens to reload the device contacts. This SIM list is not reloaded.
            sendRefreshBroadcast();
        }
    }

    private class DeleteContactsTask extends AsyncTask<String, Integer, String> {

        ProgressDialog progressDialog;

        @Override
        protected String doInBackground(String... strings) {

            // Each selected row is deleted by its name and number on the worker thread, one
            // provider call per row.
            for (int i = 0; i < selectedContacts.size(); i++) {
                deleteContactFromSim(selectedContacts.get(i).getName(), selectedContacts.get(i).getNumber());
                publishProgress(i + 1);
            }

            return "Done";
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(requireActivity());
            progressDialog.setMessage("Deleting....0/" + selectedContacts.size());
            progressDialog.show();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            progressDialog.setMessage("Deleting...." + values[0] + "/" + selectedContacts.size());
        }

        @Override
        protected void onPostExecute(String s) {
            showDeleteResult(s);
        }

        protected void showDeleteResult(String result) {

            // The selection is cleared only after the worker has looped over it. The reload then
            // rebuilds the list from the provider.
            if (actionMode != null)
                actionMode.finish();
            progressDialog.dismiss();
            new LoadContactsTask().execute();
        }
    }

    /**
     * Every broadcast with the action "refreshSIMContacts" starts a new full load, even if one is
     * already running.
     */
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            new LoadContactsTask().execute();
        }
    };

    private SpannableStringBuilder highlightName(String name) {
        // Returns a builder holding the name, with the first match of the current query, ignoring
        // case, set in bold and the accent color. A null name gives an empty builder.
        if (name != null && searchField != null && searchField.getText() != null && searchField.getText().toString() != null) {
            if (name.toLowerCase().contains(searchField.getText().toString().toLowerCase())) {

                // Example: query "an" on "Daniel" gives start 1 and end 3 in "daniel", so "an" is
                // styled. Indices from the lowercased string are applied to the original text.
                int start = name.toLowerCase().indexOf(searchField.getText().toString().toLowerCase());
                int end = name.toLowerCase().indexOf(searchField.getText().toString().toLowerCase()) + searchField.getText().toString().toLowerCase().length();

                SpannableStringBuilder str = new SpannableStringBuilder(name);
                if (start >= 0 && end >= 0) {
                    str.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // The color is read from preferences on every call rather than from
                    // accentColor.
                    int color = PreferenceHelper.getInt(requireActivity(), "pref_selected_app_color",
                            ContextCompat.getColor(requireActivity(), R.color.colorPrimary));
                    str.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                return str;
            }
            return new SpannableStringBuilder(name);
        }
        return new SpannableStringBuilder();
    }

    private SpannableStringBuilder highlightNumber(String number) {
        // Same highlighting as highlightName, applied to the number. A null number gives an empty
        // builder, so the row shows no number text.
        if (number != null && searchField != null && searchField.getText() != null && searchField.getText().toString() != null) {
            if (number.toLowerCase().contains(searchField.getText().toString().toLowerCase())) {

                int start = number.toLowerCase().indexOf(searchField.getText().toString().toLowerCase());
                int end = number.toLowerCase().indexOf(searchField.getText().toString().toLowerCase()) + searchField.getText().toString().toLowerCase().length();

                SpannableStringBuilder str = new SpannableStringBuilder(number);
                if (start >= 0 && end >= 0) {
                    str.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    int color = PreferenceHelper.getInt(requireActivity(), "pref_selected_app_color",
                            ContextCompat.getColor(requireActivity(), R.color.colorPrimary));
                    str.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                return str;
            }
            return new SpannableStringBuilder(number);
        }
        return new SpannableStringBuilder();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes what onCreateView set up: the receiver and the listener on the activity's search
        // box, which lives on after this view is gone.
        LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(refreshReceiver);
        searchField.removeTextChangedListener(searchWatcher);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the page is hidden, any selection mode is ended, which clears the selection through
        // onDestroyActionMode.
        if (!isVisibleToUser && actionMode != null)
            actionMode.finish();
    }
}
