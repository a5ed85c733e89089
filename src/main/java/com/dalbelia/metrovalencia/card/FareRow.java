package com.dalbelia.metrovalencia.card;

/**
 * One fare: its name and its price text for one to four zones ("-" where there is none).
 */
public final class FareRow {
    public final String name;
    public final String zone1Price;
    public final String zone2Price;
    public final String zone3Price;
    public final String zone4Price;

    public FareRow(String name, String zone1Price, String zone2Price, String zone3Price, String zone4Price) {
        this.name = name;
        this.zone1Price = zone1Price;
        this.zone2Price = zone2Price;
        this.zone3Price = zone3Price;
        this.zone4Price = zone4Price;
    }
}
