package com.dalbelia.metrovalencia;

import android.content.Context;

import com.async.http.handler.JsonResponseHandler;
import com.dalbelia.metrovalencia.card.AppUtils;
import com.dalbelia.metrovalencia.card.StationSchedule;
import com.dalbelia.metrovalencia.card.TransitException;

import org.json.JSONObject;

/**
 * Handles the timetable response for the widget given by widgetId. On success it parses and
 * broadcasts the timetable. A parse error or a failed request shows a toast instead, and nothing
 * is broadcast.
 */
final class TimesWidgetCallback extends JsonResponseHandler {

    final Context context;
    final int widgetId;

    TimesWidgetCallback(Context context, int widgetId) {
        super();
        this.context = context;
        this.widgetId = widgetId;
    }

    @Override
    public final void onSuccess(JSONObject json) {
        try {
            StationSchedule timetable = TimesWidget.parseTimetable(context, json);
            TimesWidget.broadcastTimetable(context, widgetId, timetable);
        } catch (TransitException ex) {
            ex.printStackTrace();

            Context context = this.context;
            String ex2 = ex.toString();
            AppUtils.showToast(context, ex2);
        }
    }

    @Override
    public final void onFailure(Throwable throwable) {
        throwable.printStackTrace();

        Context context = this.context;
        int connectionError = R.string.connection_error;
        // Resource ids are resolved to text before being passed to showToast.
        String string = context.getString(connectionError);
        AppUtils.showToast(context, string);
    }
}
