/*
 * Finishes the card info activity when its dialog is cancelled, for example with the back key,
 * rather than leaving it open.
 */
package com.dalbelia.metrovalencia;

import android.content.DialogInterface;

final class CardInfoCancelListener implements DialogInterface.OnCancelListener {
    final CardInfoActivity activity;
    CardInfoCancelListener(CardInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        activity.finish();
    }
}
