/*
 * Closes SearchResultsActivity whenever its dialog is dismissed, and a cancel also leads to a
 * dismissal, so cancelling closes it too.
 */
package com.dalbelia.metrovalencia;

import android.content.DialogInterface;

final class SearchResultsDismissListener implements DialogInterface.OnDismissListener {

    final SearchResultsActivity activity;

    SearchResultsDismissListener(SearchResultsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        activity.finish();
    }
}
