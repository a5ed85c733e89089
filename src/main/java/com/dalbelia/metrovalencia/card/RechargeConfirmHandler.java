/*
 * Final step of the recharge flow started by RechargeLoginHandler. That handler's listener,
 * Station summary and ItemGroup are reused for every error report. The confirmation text is tested
 * before any error text. The error checks follow in order: PersonalDataNeededError,
 * UnregisteredCardError, RechargeNotPossibleError, and ParsingError for anything else.
 */
package com.dalbelia.metrovalencia.card;

import cz.msebera.android.httpclient.Header;
import com.loopj.android.http.TextHttpResponseHandler;

/**
 * Maps the recharge page reply to a callback. Only the confirmation text calls onRechargePage, with the
 * extracted table.
 */
final class RechargeConfirmHandler extends TextHttpResponseHandler {
    /**
     * Supplies listener, summary and cardRef, which are only read here.
     */
    final RechargeLoginHandler caller;

    RechargeConfirmHandler(final RechargeLoginHandler caller) {
        super();
        this.caller = caller;
    }

    @Override
    public final void onSuccess(final int statusCode, final Header[] headers, final String response) {
        if (response.contains("Se va a proceder a realizar la recarga")) {

            // The whole reply goes to stripPhpToJsScript, and only its result reaches the
            // listener.
            final String summary = MetroApi.stripPhpToJsScript(response);
            caller.listener.onRechargePage(summary);
        } else if (response.contains("<legend>Datos personales</legend>")) {
            caller.listener.onRechargeError(caller.summary, caller.cardRef, "PersonalDataNeededError");
        } else if (response.contains("Su tarjeta no está registrada")) {
            caller.listener.onRechargeError(caller.summary, caller.cardRef, "UnregisteredCardError");
        } else if (response.contains("no es posible realizar esta recarga")) {
            caller.listener.onRechargeError(caller.summary, caller.cardRef, "RechargeNotPossibleError");
        } else {
            caller.listener.onRechargeError(caller.summary, caller.cardRef, "ParsingError");
        }
    }

    @Override
    public final void onFailure(final int statusCode, final Header[] headers, final String responseString, final Throwable t) {
        // A transport failure carries the same summary and cardRef as the parsed errors.
        caller.listener.onRechargeError(caller.summary, caller.cardRef, "ConnectionError");
    }
}
