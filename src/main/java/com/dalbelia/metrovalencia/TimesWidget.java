/*
 * A home-screen widget showing upcoming departures from a station chosen for each widget instance.
 * A tap on refresh broadcasts WIDGET_REFRESH, and onReceive then calls fetchTimetable, which
 * queries the timetable web service and hands the response to a TimesWidgetCallback.
 * parseTimetable turns such a JSON response into a StationSchedule. broadcastTimetable stores the
 * schedule's texts in the static per-widget arrays and sends WIDGET_DATA_FETCHED, which makes
 * onReceive mark the list data changed and rebuild the widget. updateWidget binds the list to
 * WidgetService through a per-widget intent.
 */
package com.dalbelia.metrovalencia;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.util.SparseArray;
import android.widget.RemoteViews;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import com.dalbelia.metrovalencia.card.TimeParser;
import com.dalbelia.metrovalencia.card.Station2;
import com.dalbelia.metrovalencia.card.StationRepository;
import com.dalbelia.metrovalencia.card.StationSchedule;
import com.dalbelia.metrovalencia.card.TransitException;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class TimesWidget extends AppWidgetProvider {
	
    /**
     * Latest departure time texts and destination names, keyed by widget id. They are filled by
     * broadcastTimetable and held only in memory, so they start empty in a new process.
     */
    public static SparseArray<String[]> trainTimes = new SparseArray<>();
    public static SparseArray<String[]> trainDestinations = new SparseArray<>();
	
	@Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
        int[] appWidgetIds) {
        // Update each of the widgets with the remote adapter
        for (int appWidgetId : appWidgetIds) {
            // Each widget instance is rebuilt independently from its own stored station.
            updateWidget(context, appWidgetManager, appWidgetId);
        }
        // Call the parent
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
	
	@Override
    public void onDeleted(Context context, int[] appWidgetIds) {
		// When the user deletes the widget, delete the preference associated with it.
		super.onDeleted(context, appWidgetIds);
		for (int appWidgetId : appWidgetIds) {
			// Removes the stored station for each deleted widget, so no stale mapping remains.
			TimesWidgetConfigureActivity.clearWidgetStation(context, appWidgetId);
	    }
	}
	
	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
	}
	
	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
	    final String action = intent.getAction();
	    // The custom actions are handled after the superclass has dispatched the standard widget
	    // broadcasts.
	    if (action.equals("com.dalbelia.metrovalencia.WIDGET_REFRESH")) {
	    	int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
	    	fetchTimetable(context, appWidgetId);
	    } else if (action.equals("com.dalbelia.metrovalencia.WIDGET_DATA_FETCHED")) {
        	int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
	        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
	        // Marks the list data stale so the remote adapter reloads it, then rebuilds the
	        // widget's views.
	        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.widgetListView);
	        updateWidget(context, appWidgetManager, appWidgetId);
	    }
	}
	
	private static void updateWidget(Context context, AppWidgetManager appWidgetManager,
            int appWidgetId) {
		// The station id comes from the preferences written by the configuration activity, and is
		// 0 when none is stored.
		int stationId = TimesWidgetConfigureActivity.loadWidgetStation(context, appWidgetId);
    	Station2 station;
		try {
			// The new instance is discarded, so only its construction matters before the static
			// lookup.
			new StationRepository(context);
			station = StationRepository.getStationById(stationId);
		} catch (TransitException e) {
			e.printStackTrace();
			return;
		}
		
        RemoteViews mView = new RemoteViews(context.getPackageName(), R.layout.times_widget);
        
        mView.setTextViewText(R.id.appwidget_text, station.normalizedName);
        
        // Bind the click intent for the refresh button on the widget
        Intent clickIntent = new Intent(context, TimesWidget.class);
        clickIntent.setAction("com.dalbelia.metrovalencia.WIDGET_REFRESH");
        clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Using the widget id as the request code gives each widget its own PendingIntent.
        // Otherwise all widgets would share one, and FLAG_UPDATE_CURRENT would overwrite its
        // widget id extra.
        final PendingIntent clickPI = PendingIntent.getBroadcast(context,
            appWidgetId, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mView.setOnClickPendingIntent(R.id.imageButton, clickPI);
        
        // Set up the intent that starts the WidgetService, which
        // provides the views for the list.
        Intent intent = new Intent(context, WidgetService.class);
        // Add the app widget ID to the intent extras.
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Putting the whole intent, extras included, into its data URI makes the intents of
        // different widgets compare unequal. The system then binds a separate list factory for
        // each widget.
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
        
        mView.setRemoteAdapter(R.id.widgetListView, intent);

        appWidgetManager.updateAppWidget(appWidgetId, mView);
        }
	
	/**
	 * Converts the service JSON into a StationSchedule. "ori" gives the origin station id, and the
	 * first entry of "transbordos" holds the "trenes" array, each train carrying a destination
	 * name "des" and a departure time text "sal". A missing field, an unknown station or an empty
	 * train list raises a TransitException with a localized message.
	 */
	public static StationSchedule parseTimetable(Context context, JSONObject json) throws TransitException {
        Resources rsrc = context.getResources();
        
        Station2 station;
        new StationRepository(context);
        try {
        	int ori = json.getInt("ori");
        	station = StationRepository.getStationById(ori);
        } catch (JSONException e) {
        	throw new TransitException(rsrc.getString(R.string.error_json_origin));
        }
        if (station == null)
        	throw new TransitException(rsrc.getString(R.string.error_json_origin));

		// Current time. Each departure's time text is combined with it through
		// TimeParser.withTimeOf.
		Calendar c = Calendar.getInstance();
        
        JSONArray transbordos, trenes;
        try {
        	transbordos = json.getJSONArray("transbordos");
        	// Only the first transfer group is read, and any further groups are ignored.
        	JSONObject jo = transbordos.getJSONObject(0);
        	trenes = jo.getJSONArray("trenes");	
        } catch (JSONException e) {
        	throw new TransitException(rsrc.getString(R.string.error_json_trains));
        }
        if ((trenes == null) || (trenes.length() == 0)) {
        	throw new TransitException(rsrc.getString(R.string.no_timetable_data));
        }
        StationSchedule parsedData = new StationSchedule(station, trenes.length());

        for (int i = 0; i < trenes.length(); i++) {
            JSONObject tren;
            try {
                tren = trenes.getJSONObject(i);
                String strStation = tren.getString("des");
                // The destination is resolved by name. A single unknown name aborts the whole
                // parse rather than skipping that train.
                final Station2 destination = StationRepository.getStationByName(strStation);

                if (destination == null)
                	throw new TransitException(rsrc.getString(R.string.error_json_dest));
                String departTime = tren.getString("sal");
                parsedData.setStop(i, destination, TimeParser.withTimeOf(c, departTime));
            } catch (JSONException e) {
            	throw new TransitException(rsrc.getString(R.string.error_json_trains));
            }
        }
        return parsedData;
	}
	
		
	/**
	 * Starts an asynchronous timetable request for the widget's stored station and returns before
	 * any response arrives. Results flow back through TimesWidgetCallback.
	 */
	public static void fetchTimetable(Context context, int appWidgetId)
	{
		int stationId = TimesWidgetConfigureActivity.loadWidgetStation(context, appWidgetId);
		Station2 station = null;
    	try {
    		new StationRepository(context);
    		station = StationRepository.getStationById(stationId);
		} catch (TransitException e) {
			e.printStackTrace();
			// If the station lookup fails, a short error toast is shown and no request is sent.
			TimeParser.showToast(context, "Widget Error");
			return;
		}
    	
        Calendar now = Calendar.getInstance();
        int startHour = now.get(Calendar.HOUR_OF_DAY);
        int startMinute = now.get(Calendar.MINUTE);
        // Example: at 9:05 the start time is sent as "09:05".
        String startHourString = String.format(Locale.getDefault(), "%02d:%02d", startHour, startMinute);
        String endHourString = "27:59";
        
        Date date = new Date();
        // The date is sent as day-month-year separated by dashes.
        String dateString = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(date);
	    
        
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("inicio", startHourString);
        params.put("fin", endHourString);
        params.put("origen", station.id);
        params.put("destino", station.id);
        params.put("fecha", dateString);
        params.put("REST", "horarios");

        // The callback receives the widget id, so the result can be routed back to the widget that
        // asked for it.
        client.get(context, "http://www.metrovalencia.es/comun/fgv/webservice/w_consulta_horarios.php", params, new TimesWidgetCallback(context, appWidgetId));
}
	
	/**
	 * Publishes a parsed schedule to one widget. The texts are stored before WIDGET_DATA_FETCHED
	 * is sent, so they are in place when onReceive rebuilds the list.
	 */
	public static void broadcastTimetable(Context context, int appWidgetId, StationSchedule sched)
	{
        Intent clickIntent = new Intent(context, TimesWidget.class);
        clickIntent.setAction("com.dalbelia.metrovalencia.WIDGET_DATA_FETCHED");
        clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        trainTimes.put(appWidgetId, sched.getTimeTexts());
        trainDestinations.put(appWidgetId, sched.getStationNames());
	    final PendingIntent clickPI = PendingIntent.getBroadcast(context,
	        appWidgetId, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	                
        try {
			// Fires the broadcast at once. A cancelled PendingIntent is only logged, so the widget
			// keeps its previous view.
			clickPI.send(context, appWidgetId, clickIntent);
		} catch (PendingIntent.CanceledException e) {
			e.printStackTrace();
		}
	}


	
}
