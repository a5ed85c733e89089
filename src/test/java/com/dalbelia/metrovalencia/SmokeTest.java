package com.dalbelia.metrovalencia;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void opens() {
        for (Class<? extends android.app.Activity> c : java.util.Arrays.asList(MainActivity.class, CardsActivity.class, TaxesActivity.class, AboutActivity.class,
                SearchFormSelectionActivity.class, SearchFormActivity.class, StationSelectorActivity.class, NfcInfoActivity.class, MapsActivity.class)) {
            assertNotNull(Robolectric.buildActivity(c).setup().get());
        }
    }
}
