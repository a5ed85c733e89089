/*
 * First step of a history query, run on the reply to a login request. The page is checked for
 * known error texts, and each match calls onHistoryError once and stops. If the page looks like
 * the logged-in user area, the card's first ten characters are posted as "tsc" to the movements
 * page. The reply to that post goes to a HistoryResultHandler, which reads this handler's listener
 * and cardId to report the outcome.
 */
package com.dalbelia.metrovalencia.card;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import cz.msebera.android.httpclient.Header;
import com.loopj.android.http.TextHttpResponseHandler;

final class HistoryFetchHandler extends TextHttpResponseHandler {
    final TextCallback listener;
    final String cardId;
    final ItemGroup cardRef;
    final Context context;

    HistoryFetchHandler(final TextCallback listener, final String cardId, final ItemGroup cardRef, final Context context) {
        super();
        this.listener = listener;
        this.cardId = cardId;
        this.cardRef = cardRef;
        this.context = context;
    }

    @Override
    public final void onSuccess(final int statusCode, final Header[] headers, final String response) {
        // The wrong user-and-password text and the fill-in-all-fields text both map to
        // InvalidUserError.
        if (response.contains("Usuario y contraseña incorrectos")) {
            listener.onHistoryError(cardId, "InvalidUserError");
            return;
        }
        if (response.contains("Rellena todos los campos")) {
            listener.onHistoryError(cardId, "InvalidUserError");
            return;
        }
        if (response.contains("No se ha encontrado el usuario")) {
            listener.onHistoryError(cardId, "UnregisteredUserError");
            return;
        }
        // A personal-data form is reported on its own, before the generic page check.
        if (response.contains("<legend>Datos personales</legend>")) {
            listener.onHistoryError(cardId, "PersonalDataNeededError");
            return;
        }
        // The page passes only if the user-area title is present and the login form is absent;
        // otherwise it is a ParsingError.
        if (!response.contains("<title>Metrovalencia - Zona de usuario</title>")
                || response.contains("<div id=\"mimetrovalencia_login\">")) {
            listener.onHistoryError(cardId, "ParsingError");
            return;
        }

        final RequestParams params = new RequestParams();
        // cardId needs at least ten characters, or substring throws
        // StringIndexOutOfBoundsException; for example, "123456789012" sends "1234567890".
        params.put("tsc", cardId.substring(0, 10)
        );
        // The outcome is reported by HistoryResultHandler, not by this handler.
        MetroApi.client.post(context,
                "https://www.fgv.es/secure/movimientos_tsc.php",
                params, new HistoryResultHandler(this));
    }

    @Override
    public final void onFailure(final int statusCode, final Header[] headers, final String responseString, final Throwable t) {
        listener.onHistoryError(cardId, "ConnectionError");
    }

}
