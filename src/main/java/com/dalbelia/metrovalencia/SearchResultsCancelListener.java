/*
 * When the dialog it is attached to is cancelled, for example with the back key, it calls
 * cancelSearch on SearchResultsActivity.
 */
package com.dalbelia.metrovalencia;

import android.content.DialogInterface;

final class SearchResultsCancelListener implements DialogInterface.OnCancelListener {

    final SearchResultsActivity activity;

    SearchResultsCancelListener(SearchResultsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.cancelSearch();
    }
}
