/*
 * Callback that TaxesItemClickListener passes to the fare dialog builder, keeping a reference to
 * its TaxesActivity.
 */
package com.dalbelia.metrovalencia;

final class TaxesZoneCallback implements com.afollestad.materialdialogs.MaterialDialog.d {

    final TaxesActivity activity;

    TaxesZoneCallback(TaxesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void a(int which) {

    }
}
