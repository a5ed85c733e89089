/*
 * Robolectric tests for the main menu: each button opens its screen, the station list is
 * downloaded once per run, and the donation button follows what the in-app billing service
 * reports. setUp forgets cached stations and installs a fresh recording client before each test;
 * tearDown forgets stations again so a list cached here does not reach later tests.
 */
package com.dalbelia.metrovalencia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.vending.billing.IInAppBillingService;
import com.dalbelia.metrovalencia.card.RecordingClient;
import com.dalbelia.metrovalencia.card.StationRepository;
import com.dalbelia.metrovalencia.card.StationRepositoryTest;
import com.dalbelia.metrovalencia.card.TestState;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private RecordingClient client;

    @Before
    public void setUp() throws Exception {
        TestState.forgetStations();
        client = RecordingClient.install();
    }

    @After
    public void tearDown() throws Exception {
        TestState.forgetStations();
    }

    /**
     * getShortClassName drops the app package, leaving a leading dot, which is why the assertions
     * compare names such as ".CardsActivity".
     */
    private static String started(MainActivity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getShortClassName();
    }

    @Test
    public void menuOpensEveryScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.openCards(null);
        assertEquals(".CardsActivity", started(activity));
        activity.openSearch(null);
        assertEquals(".SearchFormSelectionActivity", started(activity));
        activity.openTaxes(null);
        assertEquals(".TaxesActivity", started(activity));
        activity.openNotices(null);
        assertEquals(".NoticeActivity", started(activity));
        activity.openTwitter(null);
        assertEquals(".MvTwitterActivity", started(activity));
        activity.openAbout(null);
        assertEquals(".AboutActivity", started(activity));
        // The map button asks through a dialog: item 0 must open the zonal plan through the view
        // extra, item 1 the map screen.
        activity.openMap(null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent zonal = shadowOf(activity).getNextStartedActivity();
        assertEquals("zonal", zonal.getStringExtra("view"));
        activity.openMap(null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(MapsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void stationListIsRefreshedOncePerRun() throws Exception {
        // The first MainActivity must send one stations request; answering it with the test's 110
        // downloaded stations fills StationRepository.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(1, client.calls.size());
        assertTrue(client.last().params.contains("REST=estaciones"));
        ((JsonHttpResponseHandler) client.last().handler).onSuccess(200, null, StationRepositoryTest.downloadedStations(110));
        assertEquals("Estación 7", StationRepository.getStationById(507).normalizedName);
        // A second MainActivity in the same run must send no new request, since the list was
        // already refreshed; this is why setUp and tearDown forget stations.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(1, client.calls.size());
    }

    @Test
    public void unpaidDonationBuysNothing() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no billing service registered here, picking a donation must show
        // donation_unavailable, start nothing and leave the button visible.
        activity.donate(null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog must offer four choices; the test picks item 2.
        assertEquals(4, shadowOf(dialog).getItems().length);
        shadowOf(dialog).clickOnItem(2);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.donation_unavailable), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.donate_button).getVisibility());
    }

    @Test
    public void aDonationTheStoreListsHidesTheButton() {
        // A billing stub whose purchase list holds "donation"; getBuyIntent returns an empty
        // bundle.
        IInAppBillingService.Stub owned = new IInAppBillingService.Stub() {
            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(Arrays.asList("donation")));
                return bundle;
            }

            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
                return new Bundle();
            }
        };
        // Robolectric routes bindService for this intent to the stub, so MainActivity sees the
        // owned donation at startup and must hide the button.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "Billing"), owned);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.donate_button).getVisibility());
    }
}
