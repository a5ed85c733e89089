package com.dalbelia.metrovalencia.card;

import java.util.ArrayList;

import org.json.JSONArray;

public interface StationsCallback
{
    /**
     * Implementers receive the JSON array and the station list in a single call.
     */
    void onResult(JSONArray stationsJson, ArrayList<Station2> stations);
}
