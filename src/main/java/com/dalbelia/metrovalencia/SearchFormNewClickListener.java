/*
 * Forwards a click to SearchFormSelectionActivity.newSearchFormActivity, passing along the view
 * that was clicked.
 */
package com.dalbelia.metrovalencia;

import android.view.View;

final class SearchFormNewClickListener implements View.OnClickListener {

    final SearchFormSelectionActivity activity;

    SearchFormNewClickListener(SearchFormSelectionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.newSearchFormActivity(view);
    }
}
