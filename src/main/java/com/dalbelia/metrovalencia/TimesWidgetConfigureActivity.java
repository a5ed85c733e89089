package com.dalbelia.metrovalencia;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

/**
 * Configuration screen for a new widget. It lets the user pick a station and stores it under
 * "appwidget_<widgetId>" in the widget preferences file.
 */
public class TimesWidgetConfigureActivity extends Activity {
	int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set the result to CANCELED in case the user backs out...
        setResult(RESULT_CANCELED);

        // Read the AppWidgetId from the configuration activity intent
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
        	mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        
        // Finish if no valid widget id was given
        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }
        
        // Start the Station Selector Activity
        Intent intent = new Intent(this, StationSelectorActivity.class);
        // Request code 1 is checked in onActivityResult.
        startActivityForResult(intent, 1);
	}
	
	//Load the station Id for the requested appWidgetId, which is the PK
	static int loadWidgetStation(Context context, int appWidgetId) {
    	// Returns 0 when nothing is stored for this widget.
    	SharedPreferences prefs = context.getSharedPreferences("com.dalbelia.metrovalencia.TimesWidget", Context.MODE_PRIVATE);
    	int ret = 0;
    	try {
    		ret = prefs.getInt("appwidget_"+appWidgetId, 0);
    	}
    	catch (ClassCastException e) {
    		//Fall back to a station id stored as a String
    		String numAsString = prefs.getString("appwidget_"+appWidgetId, "0");
    		// A stored string that is not numeric throws NumberFormatException here.
    		ret = Integer.parseInt(numAsString);
    	}
	    return ret;
	}
	
	static void clearWidgetStation(Context context, int appWidgetId){
		SharedPreferences.Editor prefs = context.getSharedPreferences("com.dalbelia.metrovalencia.TimesWidget", Context.MODE_PRIVATE).edit();
    	prefs.remove("appwidget_"+appWidgetId);
		// commit writes synchronously, so the removal is done when this returns.
		prefs.commit();
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ((resultCode == RESULT_OK) && (requestCode == 1)) {
            // Retrieve the station id returned by the StationSelectorActivity
            int stationId = data.getIntExtra("result", 0);

            //saves the selected station for this app widget Instance identified by the widgetId
            final Context context = TimesWidgetConfigureActivity.this;
            SharedPreferences.Editor prefs = context.getSharedPreferences("com.dalbelia.metrovalencia.TimesWidget", Context.MODE_PRIVATE).edit();
            prefs.putInt("appwidget_"+mAppWidgetId, stationId);
			// Committed before the update broadcast, so updateWidget reads the new station.
			prefs.commit();

			//Return the widget id to the AppWidgetManager
            Intent resultValue = new Intent();
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
            setResult(RESULT_OK, resultValue);
            
            //Initialize the widget by explicitly sending an APPWIDGET_UPDATE broadcast
            Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, this, TimesWidget.class);
            // Use an array and EXTRA_APPWIDGET_IDS instead of EXTRA_APPWIDGET_ID
            int[] ids = { mAppWidgetId };
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
            sendBroadcast(intent);

            // Loads times right away instead of waiting for a refresh tap.
            TimesWidget.fetchTimetable(context, mAppWidgetId);
        }
        // Also finishes on cancel, leaving the RESULT_CANCELED set in onCreate.
        finish();
    }

}
