package com.dalbelia.metrovalencia.card;

import com.b.a.a.ai;

/**
 * Maps the recharge page reply to a callback. Only the confirmation text calls onSuccess, with the
 * extracted table.
 */
final class RechargeConfirmHandler extends ai {
    final RechargeLoginHandler caller;

    RechargeConfirmHandler(final RechargeLoginHandler caller) {
        super();
        this.caller = caller;
    }

    /**
     * The markers are tested in this order, and the first match wins. Any unrecognised page
     * becomes ParsingError, and a failure becomes ConnectionError.
     */
    @Override
    public final void a(final String response) {
        if (response.contains("Se va a proceder a realizar la recarga")) {

            final String summary = MetroApi.extractTable(response);
            caller.listener.onSuccess(summary); // SUCCESS!!!!
        } else if (response.contains("<legend>Datos personales</legend>")) {
            caller.listener.onError(caller.summary, caller.cardRef, "PersonalDataNeededError");
        } else if (response.contains("Su tarjeta no estñ registrada")) {
            caller.listener.onError(caller.summary, caller.cardRef, "UnregisteredCardError");
        } else if (response.contains("no es posible realizar esta recarga")) {
            caller.listener.onError(caller.summary, caller.cardRef, "RechargeNotPossibleError");
        } else {
            caller.listener.onError(caller.summary, caller.cardRef, "ParsingError");
        }
    }

    @Override
    public final void b(final Throwable t) {
        caller.listener.onError(caller.summary, caller.cardRef, "ConnectionError");
    }
}
