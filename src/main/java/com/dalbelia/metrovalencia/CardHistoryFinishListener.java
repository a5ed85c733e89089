/*
 * Finishes the card history activity when the dialog it is attached to is dismissed, so the screen
 * closes with the dialog.
 */
package com.dalbelia.metrovalencia;

import android.content.DialogInterface;

final class CardHistoryFinishListener implements DialogInterface.OnDismissListener {
    final CardHistoryActivity activity;
    CardHistoryFinishListener(CardHistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        activity.finish();
    }
}
