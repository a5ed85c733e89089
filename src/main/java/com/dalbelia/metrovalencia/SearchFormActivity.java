/*
 * Edits one trip search form: a source station, a destination shown only for routes, a time that
 * may be "now" and a date that may be "today". onCreate takes the form from the Intent extras when
 * they carry editSearchForm, otherwise it builds a default, and fills the selectors and text
 * fields from it. Button handlers, picker callbacks and results from the map and station-list
 * screens all change the same SearchRequest in tripForm. search passes that form to the results
 * screen, and save writes it through SearchFormStore and then navigates up.
 */
package com.dalbelia.metrovalencia;

import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.dalbelia.metrovalencia.card.SearchFormStore;
import com.dalbelia.metrovalencia.card.SearchRequest;
import com.dalbelia.metrovalencia.card.Station2;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.Calendar;
import java.util.Locale;

public class SearchFormActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener,
        TimePickerDialog.OnTimeSetListener {

	/**
	 * Affects only the icon of the first menu item in onCreateOptionsMenu.
	 */
	private boolean editMode = false;
	private EditText dateField, timeField;
    private StationSelector sourceSelector, destSelector;
	/**
	 * The shared form that every handler reads and changes; it is set once in onCreate.
	 */
	private SearchRequest tripForm;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trip_dialog);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
        this.dateField = (EditText) findViewById(R.id.trip_dialog_date);
		this.timeField = (EditText) findViewById(R.id.trip_dialog_time);		
		this.sourceSelector = (StationSelector) findViewById(R.id.trip_dialog_source);
		this.destSelector = (StationSelector) findViewById(R.id.trip_dialog_dest);

        this.sourceSelector.setFocusable(false);
        this.destSelector.setFocusable(false);

        this.editMode = false;		

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The key must be present for the bundle to be read as a form. Its boolean value only
		// decides editMode.
		if (null != bundle && bundle.containsKey("editSearchForm")) {
			this.tripForm = SearchRequest.fromBundle(bundle);		
			// The instance is not kept; only the static SearchFormStore calls that follow are
			// used.
			new SearchFormStore(this);
			// Edit mode needs the flag to be true and the store to hold no matching form.
			if (bundle.getBoolean("editSearchForm") && !SearchFormStore.containsForm(this.tripForm)) {
                this.editMode = true;
			}
		} else {
			Calendar calendar = Calendar.getInstance();
			// A new form starts with both ends at station id 121 and uses the same calendar for
			// its time and date arguments.
			this.tripForm = new SearchRequest("Metrovalencia", 121,"Metrovalencia", 121, calendar, calendar);
            this.tripForm.isToday = true;
		}
		Resources res = getResources();
        this.sourceSelector.setStation(this.tripForm.sourceStationId);
		// The destination selector is shown only for routes; otherwise it is hidden and left
		// unset.
		if (this.tripForm.isRoute) {
            this.destSelector.setVisibility(View.VISIBLE);
            this.destSelector.setStation(this.tripForm.destStationId);
		} else {
            this.destSelector.setVisibility(View.GONE);
		}
        // The flags take priority over the stored calendar values, so the fields show the
        // localized "now" and "today" words.
        if (this.tripForm.isNow) {
            this.timeField.setText(res.getString(R.string.now));
		} else {
            this.timeField.setText(this.tripForm.getTimeString());
		}
        if (this.tripForm.isToday) {
            this.dateField.setText(res.getString(R.string.today));
		} else {
            this.dateField.setText(this.tripForm.getDateString());
		}		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.trip_form_menu, menu);
        if (this.editMode) {
            // Item 0 is the first item inflated from trip_form_menu.
            menu.getItem(0).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_border_color_white_24dp));
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret;
		switch (item.getItemId()) {
			case R.id.action_fav_trip:
				// The handlers ignore their View argument, so the menu can call them with null.
				save(null);
				ret = true;
				break;
			case R.id.action_search_trip:
				search(null);
				ret = true;
				break;
			case android.R.id.home:
				NavUtils.navigateUpFromSameTask(this);
				ret = true;
				break;
			default:
				ret = super.onOptionsItemSelected(item);
				break;
		}
		return ret;
	}

    public void changeStations(View view) {
        this.changeStations();
    }

    /**
     * Both selected stations are read before either selector changes. Setting the source first and
     * reading the destination afterwards would copy one station into both.
     */
    public void changeStations() {
		Station2 sourceStation = this.sourceSelector.getSelectedStation();
		Station2 destStation = this.destSelector.getSelectedStation();
        this.sourceSelector.setStation(destStation.id);
        this.destSelector.setStation(sourceStation.id);
        // The form gets names and ids as well, so search and save see the swapped pair.
        this.tripForm.setSource(destStation.name, destStation.id);
        this.tripForm.setDestination(sourceStation.name, sourceStation.id);
    }

    public void setLocalizedTimeNow(View v) {
        // Only the flag changes and the stored time stays in the calendar; the time picker
        // callback clears the flag again.
        this.tripForm.isNow = true;
		Resources res = getResources();
        this.timeField.setText(res.getString(R.string.now));
	}

    public void setLocalizedDateToday(View v) {
        this.tripForm.isToday = true;
		Resources res = getResources();
        this.dateField.setText(res.getString(R.string.today));
	}

    public void selectTime(View view) {
        // The picker opens at the form's current time.
        Calendar now = this.tripForm.getTimeCalendar();
        TimePickerDialog p = TimePickerDialog.a(
                this,
                now.get(Calendar.HOUR_OF_DAY),
                now.get(Calendar.MINUTE)
        );
        // Rebuilding the color with alpha 255 makes it fully opaque, so 0x80336699 becomes
        // 0xFF336699.
        int brandColor = this.getResources().getColor(R.color.primary);
        p.c_3 = Color.argb(255, Color.red(brandColor), Color.green(brandColor), Color.blue(brandColor));
        p.show(getFragmentManager(), "Timepickerdialog");
    }

    public void selectDate(View view) {
        Calendar now = this.tripForm.getDateCalendar();
        // Calendar.MONTH is zero-based and is passed on unchanged; the date callback adds 1 only
        // for display.
        DatePickerDialog dp = DatePickerDialog.a(this, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        int brandColor = this.getResources().getColor(R.color.primary);
        dp.a = Color.argb(255, Color.red(brandColor), Color.green(brandColor), Color.blue(brandColor));
        dp.show(getFragmentManager(), "Datepickerdialog");
    }

	public void search(View view) {
		Intent intent = new Intent(this, SearchResultsActivity.class);

		// The form travels in the Intent, and this screen stays on the back stack under the
		// results.
		this.tripForm.writeToIntent(intent);

        this.startActivity(intent);
	}

	public void save(View view) {
		new SearchFormStore(this);
		// update in database
		if (SearchFormStore.containsForm(this.tripForm)) {			
			SearchFormStore.deleteForm(this.tripForm);
			this.tripForm.databaseId = (int) SearchFormStore.helper.insertForm(this.tripForm);
		} else {
			// An alias of tripForm, not a copy.
			SearchRequest databaseForm = tripForm;
			// With no row for databaseId, a new row is inserted, but its id is not written back to
			// the form.
			if (null == SearchFormStore.helper.loadForm(databaseForm.databaseId)) {
				SearchFormStore.helper.insertForm(databaseForm);
			} else {
				SearchFormStore.SearchFormDbHelper helper = SearchFormStore.helper;
	            // The row is updated by hand only for non-negative ids.
	            if (databaseForm.databaseId >= 0) {
	                SQLiteDatabase db = helper.getWritableDatabase();

	                String date, time;
	                // "Now" or a missing calendar is stored as an empty string; otherwise 9:05
	                // becomes "09:05".
	                if (databaseForm.isNow || databaseForm.getTimeCalendar() == null) {
	                    time = "";
	                } else {
	                    int hour = databaseForm.getTimeCalendar().get(Calendar.HOUR_OF_DAY);
	                    int minutes = databaseForm.getTimeCalendar().get(Calendar.MINUTE);
	                    time = String.format("%02d:%02d",hour,minutes);
	                }
	                // The date is "dd-MM-yyyy" with a one-based month, so day 7 of month index 0
	                // gives "07-01-" followed by the year.
	                if (databaseForm.isToday || databaseForm.getDateCalendar() == null) {
	                    date = "";
	                } else {
	                    int day = databaseForm.getDateCalendar().get(Calendar.DAY_OF_MONTH);
	                    int month = databaseForm.getDateCalendar().get(Calendar.MONTH)+1;
	                    int year = databaseForm.getDateCalendar().get(Calendar.YEAR);
	                    date = String.format("%02d-%02d-%d",day,month,year);
	                }

	                // New values for the columns
	                ContentValues values = new ContentValues();
	                values.put("source_entity", databaseForm.sourceEntity);
	                values.put("source_station_id", databaseForm.sourceStationId);
	                values.put("dest_entity", databaseForm.destEntity);
	                values.put("dest_station_id", databaseForm.destStationId);
	                values.put("date", date);
	                values.put("time", time);
	                values.put("is_route", databaseForm.isRoute);
	                // isSimple is stored under the column is_times.
	                values.put("is_times", databaseForm.isSimple);
	                values.put("now", databaseForm.isNow);
	                values.put("today", databaseForm.isToday);

	                // Which row to update, based on the ID
	                String where = "database_id = ?";
	                // database_id is matched against the form's id as text.
	                String[] whereArgs = { String.valueOf(databaseForm.databaseId) };

	                db.update("search_forms_table",
	                        values,
	                        where,
	                        whereArgs);
	                db.close();
	            }
			}
		}
        // Every branch ends by returning to the parent screen.
        NavUtils.navigateUpFromSameTask(this);
	}

	public void sourceStationMap(View view) {
		Intent intent = new Intent(this, MapsActivity.class);
		intent.putExtra("forResults", true);
		intent.putExtra("view", "googlemaps");
        // Request codes 1 and 2 tell onActivityResult whether the map result is for the source or
        // the destination; the station list uses 3 and 4.
        this.startActivityForResult(intent, 1);
	}

	public void destinationStationMap(View view) {
		Intent intent = new Intent(this, MapsActivity.class);
		intent.putExtra("forResults", true);
		intent.putExtra("view", "googlemaps");
        this.startActivityForResult(intent, 2);
	}

	public void sourceStationSelector(View view) {
		Intent intent = new Intent(this, StationSelectorActivity.class);
        this.startActivityForResult(intent, 3);
	}

	public void destStationSelector(View view) {
		Intent intent = new Intent(this, StationSelectorActivity.class);
        this.startActivityForResult(intent, 4);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {			
			// A missing "result" extra gives station id 0.
			int stationId = data.getIntExtra("result",0);
			// Codes 1 and 3 set the source and codes 2 and 4 set the destination. Each sets the
			// selector and the form together, always with the "Metrovalencia" entity.
			if (requestCode == 1) {
                this.sourceSelector.setStation(stationId);
                this.tripForm.setSource("Metrovalencia", stationId);
			} else if (requestCode == 2) {
                this.destSelector.setStation(stationId);
                this.tripForm.setDestination("Metrovalencia", stationId);
			} else if (requestCode == 3) {
                this.sourceSelector.setStation(stationId);
                this.tripForm.setSource("Metrovalencia", stationId);
			} else if (requestCode == 4) {
                this.destSelector.setStation(stationId);
                this.tripForm.setDestination("Metrovalencia", stationId);
			}
		}
	}

	@Override
	public final void a(int hour, int minute) {
		((EditText)findViewById(R.id.trip_dialog_time)).setText(String.format(Locale.getDefault(), "%02d:%02d", hour, minute));
        SearchRequest requestForm = this.tripForm;
        requestForm.calendar.set(Calendar.HOUR_OF_DAY, hour);
        requestForm.calendar.set(Calendar.MINUTE, minute);
        requestForm.isNow = false;
	}

	@Override
	public final void a(int year, int monthOfYear, int dayOfMonth) {
		((EditText)findViewById(R.id.trip_dialog_date)).setText(String.format(Locale.getDefault(), "%02d/%02d/%02d", dayOfMonth, monthOfYear + 1, year));
	    SearchRequest requestForm = this.tripForm;
        requestForm.calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        requestForm.calendar.set(Calendar.MONTH, monthOfYear);
        requestForm.calendar.set(Calendar.YEAR, year);
        requestForm.isToday = false;
	}


}
