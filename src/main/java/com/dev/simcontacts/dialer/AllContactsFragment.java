/*
 * Shows the phone's contacts in a searchable, themed list and copies chosen entries to the SIM,
 * either one at a time from a dialog or in bulk from a multi-select action mode. LoadContactsTask
 * reads the phone-number rows off the UI thread into loadedContacts, then on the UI thread
 * publishes them as allContacts and a copy as displayedContacts. The search watcher filters
 * allContacts into displayedContacts, and the adapter draws rows only from displayedContacts.
 * Selection lives in selectedContacts, which the choice-mode listener edits and CopyContactsTask
 * reads on its worker thread. Local broadcasts tie it to the rest of the app: it reloads on
 * "refreshDeviceContacts" and sends "refreshSIMContacts" after each SIM write.
 */
package com.dev.simcontacts.dialer;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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
import com.dev.simcontacts.model.Contact;
import com.dev.simcontacts.prefs.PreferenceHelper;
import com.idgen.core.util.IdGenerator;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import solution.great.lib.ads.FacebookPlacement;
import solution.great.lib.core.AdRotator;

public class AllContactsFragment extends Fragment{


    /**
     * Drives the check_all menu item as a toggle; onDestroyActionMode resets it so a new action
     * mode starts in the select-all state.
     */
    boolean allSelected = false;
    private ListView listView;
    private TextView emptyView;
    private EditText searchBox;
    private ProgressBar progressBar;
    /**
     * Set in onAttach; supplies the shared search box, so the host must be a MainActivity.
     */
    private MainActivity activity;
    /**
     * Zero means light theme and any other value dark, read once in onCreateView and reused by
     * getView for row backgrounds.
     */
    private int themeMode;
    private int secondaryTextColor;
    private int primaryTextColor;
    /**
     * Kept so the copy task and setUserVisibleHint can end multi-select from outside the listener.
     */
    private ActionMode actionMode;

    private FrameLayout adLayout;
    private AdRotator adController;

    /**
     * Written by a row's call or SMS button before the permission check, so
     * onRequestPermissionsResult can still dial or text the same number after the permission
     * prompt returns.
     */
    private String selectedNumber="";
    /**
     * Unfiltered list that search runs against; it is replaced by reference on every load, not
     * edited in place.
     */
    private ArrayList<Contact> allContacts = new ArrayList<>();
    /**
     * Contacts ticked in multi-select. getView uses its size to switch every row between checkbox
     * mode and call/SMS mode.
     */
    private ArrayList<Contact> selectedContacts =new ArrayList<>();
    /**
     * What the list shows and what every position index refers to, in clicks, buttons and
     * checked-state changes.
     */
    private ArrayList<Contact> displayedContacts =new ArrayList<>();
    // Filled by the load on its worker thread; the lists above change on the UI thread only.
    private ArrayList<Contact> loadedContacts =new ArrayList<>();
    private TextWatcher searchWatcher;

    /**
     * Remembered so a load that finishes later can still set the hint when search is open.
     */
    private boolean searchActive = false;

    @Override
    public void onAttach(Context context) {
        // The cast fails with ClassCastException if the fragment is attached to any other
        // activity.
        activity= (MainActivity) context;
        super.onAttach(context);
    }

    /**
     * Set only by showLoadResult. Until then displayedContacts holds no loaded contacts, so a hint
     * count taken here would be wrong.
     */
    private boolean loaded=false;
    /**
     * Before the first load completes, only the flag is stored; showLoadResult sets the hint later
     * from it.
     */
    public void setSearchActive(boolean searchActive) {
        this.searchActive=searchActive;
        if(searchActive&&loaded){
            searchBox.setHint("Search from "+displayedContacts.size()+" contacts");
        }
    }



