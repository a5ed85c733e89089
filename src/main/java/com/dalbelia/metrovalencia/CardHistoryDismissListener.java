/*
 * Dialog dismiss callback for a card history screen: whenever the dialog closes, pending MetroApi
 * requests are cancelled through cancelRequests.
 */
package com.dalbelia.metrovalencia;

import android.content.DialogInterface;

import com.dalbelia.metrovalencia.card.MetroApi;

final class CardHistoryDismissListener implements DialogInterface.OnDismissListener {
    final CardHistoryActivity activity;
    CardHistoryDismissListener(CardHistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        MetroApi.cancelRequests();
    }
}
