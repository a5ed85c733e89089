/*
 * Tests the trip search flow: saved searches, the search form, the station picker and the results
 * screen. setUp installs a RecordingClient and constructs a SearchFormStore; after that the static
 * SearchFormStore.helper and getters hold the saved searches the activities read. Results are fed
 * by calling the recorded handler with JSON from ParsersTest.routeJson. The station picker is
 * tested on its full list of 136 stations, the text filter and the distance sort.
 */
package com.dalbelia.metrovalencia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalbelia.metrovalencia.card.MetroApi;
import com.dalbelia.metrovalencia.card.ParsersTest;
import com.dalbelia.metrovalencia.card.RecordingClient;
import com.dalbelia.metrovalencia.card.SearchFormStore;
import com.dalbelia.metrovalencia.card.SearchRequest;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TripSearchTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private RecordingClient client;

    @Before
    public void setUp() {
        client = RecordingClient.install();
        // The instance is not kept; the tests rely on its construction having readied
        // SearchFormStore.helper and the static getters used below.
        new SearchFormStore(context);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void savedSearchesShowAndOpen() {
        SearchFormStore.helper.insertForm(new SearchRequest("Metrovalencia", 121, "Metrovalencia", 127, null, null));
        // A frequent search has only a source and a time, here 07:30 on a calendar whose month 0
        // is January; its destination field is hidden in the row.
        SearchFormStore.helper.insertFrequentForm(new SearchRequest("Metrovalencia", 101, null, new GregorianCalendar(2026, 0, 1, 7, 30)));
        SearchFormSelectionActivity activity = Robolectric.buildActivity(SearchFormSelectionActivity.class).setup().get();
        ListView list = activity.findViewById(android.R.id.list);
        // Two saved searches give four rows: the favourite sits at position 1, the frequent one at
        // 3, and position 0 holds the add button used at the end.
        assertEquals(4, list.getAdapter().getCount());
        View frequent = list.getAdapter().getView(3, null, list);
        assertEquals("Àngel Guimerà", text(frequent, R.id.source_text));
        assertEquals("07:30", text(frequent, R.id.time_text));
        assertEquals(View.GONE, frequent.findViewById(R.id.dest_text).getVisibility());

        list.performItemClick(null, 1, 1);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchFormActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(127, edit.getIntExtra("destStationId", 0));

        // The one-click menu item changes what an item click does: instead of opening the form for
        // editing, it starts the results screen straight away.
        shadowOf(activity).clickMenuItem(R.id.action_one_click);
        list.performItemClick(null, 3, 3);
        Intent run = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchResultsActivity.class.getName(), run.getComponent().getClassName());
        assertEquals(101, run.getIntExtra("sourceStationId", 0));

        list.getAdapter().getView(0, null, list).findViewById(R.id.favourite_section_add_button).performClick();
        // The add button starts an activity without the editSearchForm extra, so a fresh form is
        // opened rather than a saved one.
        assertFalse(shadowOf(activity).getNextStartedActivity().hasExtra("editSearchForm"));
    }

    @Test
    public void formPicksSwapsSavesAndSearches() {
        SearchFormActivity activity = Robolectric.buildActivity(SearchFormActivity.class).setup().get();
        // With no extras the form's source is station 121.
        assertEquals("Xàtiva", text(activity.getWindow().getDecorView(), R.id.trip_dialog_source));
        activity.findViewById(R.id.trip_dialog_dest).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(StationSelectorActivity.class.getName(), picker.getComponent().getClassName());
        // The picker answers 127 for the destination; changeStations then swaps the pair, making
        // 127 (Bétera) the source and 121 the destination.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("result", 127));
        activity.changeStations(null);
        assertEquals("Bétera", text(activity.getWindow().getDecorView(), R.id.trip_dialog_source));
        assertEquals("Xàtiva", text(activity.getWindow().getDecorView(), R.id.trip_dialog_dest));

        activity.a(9, 5);
        activity.a(2026, Calendar.MAY, 2);
        // After the two-argument call with 9 and 5 the time field reads 09:05, zero-padded; the
        // date from the three-argument call is then replaced by setLocalizedDateToday.
        assertEquals("09:05", text(activity.getWindow().getDecorView(), R.id.trip_dialog_time));
        activity.setLocalizedDateToday(null);
        // Today's date is shown as a word, not as a date, and the request sent below carries
        // isToday.
        assertEquals("Hoy", text(activity.getWindow().getDecorView(), R.id.trip_dialog_date));

        activity.search(null);
        // The started intent's extras rebuild the request, so this checks exactly what the results
        // screen will receive.
        SearchRequest sent = SearchRequest.fromBundle(shadowOf(activity).getNextStartedActivity().getExtras());
        assertEquals(127, sent.sourceStationId);
        assertEquals(121, sent.destStationId);
        assertEquals("09:05", sent.getTimeString());
        assertTrue(sent.isToday);

        // save stores the current form, so the swapped stations and the 09:05 time come back as
        // the first favourite.
        activity.save(null);
        SearchRequest saved = SearchFormStore.getFavouriteForms().get(0);
        assertEquals(127, saved.sourceStationId);
        assertEquals("09:05", saved.getTimeString());
    }

    /**
     * Polls the condition up to 200 times, 10 ms apart (about 2 s), draining the main looper each
     * time, in case the result arrives only after a later idle. It returns quietly on timeout.
     */
    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void stationPickerFiltersSortsAndReturns() throws Exception {
        StationSelectorActivity activity = Robolectric.buildActivity(StationSelectorActivity.class).setup().get();
        ListView list = activity.findViewById(android.R.id.list);
        // Unfiltered, the list holds all 136 stations.
        assertEquals(136, list.getAdapter().getCount());
        ((EditText) activity.findViewById(R.id.station_filter_text)).setText("torrent");
        // The lowercase text still matches "Torrent", so the filter ignores case; two names match,
        // and "Torrent" comes first.
        idleUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Torrent", text(list.getAdapter().getView(0, null, list), R.id.station_name));

        // The user position is set directly and the spinner's second entry is chosen, which sorts
        // by distance: Bétera nearest first, Castelló last of the 136.
        activity.userLatitude = 39.59;
        activity.userLongitude = -0.46;
        ((Spinner) activity.findViewById(R.id.station_sort_spinner)).setSelection(1);
        ShadowLooper.idleMainLooper();
        assertEquals("Bétera", text(list.getAdapter().getView(0, null, list), R.id.station_name));
        assertEquals("Castelló", text(list.getAdapter().getView(135, null, list), R.id.station_name));

        list.performItemClick(null, 0, 0);
        // The picked station's id comes back under "result", 127 for Bétera at the top, and the
        // picker finishes.
        assertEquals(127, shadowOf(activity).getResultIntent().getIntExtra("result", 0));
        assertTrue(activity.isFinishing());
        // Passed as two latitudes, then two longitudes. Both points share a longitude, so this is
        // a pure north–south gap of 0.4063°; at about 111.2 km per degree that is about 45.2 km,
        // within the 200 m allowed around 45335.
        assertEquals(45335, StationSelectorActivity.distanceBetween(39.4669, 39.0606, -0.3774, -0.3774), 200);
    }

    /**
     * Writes a 121 to 127 request into the intent and starts the results screen with it; starting
     * it sends the search, which the client records.
     */
    private SearchResultsActivity startSearch() {
        Intent intent = new Intent(context, SearchResultsActivity.class);
        new SearchRequest("Metrovalencia", 121, "Metrovalencia", 127, null, null).writeToIntent(intent);
        return Robolectric.buildActivity(SearchResultsActivity.class, intent).setup().get();
    }

    @Test
    public void resultsShowTheRouteAndTheTrains() throws Exception {
        SearchResultsActivity activity = startSearch();
        // Starting a search on its own saves it as one frequent search.
        assertEquals(1, SearchFormStore.getFrequentForms().size());
        assertTrue(client.last().params.contains("destino=127"));
        ((JsonHttpResponseHandler) client.last().handler).onSuccess(200, null, ParsersTest.routeJson("[\"A\",\"B\"]"));
        ShadowLooper.idleMainLooper();
        ViewPager pager = activity.findViewById(R.id.pager);
        // The pager holds two pages: the route at 0 and the train times at 1.
        assertEquals(2, pager.getAdapter().getCount());
        TripPagerAdapter pages = (TripPagerAdapter) pager.getAdapter();

        View route = pages.getItem(0).getView();
        // The duration and the zones list keep their leading spaces, and each zone is followed by
        // a space.
        assertEquals(" 30 min", text(route, R.id.textViewDurationValue));
        assertEquals(" A B ", text(route, R.id.textViewZonesValue));
        ListView stops = route.findViewById(R.id.listViewStations);
        // A header, then departure, two transfers and arrival.
        assertEquals(5, stops.getAdapter().getCount());
        // Position 2 is the first transfer; its third text joins the direction and the departure
        // time.
        View transfer = stops.getAdapter().getView(2, null, stops);
        assertEquals("Transbordo en Àngel Guimerà", text(transfer, R.id.textView1));
        assertEquals("10:04", text(transfer, R.id.textView2));
        assertEquals("Bétera, 10:08", text(transfer, R.id.textView3));
        // Position 2 is rendered into the view made for position 1, so the transfer row must make
        // textView2 visible again rather than keep that view's earlier state.
        View recycled = stops.getAdapter().getView(2, stops.getAdapter().getView(1, null, stops), stops);
        assertEquals(View.VISIBLE, recycled.findViewById(R.id.textView2).getVisibility());

        pager.setCurrentItem(1);
        // Idling after the page switch lets the times fragment create its view before it is read.
        ShadowLooper.idleMainLooper();
        TimesFragment times = (TimesFragment) pages.getItem(1);
        ListView trains = times.getView().findViewById(R.id.listViewTimes);
        assertEquals(2, trains.getAdapter().getCount());
        assertEquals("10:06", text(trains.getAdapter().getView(1, null, trains), R.id.textViewTime));
        // A later batch merges in, a train after all listed ones too.
        JSONObject later = ParsersTest.routeJson("[\"A\"]");
        // The later batch's only train leaves at 10:30, after both listed ones, and still merges
        // in, giving three trains for station 0.
        later.getJSONArray("transbordos").getJSONObject(0).put("trenes", new JSONArray("[{\"des\":\"Rafelbunyol\",\"sal\":\"10:30\"}]"));
        times.showResults(MetroApi.parseRouteTrains(context, new SearchRequest("Metrovalencia", 121, "Metrovalencia", 127, null, null), later));
        assertEquals(3, times.resultsByStation.get(0).size());
        // Clicking the second train starts a new search from 121 to 127 at that train's 10:06
        // departure.
        trains.performItemClick(null, 1, 1);
        SearchRequest next = SearchRequest.fromBundle(shadowOf(activity).getNextStartedActivity().getExtras());
        assertEquals(121, next.sourceStationId);
        assertEquals("10:06", next.getTimeString());
        assertEquals(127, next.destStationId);
    }

    @Test
    public void searchErrorsAndCancel() {
        SearchResultsActivity activity = startSearch();
        // The detail NoTimeTableData picks the no-data message. Its positive button opens the
        // schedule page (page=144), and the screen finishes after the looper runs again.
        activity.onSearchError(null, "search", "NoTimeTableData");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.no_timetable_data), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().contains("page=144"));
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());

        activity = startSearch();
        // ParsingError maps to the generic internal error.
        activity.onSearchError(null, "search", "ParsingError");
        assertEquals(context.getString(R.string.internal_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        activity = startSearch();
        // Cancelling the newest dialog, the one the freshly started screen shows, finishes the
        // screen.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }
}
