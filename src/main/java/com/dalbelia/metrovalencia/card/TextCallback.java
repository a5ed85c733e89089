package com.dalbelia.metrovalencia.card;

public interface TextCallback
{
    /**
     * The history page and a failure arrive through separate methods.
     */
    void onHistory(String html);
    void onHistoryError(String cardNumber, String error);
}
