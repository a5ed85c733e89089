package com.dalbelia.metrovalencia.card;

import android.content.Context;

import com.b.a.a.ad;
import com.b.a.a.ai;

final class HistoryFetchHandler extends ai {
    final TextCallback listener;
    final String cardId;
    final Credentials cardRef;
    final Context context;

    HistoryFetchHandler(final TextCallback listener, final String cardId, final Credentials cardRef, final Context context) {
        super();
        this.listener = listener;
        this.cardId = cardId;
        this.cardRef = cardRef;
        this.context = context;
    }

    /**
     * Checks run from specific to generic. The personal-data form is tested before the page check,
     * so it is not reported as ParsingError.
     */
    @Override
    public final void a(final String response) {
        if (response.contains("Usuario y contraseña incorrectos")) {
            listener.onText(cardId, "InvalidUserError");
            return;
        }
        if (response.contains("Rellena todos los campos")) {
            listener.onText(cardId, "InvalidUserError");
            return;
        }
        if (response.contains("No se ha encontrado el usuario")) {
            listener.onText(cardId, "UnregisteredUserError");
            return;
        }
        if (response.contains("<legend>Datos personales</legend>")) {
            listener.onText(cardId, "PersonalDataNeededError");
            return;
        }
        if (!response.contains("<title>Metrovalencia - Zona de usuario</title>")
                || response.contains("<div id=\"mimetrovalencia_login\">")) {
            listener.onText(cardId, "ParsingError");
            return;
        }

        final ad params = new ad();
        // The card id must have at least 10 characters, or substring throws. Only the first 10 are
        // sent as tsc.
        params.a("tsc", cardId.substring(0, 10)
        );
        new StringBuilder("[fetchHistoryCard] params: ").append(params);
        MetroApi.client.b(context,
                "https://www.fgv.es/secure/movimientos_tsc.php",
                params, new HistoryResultHandler(this));
    }

    /**
     * The history request is never sent on any early return or failure.
     */
    @Override
    public final void b(final Throwable t) {
        listener.onText(cardId, "ConnectionError");
    }

}
