/*
 * Lets the user create or edit one birthday entry in the shared CalendarStore list, with an
 * optional birth year, a death date, advance notice and a linked phone contact. onCreate builds
 * all date wheels and fills them from intent extras. When the "edit" extra is a 1-based list
 * position, it also fills them from the stored Event. Scrolling a birth-date wheel passes the
 * chosen year and month to SchedulingEditorActivity.fixDayWheel. save reads every wheel and
 * checkbox back into a new Event, replaces or appends it, persists the list and finishes, while
 * delete asks for confirmation on the edited entry. Picking or viewing a contact first passes the
 * READ_CONTACTS permission check.
 */
package de.brilefen.endlesscalendar.gui.activity.edit;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.brilefen.endlesscalendar.R;
import de.brilefen.endlesscalendar.event.base.Event;
import de.brilefen.endlesscalendar.gui.ColorPalettes;
import de.brilefen.endlesscalendar.gui.TextSanitizer;
import de.brilefen.endlesscalendar.settings.AppSettings;
import de.brilefen.endlesscalendar.settings.CalendarStore;
import de.brilefen.endlesscalendar.settings.PickerOptions;

import java.util.Calendar;
import java.util.List;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

/**
 * Implements OnWheelScrollListener so it can register itself on the birth-date wheels in onCreate.
 */
public class BirthdayAddActivity extends AppCompatActivity implements OnWheelScrollListener{
	
	EditText nameInput;
	WheelView monthWheel;
	/**
	 * A year is entered as four digit wheels, each 0-9, and read as ones + tens*10 + hundreds*100
	 * + thousands*1000, so 1987 is thousands 1, hundreds 9, tens 8, ones 7.
	 */
	WheelView yearOnesWheel;
	WheelView yearTensWheel;
	WheelView yearHundredsWheel;
	WheelView yearThousandsWheel;
	WheelView dayWheel;
	LinearLayout diedLayout;
	CheckBox diedCheckBox;
	CheckBox diedAndBirthCheckBox;
	/**
	 * The death wheels mirror the birth wheels and are read by save only when diedCheckBox is
	 * checked; otherwise all three death fields are saved as 0.
	 */
	WheelView diedMonthWheel;
	WheelView diedYearOnesWheel;
	WheelView diedYearTensWheel;
	WheelView diedYearHundredsWheel;
	WheelView diedYearThousandsWheel;
	WheelView diedDayWheel;
	CheckBox calcAgeCheckBox;	
	CheckBox notifyCheckBox;
	CheckBox notifyPriorCheckBox;
	/**
	 * Shows 1..30, and its index plus one is the number of days of advance notice.
	 */
	WheelView daysWheel;
	Button showContactButton;
	
	/**
	 * Captured once when the activity is constructed; its year, day and month seed the defaults in
	 * onCreate.
	 */
	Calendar calendar = Calendar.getInstance();
	
	/**
	 * 1-based position of the edited entry in getBirthdays(); 0, the value when the extra is
	 * absent, means a new entry.
	 */
	int editIndex;
	
	/**
	 * Id of the linked contact, or null when none; every place that sets the show-contact button's
	 * visibility shows it only when this is non-null.
	 */
	Long contactId = null;
	
	// create delete dialog
	private AlertDialog createDeleteDialog(List events, Event event) { 
        // The dialog is not cancelable, so back or outside taps don't dismiss it and the user must
        // choose yes or no.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder( this );
        alertDialogBuilder.setTitle(getResources().getString(R.string.delete));
        // The "%" placeholder in the message text is replaced by the entry's title.
        alertDialogBuilder.setMessage(getResources().getString(R.string.delete_text).replace("%", event.title)).setCancelable(false)
        	.setPositiveButton(getResources().getString(R.string.yes), 
            		new BirthdayDeleteDialogListener(this, events, event))
            .setNegativeButton(getResources().getString(R.string.no), 
            		new BirthdayCancelDialogListener(this));
        AlertDialog alertDialog = alertDialogBuilder.create();
        return alertDialog;
    }
	
