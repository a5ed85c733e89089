/*
 * Opens a dialog for the tapped fare row of TaxesActivity, titled with the row name and listing
 * the row's prices for one to four zones.
 */
package com.dalbelia.metrovalencia;

import android.view.View;
import android.widget.AdapterView;

import com.dalbelia.metrovalencia.card.FareRow;

final class TaxesItemClickListener implements AdapterView.OnItemClickListener {

    final TaxesActivity activity;


    TaxesItemClickListener(TaxesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        FareRow row = activity.taxes.get(position);
        TaxesActivity ta = activity;
        // Each label is built from one of the row's four zone prices, for example "2 zonas: "
        // followed by zone2Price and the euro sign.
        String[] items =
                new String[]{"1 zona: " + row.zone1Price + "€", "2 zonas: " + row.zone2Price + "€", "3 zonas: " + row.zone3Price + "€", "4 zonas: " + row.zone4Price + "€"};
        new com.afollestad.materialdialogs.MaterialDialog.Builder(ta).a(row.name).a(items).d().a(new TaxesZoneCallback(ta)).g();
    }
}
