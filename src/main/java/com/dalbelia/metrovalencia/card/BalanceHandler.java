/*
 * Turns the JSON reply of a route search into calls on a RouteSearchListener. On success, MetroApi
 * parses the same response twice: once into a Route and once into StationSchedule entries. Both
 * results go to onRouteFound together with the request and its tag. A TransitException from either
 * parse goes to onSearchError with its message, and both onFailure overloads report the localized
 * connection_error string.
 */
package com.dalbelia.metrovalencia.card;

import android.content.Context;

import cz.msebera.android.httpclient.Header;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.dalbelia.metrovalencia.R;

import org.json.JSONObject;

final class BalanceHandler extends JsonHttpResponseHandler {
    final Context context;
    final SearchRequest card;
    final RouteSearchListener callback;
    final String tag;

    BalanceHandler(final Context context, final SearchRequest card, final RouteSearchListener listener, final String tag) {
        super();
        this.context = context;
        this.card = card;
        this.callback = listener;
        this.tag = tag;
    }

    @Override
    public final void onSuccess(final int statusCode, final Header[] headers, final JSONObject response) {
        try {
            // If this parse throws, the schedule parse is skipped and onRouteFound is not called.
            final Route balance = MetroApi.parseRoute(context, card, response);
            final StationSchedule[] titles = MetroApi.parseRouteTrains(context, card, response);
            // The tag is handed back unchanged alongside the request it belongs to.
            callback.onRouteFound(card, balance, titles, tag);
        } catch (final TransitException e) {
            callback.onSearchError(card, tag, e.getMessage());
        }
    }

    @Override
    public final void onFailure(final int statusCode, final Header[] headers, final Throwable t, final JSONObject errorResponse) {
        // Status code and error body are ignored, and the listener gets only the generic text.
        callback.onSearchError(card, tag, context.getString(R.string.connection_error));
    }

    @Override
    public final void onFailure(final int statusCode, final Header[] headers, final String responseString, final Throwable t) {
        callback.onSearchError(card, tag, context.getString(R.string.connection_error));
    }
}
