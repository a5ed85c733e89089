/*
 * When an item is selected, replaces the fragment's currentResults with the list at the same index
 * in resultsByStation and refreshes timesAdapter so the new rows appear.
 */
package com.dalbelia.metrovalencia;

import android.view.View;
import android.widget.AdapterView;

final class CategorySelectListener implements AdapterView.OnItemSelectedListener {
    final TimesFragment owner;

    CategorySelectListener(TimesFragment owner) {
        this.owner = owner;
    }

    @Override
    @SuppressWarnings("ConstantConditions")
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        owner.currentResults.clear();
        // If that index has no list, the results stay empty instead of failing.
        if (owner.resultsByStation != null && owner.resultsByStation.size() > position) owner.currentResults.addAll(owner.resultsByStation.get(position));
        owner.timesAdapter.notifyDataSetChanged();
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {

    }
}
