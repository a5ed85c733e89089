/*
 * Re-filters the station list on every edit by passing the full current text to the adapter's
 * filter; the before and after callbacks are left empty.
 */
package com.dalbelia.metrovalencia;

import android.text.Editable;
import android.text.TextWatcher;

final class StationTextWatcher implements TextWatcher {

    final StationSelectorActivity activity;

    StationTextWatcher(StationSelectorActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void afterTextChanged(Editable s) {

    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // Filter.filter runs asynchronously, and a newer request replaces one that is still
        // pending, so fast typing does not queue a filter run for every keystroke.
        activity.stationAdapter.getFilter().filter(s);
    }
}
