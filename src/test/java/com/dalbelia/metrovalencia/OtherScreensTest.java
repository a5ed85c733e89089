/*
 * Robolectric tests for the fares list, the about screen, the notices screen and the timetable
 * widget. Each test drives the real activity, callback or parser and reads the outcome back
 * through shadows. serve starts a local HttpServer and points every static PageUrls field at it,
 * so those URLs are shared state that stays changed for later code in the same process. Widget
 * tests first call configuredWidget, which stores a station for a new widget id. They then feed a
 * timetable JSON built by timetable into the callback or the parser.
 */
package com.dalbelia.metrovalencia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.dalbelia.metrovalencia.card.PageUrls;
import com.dalbelia.metrovalencia.card.StationSchedule;
import com.dalbelia.metrovalencia.card.TransitException;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {
    /**
     * The Robolectric application, shared by the widget manager shadow, the intents built below
     * and the string lookups in the assertions.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void faresShowTheFourZonePrices() {
        // setup() runs the activity through create, start and resume, so the list adapter is
        // already filled when its count of 14 is read.
        TaxesActivity activity = Robolectric.buildActivity(TaxesActivity.class).setup().get();
        ListView list = activity.findViewById(android.R.id.list);
        assertEquals(14, list.getAdapter().getCount());
        // Position 2 is the third row; even with a null view the click reaches the list's item
        // listener, and here that opens a dialog whose four items are the per-zone prices.
        list.performItemClick(null, 2, 2);
        assertEquals(Arrays.asList("1 zona: 7,20€", "2 zonas: 10,40€", "3 zonas: 14,00€", "4 zonas: 20,00€"),
                Arrays.asList(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()));
    }

    @Test
    public void aboutOpensTheStoreAndTheOperatorsSites() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("1.0", ((TextView) activity.findViewById(R.id.textViewVersion)).getText().toString());
        // getNextStartedActivity pops the started intents in order, so each assertion reads only
        // the intent from the click just before it.
        activity.findViewById(R.id.imageView_metrovalencia).performClick();
        assertEquals("http://www.metrovalencia.es", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.imageView_fgv).performClick();
        assertEquals("http://www.fgv.es", shadowOf(activity).getNextStartedActivity().getDataString());
        long now = SystemClock.uptimeMillis();
        // The rating bar gets a bare ACTION_UP at (5,5) with equal down and event times, not
        // performClick, so the store intent must follow from that touch event alone.
        activity.findViewById(R.id.ratingBar1).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals("market://details?id=com.dalbelia.metrovalencia", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    private static HttpServer serve(String notices, int scheduleStatus, String schedule) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Every URL set below carries a query string, which this relies on since getQuery() is
            // read without a null check.
            boolean isSchedule = exchange.getRequestURI().getQuery().contains("page=144");
            byte[] body = (isSchedule ? schedule : notices).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
            // The length passed is the byte count of the UTF-8 body, not its char count, so
            // accented text is sent whole.
            exchange.sendResponseHeaders(isSchedule ? scheduleStatus : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // base ends in '?' so what is appended becomes the query the handler switches on.
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/page.php?";
        PageUrls.esPageUrl = PageUrls.valPageUrl = PageUrls.enPageUrl = base + "idioma=_x";
        PageUrls.esScheduleUrl = PageUrls.valScheduleUrl = PageUrls.enScheduleUrl = base + "page=144";
        return server;
    }

    /**
     * The pages come over a real socket, so this polls instead of idling once. It runs up to 200
     * rounds of 25 ms (about 5 s), draining the main looper each time so posted results can close
     * the dialog. It returns quietly on timeout and leaves the assertion that follows to fail.
     */
    private static void waitForDialogToClose(NoticeActivity activity) throws InterruptedException {
        for (int i = 0; i < 200 && activity.progressDialog.isShowing(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void noticesMergeBothPagesOrToastTheError() throws Exception {
        // The notice sits in a nested div with an image; the test only asks that the texts of both
        // pages end up together in the WebView's HTML.
        HttpServer server = serve("<div><div id=\"n\"><img src=\"aviso.gif\">Obras en L1</div></div>", 200,
                "<div id=\"main\">Horario de verano</div>");
        try {
            NoticeActivity activity = Robolectric.buildActivity(NoticeActivity.class).setup().get();
            waitForDialogToClose(activity);
            // The shadow keeps what the activity last passed to loadDataWithBaseURL, so the merged
            // page is read without rendering it.
            String html = shadowOf((WebView) activity.findViewById(R.id.warning_webview)).getLastLoadDataWithBaseURL().data;
            assertTrue(html, html.contains("Obras en L1") && html.contains("Horario de verano"));
        } finally {
            server.stop(0);
        }
        // The notices page still answers 200 while the schedule gets 404, and that failure reaches
        // the user only as a toast naming the status.
        server = serve("<p>sin avisos</p>", 404, "no");
        try {
            NoticeActivity activity = Robolectric.buildActivity(NoticeActivity.class).setup().get();
            waitForDialogToClose(activity);
            assertTrue(ShadowToast.getTextOfLatestToast().contains("Status=404"));
        } finally {
            server.stop(0);
        }
        // A screen closed while a page still loads takes its dialog with it.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // Only the notice URLs are moved here; the schedule URLs still point at the server
            // stopped above.
            PageUrls.esPageUrl = PageUrls.valPageUrl = PageUrls.enPageUrl = "http://127.0.0.1:" + silent.getLocalPort() + "/";
            ActivityController<NoticeActivity> closed = Robolectric.buildActivity(NoticeActivity.class).setup();
            // accept() returns only once the activity has connected, so the load is known to be in
            // flight before destroy() runs.
            try (Socket pending = silent.accept()) {
                assertFalse(closed.destroy().get().progressDialog.isShowing());
            }
        }
    }

    /**
     * Builds the minimal timetable shape: origin 121 and one transbordos entry whose trenes array
     * is the given JSON text, pasted in as is.
     */
    static JSONObject timetable(String trains) throws Exception {
        return new JSONObject("{\"ori\":121,\"transbordos\":[{\"trenes\":" + trains + "}]}");
    }

    /**
     * Creates a widget through the shadow manager and opens its configure activity with that id.
     * It answers the station picker that activity starts, putting the given station under
     * "result". It then checks that the station was stored for that id and that the activity
     * returned RESULT_OK. Calling it twice gives two ids, each with its own stored station.
     */
    private int configuredWidget(int station) {
        int widgetId = shadowOf(AppWidgetManager.getInstance(context)).createWidget(TimesWidget.class, R.layout.times_widget);
        Intent configure = new Intent(context, TimesWidgetConfigureActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        TimesWidgetConfigureActivity activity = Robolectric.buildActivity(TimesWidgetConfigureActivity.class, configure).setup().get();
        Intent selector = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(StationSelectorActivity.class.getName(), selector.getComponent().getClassName());
        shadowOf(activity).receiveResult(selector, Activity.RESULT_OK, new Intent().putExtra("result", station));
        assertEquals(station, TimesWidgetConfigureActivity.loadWidgetStation(context, widgetId));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return widgetId;
    }

    @Test
    public void widgetStoresItsStationAndListsTheNextTrains() throws Exception {
        int widgetId = configuredWidget(121);

        // The callback is fed directly, skipping the network; the factory below gets only the
        // widget id, yet finds the two trains the callback received.
        new TimesWidgetCallback(context, widgetId).onSuccess(200, null, timetable("[{\"des\":\"Rafelbunyol\",\"sal\":\"10:02\"},{\"des\":\"Aeroport\",\"sal\":\"10:09\"}]"));
        Intent service = new Intent(context, WidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        TimesWidgetViewsFactory rows = (TimesWidgetViewsFactory) Robolectric.setupService(WidgetService.class).onGetViewFactory(service);
        assertEquals(2, rows.getCount());
        View widget = shadowOf(AppWidgetManager.getInstance(context)).getViewFor(widgetId);
        // The header shows the name for station 121, the station configuredWidget stored.
        assertEquals("Xàtiva", ((TextView) widget.findViewById(R.id.appwidget_text)).getText().toString());
        RemoteViews second = rows.getViewAt(1);
        // apply inflates the RemoteViews into a real view so the row texts can be read; index 1 is
        // the second train, 10:09 to Aeroport.
        View row = second.apply(context, null);
        assertEquals("10:09", ((TextView) row.findViewById(R.id.textViewTime)).getText().toString());
        assertEquals("Aeroport", ((TextView) row.findViewById(R.id.textViewDirection)).getText().toString());
    }

    @Test
    public void eachWidgetsRefreshAsksForItsOwnStation() {
        int first = configuredWidget(121);
        int second = configuredWidget(122);
        // Drains anything posted while the two widgets were configured so both widget views are
        // current before their buttons are clicked.
        ShadowLooper.idleMainLooper();
        for (int widgetId : new int[]{first, second}) {
            View widget = shadowOf(AppWidgetManager.getInstance(context)).getViewFor(widgetId);
            widget.findViewById(R.id.imageButton).performClick();
            // Only the newest broadcast is checked, so each click must carry its own widget id and
            // not the other widget's.
            List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
            assertEquals(widgetId, sent.get(sent.size() - 1).getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        }
    }

    @Test
    public void widgetTimetableErrors() throws Exception {
        try {
            // An empty trains list is rejected with the no-data message.
            TimesWidget.parseTimetable(context, timetable("[]"));
            fail();
        } catch (TransitException e) {
            assertEquals(context.getString(R.string.no_timetable_data), e.getMessage());
        }
        try {
            // Without ori the origin error is thrown, even though transbordos is empty as well.
            TimesWidget.parseTimetable(context, new JSONObject("{\"transbordos\":[]}"));
            fail();
        } catch (TransitException e) {
            assertEquals(context.getString(R.string.error_json_origin), e.getMessage());
        }
        // The raw des "Betera" comes back as "Bétera", so names are mapped to display names rather
        // than copied.
        StationSchedule schedule = TimesWidget.parseTimetable(context, timetable("[{\"des\":\"Betera\",\"sal\":\"23:50\"}]"));
        assertEquals("Bétera", schedule.getStationNames()[0]);
        // A train with no des makes the callback show a toast whose text is the TransitException's
        // toString, not just its message.
        new TimesWidgetCallback(context, 8).onSuccess(200, null, timetable("[{\"sal\":\"23:50\"}]"));
        assertEquals(new TransitException(context.getString(R.string.error_json_trains)).toString(), ShadowToast.getTextOfLatestToast());
    }
}
