package com.dalbelia.metrovalencia.card;

import android.content.Context;

import com.b.a.a.ad;
import com.b.a.a.ai;

final class RegisterCardHandler extends ai {
    final RegisterCallback listener;
    final String cardNumber;
    final Credentials cardRef;
    final Context context;

    RegisterCardHandler(final RegisterCallback listener, final String cardNumber, final Credentials cardRef, final Context context) {
        super();
        this.listener = listener;
        this.cardNumber = cardNumber;
        this.cardRef = cardRef;
        this.context = context;
    }

    /**
     * Every login failure calls the no-argument onComplete(). Only RegisterCardResultHandler
     * passes cardRef, and only on success.
     */
    @Override
    public final void a(final String response) {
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
        // Continues only on the user-zone page with no login form.
        if (!response.contains("<title>Metrovalencia - Zona de usuario</title>")
                || response.contains("<div id=\"mimetrovalencia_login\">")) {
            listener.onComplete();
            return;
        }

        final ad params = new ad();

        // The same card number fills both tarjeta and tarjeta2.
        final String url = "https://www.fgv.es/secure/mimetrovalencia_metro.php?regTarjeta&tarjeta=" + cardNumber + "&tarjeta2=" + cardNumber;
        new StringBuilder("[registerMVCard] params: ").append(params);
        MetroApi.client.b(context,
                url,
                params, new RegisterCardResultHandler(this));
    }

    @Override
    public final void b(final Throwable t) {
        listener.onComplete();
    }

}
