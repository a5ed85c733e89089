/*
 * Dialog cancel callback for a card history screen: cancelling the dialog stops every pending
 * request made through MetroApi.cancelRequests.
 */
package com.dalbelia.metrovalencia;

import android.content.DialogInterface;

import com.dalbelia.metrovalencia.card.MetroApi;

final class CardHistoryCancelListener implements DialogInterface.OnCancelListener {
    final CardHistoryActivity activity;
    CardHistoryCancelListener(CardHistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        MetroApi.cancelRequests();
    }
}
