/*
 * Robolectric tests of the map screen, run with native graphics so bitmaps can be created: station
 * search, picking a station marker for a caller, the zonal plan, and a binder round trip through
 * Factory. open starts the map view and idles the main looper so work posted during setup has run
 * before a test reads markers or adapters.
 */
package com.dalbelia.metrovalencia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.Parcel;
import android.support.v7.widget.SearchView;
import android.view.View;

import com.dalbelia.metrovalencia.card.Station2;
import com.google.android.gms.a.i;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.a.b_2;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapsTest {

    /**
     * forResults decides whether a confirmed marker choice returns a result and finishes the
     * activity.
     */
    private static MapsActivity open(boolean forResults) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapsActivity.class)
                .putExtra("view", "googlemaps").putExtra("forResults", forResults);
        MapsActivity activity = Robolectric.buildActivity(MapsActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void aSuggestionMovesTheCamera() {
        MapsActivity activity = open(false);
        assertEquals(136, activity.googleMap.getMarkers().size());
        // The suggestions are driven through the search view's autocomplete text field; its item
        // click listener is called for adapter item 5.
        SearchView.SearchAutoComplete box = activity.searchView.findViewById(android.support.v7.appcompat.R.id.search_src_text);
        Station2 station = (Station2) activity.suggestionsAdapter.getItem(5);
        box.getOnItemClickListener().onItemClick(null, null, 5, 5);
        CameraPosition camera = activity.googleMap.getCameraPosition();
        assertEquals(station.latitude, camera.target.latitude, 0.0);
        assertEquals(station.longitude, camera.target.longitude, 0.0);
        // Picking a suggestion must centre the camera on that station at zoom 15 and put its
        // normalized name into the query.
        assertEquals(15.0f, camera.zoom, 0.0f);
        assertEquals(station.normalizedName, activity.searchView.getQuery().toString());
    }

    @Test
    public void aChosenMarkerIsReturned() {
        MapsActivity activity = open(true);
        // The marker is found by title; clickMarker then acts as a tap on it.
        Marker betera = null;
        for (Marker marker : activity.googleMap.getMarkers()) {
            if (marker.getTitle().equals("Bétera")) betera = marker;
        }
        activity.googleMap.clickMarker(betera);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button must only dismiss the confirm dialog, leaving the activity open.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        activity.googleMap.clickMarker(betera);
        // The positive button must return the station in the result intent under "result" and
        // finish.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(127, shadowOf(activity).getResultIntent().getIntExtra("result", 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void zonalViewShowsThePlan() {
        // The zonal view must show the zone_map image and never build a map, so googleMap stays
        // null.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapsActivity.class).putExtra("view", "zonal");
        MapsActivity activity = Robolectric.buildActivity(MapsActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.zone_map).getVisibility());
        assertNull(activity.googleMap);
    }

    /** Answers each call with a new wrapper and notes the call. */
    static final class Factory extends b_2.a_2 {
        /**
         * calls and answers grow in step, so answers.get(n) is the wrapper returned for
         * calls.get(n).
         */
        final List<String> calls = new ArrayList<>();
        final List<i> answers = new ArrayList<>();

        /**
         * Each logged string names the overload that ran and its argument, so overloads sharing
         * one name can be told apart in the log.
         */
        private i answer(String call) {
            calls.add(call);
            i wrapper = new i.a_2() {
            };
            answers.add(wrapper);
            return wrapper;
        }

        /**
         * Returns itself, so the test can require the object built from it to report this same
         * instance as its binder.
         */
        public IBinder asBinder() { return this; }
        public i a() { return answer("a()"); }
        public i a(String value) { return answer("a(" + value + ")"); }
        /**
         * Bitmaps are logged by size only, with "null" for none, so a null and a 3 by 2 bitmap
         * give different entries.
         */
        public i a(Bitmap bitmap) { return answer("bitmap " + (bitmap == null ? "null" : bitmap.getWidth() + "x" + bitmap.getHeight())); }
        public i b(String value) { return answer("b(" + value + ")"); }
        public i a(float value) { return answer("a(" + value + "f)"); }
        public i c(String value) { return answer("c(" + value + ")"); }
        public i a(int value) { return answer("a(" + value + ")"); }
    }

    @Test
    public void binderProxyAndStubAgree() throws Exception {
        Factory factory = new Factory();
        // The test requires b_2.a_2.a to hand back a different object whose asBinder is the
        // factory itself.
        b_2 proxy = b_2.a_2.a(factory);
        assertNotSame(factory, proxy);
        assertSame(factory, proxy.asBinder());
        // Eight calls, one per overload, must reach the factory in order with the same arguments
        // and return the factory's own wrappers unchanged.
        i[] results = {proxy.a(7), proxy.a("icon.png"), proxy.b("asset"), proxy.a(), proxy.a(120.5f),
                proxy.a((Bitmap) null), proxy.a(Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888)), proxy.c("path")};
        assertEquals("[a(7), a(icon.png), b(asset), a(), a(120.5f), bitmap null, bitmap 3x2, c(path)]", factory.calls.toString());
        for (int n = 0; n < results.length; n++) {
            assertSame(factory.answers.get(n), results[n]);
        }
        // A null binder must give null.
        assertNull(b_2.a_2.a((IBinder) null));

        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        // The parcel carries an interface token the factory does not accept, so the transaction
        // must be refused.
        data.writeInterfaceToken("com.google.android.gms.maps.model.internal.ISomethingElse");
        data.writeInt(1);
        try {
            // The stub refuses the parcel before reading it; the refusal reaches the caller
            // either thrown or written into the reply.
            factory.transact(1, data, reply, 0);
            reply.setDataPosition(0);
            reply.readException();
            fail();
        } catch (SecurityException expected) {
        } finally {
            data.recycle();
            reply.recycle();
        }
        // The refused transaction must reach no factory method, so the count stays at the eight
        // calls made above.
        assertEquals(8, factory.calls.size());
    }
}
