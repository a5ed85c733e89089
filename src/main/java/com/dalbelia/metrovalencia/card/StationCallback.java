package com.dalbelia.metrovalencia.card;

public interface StationCallback
{
    /**
     * A selection and a failure arrive through separate methods.
     */
    void onStationSelected(Station station, ItemGroup group, String str);
    void onError(String str);
}
