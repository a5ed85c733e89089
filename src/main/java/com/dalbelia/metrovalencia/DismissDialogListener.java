/*
 * Callback for a MaterialDialog on the maps screen that just dismisses the dialog passed to it.
 */
package com.dalbelia.metrovalencia;

import android.support.annotation.NonNull;

import com.afollestad.materialdialogs.MaterialDialog;

final class DismissDialogListener implements MaterialDialog.i {
    final MapsActivity activity;
    DismissDialogListener(MapsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void a(@NonNull MaterialDialog dialog) {
        dialog.dismiss();
    }
}
