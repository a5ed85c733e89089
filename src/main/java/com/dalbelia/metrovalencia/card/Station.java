package com.dalbelia.metrovalencia.card;

public final class Station {
    String section;
    public String id;
    public String name;
    public String lineCode;
    public String description;
    public String imageName;
    public String searchTerm;
    public String address;

    /**
     * Only id and name are set. Every other field starts as null.
     */
    public Station(String id, String name)
    {
        this.id = id;
        this.name = name;
        section = null;
        lineCode = null;
        description = null;
        imageName = null;
        searchTerm = null;
        address = null;
    }

    /**
     * The card's cardNumber becomes the station id.
     */
    public Station(Card card, String name)
    {
        this(card.cardNumber, name);
    }
}
