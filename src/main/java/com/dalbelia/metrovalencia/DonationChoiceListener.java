/*
 * Maps a chosen list position to a donation key and starts it through MainActivity: positions 0, 1
 * and 2 pick the first three keys, and any other position, negative ones included, picks
 * donation_4.
 */
package com.dalbelia.metrovalencia;

import com.afollestad.materialdialogs.MaterialDialog;

final class DonationChoiceListener implements MaterialDialog.d {
    final MainActivity activity;

    DonationChoiceListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void a(int which) {
        if(which == 0) activity.startDonation("donation");
        else if(which == 1) activity.startDonation("donation_2");
        else if(which == 2) activity.startDonation("donation_3");
        else activity.startDonation("donation_4");
    }
}
