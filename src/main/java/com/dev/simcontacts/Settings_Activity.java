/*
 * Settings screen that reads and writes user preferences through PreferenceHelper and applies them
 * to its own views. onCreate loads the stored accent color and color index, and sets the matching
 * theme before inflating the layout. It then recolors views for the light or dark scheme and syncs
 * three switches from stored values. Every settings row routes its click to onClick, which flips a
 * stored preference and its switch, opens a dialog, or hands off to another app with an Intent.
 * Picking a color in the grid dialog saves the color, its dark pair and its index, then recreates
 * the activity so onCreate applies them.
 */
package com.dev.simcontacts;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dev.simcontacts.prefs.PreferenceHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * Acts as the single click listener for every row registered in onCreate; onClick tells the rows
 * apart by view id.
 */
public class Settings_Activity extends AppCompatActivity implements OnClickListener
{
	/**
	 * Accent color read once in onCreate from "pref_selected_app_color", falling back to the
	 * colorPrimary resource. It tints the section headers, the about dialog text and the color
	 * dialog title, and it marks the current swatch. It is not refreshed after a pick, because the
	 * pick recreates the activity.
	 */
	private int selectedColor;

	/**
	 * Kept as a field so the swatch click listener inside colorAdapter can dismiss the dialog; it
	 * is null until showAppColorDialog first runs.
	 */
	private Dialog appColorDialog;
	/**
	 * The light and dark lists are parallel: entry i of each, and theme number i, describe the
	 * same choice. Both start empty and are refilled by loadAppColors each time the color dialog
	 * opens.
	 */
	private ArrayList<Integer> colorList = new ArrayList<Integer>();
	private ArrayList<Integer> darkColorList = new ArrayList<Integer>();
	/**
	 * Assigned in onCreate and flipped in onClick so that their checked state mirrors the stored
	 * preferences.
	 */
	private SwitchCompat darkThemeSwitch,keypadToneSwitch, keypadVibrationSwitch;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Read before applySelectedTheme so the color is known for the views tinted below.
		selectedColor = PreferenceHelper.getInt(Settings_Activity.this, "pref_selected_app_color",ContextCompat.getColor(Settings_Activity.this, R.color.colorPrimary));
		
		// setTheme only affects views inflated after it, so it must run before setContentView;
		// calling it later would leave the layout in the default theme.
		applySelectedTheme();
		
		setContentView(R.layout.settings_activity);
		
		// Enter animation for this screen; the matching exit animation is set in onBackPressed.
		overridePendingTransition(R.anim.right_in, R.anim.stable); //for animation
		
		//to add back button to action bar
		if(getSupportActionBar() != null)
		{
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.settings_icon);
		setTitle(getString(R.string.settings));
		
		// Colors the background and row texts for the stored light or dark scheme. onClick calls
		// it again when the dark theme row is tapped, so the change shows without recreating the
		// activity.
		applyThemeColors();
		
		// onclick events
		LinearLayout appTheme = (LinearLayout) findViewById(R.id.LinearAppTheme);
		LinearLayout darkTheme = (LinearLayout) findViewById(R.id.LinearDarkTheme);
		LinearLayout rate = (LinearLayout) findViewById(R.id.LineareRate);
		LinearLayout share = (LinearLayout) findViewById(R.id.LineareShare);
		LinearLayout moreApps = (LinearLayout) findViewById(R.id.LineareMoreApps);
		LinearLayout feedback = (LinearLayout) findViewById(R.id.LineareFeedback);
		LinearLayout about = (LinearLayout) findViewById(R.id.LineareAbout);
		LinearLayout keypadTone = (LinearLayout) findViewById(R.id.layKeypadTone);
		LinearLayout keypadVibration = (LinearLayout) findViewById(R.id.layKeypadVibration);
								
		// Every row shares this activity as its listener; onClick dispatches on the id of the
		// clicked view.
		appTheme.setOnClickListener(this);
		darkTheme.setOnClickListener(this);
		rate.setOnClickListener(this);
		share.setOnClickListener(this);
		moreApps.setOnClickListener(this);
		feedback.setOnClickListener(this);
		about.setOnClickListener(this);
		keypadTone.setOnClickListener(this);
		keypadVibration.setOnClickListener(this);
		

		TextView customizeTag = (TextView) findViewById(R.id.textViewTagCustomize);
		TextView supportUsTag = (TextView) findViewById(R.id.textViewTagSupportUs);
		TextView othersTag = (TextView) findViewById(R.id.textViewTagOthers);
		
