/*
 * Acts like SearchResultsDismissListener: any dismissal of its dialog, whether from code, a cancel
 * or the user, finishes SearchResultsActivity.
 */
package com.dalbelia.metrovalencia;

import android.content.DialogInterface;

final class SearchResultsFinishListener implements DialogInterface.OnDismissListener {

    final SearchResultsActivity activity;

    SearchResultsFinishListener(SearchResultsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        activity.finish();
    }
}
