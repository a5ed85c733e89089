/*
 * Returns the tapped station to the activity that started StationSelectorActivity: its id goes in
 * the "result" extra with RESULT_OK, and then the selector closes.
 */
package com.dalbelia.metrovalencia;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

final class StationPickListener implements AdapterView.OnItemClickListener {

    final StationSelectorActivity activity;

    StationPickListener(StationSelectorActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent stationResult = new Intent();
        // position indexes filteredStations, so that list must match what the list view currently
        // shows.
        stationResult.putExtra("result", activity.filteredStations.get(position).id);
        activity.setResult(Activity.RESULT_OK, stationResult);

        activity.finish();
    }
}
