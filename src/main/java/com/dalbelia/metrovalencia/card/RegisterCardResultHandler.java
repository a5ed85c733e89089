package com.dalbelia.metrovalencia.card;

import com.b.a.a.ai;

final class RegisterCardResultHandler extends ai {
    final RegisterCardHandler caller;

    RegisterCardResultHandler(final RegisterCardHandler caller) {
        super();
        this.caller = caller;
    }

    /**
     * Only the registered-cards heading counts as success. An already registered card ends like
     * any other failure.
     */
    @Override
    public final void a(final String response) {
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
    public final void b(final Throwable t) {
        caller.listener.onComplete();
    }
}
