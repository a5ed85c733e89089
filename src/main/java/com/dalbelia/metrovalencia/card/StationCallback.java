package com.dalbelia.metrovalencia.card;

public interface StationCallback
{
    /**
     * The recharge page and a failure arrive through separate methods.
     */
    void onRechargeError(Station card, ItemGroup user, String error);
    void onRechargePage(String html);
}