	// delete birthday
	public void delete(View view) {

        CalendarStore holidaysObj = CalendarStore.getInstance(this);
        // editIndex is 1-based, so index 3 needs at least three stored birthdays; a new entry (0)
        // or an out-of-range index just closes the screen without asking.
        if (editIndex <= 0 || holidaysObj.getBirthdays().size() < editIndex) {
            finish();
            return;
        }
        
        CalendarStore calendarStore = CalendarStore.getInstance(this);
        CalendarStore eventsObj = calendarStore;
        
        // Converts to the 0-based list index: editIndex 3 reads element 2.
        Event event = calendarStore.getBirthdays().get(editIndex - 1);
        
        // Nothing is removed here; the yes listener receives the live list and the event.
        createDeleteDialog(eventsObj.getBirthdays(), event).show();
    }
	
	// Request contact permission on Marshmallow and up
	private boolean ensureContactsPermission() {
		// Runtime permission checks exist only from API 23; older versions pass straight through
		// and return true.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
		    if (checkSelfPermission(Manifest.permission.READ_CONTACTS) != 
					PackageManager.PERMISSION_GRANTED) {
		        String[] permissions = new String[1];
		        permissions[0] = Manifest.permission.READ_CONTACTS;
		        // The request is asynchronous, so returning false makes the caller stop now, and
		        // the user has to trigger the action again after granting.
		        ActivityCompat.requestPermissions(this, permissions, 0);
				return false;
		    }		    
		}
        return true;
	}
	
	@Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        // Request code 1 is the one pickContact uses; a cancelled pick (any other result code)
        // leaves the form unchanged.
        if (reqCode == 1 && resultCode == RESULT_OK) { // Contact picked
            
            Uri result = data.getData();            
            Cursor c = getContentResolver().query(result, null, null, null, null);
            if (c.moveToFirst()) {
                // Prefers a contact_id column and falls back to the contacts _ID column; if
                // neither exists, contactId keeps its previous value.
                int columnIndex = c.getColumnIndex("contact_id");
                if (columnIndex < 0) {
                	columnIndex = c.getColumnIndex(ContactsContract.Contacts._ID);
                }                
                if (columnIndex >= 0) {
                	contactId = c.getLong(columnIndex);
                }
                showContactButton.setVisibility(contactId != null ? View.VISIBLE : View.INVISIBLE);

                // If name missing and contact list entry has one, populate it
                if (nameInput.getText().length() == 0) {
	                int nameIndex = c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
	                if (nameIndex >= 0){
	                	nameInput.setText(c.getString(nameIndex));
	                }
                }
            }
            c.close();
        }
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// The theme must be set before super.onCreate and setContentView, or the layout inflates
		// with the default theme.
		if (AppSettings.isBlackTheme(this)) {
			setTheme(R.style.AppTheme_Dark);
		}
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.birthday_add);

        // Find view elements by id
		nameInput = (EditText) findViewById(R.id.txtName);
		monthWheel = (WheelView) findViewById(R.id.wheel_month);
		yearOnesWheel = (WheelView) findViewById(R.id.wheel_year1);
        yearTensWheel = (WheelView) findViewById(R.id.wheel_year10);
        yearHundredsWheel = (WheelView) findViewById(R.id.wheel_year100);
        yearThousandsWheel = (WheelView) findViewById(R.id.wheel_year1000);
		dayWheel = (WheelView) findViewById(R.id.wheel_day);
		
		notifyPriorCheckBox = (CheckBox) findViewById(R.id.notify_prior);
        daysWheel = (WheelView) findViewById(R.id.wheel_days);
		
		diedMonthWheel = (WheelView) findViewById(R.id.died_wheel_month);
		diedYearOnesWheel = (WheelView) findViewById(R.id.died_wheel_year1);
        diedYearTensWheel = (WheelView) findViewById(R.id.died_wheel_year10);
        diedYearHundredsWheel = (WheelView) findViewById(R.id.died_wheel_year100);
        diedYearThousandsWheel = (WheelView) findViewById(R.id.died_wheel_year1000);
		diedDayWheel = (WheelView) findViewById(R.id.died_wheel_day);
		
		// prepare combo box
		ArrayWheelAdapter monthAdapter = new ArrayWheelAdapter(this, PickerOptions.monthNames(this));
		monthAdapter.setTextColor(getResources().getColor(
				AppSettings.isBlackTheme(this) ? R.color.dark_bartext : R.color.bartext));
		monthWheel.setViewAdapter(monthAdapter);
		diedMonthWheel.setViewAdapter(monthAdapter);
		
		// prepare days combo box
		NumericWheelAdapter checkAdapter = new NumericWheelAdapter(this, 1, 30);
		checkAdapter.setTextColor(getResources().getColor(
				AppSettings.isBlackTheme(this) ? R.color.dark_bartext : R.color.bartext));
		daysWheel.setViewAdapter(checkAdapter);
		
		// Prepare Year combo boxes
		int currentYear = calendar.get(Calendar.YEAR);
		// Each digit wheel shows 0..9, so four wheels can compose any year from 0 to 9999.
		NumericWheelAdapter yearAdapter = new NumericWheelAdapter(this, 0, 9);
		yearAdapter.setTextColor(getResources().getColor(
				AppSettings.isBlackTheme(this) ? R.color.dark_bartext : R.color.bartext));
		yearOnesWheel.setViewAdapter(yearAdapter);
		yearTensWheel.setViewAdapter(yearAdapter);
		yearHundredsWheel.setViewAdapter(yearAdapter);
		yearThousandsWheel.setViewAdapter(yearAdapter);
		diedYearOnesWheel.setViewAdapter(yearAdapter);
		diedYearTensWheel.setViewAdapter(yearAdapter);
		diedYearHundredsWheel.setViewAdapter(yearAdapter);
		diedYearThousandsWheel.setViewAdapter(yearAdapter);
		
		// prepare day combo box
		NumericWheelAdapter dayAdapter = new NumericWheelAdapter(this, 1, 31);
		dayAdapter.setTextColor(getResources().getColor(
				AppSettings.isBlackTheme(this) ? R.color.dark_bartext : R.color.bartext));
		dayWheel.setViewAdapter(dayAdapter);
		diedDayWheel.setViewAdapter(dayAdapter);
		
		// Set frame for Year/month/day selection dialog
		monthWheel.setResource_WheelBg(AppSettings.isBlackTheme(this) ? R.drawable.wheel_bg_dark : R.drawable.wheel_bg);
		monthWheel.setResource_WheelVal(AppSettings.isBlackTheme(this) ? R.drawable.wheel_val_dark
				: R.drawable.wheel_val);
		yearOnesWheel.setResource_WheelBg(AppSettings.isBlackTheme(this) ? R.drawable.wheel_bg_dark : R.drawable.wheel_bg);
		yearOnesWheel.setResource_WheelVal(AppSettings.isBlackTheme(this) ? R.drawable.wheel_val_dark
				: R.drawable.wheel_val);
		yearTensWheel.setResource_WheelBg(AppSettings.isBlackTheme(this) ? R.drawable.wheel_bg_dark : R.drawable.wheel_bg);
		yearTensWheel.setResource_WheelVal(AppSettings.isBlackTheme(this) ? R.drawable.wheel_val_dark
				: R.drawable.wheel_val);
		yearHundredsWheel.setResource_WheelBg(AppSettings.isBlackTheme(this) ? R.drawable.wheel_bg_dark : R.drawable.wheel_bg);
		yearHundredsWheel.setResource_WheelVal(AppSettings.isBlackTheme(this) ? R.drawable.wheel_val_dark
				: R.drawable.wheel_val);
		yearThousandsWheel.setResource_WheelBg(AppSettings.isBlackTheme(this) ? R.drawable.wheel_bg_dark : R.drawable.wheel_bg);
		yearThousandsWheel.setResource_WheelVal(AppSettings.isBlackTheme(this) ? R.drawable.wheel_val_dark
				: R.drawable.wheel_val);
		dayWheel.setResource_WheelBg(AppSettings.isBlackTheme(this) ? R.drawable.wheel_bg_dark : R.drawable.wheel_bg);
		dayWheel.setResource_WheelVal(AppSettings.isBlackTheme(this) ? R.drawable.wheel_val_dark
				: R.drawable.wheel_val);
		
		diedMonthWheel.setResource_WheelBg(AppSettings.isBlackTheme(this) ? R.drawable.wheel_bg_dark : R.drawable.wheel_bg);
		diedMonthWheel.setResource_WheelVal(AppSettings.isBlackTheme(this) ? R.drawable.wheel_val_dark
				: R.drawable.wheel_val);
		diedYearOnesWheel.setResource_WheelBg(AppSettings.isBlackTheme(this) ? R.drawable.wheel_bg_dark : R.drawable.wheel_bg);
		diedYearOnesWheel.setResource_WheelVal(AppSettings.isBlackTheme(this) ? R.drawable.wheel_val_dark
				: R.drawable.wheel_val);
		diedYearTensWheel.setResource_WheelBg(AppSettings.isBlackTheme(this) ? R.drawable.wheel_bg_dark : R.drawable.wheel_bg);
		diedYearTensWheel.setResource_WheelVal(AppSettings.isBlackTheme(this) ? R.drawable.wheel_val_dark
				: R.drawable.wheel_val);
		diedYearHundredsWheel.setResource_WheelBg(AppSettings.isBlackTheme(this) ? R.drawable.wheel_bg_dark : R.drawable.wheel_bg);
		diedYearHundredsWheel.setResource_WheelVal(AppSettings.isBlackTheme(this) ? R.drawable.wheel_val_dark
				: R.drawable.wheel_val);
		diedYearThousandsWheel.setResource_WheelBg(AppSettings.isBlackTheme(this) ? R.drawable.wheel_bg_dark : R.drawable.wheel_bg);
		diedYearThousandsWheel.setResource_WheelVal(AppSettings.isBlackTheme(this) ? R.drawable.wheel_val_dark
				: R.drawable.wheel_val);
		diedDayWheel.setResource_WheelBg(AppSettings.isBlackTheme(this) ? R.drawable.wheel_bg_dark : R.drawable.wheel_bg);
		diedDayWheel.setResource_WheelVal(AppSettings.isBlackTheme(this) ? R.drawable.wheel_val_dark
				: R.drawable.wheel_val);
		
		daysWheel.setResource_WheelBg(AppSettings.isBlackTheme(this) ? R.drawable.wheel_bg_dark : R.drawable.wheel_bg);
		daysWheel.setResource_WheelVal(AppSettings.isBlackTheme(this) ? R.drawable.wheel_val_dark
				: R.drawable.wheel_val);
		
		// set frame shadows
		int[] shadowColor = ColorPalettes.getFrameColors(this);
		monthWheel.setShadowGradientColors(shadowColor);
		yearOnesWheel.setShadowGradientColors(shadowColor);
		yearTensWheel.setShadowGradientColors(shadowColor);
		yearHundredsWheel.setShadowGradientColors(shadowColor);
		yearThousandsWheel.setShadowGradientColors(shadowColor);
		dayWheel.setShadowGradientColors(shadowColor);

		diedMonthWheel.setShadowGradientColors(shadowColor);
		diedYearOnesWheel.setShadowGradientColors(shadowColor);
		diedYearTensWheel.setShadowGradientColors(shadowColor);
		diedYearHundredsWheel.setShadowGradientColors(shadowColor);
		diedYearThousandsWheel.setShadowGradientColors(shadowColor);
		diedDayWheel.setShadowGradientColors(shadowColor);
		daysWheel.setShadowGradientColors(shadowColor);
		
		// modify initial view
		monthWheel.setVisibleItems(2);		
		diedMonthWheel.setVisibleItems(2);
		yearOnesWheel.setVisibleItems(2);
		yearTensWheel.setVisibleItems(2);
		yearHundredsWheel.setVisibleItems(2);
		yearThousandsWheel.setVisibleItems(2);
		dayWheel.setVisibleItems(2);
		diedMonthWheel.setVisibleItems(2);
		diedYearOnesWheel.setVisibleItems(2);
		diedYearTensWheel.setVisibleItems(2);
		diedYearHundredsWheel.setVisibleItems(2);
		diedYearThousandsWheel.setVisibleItems(2);
		dayWheel.setVisibleItems(2);
		diedDayWheel.setVisibleItems(2);
		daysWheel.setVisibleItems(2);
		
		// cyclic behavior
		monthWheel.setCyclic(true);		
		yearOnesWheel.setCyclic(true);
		yearTensWheel.setCyclic(true);
		yearHundredsWheel.setCyclic(true);
		yearThousandsWheel.setCyclic(true);
		dayWheel.setCyclic(true);
		diedMonthWheel.setCyclic(true);
		diedYearOnesWheel.setCyclic(true);
		diedYearTensWheel.setCyclic(true);
		diedYearHundredsWheel.setCyclic(true);
		diedYearThousandsWheel.setCyclic(true);
		diedDayWheel.setCyclic(true);
		daysWheel.setCyclic(false);
		
		// add listeners
		dayWheel.addScrollingListener(this);
		monthWheel.addScrollingListener(this);
		yearOnesWheel.addScrollingListener(this);
		yearTensWheel.addScrollingListener(this);
		yearHundredsWheel.addScrollingListener(this);
		yearThousandsWheel.addScrollingListener(this);
		
		calcAgeCheckBox = (CheckBox) findViewById(R.id.calcage);
		// Registered before the checkbox is set from intent data below, so that setChecked call
		// already toggles the year wheels through this listener.
		calcAgeCheckBox.setOnCheckedChangeListener(new WheelVisibilityListener(this));
		
		notifyCheckBox = (CheckBox) findViewById(R.id.notify);
		
		diedLayout = (LinearLayout) findViewById(R.id.died);
		// The death section starts hidden; diedCheckBox's listener is attached before the edit
		// branch calls setChecked, so loading a stored death year fires it.
		diedLayout.setVisibility(View.GONE);
		
		diedAndBirthCheckBox = (CheckBox) findViewById(R.id.chkDiedAndBirth);
		
		diedCheckBox = (CheckBox) findViewById(R.id.chkDied);
		diedCheckBox.setOnCheckedChangeListener(new BirthdayCheckedListener(this));
		
		// Retrieve extras from intent
		int month = 1, year = 0;
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// "edit" is the 1-based list position; the title, month, year and day extras preselect
			// the name and birth wheels.
			editIndex = extras.getInt("edit", 0);
			if(extras.getString("title") != null) 
				nameInput.setText(extras.getString("title"));
			month = extras.getInt("month");
			monthWheel.setCurrentItem(month - 1);
			year = extras.getInt("year");
			// A year later than the current one is clamped, so the caller can never preselect a
			// future birth year.
			if(year>currentYear){
                year = currentYear;
            }
		}
		
		((TextView) findViewById(R.id.days)).setText(getResources().getString(R.string.day_count).replace("%", ""));
		
		// Set current year / month / day or the values retrieved from the intent
		String year_text = "";
		// A positive year turns on age calculation and shows the year wheels. Otherwise the year
		// wheels still get the current year, ready for when the user checks the box. Padding to
		// four digits splits 987 into "0987", giving wheels 0, 9, 8, 7.
		if(year>0){
			year_text += year + "";
			while(year_text.length() < 4) {
				year_text = "0" + year_text;
			}
			
			yearThousandsWheel.setCurrentItem(Integer.valueOf(year_text.substring(0, 1)));
			yearHundredsWheel.setCurrentItem(Integer.valueOf(year_text.substring(1, 2)));
			yearTensWheel.setCurrentItem(Integer.valueOf(year_text.substring(2, 3)));
			yearOnesWheel.setCurrentItem(Integer.valueOf(year_text.substring(3, 4)));
			// extras is non-null here, because year can only be positive after being read from
			// extras.
			dayWheel.setCurrentItem(extras.getInt("day") - 1);
            calcAgeCheckBox.setChecked(true);
            yearOnesWheel.setVisibility(View.VISIBLE);
            yearTensWheel.setVisibility(View.VISIBLE);
            yearHundredsWheel.setVisibility(View.VISIBLE);
            yearThousandsWheel.setVisibility(View.VISIBLE);
		} else {
			year_text += currentYear + "";
			while(year_text.length() < 4) {
				year_text = "0" + year_text;
			}			
			
			yearThousandsWheel.setCurrentItem(Integer.valueOf(year_text.substring(0, 1)));
			yearHundredsWheel.setCurrentItem(Integer.valueOf(year_text.substring(1, 2)));
			yearTensWheel.setCurrentItem(Integer.valueOf(year_text.substring(2, 3)));
			yearOnesWheel.setCurrentItem(Integer.valueOf(year_text.substring(3, 4)));
			dayWheel.setCurrentItem(extras != null ? extras.getInt("day") - 1 : 1);
		}
		
		// The death wheels default to today: the current year's digits, the day of month minus one
		// and the month.
		year_text = "";
		year_text += currentYear + "";
		while(year_text.length() < 4) {
			year_text = "0" + year_text;
		}
		
		diedYearThousandsWheel.setCurrentItem(Integer.valueOf(year_text.substring(0, 1)));
		diedYearHundredsWheel.setCurrentItem(Integer.valueOf(year_text.substring(1, 2)));
		diedYearTensWheel.setCurrentItem(Integer.valueOf(year_text.substring(2, 3)));
		diedYearOnesWheel.setCurrentItem(Integer.valueOf(year_text.substring(3, 4)));
		diedDayWheel.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);
		// Calendar.MONTH is already 0-based, so it matches the wheel index without subtracting
		// one.
		diedMonthWheel.setCurrentItem(calendar.get(Calendar.MONTH));
		
		// Editing overwrites the intent's title with the stored one and loads the notification,
		// contact and death data from the Event.
		if (editIndex > 0) {
			
			CalendarStore calendarStore = CalendarStore.getInstance(this);
			
			Event event = calendarStore.getBirthdays().get(editIndex-1);
			
			nameInput.setText(event.title);
			notifyCheckBox.setChecked(event.visible);
			// contactId holds the linked contact.
			contactId = event.contactId;
			
			// A stored deathYear of 0 means no death date, which matches what save writes when
			// diedCheckBox is unchecked.
			diedCheckBox.setChecked(event.deathYear > 0);
			if(event.deathYear > 0) {
				year_text = "";
				year_text += event.deathYear + "";
				while(year_text.length() < 4) {
					year_text = "0" + year_text;
				}
				
				diedYearThousandsWheel.setCurrentItem(Integer.valueOf(year_text.substring(0, 1)));
				diedYearHundredsWheel.setCurrentItem(Integer.valueOf(year_text.substring(1, 2)));
				diedYearTensWheel.setCurrentItem(Integer.valueOf(year_text.substring(2, 3)));
				diedYearOnesWheel.setCurrentItem(Integer.valueOf(year_text.substring(3, 4)));
				// The stored death day and month are 1-based, while wheel indices are 0-based.
				diedDayWheel.setCurrentItem(event.deathDay - 1);								
				diedMonthWheel.setCurrentItem(event.deathMonth - 1);
				
				diedAndBirthCheckBox.setChecked(event.alsoShowBirthday);
				
			}
			// A daysBefore of 0 means no advance notice. Otherwise the wheel index is the
			// interval - 1.
			if(event.daysBefore > 0){
				notifyPriorCheckBox.setChecked(true);
				daysWheel.setCurrentItem(event.daysBefore - 1);
			}
		} else {
			// New entries start with notification turned on.
			notifyCheckBox.setChecked(true);
		}
		
		showContactButton = (Button) findViewById(R.id.showContact);
		// Set after the edit branch, so visibility reflects the stored contactId.
		showContactButton.setVisibility(contactId != null ? View.VISIBLE : View.INVISIBLE);
		
		// Setup tool bar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        try {
        	setSupportActionBar(toolbar);
        } catch (Throwable e) {
        	// Hide the toolbar if it can't be used as action bar
        	toolbar.setVisibility(View.GONE);
        }
        // Guarded because there may be no action bar, as after the failure handled above.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // editor_menu supplies the accept and remove items handled in onOptionsItemSelected.
        inflater.inflate(R.menu.editor_menu, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            // Both handlers ignore their View argument, so null is passed; super is still called
            // after either one.
            case R.id.accept:
            	save(null);
                break;
            case R.id.remove:
            	delete(null);
                break;

        }
        return super.onOptionsItemSelected(item);
    }
	
	// when a birth date wheel stops, fix the day wheel for the selected month and year
	@Override
    public void onScrollingFinished(WheelView wheel) {
		// Only birth-date wheels are handled; MonthChangeListener also calls this directly with
		// dayWheel when that wheel is hidden.
		if (wheel == dayWheel || wheel == monthWheel || wheel == yearOnesWheel || wheel == yearTensWheel
        		|| wheel == yearHundredsWheel || wheel == yearThousandsWheel) {
        	// With age calculation on, the year is rebuilt from the four digits. Otherwise the
        	// fixed year 2000, a leap year, is passed, so the hidden year digits play no part. The
        	// month index is shifted to 1-based.
        	SchedulingEditorActivity.fixDayWheel(
        			calcAgeCheckBox.isChecked() ? yearOnesWheel.getCurrentItem() + yearTensWheel.getCurrentItem()*10
        			+ yearHundredsWheel.getCurrentItem()*100 + yearThousandsWheel.getCurrentItem()*1000 : 2000,
                    monthWheel.getCurrentItem() + 1,
                    dayWheel);
        }
    }
	
	// When scrolling has started we don't need to do anything
    @Override
    public void onScrollingStarted(WheelView wheel) {
    
    }

    /**
     * Any exception while building or starting the view intent, such as no app handling it,
     * unlinks the contact, hides the button and shows a toast. A failed permission check just
     * returns.
     */
    public void openContact(View view) {
        try {
        	if (!ensureContactsPermission()) {
        		return;
        	}
            // Open the linked contact
            Intent i = new Intent(Intent.ACTION_VIEW);
            // Appends the contact id to the contacts content URI; the button that calls this is
            // shown only while contactId is non-null.
            Uri contact = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(contactId));
            i.setData(contact);
            startActivity(i);
        } catch (Exception e) {
            // Forget the contact and hide the button
            contactId = null;
            showContactButton.setVisibility(View.INVISIBLE);
        	Toast t = Toast.makeText(this, getResources().getString(R.string.pickContact), Toast.LENGTH_SHORT);
        	t.show();
            
        }
    }
    
    /**
     * The chosen contact arrives in onActivityResult with request code 1.
     */
    public void pickContact(View view) {
        if (!ensureContactsPermission()) {
        	return;
        }
    	// Dispatch intent to choose a single contact        
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        startActivityForResult(intent, 1);
    }
	
	// save current birthday
	public void save(View view) {
		
		// prepare birthday
		int day = dayWheel.getCurrentItem() + 1;
		int month = monthWheel.getCurrentItem() + 1;
		// With age calculation off, year 0 is saved as "no birth year". Otherwise the digit sum
		// matches onScrollingFinished, so wheels 1, 9, 8, 7 give 1987.
		int year = calcAgeCheckBox.isChecked() ? (yearOnesWheel.getCurrentItem() + yearTensWheel.getCurrentItem()*10
					+ yearHundredsWheel.getCurrentItem()*100 + yearThousandsWheel.getCurrentItem()*1000) : 0;
		// All death fields are 0 when diedCheckBox is unchecked, which onCreate reads back as no
		// death date.
		int deathday = diedCheckBox.isChecked() ? diedDayWheel.getCurrentItem() + 1 : 0;
		int deathmonth = diedCheckBox.isChecked() ? diedMonthWheel.getCurrentItem() + 1 : 0;
		int deathyear = diedCheckBox.isChecked() ? (diedYearOnesWheel.getCurrentItem() + diedYearTensWheel.getCurrentItem()*10
					+ diedYearHundredsWheel.getCurrentItem()*100 + diedYearThousandsWheel.getCurrentItem()*1000) : 0;
		
		Event birthday = new Event();
		
		birthday.title = TextSanitizer.sanitize(nameInput.getText());
		birthday.birthDay = day;
		birthday.birthMonth = month;
		birthday.birthYear = year;
		birthday.deathDay = deathday;
		birthday.deathMonth = deathmonth;
		birthday.deathYear = deathyear;
		birthday.visible = notifyCheckBox.isChecked();
		birthday.contactId = contactId;
		// 0 means no advance notice; otherwise index 0..29 becomes 1..30 days, so index 6 saves 7.
		birthday.daysBefore = notifyPriorCheckBox.isChecked() ? (daysWheel.getCurrentItem() + 1): 0;
		
		CalendarStore calendarStore = CalendarStore.getInstance(this);
		CalendarStore eventsObj = calendarStore;
		
		// A blank name gets a numbered default from the list size, so with 4 stored birthdays it
		// ends in " #5". The number counts from the current size even when an existing entry is
		// replaced.
		if(birthday.title.trim().length() == 0) {
			birthday.title = getResources().getString(R.string.birthdays) + " #" 
						+ (calendarStore.getBirthdays().size() + 1);
		}
			
		// A valid edit index replaces the entry in place at editIndex - 1; a new entry, or an
		// index beyond the list, is appended.
		if(editIndex != 0 && calendarStore.getBirthdays().size() >= editIndex)
			calendarStore.getBirthdays().set(editIndex - 1, birthday);
		else
			calendarStore.getBirthdays().add(birthday);

        // Set after insertion but still stored, because the list holds this same Event object and
        // saveBirthdays is called afterwards.
        birthday.alsoShowBirthday = diedAndBirthCheckBox.isChecked();

		eventsObj.saveBirthdays(this);
		
		finish();
		
	}

}
