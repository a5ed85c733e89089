/*
 * Forwards a click to CardsActivity.newCardDialog, passing along the view that was clicked.
 */
package com.dalbelia.metrovalencia;

import android.view.View;

final class NewCardClickListener implements View.OnClickListener {
    final CardsActivity activity;
    NewCardClickListener(CardsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.newCardDialog(v);
    }
}
