/*
 * Handles the movements page requested by HistoryFetchHandler and reports through that caller's
 * listener and cardId. The checks run in a fixed order: movement table, then the no-movements
 * text, then the personal-data form. Anything else is reported as "ParsingError".
 */
package com.dalbelia.metrovalencia.card;

import cz.msebera.android.httpclient.Header;
import com.loopj.android.http.TextHttpResponseHandler;

final class HistoryResultHandler extends TextHttpResponseHandler {
    final HistoryFetchHandler caller;

    HistoryResultHandler(final HistoryFetchHandler caller) {
        super();
        this.caller = caller;
    }

    @Override
    public final void onSuccess(final int statusCode, final Header[] headers, final String response) {
        // Tested first, so a page containing both the table and another marker still counts as
        // history.
        if (response.contains("<table><tr><th>Fecha</th><th>Zona")) {
            final String summary = MetroApi.stripPhpToJsScript(response);
            caller.listener.onHistory(summary);
        } else if (response.contains("No se ha encontrado ningún movimiento")) {
            caller.listener.onHistoryError(caller.cardId, "NoHistoryDataError");
        } else if (response.contains("<legend>Datos personales</legend>")) {
            caller.listener.onHistoryError(caller.cardId, "PersonalDataNeededError");
        } else {
            caller.listener.onHistoryError(caller.cardId, "ParsingError");
        }
    }

    @Override
    public final void onFailure(final int statusCode, final Header[] headers, final String responseString, final Throwable t) {
        // Transport failures use the same cardId as every other error from this flow.
        caller.listener.onHistoryError(caller.cardId, "ConnectionError");
    }
}
