/*
 * Holds the result strings of a card query, all null until filled in; it can be built from a card,
 * which uses the card number as id.
 */
package com.dalbelia.metrovalencia.card;

public final class Station {
    String lastOperation;
    public String id;
    public String name;
    public String title;
    public String zones;
    public String balance;
    public String expirationDate;
    public String message;

    public Station(String id, String name)
    {
        this.id = id;
        this.name = name;
        lastOperation = null;
        title = null;
        zones = null;
        balance = null;
        expirationDate = null;
        message = null;
    }

    public Station(Card card, String name)
    {
        this(card.cardNumber, name);
    }
}
