/*
 * Handles taps on the trip list of SearchFormSelectionActivity. It maps the tapped position back
 * to a saved favourite or frequent SearchRequest, then either runs it at once or opens it for
 * editing. It relies on the row order that TripListAdapter builds: header, favourites, frequents
 * header, then frequents.
 */
package com.dalbelia.metrovalencia;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

import com.dalbelia.metrovalencia.card.SearchRequest;

final class SearchFormItemClickListener implements AdapterView.OnItemClickListener {

    final SearchFormSelectionActivity activity;

    SearchFormItemClickListener(SearchFormSelectionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        SearchFormSelectionActivity a = activity;
        SharedPreferences preferences = a.getPreferences(Context.MODE_PRIVATE);

        // The one-click setting is read from the activity's private preferences on every tap and
        // defaults to false, so edit mode is used until the setting is turned on.
        boolean oneClick = preferences.getBoolean(a.getString(R.string.one_click_trip), false);

        SearchRequest searchForm;

        // Header is at 0. Favourites start at 1
        int i = position - 1;

        if (a.favourites != null && i < a.favourites.size() && i >= 0) {

            searchForm = a.favourites.get(i);

            if (oneClick) {
                a.runSearch(searchForm);
            } else {
                a.editSearch(searchForm);
            }

        } else if (a.favourites != null && a.frequents != null && a.frequents.size() > 0 && i > a.favourites.size()) {

            // Frequent section header takes 1 position
            i -= 1;

            // Frequents request
            i -= a.favourites.size();
            // Example with three favourites: position 6 gives i = 5, removing the frequents header
            // gives 4, and removing three favourites gives frequent index 1.
            searchForm = a.frequents.get(i);

            if (oneClick) {
                a.runSearch(searchForm);
            } else {
                a.editSearch(searchForm);
            }

        } else {
            // Positions that match neither section close the activity, including i equal to the
            // favourites count and any position when favourites is null.
            a.finish();
        }
    }
}
