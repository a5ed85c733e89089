/*
 * When a result row is tapped, starts SearchResultsActivity with a new request taken from the
 * fragment's selectedStation. The source is changed to the Station2 selected in transbordSpinner,
 * and the date and time are set from the tapped result.
 */
package com.dalbelia.metrovalencia;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.dalbelia.metrovalencia.card.SearchRequest;
import com.dalbelia.metrovalencia.card.Station2;

import java.util.Calendar;

final class ResultItemClickListener implements AdapterView.OnItemClickListener {
    final TimesFragment fragment;
    ResultItemClickListener(TimesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        // The position indexes currentResults directly, so that list must line up with the
        // adapter's rows.
        final Calendar chosenTime = fragment.currentResults.get(position).time;
        Station2 transbordStation = (Station2) fragment.transbordSpinner.getSelectedItem();
        SearchRequest request = fragment.selectedStation.copy();
        request.setSource(transbordStation.name, transbordStation.id);
        // The same Calendar supplies both the date and the time of the new request.
        request.setDate(chosenTime);
        request.setTime(chosenTime);
        Intent reqIntent = new Intent(fragment.getActivity(), SearchResultsActivity.class);
        request.writeToIntent(reqIntent);
        fragment.startActivity(reqIntent);
    }
}
