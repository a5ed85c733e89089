/*
 * Each test builds a handler or calls a MetroApi entry point, then feeds canned bodies into
 * onSuccess and onFailure. The outcome is read from events, where Recorder writes one line per
 * callback, such as "error " plus a reason. Chained flows are followed through the
 * RecordingClient: after a step succeeds, client.last() holds the next request's URL, params and
 * handler, which the test casts and drives in turn. card and info carry the same ten-digit number,
 * so it can be matched in the URLs and params.
 */
package com.dalbelia.metrovalencia.card;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Each handler's branches, reached through the real client callbacks with pages built here.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HandlersTest {
    /**
     * Bodies that should count as a logged-in page start with this title; without it the same
     * handlers report a user or parse error.
     */
    static final String USER_ZONE = "<title>Metrovalencia - Zona de usuario</title>";
    /**
     * A bare history table header; the handlers pass bodies containing it on to onHistory
     * unchanged.
     */
    static final String TABLE = "<table><tr><th>Fecha</th><th>Zona</th></tr></table>";

    private final Context context = RuntimeEnvironment.getApplication();
    private final Card card = new Card("1234567890", "", "");
    private final ItemGroup user = new ItemGroup("ana@example.com", "secret", "Metrovalencia");
    private final Station info = new Station("1234567890", "Metrovalencia");
    /**
     * Every callback appends one line, so tests check the newest line, or the count where a call
     * must add nothing.
     */
    private final List<String> events = new ArrayList<>();
    private final Recorder recorder = new Recorder();
    private RecordingClient client;

    @Before
    public void setUp() {
        client = RecordingClient.install();
    }

    /**
     * Implements every listener interface at once so one object serves every handler. The
     * overloads differ only in their parameter types: onError(Card, String) writes "error", while
     * onError(String) writes "onError".
     */
    final class Recorder implements CardListener, TextCallback, StationCallback, CompletionCallback, BitmapCallback,
            ResultCallback, RouteSearchListener, StationsCallback {
        public void onSuccess(Station c) { events.add("success " + c.title); }
        public void onFailure(Card c) { events.add("failure"); }
        public void onRegistrationSuccess(Station c) { events.add("html " + c.title); }
        public void onRegistrationError(Card c, String reason) { events.add("emtError " + reason); }
        public void onRechargeSuccess(Station c) { events.add("emt " + c.balance); }
        public void onError(Card c, String reason) { events.add("error " + reason); }
        public void onHistory(String html) { events.add("text " + html); }
        public void onHistoryError(String id, String error) { events.add("textError " + error); }
        public void onRechargeError(Station s, ItemGroup g, String msg) { events.add("rechargeError " + msg); }
        public void onRechargePage(String html) { events.add("page " + html); }
        public void onError(String msg) { events.add("onError " + msg); }
        public void onComplete() { events.add("complete"); }
        public void onComplete(ItemGroup g) { events.add("registered " + g.title); }
        public void onImageLoaded(Bitmap bitmap, String html) { events.add("image " + bitmap.getWidth() + " " + html); }
        public void onSuccess() { events.add("userCreated"); }
        public void onRouteFound(SearchRequest r, Route route, StationSchedule[] s, String tag) { events.add("route " + route.duration + " " + tag); }
        public void onSearchError(SearchRequest r, String error, String details) { events.add("searchError " + error + " " + details); }
        public void onResult(JSONArray json, ArrayList<Station2> stations) { events.add("stations " + stations.size()); }
    }

    /**
     * Throws if no callback has run yet.
     */
    private String last() {
        return events.get(events.size() - 1);
    }

    @Test
    public void cardLookups() throws Exception {
        CardDetailsHandler json = new CardDetailsHandler(card, recorder);
        json.onSuccess(200, null, new JSONObject("{\"tipo_titulo\":\"TuiN\",\"zona\":\"A\",\"fecha_caducidad\":\"-\",\"saldo\":\"250\",\"f.operacion\":\"-\"}"));
        assertEquals("success TuiN", last());
        // An object without the expected fields is reported through onFailure.
        json.onSuccess(200, null, new JSONObject("{}"));
        assertEquals("failure", last());
        json.onSuccess(200, null, new JSONArray());
        // The array body and the transport failure each add one line, bringing the count to 4;
        // their text is not checked.
        json.onFailure(500, null, new Exception(), (JSONObject) null);
        assertEquals(4, events.size());

        CardLookupHandler html = new CardLookupHandler(card, recorder);
        // The title is the text after "Título: " up to the next '<'.
        html.onSuccess(200, null, "T\u00edtulo: Bonometro<");
        assertEquals("html Bonometro", last());
        html.onSuccess(200, null, "nada");
        assertEquals("error InvalidCardError", last());
        html.onFailure(0, null, (String) null, new Exception());
        assertEquals("error ConnectionError", last());

        CardInfoHandler emt = new CardInfoHandler(card, recorder);
        // The span text "3 viajes Bonobus" gives balance 3.
        emt.onSuccess(200, null, "<p><span id=\"resultado_saldo\" name=\"resultado_saldo\">3 viajes Bonobus</span>");
        assertEquals("emt 3", last());
        emt.onSuccess(200, null, "nada");
        assertEquals("emtError Error getting data", last());
        emt.onFailure(0, null, (String) null, new Exception());
        assertEquals("emtError ConnectionError", last());
    }

    @Test
    public void history() {
        HistoryLoginHandler login = new HistoryLoginHandler(recorder, "1234567890");
        // The login form in the reply means bad credentials, the no-movements text means empty
        // history, a body with a table is passed through whole, and anything else is a parse
        // error.
        login.onSuccess(200, null, "<div id=\"mimetrovalencia_login\">");
        assertEquals("textError InvalidUserError", last());
        login.onSuccess(200, null, "No se ha encontrado ning\u00fan movimiento");
        assertEquals("textError NoHistoryDataError", last());
        login.onSuccess(200, null, TABLE);
        assertEquals("text " + TABLE, last());
        login.onSuccess(200, null, "otra");
        assertEquals("textError ParsingError", last());
        login.onFailure(0, null, (String) null, new Exception());
        assertEquals("textError ConnectionError", last());

        // Only the first ten of the twelve digits given here reach the tsc parameter checked
        // below.
        HistoryFetchHandler fetch = new HistoryFetchHandler(recorder, "123456789012", user, context);
        fetch.onSuccess(200, null, "Usuario y contrase\u00f1a incorrectos");
        assertEquals("textError InvalidUserError", last());
        fetch.onSuccess(200, null, "No se ha encontrado el usuario");
        assertEquals("textError UnregisteredUserError", last());
        fetch.onSuccess(200, null, USER_ZONE + "<legend>Datos personales</legend>");
        assertEquals("textError PersonalDataNeededError", last());
        fetch.onSuccess(200, null, USER_ZONE + "<div id=\"mimetrovalencia_login\">");
        assertEquals("textError ParsingError", last());
        // A body with only the user-zone title counts as logged in and leads to the movements
        // request.
        fetch.onSuccess(200, null, USER_ZONE);
        assertEquals("https://www.fgv.es/secure/movimientos_tsc.php", client.last().url);
        assertEquals("tsc=1234567890", client.last().params);

        HistoryResultHandler result = (HistoryResultHandler) client.last().handler;
        // A table next to the personal-data legend is still returned as history; only the legend
        // without a table is an error.
        result.onSuccess(200, null, TABLE + "<legend>Datos personales</legend>");
        assertEquals("text " + TABLE + "<legend>Datos personales</legend>", last());
        result.onSuccess(200, null, "<legend>Datos personales</legend>");
        assertEquals("textError PersonalDataNeededError", last());
        result.onFailure(0, null, (String) null, new Exception());
        assertEquals("textError ConnectionError", last());
    }

    @Test
    public void recharge() {
        // A null user fails before any request, and a three-digit card is rejected as invalid.
        MetroApi.rechargeCard(info, null, context, recorder);
        assertEquals("rechargeError InvalidUserError", last());
        MetroApi.rechargeCard(new Station("123", "Metrovalencia"), user, context, recorder);
        assertEquals("rechargeError InvalidCardError", last());
        MetroApi.rechargeCard(info, user, context, recorder);
        // The regex pulls the usuario parameter out of the whole form body.
        assertEquals("usuario=ana@example.com", client.last().params.replaceAll(".*(usuario=[^&]*).*", "$1"));
        // The password goes only to a server whose certificate and host name check out.
        assertFalse(client.getHttpClient().getConnectionManager().getSchemeRegistry().getScheme("https")
                .getSocketFactory() instanceof com.loopj.android.http.MySSLSocketFactory);

        RechargeLoginHandler login = (RechargeLoginHandler) client.last().handler;
        // A body asking to fill in every field means the login failed, and a page without the
        // user-zone title is a parse error.
        login.onSuccess(200, null, "Rellena todos los campos");
        assertEquals("rechargeError InvalidUserError", last());
        login.onSuccess(200, null, "bienvenido");
        assertEquals("rechargeError ParsingError", last());
        login.onSuccess(200, null, USER_ZONE);
        assertEquals("https://www.fgv.es/secure/mimetrovalencia_metro.php?recarga&tsc=1234567890", client.last().url);

        RechargeConfirmHandler confirm = (RechargeConfirmHandler) client.last().handler;
        // The confirm page is cut where the script URL starts, so onRechargePage gets the text
        // before it, trailing space included.
        confirm.onSuccess(200, null, "Se va a proceder a realizar la recarga http://www.metrovalencia.es/js/phptojs.js");
        assertEquals("page Se va a proceder a realizar la recarga ", last());
        confirm.onSuccess(200, null, "Su tarjeta no est\u00e1 registrada");
        assertEquals("rechargeError UnregisteredCardError", last());
        confirm.onSuccess(200, null, "no es posible realizar esta recarga");
        assertEquals("rechargeError RechargeNotPossibleError", last());
        confirm.onFailure(0, null, (String) null, new Exception());
        assertEquals("rechargeError ConnectionError", last());
    }

    @Test
    public void cardRegistration() {
        MetroApi.registerCard("1234567890", user, context, recorder);
        RegisterCardHandler login = (RegisterCardHandler) client.last().handler;
        // An unknown user ends in plain completion, without registering.
        login.onSuccess(200, null, "No se ha encontrado el usuario");
        assertEquals("complete", last());
        login.onSuccess(200, null, USER_ZONE);
        // The card number is sent twice, as tarjeta and tarjeta2.
        assertEquals("https://www.fgv.es/secure/mimetrovalencia_metro.php?regTarjeta&tarjeta=1234567890&tarjeta2=1234567890", client.last().url);
        RegisterCardResultHandler result = (RegisterCardResultHandler) client.last().handler;
        result.onSuccess(200, null, "<h2>Tus tarjetas registradas</h2>");
        assertEquals("registered ana@example.com", last());
        // The already-registered text wins over the list heading and again ends in plain
        // completion.
        result.onSuccess(200, null, "La tarjeta ya est\u00e1 registrada <h2>Tus tarjetas registradas</h2>");
        assertEquals("complete", last());
    }

    @Test
    public void userSignUp() {
        MetroApi.prepareRegisterUser(context, recorder);
        CaptchaPageHandler page = (CaptchaPageHandler) client.last().handler;
        // A page without the privacidad div is a parse error.
        page.onSuccess(200, null, "<html><body>sin texto</body></html>");
        assertEquals("onError ParsingError", last());
        page.onSuccess(200, null, "<div class=\"privacidad\"><p>Privacidad</p></div>");
        // With the div present, its inner HTML is kept and the image request follows; that HTML
        // reaches onImageLoaded together with the bitmap.
        assertTrue(client.last().url.startsWith("https://www.fgv.es/secure/registro_genera_img.php"));

        CaptchaImageHandler image = (CaptchaImageHandler) client.last().handler;
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        image.onSuccess(200, null, png.toByteArray());
        assertEquals("image 40 <p>Privacidad</p>", last());
        // Empty bytes do not decode and count as a parse error; a transport failure, 404 here, is
        // a connection error.
        image.onSuccess(200, null, new byte[0]);
        assertEquals("onError ParsingError", last());
        image.onFailure(404, null, (byte[]) null, new Exception());
        assertEquals("onError ConnectionError", last());

        // Passing true sends panelista=on.
        MetroApi.submitRegisterUser(context, "ana@example.com", "pw", "4711", true, recorder);
        assertTrue(client.last().params, client.last().params.contains("verificacion=4711") && client.last().params.contains("panelista=on"));
        RegistrationResultHandler result = (RegistrationResultHandler) client.last().handler;
        // The accept span wins even when an error span is present. Otherwise a known phrase in any
        // error span picks the error, so the second span decides on the next reply, and unknown
        // text alone is a parse error.
        result.onSuccess(200, null, "<span class=\"error\">x</span><span id=\"spanMessageAccept\">ok</span>");
        assertEquals("userCreated", last());
        result.onSuccess(200, null, "<span class=\"error\">Los caracteres no coinciden con la imagen</span>");
        assertEquals("onError CaptchaError", last());
        result.onSuccess(200, null, "<span class=\"error\">otro</span><span class=\"error\">El email ya est\u00e1 registrado</span>");
        assertEquals("onError AlreadyRegisteredUserError", last());
        result.onSuccess(200, null, "<span class=\"error\">otro</span>");
        assertEquals("onError ParsingError", last());
    }

    @Test
    public void routeSearchAndStations() throws Exception {
        SearchRequest request = new SearchRequest("Metrovalencia", 121, "Metrovalencia", 127, null, null);
        BalanceHandler balance = new BalanceHandler(context, request, recorder, "tag");
        // A one-element list gives duration 30, with the tag passed through to the listener; an
        // empty list is reported as no timetable data.
        balance.onSuccess(200, null, ParsersTest.routeJson("[\"A\"]"));
        assertEquals("route 30 tag", last());
        balance.onSuccess(200, null, ParsersTest.routeJson("[]"));
        assertEquals("searchError tag NoTimeTableData", last());
        // A connection failure reaches onSearchError with the Spanish connection text as details,
        // not a code.
        balance.onFailure(0, null, new Exception(), (JSONObject) null);
        assertEquals("searchError tag Error de conexión", last());

        StationsHandler stations = new StationsHandler(recorder);
        // A fully formed entry parses into one station; an entry with only an id reaches no
        // callback, which the unchanged count of 4 shows.
        stations.onSuccess(200, null, new JSONArray("[{\"id\":1,\"des\":\"A\",\"lineas\":[\"1\"],\"lat\":0,\"lon\":0,\"zonas\":[\"A\"]}]"));
        assertEquals("stations 1", last());
        stations.onSuccess(200, null, new JSONArray("[{\"id\":1}]"));
        assertEquals("a list that does not parse reaches no callback", 4, events.size());
    }
}
