package com.dalbelia.metrovalencia.card;

import java.util.ArrayList;

import com.b.a.a.l;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Passes the station list from a JSON array response to the callback.
 */
final class StationsHandler extends l {
    final StationsCallback callback;

    StationsHandler(final StationsCallback callback) {
        super();
        this.callback = callback;
    }

    /**
     * The callback receives both the raw array and the parsed list. If parsing throws, the
     * callback is never invoked.
     */
    @Override
    public final void a(final JSONArray response) {
        try {
            final ArrayList<Station> allStations = MetroApi.parseStations(response);
            callback.onResult(response, allStations);
        } catch (final JSONException e) {
            new StringBuilder("[fetchStationsFromServer] Error parsing JSON: ")
                    .append(e.getMessage());
        }
    }

    /**
     * Neither failure path reaches the callback.
     */
    @Override
    public final void a(final Throwable t) {
        new StringBuilder("[fetchStationsFromServer] Response failure: ")
                .append(t.getMessage());
    }

    @Override
    public final void b(final Throwable t) {
        new StringBuilder("[fetchStationsFromServer] Response failure: ")
                .append(t.getMessage());
    }
}
