/*
 * Handles the login reply when adding a card to an account. If the user area is shown, it posts a
 * registration request with cardNumber in both the tarjeta and tarjeta2 URL parameters, and
 * RegisterCardResultHandler handles the answer. Login errors and transport failures here all call
 * the no-argument onComplete. Only a registration that the result handler recognises as successful
 * passes cardRef.
 */
package com.dalbelia.metrovalencia.card;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import cz.msebera.android.httpclient.Header;
import com.loopj.android.http.TextHttpResponseHandler;

final class RegisterCardHandler extends TextHttpResponseHandler {
    final CompletionCallback listener;
    final String cardNumber;
    final ItemGroup cardRef;
    final Context context;

    RegisterCardHandler(final CompletionCallback listener, final String cardNumber, final ItemGroup cardRef, final Context context) {
        super();
        this.listener = listener;
        this.cardNumber = cardNumber;
        this.cardRef = cardRef;
        this.context = context;
    }

    @Override
    public final void onSuccess(final int statusCode, final Header[] headers, final String response) {
        // Each of the three login error texts and the failed user-area test ends with onComplete()
        // and sends no request.
        if (response.contains("Usuario y contraseña incorrectos")) {
            listener.onComplete();
            return;
        }
        if (response.contains("Rellena todos los campos")) {
            listener.onComplete();
            return;
        }
        if (response.contains("No se ha encontrado el usuario")) {
            listener.onComplete();
            return;
        }
        if (!response.contains("<title>Metrovalencia - Zona de usuario</title>")
                || response.contains("<div id=\"mimetrovalencia_login\">")) {
            listener.onComplete();
            return;
        }

        final RequestParams params = new RequestParams();

        // The same card number fills both parameters, and the request body stays empty.
        final String url = "https://www.fgv.es/secure/mimetrovalencia_metro.php?regTarjeta&tarjeta=" + cardNumber + "&tarjeta2=" + cardNumber;
        MetroApi.client.post(context,
                url,
                params, new RegisterCardResultHandler(this));
    }

    @Override
    public final void onFailure(final int statusCode, final Header[] headers, final String responseString, final Throwable t) {
        // A transport failure also ends with the no-argument onComplete.
        listener.onComplete();
    }

}
