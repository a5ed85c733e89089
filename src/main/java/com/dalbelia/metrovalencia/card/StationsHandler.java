/*
 * Parses a JSON array of stations with MetroApi.parseStations and gives the StationsCallback both
 * the raw array and the parsed list. A JSONException and both failure overloads return without
 * calling the callback, so the callback hears only of success.
 */
package com.dalbelia.metrovalencia.card;

import java.util.ArrayList;

import cz.msebera.android.httpclient.Header;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class StationsHandler extends JsonHttpResponseHandler {
    final StationsCallback callback;

    StationsHandler(final StationsCallback callback) {
        super();
        this.callback = callback;
    }

    @Override
    public final void onSuccess(final int statusCode, final Header[] headers, final JSONArray response) {
        try {
            final ArrayList<Station2> allStations = MetroApi.parseStations(response);
            // The raw array is passed alongside the list built from it.
            callback.onResult(response, allStations);
        } catch (final JSONException e) {
        }
    }

    /**
     * Like the text failure overload below, this one has no body.
     */
    @Override
    public final void onFailure(final int statusCode, final Header[] headers, final Throwable t, final JSONObject errorResponse) {
    }

    @Override
    public final void onFailure(final int statusCode, final Header[] headers, final String responseString, final Throwable t) {
    }
}
