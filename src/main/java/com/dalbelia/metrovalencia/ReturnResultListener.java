/*
 * Callback for a MaterialDialog on the maps screen. It returns the id of the Station2 given at
 * construction to the calling activity, under the result extra with RESULT_OK, then finishes
 * MapsActivity so the caller receives it.
 */
package com.dalbelia.metrovalencia;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dalbelia.metrovalencia.card.Station2;

final class ReturnResultListener implements MaterialDialog.i {
    final MapsActivity activity;
    final Station2 selectedItem;

    ReturnResultListener(MapsActivity activity, Station2 selectedItem) {
        this.activity = activity;
        this.selectedItem = selectedItem;
    }

    @Override
    public final void a(@NonNull MaterialDialog dialog) {
        Intent i = new Intent();
        i.putExtra("result", selectedItem.id);
        activity.setResult(Activity.RESULT_OK, i);
        activity.finish();
    }
}
