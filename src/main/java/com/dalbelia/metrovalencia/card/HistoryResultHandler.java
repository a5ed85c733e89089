package com.dalbelia.metrovalencia.card;

import com.b.a.a.ai;

final class HistoryResultHandler extends ai {
    final HistoryFetchHandler caller;

    HistoryResultHandler(final HistoryFetchHandler caller) {
        super();
        this.caller = caller;
    }

    /**
     * The table header is tested first, so a page that shows it counts as success. Any unmatched
     * page becomes ParsingError.
     */
    @Override
    public final void a(final String response) {
        if (response.contains("<table><tr><th>Fecha</th><th>Zona")) {
            final String summary = MetroApi.extractTable(response);
            caller.listener.onText(summary); // SUCCESS!!!!
        } else if (response.contains("No se ha encontrado ningún movimiento")) {
            caller.listener.onText(caller.cardId, "NoHistoryDataError");
        } else if (response.contains("<legend>Datos personales</legend>")) {
            caller.listener.onText(caller.cardId, "PersonalDataNeededError");
        } else {
            caller.listener.onText(caller.cardId, "ParsingError");
        }
    }

    @Override
    public final void b(final Throwable t) {
        caller.listener.onText(caller.cardId, "ConnectionError");
    }
}
