/*
 * Supplies the rows of an app widget list of train times: one row per entry, each showing a time
 * and a direction in black text. The data comes from TimesWidget's static trainTimes and
 * trainDestinations maps, keyed by the widget id read from the creating intent. onDataSetChanged
 * copies both arrays into fields, and the constructor calls it too, so rows exist before the first
 * refresh.
 */
package com.dalbelia.metrovalencia;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

public final class TimesWidgetViewsFactory implements RemoteViewsService.RemoteViewsFactory {
    private String [] times;
    private String [] directions;
    private Context context;
    private int widgetId;

    public TimesWidgetViewsFactory(Context context, Intent intent) {
        this.context = context;
        // Falls back to INVALID_APPWIDGET_ID when the intent carries no widget id.
        this.widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);
        onDataSetChanged();
    }

    @Override
    public final void onCreate() {

    }

    @Override
    public final void onDataSetChanged() {
        String [] times = TimesWidget.trainTimes.get(widgetId);
        String [] directions = TimesWidget.trainDestinations.get(widgetId);
        // If either array is missing, the previous copies are kept unchanged.
        if(times != null && directions != null) {
            this.times = new String[times.length];
            this.directions = new String[directions.length];
            // Both arrays are walked by the times length, so directions must be at least as long
            // as times.
            for(int i=0; i< times.length; i++) {
                this.times[i] = times[i];
                this.directions[i] = directions[i];
            }
        }
    }

    @Override
    public final void onDestroy() {

    }

    @Override
    public final int getCount() {
        // Shows zero rows until a refresh has found data.
        return times == null ? 0 : times.length;
    }

    @Override
    public final RemoteViews getViewAt(int position) {
        RemoteViews rv = new RemoteViews(context.getPackageName(),
                R.layout.time_train_item);
        rv.setTextViewText(R.id.textViewTime, times[position]);
        rv.setTextViewText(R.id.textViewDirection, directions[position]);
        int color = context.getResources().getColor(R.color.black);
        rv.setTextColor(R.id.textViewTime, color);
        rv.setTextColor(R.id.textViewDirection, color);
        return rv;
    }

    @Override
    public final RemoteViews getLoadingView() {
        // Returning null lets the widget host show its default loading view.
        return null;
    }

    @Override
    public final int getViewTypeCount() {
        return 1;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final boolean hasStableIds() {
        // Ids are just positions, which do not follow items across refreshes.
        return false;
    }
}