    public AllContactsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no parent there is nothing to draw into, so no view, receiver or load is set up.
        if (container == null) {
            return null;
        }
        View rootView = inflater.inflate(R.layout.all_contacts_activity,
                container,false);
        // Paired with the unregister in onDestroyView, so each created view holds one
        // registration.
        LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(refreshReceiver, new IntentFilter("refreshDeviceContacts"));

        adLayout= (FrameLayout)rootView.findViewById( R.id.flAdLayout );
        Log.d("SADASDAS", "placement = " + FacebookPlacement.getPlacementId());
        adController = AdRotator.create(adLayout);



        // Filtering uses the activity's search box; the layout's own edit text is hidden on the
        // next line.
        searchBox = activity.getSearchBox();
        rootView.findViewById(R.id.editText1).setVisibility(View.GONE);
        emptyView=(TextView)rootView.findViewById(R.id.textView1);
        emptyView.setVisibility(View.GONE);
        listView=(ListView)rootView.findViewById(R.id.listView1);
        progressBar=(ProgressBar)rootView.findViewById(R.id.progressBar1);
        progressBar.setVisibility(View.GONE);

        // Multi-choice modal mode makes a long press start the action mode handled by
        // ChoiceModeListener.
        listView.setChoiceMode( ListView.CHOICE_MODE_MULTIPLE_MODAL );
        listView.setMultiChoiceModeListener( new ChoiceModeListener() );
        // The adapter is attached only when this load finishes, so the list stays empty while the
        // progress bar shows.
        new LoadContactsTask().execute();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, final View view, int position, long id) {
                // A plain tap opens the per-contact dialog instead of toggling a checkbox.
                showContactOptions(position);
                refreshSelection(true);

            }
        });
        searchWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Matching is case-insensitive and substring-based; an empty query keeps every
                // contact.
                String searchText = searchBox.getText().toString().toLowerCase();
                displayedContacts=new ArrayList<>();
                // A contact is added once even if both name and number match, because the number
                // is tested only when the name fails. For example, "12" keeps "Bob" with number
                // 0123 through the number branch.
                for(int i=0;i<allContacts.size();i++){
                    if(allContacts.get(i).getName().toLowerCase().contains(searchText) ){
                        displayedContacts.add(allContacts.get(i));
                    }else if(allContacts.get(i).getNumber().toLowerCase().contains(searchText)){
                        displayedContacts.add(allContacts.get(i));
                    }
                }
                // The adapter reads displayedContacts directly, so swapping the reference and
                // notifying is all a redraw needs.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        searchBox.addTextChangedListener(searchWatcher);

        //set theme
        themeMode= PreferenceHelper.getInt(requireActivity(),"pref_dark_theme",0);
        int backgroundColor,textColorPrimary,textColorSecondary,textColorHint;
        // Each theme maps to four colors; the hint color is chosen but not applied in this method.
        if(themeMode==0){
            backgroundColor= ContextCompat.getColor(requireActivity(),R.color. backgroundLightThemeLight);
            textColorPrimary=ContextCompat.getColor(requireActivity(),R.color. backgroundLightThemeLightTextColorDark);
            textColorSecondary=ContextCompat.getColor(requireActivity(),R.color. backgroundLightThemeLightTextColorLight);
            textColorHint=ContextCompat.getColor(requireActivity(),R.color. backgroundLightThemeLightTextColorHint);
        }else{
            backgroundColor= ContextCompat.getColor(requireActivity(),R.color. backgroundDarkThemeDark);
            textColorPrimary=ContextCompat.getColor(requireActivity(),R.color. backgroundDarkThemeDarkTextColorWhite);
            textColorSecondary=ContextCompat.getColor(requireActivity(),R.color. backgroundDarkThemeDarkTextColor);
            textColorHint=ContextCompat.getColor(requireActivity(),R.color. backgroundDarkThemeDarkTextColorHint);
        }
        LinearLayout mainLayout=(LinearLayout)rootView.findViewById(R.id.layMain);
        mainLayout.setBackgroundColor(backgroundColor);
        primaryTextColor=textColorPrimary;
        secondaryTextColor=textColorSecondary;
        emptyView.setTextColor(textColorPrimary);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreateView has created the
        // rotator.
        adController.refreshIfStale();
    }

    private void showContactOptions(int position) {
        //Get the contact details
        final String id =displayedContacts.get(position).getId();
        final String name =displayedContacts.get(position).getName();
        final String number =displayedContacts.get(position).getNumber();
        String[] options = new String[]{"Copy to SIM" ,"Details"};
        AlertDialog.Builder builder;
        if(PreferenceHelper.getInt(requireActivity(),"pref_dark_theme",0)==0){
            builder= new AlertDialog.Builder(requireActivity(),R.style.myDialogLight);
        }else{
            builder= new AlertDialog.Builder(requireActivity(),R.style.myDialogDark);
        }
        builder.setTitle(name + " - " + number);
        builder.setItems(options, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        // Runs the SIM insert on the UI thread, unlike the bulk copy, which uses a
                        // worker thread.
                        if (saveContactToSim(name, number)) {
                            Toast.makeText(requireActivity(), "Successfully saved contact to SIM card", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(requireActivity(), "Error saving contact to SIM card", Toast.LENGTH_LONG).show();
                        }
                        // Sent whether or not the insert succeeded.
                        sendRefreshBroadcast();
                        break;
                    case 1:
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // Builds a contact URI from the CONTACT_ID captured at load time, so the
                        // system contact viewer opens that person.
                        Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, id);
                        intent.setData(uri);
                        startActivity(intent);
                        break;

                }

            }
        });
        builder.show();
    }

    //send refresh sim contacts after saving new contact to sim
    private void sendRefreshBroadcast() {
        // Goes through LocalBroadcastManager, so only receivers in this app's process registered
        // for this action hear it.
        Intent intent = new Intent("refreshSIMContacts");
        LocalBroadcastManager.getInstance(requireActivity()).sendBroadcast(intent);
    }

    private void refreshSelection(boolean makeAllUnselected){
    }

    private void callSelectedContact(){
        // When granted, it dials straight away; otherwise it asks for the permission with code 3,
        // and the dial happens in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.CALL_PHONE)
                == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + selectedNumber));
            startActivity(intent);
        } else {
            // Fragment.requestPermissions routes the answer back to this fragment's
            // onRequestPermissionsResult.
            requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 3);
        }
    }

    private void sendSmsToSelected(){
        if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.SEND_SMS)
                == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("sms:" + selectedNumber));
            startActivity(intent);
        } else {
            requestPermissions(new String[]{Manifest.permission.SEND_SMS}, 4);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Codes 3 and 4 match callSelectedContact and sendSmsToSelected; an empty grantResults
        // array, as when the request is interrupted, takes the denial branch.
        switch (requestCode) {
            case 3: {

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:" + selectedNumber));
                    // ACTION_CALL needs CALL_PHONE at the moment it starts, so the grant is
                    // checked again right before startActivity.
                    if (ActivityCompat.checkSelfPermission(requireActivity(),
                            Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                        startActivity(intent);
                    }
                } else {
                    Toast.makeText(requireActivity(), getString(R.string.app_name) + " needs CALL_PHONE permission to make call from app", Toast.LENGTH_LONG).show();
                }
                return;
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

                return;

            }
        }
    }



    /**
     * Row count and every row's content come from displayedContacts at draw time.
     */
    private BaseAdapter adapter=new BaseAdapter() {
        @Override
        public int getCount() {
            return displayedContacts.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ItemViewHolder viewHolder;
            // A new view is inflated only when the list has none to recycle; the holder is tied to
            // the view through its tag.
            if (convertView == null) {
                // get layout from xml
                convertView = LayoutInflater.from(requireActivity()).inflate(R.layout.list_items_new, parent, false );
                // cache view fields into the holder
                viewHolder = new ItemViewHolder();
                convertView.setTag(viewHolder);
            }
            else {
                viewHolder = (ItemViewHolder) convertView.getTag();
            }

            // Holder fields are looked up again on every call, so a recycled view always ends up
            // with correct references.
            viewHolder.nameView =  (TextView) convertView.findViewById( R.id.textView1 );
            viewHolder.numberView = (TextView) convertView.findViewById( R.id.TextView01 );
            viewHolder.checkBox = (CheckBox) convertView.findViewById( R.id.checkBox1 );
            viewHolder.photoView = (CircleImageView) convertView.findViewById(R.id.imageViewIcon);
            viewHolder.smsButton = (ImageView) convertView.findViewById(R.id.imageViewSMS);
            // Each button carries its row position in its tag, and its click handler reads it
            // back, so a recycled view acts on the row it now shows.
            viewHolder.smsButton.setTag(position);
            viewHolder.smsButton.setColorFilter(secondaryTextColor);
            viewHolder.callButton = (ImageView) convertView.findViewById(R.id.imageViewCall);
            viewHolder.callButton.setTag(position);
            viewHolder.callButton.setColorFilter(secondaryTextColor);
            viewHolder.menuButton = (ImageView) convertView.findViewById(R.id.imageViewMenu);
            viewHolder.menuButton.setTag(position);
            viewHolder.menuButton.setColorFilter(secondaryTextColor);
            viewHolder.callSmsLayout = (LinearLayout) convertView.findViewById(R.id.layCallSMS);
            viewHolder.mainLayout = (LinearLayout) convertView.findViewById(R.id.layMain);
            //set bg of item as per theme
            if(themeMode==0){
                viewHolder.mainLayout.setBackgroundResource(R.drawable.list_items_shadow_light);
            }else{
                viewHolder.mainLayout.setBackgroundResource(R.drawable.list_items_shadow_dark);
            }
            //set text color as per theme
            viewHolder.nameView.setTextColor(primaryTextColor);
            viewHolder.numberView.setTextColor(secondaryTextColor);
            // Both spans are rebuilt from the live search text on every draw, so the highlight
            // follows typing.
            SpannableStringBuilder numberBuilder = highlightNumber(displayedContacts.get(position).getNumber());
            SpannableStringBuilder nameBuilder = highlightName(displayedContacts.get(position).getName());
            viewHolder.nameView.setText(nameBuilder);
            viewHolder.numberView.setText(numberBuilder);
            // setting photo icon
            if(displayedContacts.get(position).getPhotoUri()!=null) {
                if(!displayedContacts.get(position).getPhotoUri().equals("")) {
                    Bitmap imgBitmap = loadPhoto(displayedContacts.get(position).getPhotoUri());
                    if (imgBitmap != null) {
                        viewHolder.photoView.setImageBitmap(imgBitmap);
                        viewHolder.photoView.setBorderColor(ContextCompat.getColor(requireActivity(),R.color.divider_color));
                    } else {
                        viewHolder.photoView.setImageResource(R.drawable.ic_user);
                        viewHolder.photoView.setCircleBackgroundColor(displayedContacts.get(position).getColor());
                        viewHolder.photoView.setBorderColor(displayedContacts.get(position).getColor());
                    }
                }else {
                    viewHolder.photoView.setImageResource(R.drawable.ic_user);
                    viewHolder.photoView.setCircleBackgroundColor(displayedContacts.get(position).getColor());
                    viewHolder.photoView.setBorderColor(displayedContacts.get(position).getColor());
                }

            }else{
                viewHolder.photoView.setImageResource(R.drawable.ic_user);
                viewHolder.photoView.setCircleBackgroundColor(displayedContacts.get(position).getColor());
                viewHolder.photoView.setBorderColor(displayedContacts.get(position).getColor());
            }


            // Once any contact is selected, every row shows a checkbox and hides call/SMS, so the
            // whole list changes mode together.
            if(selectedContacts.size()>0){
                viewHolder.checkBox.setVisibility(View.VISIBLE);
                viewHolder.callSmsLayout.setVisibility(View.GONE);
            }else {
                viewHolder.checkBox.setVisibility(View.GONE);
                viewHolder.callSmsLayout.setVisibility(View.VISIBLE);
            }
            //check box
            if(selectedContacts.size()>0){
                // Uses Contact.equals through contains; the loaded objects are the same ones held
                // in both lists.
                if (selectedContacts.contains(displayedContacts.get(position))) {
                    viewHolder.checkBox.setChecked(true);

                } else {

                    viewHolder.checkBox.setChecked(false);

                }
            }else{
                viewHolder.checkBox.setChecked(false);
            }
            // New listeners are set on every bind, replacing the previous row's listener on a
            // recycled view.
            viewHolder.callButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the position from the tag rather than the enclosing parameter, so it
                    // reflects the latest bind.
                    int position = (int) v.getTag();
                    selectedNumber=displayedContacts.get(position).getNumber();
                    callSelectedContact();
                }
            });
            viewHolder.smsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (int) v.getTag();
                    selectedNumber=displayedContacts.get(position).getNumber();
                    sendSmsToSelected();
                }
            });
            viewHolder.menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Called before showing the dialog, the same order as a plain row tap.
                    refreshSelection(true);
                    int position = (int) v.getTag();
                    showContactOptions(position);

                }
            });

            return convertView;
        }
        // Holds the row's child views, stored as the row view's tag.
        class ItemViewHolder {
            TextView nameView;
            TextView numberView;
            CheckBox checkBox;
            CircleImageView photoView;
            ImageView smsButton;
            ImageView callButton;
            ImageView menuButton;
            LinearLayout callSmsLayout;
            LinearLayout mainLayout;
        }

    };
    /**
     * Runs on the AsyncTask worker thread. loadedContacts is replaced first, so an early return
     * leaves an empty list, and showLoadResult clears any selection.
     */
    private void loadContacts(){

        loadedContacts=new ArrayList<>();
        // Numbers already kept, compared by exact string, so "+1 555" and "1555" count as two
        // numbers.
        ArrayList<String> addedNumbers = new ArrayList<>();
        String[] projection = { ContactsContract.CommonDataKinds.Phone.CONTACT_ID,ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI
        };
        // Checked on the worker thread before querying, because requireActivity throws once the
        // fragment has lost its host.
        if(isDetached()||this.getActivity()==null){
            return ;
        }
        // Phone rows come back sorted by display name with case ignored, so for a duplicate number
        // the kept entry carries the alphabetically first name.
        Cursor people =requireActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " COLLATE NOCASE ASC");
        if(people == null) {
            return ;
        }


        try {
            int indexId = people.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
            int indexName = people.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
            int indexNumber = people.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            int indexPhoto = people.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI);
            String photoUri="";
            // One contact with several numbers gives several rows, each becoming its own entry
            // unless its number was seen already.
            while (people.moveToNext()) {
                long contactId = people.getLong(indexId);
                Log.d("ID", String.valueOf(contactId));
                String name = people.getString(indexName);
                String number = people.getString(indexNumber);
                try {
                    photoUri=people.getString(indexPhoto);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //only add to list if number not added already
                if(!addedNumbers.contains(number)){
                    // Recording the number first means every later row with the same number string
                    // is skipped.
                    addedNumbers.add(number);
                    // One color is drawn per kept contact, so an avatar keeps its color across
                    // search.
                    int color = IdGenerator.Counter.next();
                    // allContacts and displayedContacts share one instance, so a selection holds
                    // across searches.
                    Contact contact = new Contact(String.valueOf(contactId),name,number,photoUri,color);
                    loadedContacts.add(contact);
                }
            }
        }finally {
            // Closed in finally so the cursor is released even if reading a row throws.
            people.close();
        }

    }

    // False when the SIM refuses the entry, for example when it is full.
    private boolean saveContactToSim(String name, String number) {
        // Targets the SIM phonebook content provider; column keys come from string resources.
        Uri simUri = Uri.parse("content://icc/adn");
        ContentValues values = new ContentValues();
        values.put(getResources().getString(R.string.tag1), name);
        values.put(getResources().getString(R.string.tag2), number);

        // A null Uri from insert is taken as failure.
        Uri saved = requireActivity().getContentResolver().insert(simUri, values);
        // Notifies observers of the SIM URI whether or not the insert worked.
        requireActivity().getContentResolver().notifyChange(simUri,null);
        return saved != null;
    }

    /**
     * Bolds and colors the first case-insensitive match of the search text. For "Anna Lee" and
     * query "lee", indexOf gives 5 and end 8, so "Lee" is styled.
     */
    private SpannableStringBuilder highlightName(String textToSet){
        if (textToSet == null || searchBox == null ||searchBox.toString()==null|| searchBox.getText().toString()==null) {
            return new SpannableStringBuilder(textToSet);
        }
        // With no match the plain text is returned, and the preference color is never read.
        if (!textToSet.toLowerCase().contains(searchBox.getText().toString().toLowerCase())) {
            return new SpannableStringBuilder(textToSet);
        }

        // Bounds come from the lowercased text, so the span covers the same characters in the
        // original casing. An empty query gives start and end 0, an empty span.
        int startPos = textToSet.toLowerCase().indexOf(searchBox.getText().toString().toLowerCase());
        int endPos = textToSet.toLowerCase().indexOf(searchBox.getText().toString().toLowerCase()) + searchBox.getText().toString().toLowerCase().length();

        SpannableStringBuilder spanRange = new SpannableStringBuilder(textToSet);
        // This check applies after the contains test above has already passed.
        if(startPos<0||endPos<0){
            return spanRange;
        }
        spanRange.setSpan(new StyleSpan(Typeface.BOLD), startPos,
                endPos,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The highlight uses the user's chosen app color and falls back to colorPrimary when none
        // is stored.
        int color=PreferenceHelper.getInt(requireActivity(),"pref_selected_app_color",ContextCompat.getColor(requireActivity(),R.color.colorPrimary));
        spanRange.setSpan(new ForegroundColorSpan(color), startPos, endPos,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanRange;
    }

    /**
     * Same matching and styling as highlightName, applied to the number so digit queries are
     * highlighted.
     */
    private SpannableStringBuilder highlightNumber(String textToSet){
        if (textToSet == null || searchBox == null ||searchBox.toString()==null|| searchBox.getText().toString()==null) {
            return new SpannableStringBuilder(textToSet);
        }
        if (!textToSet.toLowerCase().contains(searchBox.getText().toString().toLowerCase())) {
            return new SpannableStringBuilder(textToSet);
        }

        int startPos = textToSet.toLowerCase().indexOf(searchBox.getText().toString().toLowerCase());
        int endPos = textToSet.toLowerCase().indexOf(searchBox.getText().toString().toLowerCase()) + searchBox.getText().toString().toLowerCase().length();
        SpannableStringBuilder spanRange = new SpannableStringBuilder(textToSet);
        if(startPos<0||endPos<0){
            return spanRange;
        }
        spanRange.setSpan(new StyleSpan(Typeface.BOLD), startPos,
                endPos,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        int color=PreferenceHelper.getInt(requireActivity(),"pref_selected_app_color",ContextCompat.getColor(requireActivity(),R.color.colorPrimary));
        spanRange.setSpan(new ForegroundColorSpan(color), startPos, endPos,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanRange;
    }

    /**
     * doInBackground and onPostExecute hand off to named helpers; only loadInBackground runs off
     * the UI thread.
     */
    private class LoadContactsTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            return loadInBackground(params);
        }

        @Override
        protected void onPostExecute(String result) {
            showLoadResult(result);
        }

        protected String loadInBackground(String... parameter) {
            loadContacts();
            return "Done";
        }

        protected void showLoadResult(String result) {
            // Fields are swapped on the UI thread only, so the adapter never sees a half-filled
            // list.
            allContacts=loadedContacts;
            // A reload drops any selection, since the old Contact objects are no longer in the
            // list.
            selectedContacts=new ArrayList<>();
            // A copy, so filtering can replace displayedContacts while allContacts stays whole.
            displayedContacts=new ArrayList<>(loadedContacts);
            if(displayedContacts.size()==0){
                emptyView.setVisibility(View.VISIBLE);
            }else{
                emptyView.setVisibility(View.GONE);
            }
            if(searchActive){
                searchBox.setHint("Search from "+displayedContacts.size()+" contacts");
            }
            loaded=true;
            // A search typed while loading applies to the new list.
            searchWatcher.onTextChanged(searchBox.getText(),0,0,0);
            progressBar.setVisibility(View.GONE);
            // Setting the adapter here also redraws the list after each later reload.
            listView.setAdapter(adapter);
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the worker starts, so the spinner shows while the query
            // runs.
            emptyView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Inserts every selected contact into the SIM on a worker thread while a progress dialog
     * counts up.
     */
    private class CopyContactsTask extends AsyncTask<String, Integer, String>{
        ProgressDialog progressDialog;
        /**
         * Counts only inserts that returned a Uri, so the toast can show fewer than were selected.
         */
        int savedCount;

        @Override
        protected String doInBackground(String... params) {
            return copySelectedContacts(params);
        }

        @Override
        protected void onPostExecute(String result) {
            showCopyResult(result);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            updateProgress(values);
        }
        protected String copySelectedContacts(String... parameter){
            // Reads selectedContacts from the worker thread; the selection is cleared only
            // afterwards, when showCopyResult finishes the action mode.
            for (int i = 0; i < selectedContacts.size(); i++) {
                // report the 1-based count of the contact being copied
                publishProgress(i + 1);
                if (saveContactToSim( selectedContacts.get( i ).getName() ,
                        selectedContacts.get( i ).getNumber())) {
                    // With 3 selected and one rejected by the SIM, savedCount ends at 2.
                    savedCount++;
                }
            }
            return "Done";

        }
        protected  void showCopyResult(String result){

            // Reports the number actually saved, not the number selected.
            Toast.makeText(requireActivity(), "Successfully saved " + savedCount + " contacts", Toast.LENGTH_LONG).show();
            progressDialog.dismiss();
            //send refresh broadcast to reload contacts in sim
            sendRefreshBroadcast();
            if(actionMode!=null){
                // Finishing triggers onDestroyActionMode, which clears the selection and returns
                // rows to call/SMS mode.
                actionMode.finish();
            }
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog( requireActivity() );
            // Starts at zero out of the selection size; progress then shows 1 through N as each
            // insert begins.
            progressDialog.setMessage( "Copying....0/" + selectedContacts.size() );
            progressDialog.show();
        }

        protected void updateProgress(Integer... parameter){
            // Runs on the UI thread with the count published from copySelectedContacts.
            progressDialog.setMessage( "Copying...." + parameter[0] + "/" + selectedContacts.size() );
        }

    }

    /**
     * Handles long-press multi-select: the menu, selection toggling, select-all and cleanup.
     */
    private class ChoiceModeListener implements AbsListView.MultiChoiceModeListener {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            requireActivity().getMenuInflater().inflate( R.menu.copy_to_sim_meu, menu );
            mode.setTitle( "Select Items" );
            // Stored so the copy task and setUserVisibleHint can end the mode later.
            actionMode=mode;
            return true;
        }


        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch ( item.getItemId() ) {

                // The bulk copy runs only with a non-empty selection; otherwise a toast asks the
                // user to pick contacts.
                case R.id.action_save:

                    if(selectedContacts.size()>0){

                        new CopyContactsTask().execute();

                    }else{
                        Toast.makeText( requireActivity(), getString( R.string.please_select_contacts ), Toast.LENGTH_LONG ).show();

                    }

                    break;

                case R.id.check_all:

                    // Select all takes displayedContacts, so with a search active only the
                    // filtered matches are selected.
                    if(!allSelected){
                        selectedContacts.clear();

                        selectedContacts.addAll(displayedContacts);
                        adapter.notifyDataSetChanged();

                        allSelected=true;
                        item.setTitle("Unselect all");
                        if(mode!=null){
                            mode.setSubtitle(selectedContacts.size()+" items selected");
                        }
                    }else{
                        selectedContacts.clear();
                        adapter.notifyDataSetChanged();
                        allSelected=false;
                        item.setTitle("Select all");
                        if(mode!=null){
                            mode.setSubtitle(selectedContacts.size()+" items selected");
                            // Finishing calls onDestroyActionMode, which clears the selection and
                            // resets allSelected again.
                            mode.finish();
                        }
                    }

                    break;

                default:
                    Toast.makeText(requireActivity(), "Clicked " + item.getTitle(), Toast.LENGTH_SHORT).show();
                    break;
            }
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Runs however the mode ends (back, done, copy finished, fragment hidden), so every
            // exit leaves no selection.
            allSelected=false;
            selectedContacts.clear();
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {

            // Toggles by membership in selectedContacts, not by the checked argument, so the
            // list's own state and this list stay in step only while they start out alike.
            if (!selectedContacts.contains(displayedContacts.get(position))) {
                selectedContacts.add(displayedContacts.get(position));
            } else {
                selectedContacts.remove(displayedContacts.get(position));
            }

            adapter.notifyDataSetChanged();
            int checkedCount = selectedContacts.size();
            // Zero clears the subtitle and one uses the singular form. For example, 4 gives "4
            // items selected".
            switch (checkedCount) {
                case 0:
                    mode.setSubtitle(null);
                    break;
                case 1:
                    mode.setSubtitle("1 item selected");
                    break;
                default:
                    mode.setSubtitle(checkedCount+" items selected");
                    break;
            }
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return true;
        }
    }

    private Bitmap loadPhoto(String imageUri) {

        if(imageUri== null) {
            return null;
        }

        Uri uri = Uri.parse(imageUri);
        // A photo URI ending in "/photo" is cut by those 6 characters to its parent contact URI,
        // the form openContactPhotoInputStream takes.
        if (imageUri.endsWith("/photo")) {
            uri = Uri.parse(imageUri.substring(0, imageUri.length()-6));
        }
        // Returns null when the contact has no photo, and getView then shows the default icon.
        InputStream photoDataStream = ContactsContract.Contacts.openContactPhotoInputStream(requireActivity().getContentResolver(), uri);
        if(photoDataStream== null) {
            return null;
        }

        try {
            // Decoding is done on the UI thread for each bound row; a stream that cannot be
            // decoded yields null and the default icon.
            return BitmapFactory.decodeStream(photoDataStream);
        } finally {
            try{
                // The stream is closed after decoding whether or not decodeStream succeeded.
                photoDataStream.close();
            } catch (IOException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Each broadcast starts a full reload, which also resets any selection in showLoadResult.
     */
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Starts a fresh task each time; AsyncTask tasks cannot be run twice.
            new LoadContactsTask().execute();
        }
    };
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters the receiver added in onCreateView and detaches the watcher from the
        // activity's search box, which outlives this view.
        LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(refreshReceiver);
        searchBox.removeTextChangedListener(searchWatcher);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the fragment stops being visible, an open multi-select is ended, which clears its
        // selection.
        if (!isVisibleToUser && actionMode!= null) {
            actionMode.finish();
        }
    }



}
