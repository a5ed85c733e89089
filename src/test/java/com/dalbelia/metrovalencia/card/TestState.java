/*
 * Sets the named static fields of UserStore and StationRepository to null through reflection, with
 * setAccessible lifting Java access checks; a renamed or removed field makes getDeclaredField
 * throw NoSuchFieldException out of the calling test.
 */
package com.dalbelia.metrovalencia.card;

import java.lang.reflect.Field;

/**
 * Test helper: UserStore and StationRepository keep state in static fields, which would outlive
 * the test's application; this forgets it.
 */
public final class TestState {
    private TestState() {
    }

    public static void forgetUsers() throws Exception {
        Field helper = UserStore.class.getDeclaredField("dbHelper");
        helper.setAccessible(true);
        // The target object is null because the field is static.
        helper.set(null, null);
    }

    public static void forgetStations() throws Exception {
        for (String name : new String[]{"stations", "stationsByName", "stationsById", "lastUpdate"}) {
            Field field = StationRepository.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }
}
