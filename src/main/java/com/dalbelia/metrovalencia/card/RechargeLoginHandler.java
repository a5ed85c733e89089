package com.dalbelia.metrovalencia.card;

import android.content.Context;

import com.b.a.a.ad;
import com.b.a.a.ai;

final class RechargeLoginHandler extends ai {
    final RechargeCallback listener;
    final CardInfo summary;
    final Credentials cardRef;
    final Context context;

    RechargeLoginHandler(final RechargeCallback listener, final CardInfo summary, final Credentials cardRef, final Context context) {
        super();
        this.listener = listener;
        this.summary = summary;
        this.cardRef = cardRef;
        this.context = context;
    }

    /**
     * The specific login messages are checked before the generic page check, so they keep their
     * own error codes. Only the user-zone page without the login form continues.
     */
    @Override
    public final void a(final String response) {
        if (response.contains("Usuario y contraseña incorrectos")) {
            listener.onError(summary, cardRef, "InvalidUserError");
            return;
        }
        if (response.contains("Rellena todos los campos")) {
            listener.onError(summary, cardRef, "InvalidUserError");
            return;
        }
        if (response.contains("No se ha encontrado el usuario")) {
            listener.onError(summary, cardRef, "UnregisteredUserError");
            return;
        }
        if (!response.contains("<title>Metrovalencia - Zona de usuario</title>")
                || response.contains("<div id=\"mimetrovalencia_login\">")) {
            listener.onError(summary, cardRef, "ParsingError");
            return;
        }

        final ad params = new ad();

        // The card number must have at least 10 characters, or substring throws. A 12-character
        // number sends its first 10.
        final String cardName = summary.cardNumber
                .substring(0, 10);
        new StringBuilder("[rechargePreparationMVCardTitle] params: ").append(params);
        MetroApi.client.b(context,
                "https://www.fgv.es/secure/mimetrovalencia_metro.php?recarga&tsc=" + cardName,
                params, new RechargeConfirmHandler(this));
    }

    @Override
    public final void b(final Throwable t) {
        listener.onError(summary, cardRef, "ConnectionError");
    }
}
