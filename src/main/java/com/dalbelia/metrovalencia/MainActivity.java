package com.dalbelia.metrovalencia;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.vending.billing.IInAppBillingService;
import com.dalbelia.metrovalencia.card.MetroApi;
import com.dalbelia.metrovalencia.card.StationRepository;
import com.dalbelia.metrovalencia.card.TimeParser;
import com.dalbelia.metrovalencia.card.TransitException;

import java.util.ArrayList;

/**
 * Main menu. It refreshes the station list once per run and binds the store's billing service
 * for donations.
 */
public class MainActivity extends AppCompatActivity {
    static final int DONATION_REQUEST = 1001;

    IInAppBillingService billingService;
    private PaymentServiceConnection serviceConnection;
    private boolean bound;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        if (StationRepository.getLastUpdate() == null) {
            try {
                StationRepository repository = new StationRepository(this);
                StationRepository.refreshLastUpdate();
                MetroApi.fetchStations(getApplicationContext(), repository);
            } catch (TransitException e) {
                TimeParser.showToast(this, e.getMessage());
            }
        }

        serviceConnection = new PaymentServiceConnection(this);
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        bound = bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        if (bound) {
            unbindService(serviceConnection);
        }
        super.onDestroy();
    }

    public void openCards(View view) {
        startActivity(new Intent(this, CardsActivity.class));
    }

    public void openSearch(View view) {
        startActivity(new Intent(this, SearchFormSelectionActivity.class));
    }

    public void openMap(View view) {
        new MaterialDialog.Builder(this)
                .a(R.string.title_activity_maps)
                .a(getResources().getStringArray(R.array.map_views))
                .a(new MapViewChoiceListener(this, this))
                .g();
    }

    public void openTaxes(View view) {
        startActivity(new Intent(this, TaxesActivity.class));
    }

    public void openNotices(View view) {
        startActivity(new Intent(this, NoticeActivity.class));
    }

    public void openTwitter(View view) {
        startActivity(new Intent(this, MvTwitterActivity.class));
    }

    public void openAbout(View view) {
        startActivity(new Intent(this, AboutActivity.class));
    }

    public void donate(View view) {
        new MaterialDialog.Builder(this)
                .a(R.string.donate)
                .a(getResources().getStringArray(R.array.donations))
                .a(new DonationChoiceListener(this))
                .g();
    }

    /**
     * Asks the store for the product's buy intent and starts it. Without a connected store, or
     * when the store refuses, only a message is shown.
     */
    final void startDonation(String sku) {
        try {
            if (billingService != null) {
                Bundle buyIntentBundle = billingService.getBuyIntent(3, getPackageName(), sku, "inapp", "");
                if (buyIntentBundle.getInt("RESPONSE_CODE") == 0) {
                    PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                    startIntentSenderForResult(pendingIntent.getIntentSender(), DONATION_REQUEST, new Intent(), 0, 0, 0);
                    return;
                }
            }
        } catch (RemoteException | IntentSender.SendIntentException e) {
        }
        TimeParser.showToast(this, getString(R.string.donation_unavailable));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == DONATION_REQUEST && resultCode == RESULT_OK) {
            hideDonateButton();
        }
    }

    /**
     * Hides the donate button once the store lists a donation bought by this user.
     */
    final void hideDonateButton() {
        try {
            Bundle ownedItems = billingService.getPurchases(3, getPackageName(), "inapp", null);
            ArrayList<String> owned = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
            if (ownedItems.getInt("RESPONSE_CODE") == 0 && owned != null && !owned.isEmpty()) {
                findViewById(R.id.donate_button).setVisibility(View.GONE);
            }
        } catch (RemoteException e) {
        }
    }
}
