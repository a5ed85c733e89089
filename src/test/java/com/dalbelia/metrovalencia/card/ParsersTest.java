/*
 * Checks MetroApi's parsers against hand-written HTML and JSON answers, and checks what its fetch
 * methods send. Each parser either returns a Station, a Route or a StationSchedule array, or
 * throws a TransitException whose message is an error code. code() turns that throw into a string,
 * so one assertion covers each failure case. The route tests share routeJson, a route from station
 * 121 to 127 with three transfers, and edit its fields for each case. The last test swaps in
 * RecordingClient before calling the fetch methods, so nothing is sent over the network.
 */
package com.dalbelia.metrovalencia.card;

import static org.junit.Assert.*;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.dalbelia.metrovalencia.R;

import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParsersTest {
    /**
     * Robolectric's application context, passed to the route parsers and the fetch calls.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The twelve-digit card number is what the card parsers are expected to copy into Station.id.
     */
    private final Card card = new Card("123456789012", "Mine", "plastic1_card");

    /**
     * Runs r and returns the message of the TransitException it throws. Any other exception, or no
     * exception at all, fails the test with AssertionError, so a parser that quietly succeeds on
     * bad input is caught.
     */
    private static String code(ThrowingRunnable r) {
        try {
            r.run();
        } catch (TransitException e) {
            return e.getMessage();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // Reached only when run() returned normally.
        throw new AssertionError("no TransitException");
    }

    /**
     * Lets lambdas that throw checked exceptions, such as JSON errors, be passed to code().
     */
    interface ThrowingRunnable {
        void run() throws Exception;
    }

    @Test
    public void metrovalenciaCardPage() throws Exception {
        // Title, trip balance and expiry are read from the labelled lines, while name is fixed to
        // "Metrovalencia" whatever the page says.
        Station info = MetroApi.parseCardHtml(card, "<p>T\u00edtulo: Bonometro<br>Saldo de viajes: 7<br>Fecha de caducidad: 31/12/2026</p>");
        assertEquals("123456789012", info.id);
        assertEquals("Metrovalencia", info.name);
        assertEquals("Bonometro", info.title);
        assertEquals("7", info.balance);
        assertEquals("31/12/2026", info.expirationDate);
        // The "no data found" text gives NoTitleError, while a page with neither that text nor the
        // labels is treated as a bad card number.
        assertEquals("NoTitleError", code(() -> MetroApi.parseCardHtml(card, "No se han encontrado datos de la tarjeta")));
        assertEquals("InvalidCardError", code(() -> MetroApi.parseCardHtml(card, "<html>nada</html>")));
    }

    @Test
    public void emtBalancePage() throws Exception {
        // The balance is expected inside the span with this id; the text after it, up to </span>,
        // is the message the parser reads.
        String start = "<div><span id=\"resultado_saldo\" name=\"resultado_saldo\">";
        // From "Le quedan 12 viajes Bonobus" the number becomes the balance and the last word the
        // title.
        Station info = MetroApi.parseEmtCardHtml(card, start + "Le quedan 12 viajes Bonobus</span></div>");
        assertEquals("EMT Valencia", info.name);
        assertEquals("12", info.balance);
        assertEquals("Bonobus", info.title);
        // A page without the span fails with a plain message rather than an error code.
        assertEquals("Error getting data", code(() -> MetroApi.parseEmtCardHtml(card, "<div>sin saldo</div>")));
        // Span text that is only whitespace counts as an invalid card.
        assertEquals("InvalidCardError", code(() -> MetroApi.parseEmtCardHtml(card, start + "  </span>")));
        assertEquals("NoTitleError", code(() -> MetroApi.parseEmtCardHtml(card, start + "No se dispone de saldo</span>")));
        assertEquals("InvalidCardError", code(() -> MetroApi.parseEmtCardHtml(card, start + "El n\u00famero es incorrecto</span>")));
        assertEquals("InvalidCardError", code(() -> MetroApi.parseEmtCardHtml(card, start + "El n\u00famero debe tener 10 d\u00edgitos</span>")));
        // Text that matches none of the known messages and holds no number ends in "Error parsing
        // balance".
        assertEquals("Error parsing balance", code(() -> MetroApi.parseEmtCardHtml(card, start + "Saldo agotado</span>")));
    }

    @Test
    public void cardTitleJson() throws Exception {
        // Each key fills one Station field, with "f.operacion" going to lastOperation.
        JSONObject json = new JSONObject("{\"tipo_titulo\":\"Bonometro\",\"zona\":\"AB\",\"fecha_caducidad\":\"01/02/2027\",\"saldo\":\"9\",\"f.operacion\":\"10/12/2026\"}");
        Station info = MetroApi.parseCardTitle(card, json);
        assertEquals("Bonometro", info.title);
        assertEquals("AB", info.zones);
        assertEquals("9", info.balance);
        assertEquals("01/02/2027", info.expirationDate);
        assertEquals("10/12/2026", info.lastOperation);
        // Dropping saldo alone turns the result into ParsingError.
        json.remove("saldo");
        assertEquals("ParsingError", code(() -> MetroApi.parseCardTitle(card, json)));
    }

    /**
     * Splices tar in raw, so callers pass a JSON array literal. The three transfers have ids 101,
     * 109 and 127, the last one being the destination.
     */
    public static JSONObject routeJson(String tar) throws Exception {
        return new JSONObject("{\"tar\":" + tar + ",\"dur\":\"-1410\",\"ori\":121,\"des\":127,\"sal\":\"10:00\",\"lle\":\"10:40\","
                + "\"transbordos\":["
                + "{\"id\":101,\"lin_ori\":\"3\",\"des_ori\":\"Rafelbunyol\",\"lle\":\"10:04\",\"sal\":\"10:08\",\"trenes\":[{\"des\":\"Rafelbunyol\",\"sal\":\"09:58\"},{\"des\":\"Rafelbunyol\",\"sal\":\"10:00\"},{\"des\":\"Aeroport\",\"sal\":\"10:06\"}]},"
                + "{\"id\":109,\"lin_ori\":\"1\",\"des_ori\":\"B\u00e9tera\",\"lle\":\"10:20\",\"sal\":\"10:24\",\"trenes\":[{\"des\":\"Betera\",\"sal\":\"10:08\"}]},"
                + "{\"id\":127,\"lin_ori\":\"1\",\"des_ori\":\"B\u00e9tera\",\"lle\":\"10:40\",\"sal\":\"10:40\",\"trenes\":[{\"des\":\"B\u00e9tera\",\"sal\":\"10:24\"}]}]}");
    }

    @Test
    public void routeWithTwoTransfers() throws Exception {
        SearchRequest request = new SearchRequest("Metrovalencia", 121, "Metrovalencia", 127, null, null);
        // Per the assertions, the stop list is origin 121 followed by each transfer's station:
        // four stops for three segments, with each segment ending at its transfer's lle time.
        Route route = MetroApi.parseRoute(context, request, routeJson("[\"A\",\"B\"]"));
        assertEquals("30", route.duration);
        assertArrayEquals(new String[]{"A", "B"}, route.zones);
        // One segment per entry in transbordos.
        assertEquals(3, route.segments.length);
        assertEquals("Xàtiva", route.getStops().get(0).normalizedName);
        assertEquals("Àngel Guimerà", route.getStops().get(1).normalizedName);
        assertEquals("Empalme", route.getStops().get(2).normalizedName);
        assertEquals("Bétera", route.getStops().get(3).normalizedName);
        assertEquals("10:04", TimeParser.formatTime(route.segments[0].arrivalTime));
        // The middle segment leaves at the first transfer's departure and arrives at its own arrival.
        assertEquals("10:08", TimeParser.formatTime(route.segments[1].departureTime));
        assertEquals("10:20", TimeParser.formatTime(route.segments[1].arrivalTime));
        assertEquals("10:40", TimeParser.formatTime(route.segments[2].arrivalTime));
        // The direction comes from des_ori and the line colour from lin_ori "3".
        assertEquals("Rafelbunyol", route.segments[0].direction.normalizedName);
        assertEquals(R.color.line3_color, route.segments[0].line.getColorRes());

        // An empty tar array means no timetable data, even though transfers are present.
        assertEquals("NoTimeTableData", code(() -> MetroApi.parseRoute(context, request, routeJson("[]"))));
        JSONObject noDuration = routeJson("[\"A\"]");
        noDuration.remove("dur");
        assertEquals("ParsingError", code(() -> MetroApi.parseRoute(context, request, noDuration)));
        JSONObject unknownOrigin = routeJson("[\"A\"]");
        // Station 5 is not in the station list, so the failed lookup surfaces as ParsingError.
        unknownOrigin.put("ori", 5);
        assertEquals("ParsingError", code(() -> MetroApi.parseRoute(context, request, unknownOrigin)));
    }

    @Test
    public void trainsFromTheTheoreticalDeparture() throws Exception {
        SearchRequest request = new SearchRequest("Metrovalencia", 121, "Metrovalencia", 127, null, null);
        // One schedule per transfer. Each lists that transfer's trenes leaving at or after the
        // segment's start: the route's sal for the first, and the previous transfer's sal after
        // that.
        StationSchedule[] schedules = MetroApi.parseRouteTrains(context, request, routeJson("[\"A\"]"));
        assertEquals(3, schedules.length);
        assertEquals("Xàtiva", schedules[0].station.normalizedName);
        // 09:58 leaves before 10:00 and is dropped.
        assertArrayEquals(new String[]{"10:00", "10:06"}, schedules[0].getTimeTexts());
        assertArrayEquals(new String[]{"Rafelbunyol", "Aeroport"}, schedules[0].getStationNames());
        // The second segment starts at 10:08, so its 10:08 train stays.
        assertArrayEquals(new String[]{"10:08"}, schedules[1].getTimeTexts());
        assertEquals("Àngel Guimerà", schedules[1].station.normalizedName);

        // Emptying the first transfer's train list is enough to fail the whole call.
        JSONObject noTrains = routeJson("[\"A\"]");
        noTrains.getJSONArray("transbordos").getJSONObject(0).put("trenes", new org.json.JSONArray());
        assertEquals("NoTimeTableData", code(() -> MetroApi.parseRouteTrains(context, request, noTrains)));
    }

    @Test
    public void purchaseUrlAndScriptStripping() {
        Station info = new Station("0012345678", "EMT Valencia");
        // The EMT-Jove title selects tipo=joven and the card id is sent as tarjeta; a title with
        // no mapping gives an empty string.
        assertEquals("https://www.emtvalencia.es/ciudadano/servicios/venta_online.php?origen=ANDROID&tarjeta=0012345678&tipo=joven",
                MetroApi.buildPurchaseUrl(info, "EMT-Jove"));
        assertEquals("", MetroApi.buildPurchaseUrl(info, "Otro"));
        // Only the src address is emptied; the script tag itself stays.
        assertEquals("<script src=\"\"></script>",
                MetroApi.stripPhpToJsScript("<script src=\"http://www.metrovalencia.es/js/phptojs.js\"></script>"));
    }

    @Test
    public void requestsThatAreSent() {
        // From here on, MetroApi.client records requests instead of sending them.
        RecordingClient client = RecordingClient.install();
        Calendar early = Calendar.getInstance();
        early.set(2026, Calendar.MARCH, 5, 2, 30);
        // A stop search carries only the origin, the date and the time.
        SearchRequest request = new SearchRequest("Metrovalencia", 121, early, early);
        // A null handler is enough here because RecordingClient never answers.
        MetroApi.fetchRouteTimes(request, context, null, "tag");
        RecordingClient.Call call = client.last();
        assertEquals("http://www.metrovalencia.es/comun/fgv/webservice/w_consulta_horarios.php", call.url);
        // Before 4 in the morning counts as the day before, at hour 24 + h; a stop search asks
        // from the origin to itself.
        assertTrue(call.params, call.params.contains("inicio=26:30"));
        assertTrue(call.params, call.params.contains("fecha=04/03/2026"));
        assertTrue(call.params, call.params.contains("destino=121"));

        // The tsc parameter carries the first ten of the twelve digits; the second check rules out
        // eleven.
        MetroApi.fetchCardHtml(new Card("123456789012", "", ""), context, null);
        assertTrue(client.last().params.contains("tsc=1234567890") && !client.last().params.contains("tsc=12345678901"));
    }
}
