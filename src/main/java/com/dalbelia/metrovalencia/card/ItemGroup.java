/*
 * Holds a titled group of string items with an id, code and details. The shorter constructors set
 * the id to -1 and the items to a new empty list.
 */
package com.dalbelia.metrovalencia.card;

import java.util.ArrayList;

public final class ItemGroup {
    int id;
    public String title;
    String code;
    String details;
    public ArrayList<String> items;

    public ItemGroup(String title, String code, String details) {
        this(-1, title, code, details);
    }

    public ItemGroup(int id, String title, String code, String details) {
        this(id, title, code, details, new ArrayList<>());
    }

    public ItemGroup(int id, String title, String code, String details, ArrayList<String> items) {
        this.id = id;
        this.title = title;
        this.code = code;
        this.details = details;
        this.items = items;
    }

    /**
     * Synchronized on the group, so concurrent addItem calls do not interleave their adds.
     */
    public final synchronized void addItem(String item) {
        this.items.add(item);
    }
}
