/*
 * Handles the login reply of a recharge. Pages showing wrong or missing credentials, an unknown
 * user, or no user area are rejected, each through onRechargeError with the summary and cardRef
 * this handler was built with. Otherwise it posts to the recharge page with the first ten
 * characters of summary.id in the query string. RechargeConfirmHandler handles that reply, reading
 * this handler's fields, so on the success path the outcome comes from the second handler.
 */
package com.dalbelia.metrovalencia.card;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import cz.msebera.android.httpclient.Header;
import com.loopj.android.http.TextHttpResponseHandler;

final class RechargeLoginHandler extends TextHttpResponseHandler {
    final StationCallback listener;
    /**
     * Its id must have at least ten characters for the follow-up request.
     */
    final Station summary;
    final ItemGroup cardRef;
    final Context context;

    RechargeLoginHandler(final StationCallback listener, final Station summary, final ItemGroup cardRef, final Context context) {
        super();
        this.listener = listener;
        this.summary = summary;
        this.cardRef = cardRef;
        this.context = context;
    }

    @Override
    public final void onSuccess(final int statusCode, final Header[] headers, final String response) {
        // The wrong-credentials text and the fill-in-all-fields text both map to InvalidUserError.
        if (response.contains("Usuario y contraseña incorrectos")) {
            listener.onRechargeError(summary, cardRef, "InvalidUserError");
            return;
        }
        if (response.contains("Rellena todos los campos")) {
            listener.onRechargeError(summary, cardRef, "InvalidUserError");
            return;
        }
        if (response.contains("No se ha encontrado el usuario")) {
            listener.onRechargeError(summary, cardRef, "UnregisteredUserError");
            return;
        }
        // Uses the same user-area test as the history flow: title present and login form absent.
        if (!response.contains("<title>Metrovalencia - Zona de usuario</title>")
                || response.contains("<div id=\"mimetrovalencia_login\">")) {
            listener.onRechargeError(summary, cardRef, "ParsingError");
            return;
        }

        // The body stays empty because the card goes in the URL.
        final RequestParams params = new RequestParams();

        // For example, the id "123456789012345" gives "1234567890"; an id shorter than ten
        // characters makes substring throw StringIndexOutOfBoundsException.
        final String cardName = summary.id
                .substring(0, 10);
        MetroApi.client.post(context,
                "https://www.fgv.es/secure/mimetrovalencia_metro.php?recarga&tsc=" + cardName,
                params, new RechargeConfirmHandler(this));
    }

    @Override
    public final void onFailure(final int statusCode, final Header[] headers, final String responseString, final Throwable t) {
        listener.onRechargeError(summary, cardRef, "ConnectionError");
    }
}