		customizeTag.setTextColor(selectedColor);
		supportUsTag.setTextColor(selectedColor);
		othersTag.setTextColor(selectedColor);
		
		darkThemeSwitch = (SwitchCompat) findViewById(R.id.switchDarkTheme);
		// The switch is on only when the stored int is exactly 1; a missing value defaults to 0
		// and shows it off.
		if (PreferenceHelper.getInt(Settings_Activity.this, "pref_dark_theme", 0) == 1)
		{
			darkThemeSwitch.setChecked(true);
		}
		else
		{
			darkThemeSwitch.setChecked(false);
		}
		
		keypadToneSwitch = (SwitchCompat) findViewById(R.id.switchKeypadTone);
		keypadVibrationSwitch = (SwitchCompat) findViewById(R.id.switchKeypadVibration);
		
		// Keypad settings are stored as the strings "true" and "false", and a missing value counts
		// as "true", so both switches show on for a fresh install. Only the checked case is set
		// here; otherwise the switch keeps its layout state.
		if(PreferenceHelper.getString(Settings_Activity.this,"pref_keypad_tone","true").equals("true"))
		{
			keypadToneSwitch.setChecked(true);
		}
		
		if(PreferenceHelper.getString(Settings_Activity.this,"pref_keypad_vibration","true").equals("true"))
		{
			keypadVibrationSwitch.setChecked(true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			// The action bar's up arrow goes through onBackPressed, so it closes the screen with
			// the same exit animation as the back key.
			case android.R.id.home:
				onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public void onBackPressed()
	{
		// The transition override follows the call to super so it applies to this closing; it
		// pairs with the enter animation set in onCreate.
		super.onBackPressed();
		// Custom back button animation in Android

		overridePendingTransition(R.anim.stable, R.anim.right_out);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.LinearAppTheme:
				
				showAppColorDialog();
				break;
				
			case R.id.LinearDarkTheme:
				
				// The new state is derived from the switch, not from the stored value, and both
				// are updated together; the preference holds 1 for dark and 0 for light.
				if(darkThemeSwitch.isChecked())
				{
					darkThemeSwitch.setChecked(false);
					PreferenceHelper.putInt(Settings_Activity.this, "pref_dark_theme", 0);
				}
				else
				{
					darkThemeSwitch.setChecked(true);
					PreferenceHelper.putInt(Settings_Activity.this, "pref_dark_theme", 1);
				}
				// Recolors the current screen at once; the theme style chosen in
				// applySelectedTheme is not touched.
				applyThemeColors();
				break;
				
			case R.id.LineareRate:
				
				// A market URI opens the store app. If no app on the device handles it,
				// startActivity throws ActivityNotFoundException, and the catch opens the same
				// listing as a web URL instead.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
				try
				{
					startActivity(intent);
				}
				catch(ActivityNotFoundException e)
				{
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
				}
				break;
				
			case R.id.LineareShare:
				
				// The message links to the store web page rather than a market URI, so any
				// recipient can open it in a browser.
				String smsContent = "Hey, I am using SIM contacts. It easily manages SIM card contacts. Try it out at " + "https://play.google.com/store/apps/details?id=" + getPackageName();
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
				sendIntent.putExtra(Intent.EXTRA_TEXT, smsContent);
				// createChooser makes the user pick the target app each time instead of using a
				// saved default.
				startActivity(Intent.createChooser(sendIntent,"Share Via"));
				break;
				
			case R.id.LineareMoreApps:
				
				try
				{
					// Same fallback as the rate row: a store app search by publisher first, then
					// the web page if no app handles the market URI.
					startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("market://search?q=pub:" + getString(R.string.dev_pub_account))));
				}
				catch(ActivityNotFoundException e)
				{
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/developer?id="+ getString(R.string.dev_pub_account))));

				}
				break;
				
			case R.id.LineareFeedback:
				
				sendFeedbackEmail();
				break;
				
			case R.id.LineareAbout:
				
				showAboutDialog();
				break;
				
			case R.id.layKeypadTone:
				
				// Unlike the dark theme row, the new state comes from the stored string. A stored
				// "true", or a missing value read as "true", becomes "false"; any other stored
				// value becomes "true". The switch is then set to match.
				if(PreferenceHelper.getString(Settings_Activity.this, "pref_keypad_tone", "true").equals("true"))
				{
					PreferenceHelper.putString(Settings_Activity.this, "pref_keypad_tone", "false");
					keypadToneSwitch.setChecked(false);
				}
				else
				{
					PreferenceHelper.putString(Settings_Activity.this, "pref_keypad_tone", "true");
					keypadToneSwitch.setChecked(true);
				}
				
				break;
				
			case R.id.layKeypadVibration:
				
				// Same flip as the tone row, applied to its own key and switch.
				if(PreferenceHelper.getString(Settings_Activity.this, "pref_keypad_vibration", "true").equals("true"))
				{
					PreferenceHelper.putString(Settings_Activity.this, "pref_keypad_vibration", "false");
					keypadVibrationSwitch.setChecked(false);
				}
				else
				{
					PreferenceHelper.putString(Settings_Activity.this, "pref_keypad_vibration", "true");
					keypadVibrationSwitch.setChecked(true);
				}
				
				break;
				
			default:
				
				break;
		}
	}

	private void showAboutDialog()
	{
		// Declared final so the anonymous listener below can dismiss it.
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_about);
		
		// This text is tinted with the accent and closes the dialog when tapped.
		TextView tv = (TextView) dialog.findViewById(R.id.textView2);
		tv.setTextColor(selectedColor);
		tv.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private void sendFeedbackEmail()
	{
		// ACTION_SENDTO with a mailto URI limits the choice to apps that handle email addresses;
		// the subject is prefilled and the body starts empty.
		Intent feedbackIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "feedback@mail.example", null));
		feedbackIntent.putExtra(Intent.EXTRA_SUBJECT, "Mail to SIM contacts manager");
		feedbackIntent.putExtra(Intent.EXTRA_TEXT, "");
		startActivity(Intent.createChooser(feedbackIntent, "Send email..."));
	}
	
	/**
	 * Looks up every row's text views on each call, so it can run again once the layout exists. A
	 * stored value of 0 picks light colors and any other value picks dark. Texts whose ids end in
	 * 1 get the primary color and those ending in 2 get the secondary color.
	 */
	private void applyThemeColors()
	{
		LinearLayout layMain = (LinearLayout) findViewById(R.id.layMain);
		TextView tvThemeColor1 = (TextView) findViewById(R.id.textViewThemeColor1);
		TextView tvThemeColor2 = (TextView) findViewById(R.id.textViewThemeColor2);
		TextView tvDarkTheme1 = (TextView) findViewById(R.id.textViewDarkTheme1);
		TextView tvDarkTheme2 = (TextView) findViewById(R.id.textViewDarkTheme2);
		TextView tvRateApp1 = (TextView) findViewById(R.id.textViewRateApp1);
		TextView tvRateApp2 = (TextView) findViewById(R.id.textViewRateApp2);
		TextView tvShareApp1 = (TextView) findViewById(R.id.textViewShareApp1);
		TextView tvShareApp2 = (TextView) findViewById(R.id.textViewShareApp2);
		TextView tvMoreApps1 = (TextView) findViewById(R.id.textViewMoreApps1);
		TextView tvMoreApps2 = (TextView) findViewById(R.id.textViewMoreApps2);
		TextView tvAbout = (TextView) findViewById(R.id.textViewAbout);
		TextView tvAppVersion1 = (TextView) findViewById(R.id.textViewAppVersion1);
		TextView tvAppVersion2 = (TextView) findViewById(R.id.textViewAppVersion2);
		TextView tvKeypadTone1 = (TextView) findViewById(R.id.textViewKeypadTone1);
		TextView tvKeypadTone2 = (TextView) findViewById(R.id.textViewKeypadTone2);
		TextView tvVibration1 = (TextView) findViewById(R.id.textViewVibration1);
		TextView tvVibration2 = (TextView) findViewById(R.id.textViewVibration2);
		
		int backgroundColor;
		int primaryTextColor;
		int secondaryTextColor;
		
		if(PreferenceHelper.getInt(Settings_Activity.this, "pref_dark_theme", 0) == 0)
		{
			backgroundColor = ContextCompat.getColor(Settings_Activity.this, R.color.colorWhite);
			primaryTextColor = ContextCompat.getColor(Settings_Activity.this, R.color.main_text_color);
			secondaryTextColor = ContextCompat.getColor(Settings_Activity.this, R.color.sub_text_color);
		}
		else
		{
			backgroundColor = ContextCompat.getColor(Settings_Activity.this, R.color.backgroundDarkThemeDark);
			primaryTextColor = ContextCompat.getColor(Settings_Activity.this, R.color.backgroundDarkThemeDarkTextColorWhite);
			secondaryTextColor = ContextCompat.getColor(Settings_Activity.this, R.color.backgroundDarkThemeDarkTextColor);
		}
		layMain.setBackgroundColor(backgroundColor);
		
		tvThemeColor1.setTextColor(primaryTextColor);
		tvDarkTheme1.setTextColor(primaryTextColor);
		tvRateApp1.setTextColor(primaryTextColor);
		tvShareApp1.setTextColor(primaryTextColor);
		tvMoreApps1.setTextColor(primaryTextColor);
		tvKeypadTone1.setTextColor(primaryTextColor);
		tvVibration1.setTextColor(primaryTextColor);
		tvAbout.setTextColor(primaryTextColor);
		tvAppVersion1.setTextColor(primaryTextColor);
		
		tvThemeColor2.setTextColor(secondaryTextColor);
		tvDarkTheme2.setTextColor(secondaryTextColor);
		tvRateApp2.setTextColor(secondaryTextColor);
		tvShareApp2.setTextColor(secondaryTextColor);
		tvMoreApps2.setTextColor(secondaryTextColor);
		tvAppVersion2.setTextColor(secondaryTextColor);
		tvKeypadTone2.setTextColor(secondaryTextColor);
		tvVibration2.setTextColor(secondaryTextColor);
	}
	
	private void applySelectedTheme()
	{
		// Index saved by a swatch click, with 0 also the default when nothing is stored. Each
		// value from 0 to 23 selects the style with that number: 0 selects the unnumbered
		// AppThemeForAll and 5 selects AppThemeForAll5. A value outside that range calls no
		// setTheme and leaves the activity's default theme. The numbering must match the order in
		// loadAppColors.
		int currentColor = PreferenceHelper.getInt(Settings_Activity.this, "pref_selected_app_color_number",0);
		if(currentColor == 0)
		{
			setTheme(R.style.AppThemeForAll);
		}
		
		if(currentColor == 1)
		{
			setTheme(R.style.AppThemeForAll1);
		}
		
		if(currentColor == 2)
		{
			setTheme(R.style.AppThemeForAll2);
		}
		
		if(currentColor == 3)
		{
			setTheme(R.style.AppThemeForAll3);
		}
		
		if(currentColor == 4)
		{
			setTheme(R.style.AppThemeForAll4);
		}
		
		if(currentColor == 5)
		{
			setTheme(R.style.AppThemeForAll5);
		}
		
		if(currentColor == 6)
		{
			setTheme(R.style.AppThemeForAll6);
		}
		
		if(currentColor == 7)
		{
			setTheme(R.style.AppThemeForAll7);
		}
		
		if(currentColor == 8)
		{
			setTheme(R.style.AppThemeForAll8);
		}
		
		if(currentColor == 9)
		{
			setTheme(R.style.AppThemeForAll9);
		}
		
		if(currentColor == 10)
		{
			setTheme(R.style.AppThemeForAll10);
		}
		
		if(currentColor == 11)
		{
			setTheme(R.style.AppThemeForAll11);
		}
		
		if(currentColor == 12)
		{
			setTheme(R.style.AppThemeForAll12);
		}
		
		if(currentColor == 13)
		{
			setTheme(R.style.AppThemeForAll13);
		}
		
		if(currentColor == 14)
		{
			setTheme(R.style.AppThemeForAll14);
		}
		
		if(currentColor == 15)
		{
			setTheme(R.style.AppThemeForAll15);
		}
		
		if(currentColor == 16)
		{
			setTheme(R.style.AppThemeForAll16);
		}
		
		if(currentColor == 17)
		{
			setTheme(R.style.AppThemeForAll17);
		}
		
		if(currentColor == 18)
		{
			setTheme(R.style.AppThemeForAll18);
		}
		
		if(currentColor == 19)
		{
			setTheme(R.style.AppThemeForAll19);
		}
		
		if(currentColor == 20)
		{
			setTheme(R.style.AppThemeForAll20);
		}
		
		if(currentColor == 21)
		{
			setTheme(R.style.AppThemeForAll21);
		}
		
		if(currentColor == 22)
		{
			setTheme(R.style.AppThemeForAll22);
		}
		
		if(currentColor == 23)
		{
			setTheme(R.style.AppThemeForAll23);
		}
	}
	
	/**
	 * Feeds the swatch grid straight from colorList, so its count is 0 until loadAppColors fills
	 * the list. getItem and getItemId return placeholders because each view is built from its
	 * position alone.
	 */
	private BaseAdapter colorAdapter = new BaseAdapter()
	{
		@Override
		public int getCount()
		{
			return colorList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		@SuppressLint({ "ViewHolder", "InflateParams" })
		public View getView(final int position, View convertView,ViewGroup parent)
		{
			// A new view is inflated for every position and convertView is not reused, which is
			// what the suppressed ViewHolder lint refers to.
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_app_color_list_items,null);
			
			CircleImageView viewColor1 = (CircleImageView) v.findViewById(R.id.viewColor1);
			ImageView imageViewColor1 = (ImageView) v.findViewById(R.id.ImageViewColor1);
			
			// The position is stored on the view so the shared click listener can recover which
			// swatch was tapped.
			v.setTag(Integer.valueOf(position));

			viewColor1.setImageDrawable(new ColorDrawable(colorList.get(position)));
			
			// Shows the check mark on the swatch whose color equals the current accent; with the
			// default accent that is index 0, colorPrimary.
			if(colorList.get(position) == selectedColor)
			{
				imageViewColor1.setVisibility(View.VISIBLE);
			}
			else
			{
				imageViewColor1.setVisibility(View.GONE);
			}
						
			v.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Writes the color, its dark pair and the index under three keys, and
					// applySelectedTheme reads the index. For example, tapping position 3 saves
					// colorPrimary3, colorPrimaryDark3 and 3, which selects AppThemeForAll3 on the
					// next onCreate.
					PreferenceHelper.putInt(Settings_Activity.this, "pref_selected_app_color",colorList.get((int) v.getTag()));
					PreferenceHelper.putInt(Settings_Activity.this, "pref_selected_app_color_dark",darkColorList.get((int)v.getTag()));
					PreferenceHelper.putInt(Settings_Activity.this, "pref_selected_app_color_number",(int)v.getTag());
					
					if(appColorDialog.isShowing())
					{
						appColorDialog.dismiss();
					}
					// recreate() reruns onCreate, which rereads the preferences and applies the
					// new theme and accent.
					recreate();
				}
			});
			return v;
		}
	};
	
	private void showAppColorDialog()
	{
		// A new dialog is built on every call and stored in the field that the swatch listener
		// dismisses.
		appColorDialog = new Dialog(this);
		appColorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		appColorDialog.setContentView(R.layout.dialog_app_color);
		
		TextView textViewTitle = (TextView) appColorDialog.findViewById(R.id.textViewTitle);
		textViewTitle.setBackgroundColor(selectedColor);
		
		GridView gv = (GridView) appColorDialog.findViewById(R.id.gridViewAppColor);
		
		// Must run before setAdapter so the grid's first getCount sees all 24 colors rather than
		// an empty list.
		loadAppColors();
		
		gv.setAdapter(colorAdapter);
		
		appColorDialog.show();
	}
	
	private void loadAppColors()
	{
		// New lists replace the old ones, so opening the dialog again does not append duplicates.
		// Each add to colorList is paired with one add to darkColorList, and the order from 0 to
		// 23 matches the theme numbers in applySelectedTheme.
		colorList = new ArrayList<Integer>();
		darkColorList = new ArrayList<Integer>();

		colorList.add(ContextCompat.getColor(Settings_Activity.this, R.color.colorPrimary));
		darkColorList.add(ContextCompat.getColor(Settings_Activity.this,R.color.colorPrimaryDark));
		
		colorList.add(ContextCompat.getColor(Settings_Activity.this, R.color.colorPrimary1));
		darkColorList.add(ContextCompat.getColor(Settings_Activity.this,R.color.colorPrimaryDark1));
		
		colorList.add(ContextCompat.getColor(Settings_Activity.this, R.color.colorPrimary2));
		darkColorList.add(ContextCompat.getColor(Settings_Activity.this,R.color.colorPrimaryDark2));
		
		colorList.add(ContextCompat.getColor(Settings_Activity.this, R.color.colorPrimary3));
		darkColorList.add(ContextCompat.getColor(Settings_Activity.this,R.color.colorPrimaryDark3));
		
		colorList.add(ContextCompat.getColor(Settings_Activity.this, R.color.colorPrimary4));
		darkColorList.add(ContextCompat.getColor(Settings_Activity.this,R.color.colorPrimaryDark4));
		
		colorList.add(ContextCompat.getColor(Settings_Activity.this, R.color.colorPrimary5));
		darkColorList.add(ContextCompat.getColor(Settings_Activity.this,R.color.colorPrimaryDark5));
		
		colorList.add(ContextCompat.getColor(Settings_Activity.this, R.color.colorPrimary6));
		darkColorList.add(ContextCompat.getColor(Settings_Activity.this,R.color.colorPrimaryDark6));
		
		colorList.add(ContextCompat.getColor(Settings_Activity.this, R.color.colorPrimary7));
		darkColorList.add(ContextCompat.getColor(Settings_Activity.this,R.color.colorPrimaryDark7));
		
		colorList.add(ContextCompat.getColor(Settings_Activity.this, R.color.colorPrimary8));
		darkColorList.add(ContextCompat.getColor(Settings_Activity.this,R.color.colorPrimaryDark8));
		
		colorList.add(ContextCompat.getColor(Settings_Activity.this, R.color.colorPrimary9));
		darkColorList.add(ContextCompat.getColor(Settings_Activity.this,R.color.colorPrimaryDark9));
		
		colorList.add(ContextCompat.getColor(Settings_Activity.this, R.color.colorPrimary10));
		darkColorList.add(ContextCompat.getColor(Settings_Activity.this,R.color.colorPrimaryDark10));
		
		colorList.add(ContextCompat.getColor(Settings_Activity.this, R.color.colorPrimary11));
		darkColorList.add(ContextCompat.getColor(Settings_Activity.this,R.color.colorPrimaryDark11));
		
		colorList.add(ContextCompat.getColor(Settings_Activity.this, R.color.colorPrimary12));
		darkColorList.add(ContextCompat.getColor(Settings_Activity.this,R.color.colorPrimaryDark12));
		
		colorList.add(ContextCompat.getColor(Settings_Activity.this, R.color.colorPrimary13));
		darkColorList.add(ContextCompat.getColor(Settings_Activity.this,R.color.colorPrimaryDark13));
		
		colorList.add(ContextCompat.getColor(Settings_Activity.this, R.color.colorPrimary14));
		darkColorList.add(ContextCompat.getColor(Settings_Activity.this,R.color.colorPrimaryDark14));
		
		colorList.add(ContextCompat.getColor(Settings_Activity.this, R.color.colorPrimary15));
		darkColorList.add(ContextCompat.getColor(Settings_Activity.this,R.color.colorPrimaryDark15));
		
		colorList.add(ContextCompat.getColor(Settings_Activity.this, R.color.colorPrimary16));
		darkColorList.add(ContextCompat.getColor(Settings_Activity.this,R.color.colorPrimaryDark16));
		
		colorList.add(ContextCompat.getColor(Settings_Activity.this, R.color.colorPrimary17));
		darkColorList.add(ContextCompat.getColor(Settings_Activity.this,R.color.colorPrimaryDark17));
		
		colorList.add(ContextCompat.getColor(Settings_Activity.this, R.color.colorPrimary18));
		darkColorList.add(ContextCompat.getColor(Settings_Activity.this,R.color.colorPrimaryDark18));
		
		colorList.add(ContextCompat.getColor(Settings_Activity.this, R.color.colorPrimary19));
		darkColorList.add(ContextCompat.getColor(Settings_Activity.this,R.color.colorPrimaryDark19));
		
		colorList.add(ContextCompat.getColor(Settings_Activity.this, R.color.colorPrimary20));
		darkColorList.add(ContextCompat.getColor(Settings_Activity.this,R.color.colorPrimaryDark20));
		
		colorList.add(ContextCompat.getColor(Settings_Activity.this, R.color.colorPrimary21));
		darkColorList.add(ContextCompat.getColor(Settings_Activity.this,R.color.colorPrimaryDark21));
		
		colorList.add(ContextCompat.getColor(Settings_Activity.this, R.color.colorPrimary22));
		darkColorList.add(ContextCompat.getColor(Settings_Activity.this,R.color.colorPrimaryDark22));
		
		// Last pair, index 23, which is the highest theme number that applySelectedTheme handles.
		colorList.add(ContextCompat.getColor(Settings_Activity.this, R.color.colorPrimary23));
		darkColorList.add(ContextCompat.getColor(Settings_Activity.this,R.color.colorPrimaryDark23));
	}
}
