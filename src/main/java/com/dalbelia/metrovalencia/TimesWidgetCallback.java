/*
 * Handles the HTTP response for one widget. On success the JSON is parsed into a StationSchedule
 * and broadcast for widgetId. If parsing fails or the request fails, the user sees a toast.
 */
package com.dalbelia.metrovalencia;

import android.content.Context;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.dalbelia.metrovalencia.card.TimeParser;
import com.dalbelia.metrovalencia.card.StationSchedule;
import com.dalbelia.metrovalencia.card.TransitException;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

final class TimesWidgetCallback extends JsonHttpResponseHandler {

    final Context context;
    final int widgetId;

    TimesWidgetCallback(Context context, int widgetId) {
        super();
        this.context = context;
        this.widgetId = widgetId;
    }

    @Override
    public final void onSuccess(int statusCode, Header[] headers, JSONObject json) {
        try {
            StationSchedule timetable = TimesWidget.parseTimetable(context, json);
            TimesWidget.broadcastTimetable(context, widgetId, timetable);
        } catch (TransitException ex) {
            ex.printStackTrace();

            // A TransitException from parsing or broadcasting stops the broadcast; the toast shows
            // the exception's toString, which includes the class name.
            TimeParser.showToast(context, ex.toString());
        }
    }

    @Override
    public final void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        throwable.printStackTrace();

        // The toast shows a fixed connection-error string; statusCode and errorResponse are not
        // read.
        TimeParser.showToast(context, context.getString(R.string.connection_error));
    }
}
