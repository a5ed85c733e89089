/*
 * Opens MapsActivity with a view extra chosen from the picked list position: position 0 sends
 * "zonal", and every other position sends "gmaps".
 */
package com.dalbelia.metrovalencia;

import android.content.Context;
import android.content.Intent;

import com.afollestad.materialdialogs.MaterialDialog;

final class MapViewChoiceListener implements MaterialDialog.d {
    final MainActivity activity;
    final Context context;
    MapViewChoiceListener(MainActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public final void a(int which) {
        if(which == 0) { // Zonal view
            Intent intent = new Intent(context, MapsActivity.class);
            intent.putExtra("view", "zonal");
            activity.startActivity(intent);
        }
        else { // Google Maps view
            // Any position other than 0 lands here, including positions beyond the list.
            Intent intent = new Intent(context, MapsActivity.class);
            intent.putExtra("view", "gmaps");
            activity.startActivity(intent);
        }
    }
}
