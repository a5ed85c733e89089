/*
 * Supplies the remote list adapter for each times widget. The binding intent, which carries the
 * widget id, is passed whole to a TimesWidgetViewsFactory built on the application context.
 */
package com.dalbelia.metrovalencia;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.RemoteViewsService;

public class WidgetService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
    	int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
    	return new TimesWidgetViewsFactory(this.getApplicationContext(), intent);
    }
}
