/*
 * Interprets the registration reply for RegisterCardHandler. Only the heading of the
 * registered-cards list leads to onComplete with the caller's cardRef. An already-registered card,
 * a personal-data form, any other page and a transport failure all call onComplete with no
 * argument.
 */
package com.dalbelia.metrovalencia.card;

import cz.msebera.android.httpclient.Header;
import com.loopj.android.http.TextHttpResponseHandler;

final class RegisterCardResultHandler extends TextHttpResponseHandler {
    final RegisterCardHandler caller;

    RegisterCardResultHandler(final RegisterCardHandler caller) {
        super();
        this.caller = caller;
    }

    @Override
    public final void onSuccess(final int statusCode, final Header[] headers, final String response) {
        // Tested before the card-list heading, so a page containing both texts gives the
        // no-argument call.
        if (response.contains("La tarjeta ya está registrada")) {
            caller.listener.onComplete();
        } else if (response.contains("<legend>Datos personales</legend>")) {
            caller.listener.onComplete();
        } else if (response.contains("<h2>Tus tarjetas registradas</h2>")) {
            caller.listener.onComplete(caller.cardRef);
        } else {
            caller.listener.onComplete();
        }
    }

    @Override
    public final void onFailure(final int statusCode, final Header[] headers, final String responseString, final Throwable t) {
        caller.listener.onComplete();
    }
}
