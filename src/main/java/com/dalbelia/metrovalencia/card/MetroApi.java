/*
 * Static helpers that send every request for card balances, online recharge, card and user
 * registration, movement history, stations and timetables through one shared AsyncHttpClient, and
 * parse the HTML or JSON replies. Each fetch method builds RequestParams and hands a handler
 * object to the client, so results arrive later through the listener or callback given to that
 * handler. The parse methods turn a reply into Station, Route or StationSchedule objects and
 * signal failures with a TransitException carrying a code string. The https flows first register
 * the https scheme and attach a fresh cookie store to the client's shared HttpContext, and only
 * then post the login form, so the session cookies from that login land in the store that the
 * handler's later requests will use.
 */
package com.dalbelia.metrovalencia.card;

import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.conn.scheme.Scheme;
import cz.msebera.android.httpclient.conn.ssl.SSLSocketFactory;
import cz.msebera.android.httpclient.conn.ssl.X509HostnameVerifier;
import cz.msebera.android.httpclient.util.Args;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Esta clase contiene métodos estáticos para obtener datos del server
 * de {@link "fgv.es"}, {@link "metrovalencia.es"}, {@link "emtvalencia.es"}.
 */
public final class MetroApi {

    /**
     * Single client shared by every method and by cancelRequests. The static block configures it
     * once, when the class loads. Because it runs on one thread, requests execute one after
     * another and never overlap on the shared HttpContext or cookie store.
     */
    static AsyncHttpClient client = new AsyncHttpClient();

    static {
        // Permitir redirecciones relativas y circulares
        client.setEnableRedirects(true, true, true);
        // Una petición cada vez: el cliente da el mismo HttpContext (host, conexión) a todas
        client.setThreadPool(Executors.newSingleThreadExecutor());
    }

// -- Sesion con cookies -- //

    private static void setCookieStore(Context context) {
        // Crear un almacén de cookies del cliente.
        PersistentCookieStore myCookieStore = new PersistentCookieStore(context);
        // Añadir almacén de cookies en el cliente.
        client.getHttpContext().setAttribute("http.cookie-store", myCookieStore);
    }

    /**
     * Registers an "https" scheme on port 443 in the client's scheme registry, using the system
     * socket factory with the browser-compatible hostname check. Registering under the same name
     * again replaces the earlier entry, so repeated calls before each https request leave a single
     * scheme.
     */
    private static void verifyCertificates() {
        try {
            // Los certificados de confianza del sistema y la comprobación estándar del nombre del host
            SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
            X509HostnameVerifier hostnameVerifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;
            Args.notNull(hostnameVerifier, "Hostname verifier");
            sf.setHostnameVerifier(hostnameVerifier);
            client.getHttpClient().getConnectionManager().getSchemeRegistry().register(new Scheme("https", sf, 443));
        } catch (Exception e) {
        }
    }

// -- Obtención de datos -- //

    /** Procesa la página HTML con los datos de una tarjeta Metrovalencia.
     */
    static Station parseCardHtml(Card card, String html) throws TransitException {
        // The "no data" message is checked before the title, so a page reporting an unknown card
        // yields NoTitleError rather than InvalidCardError.
        Station ci = new Station(card, "Metrovalencia");
        if (Pattern.compile("No se han encontrado datos de la tarjeta").matcher(html).find()) {
            throw new TransitException("NoTitleError");
        }
        // Captures the text after "Título:" and one whitespace character, up to the next '<'. For
        // example "Título: Bono 10<" gives "Bono 10". The title is mandatory, while balance and
        // expiry below are optional and stay unset when absent.
        Matcher titleMatcher = Pattern.compile("T\u00edtulo:[\\s]([^<]+)<").matcher(html);
        if (!titleMatcher.find()) {
            throw new TransitException("InvalidCardError");
        }
        ci.title = titleMatcher.group(1);
        Matcher balanceMatcher = Pattern.compile("Saldo de viajes:[\\s]([^<]+)<").matcher(html);
        if (balanceMatcher.find()) {
            ci.balance = balanceMatcher.group(1);
        }
        Matcher expireMatcher = Pattern.compile("Fecha de caducidad:[\\s]([^<]+)<").matcher(html);
        if (expireMatcher.find()) {
            ci.expirationDate = expireMatcher.group(1);
        }
        return ci;
    }

    /** Elimina la referencia al script phptojs.js del HTML recibido.
     */
    static String stripPhpToJsScript(String html) {
        // Pattern.quote makes the dots literal. Only the script URL text is removed, at every
        // occurrence, and the surrounding tag markup is kept.
        return html.replaceAll(Pattern.quote("http://www.metrovalencia.es/js/phptojs.js"), "");
    }

    /** Procesa la página HTML con el saldo de una tarjeta de la EMT.
     */
    static Station parseEmtCardHtml(Card card, String html) throws TransitException {
        Station ci = new Station(card, "EMT Valencia");
        String startTag = "<span id=\"resultado_saldo\" name=\"resultado_saldo\">";
        // indexOf returns -1 when the span tag is missing, so start becomes length - 1 and the
        // check below rejects it with "Error getting data".
        int start = html.indexOf(startTag) + startTag.length();
        if (start <= startTag.length()) {
            throw new TransitException("Error getting data");
        }
        int end = html.indexOf("</span>", start);
        String result;
        // A found closing tag always lies after start, which already exceeds the tag length, so
        // only the not-found value -1 falls through to taking the rest of the page.
        if (end > "</span>".length()) {
            result = html.substring(start, end);
        } else {
            result = html.substring(start);
        }
        // A blank span means the server returned no message, which is treated as an invalid card
        // number.
        if (result.trim().length() == 0) {
            throw new TransitException("InvalidCardError");
        }
        // The server's message is tested in order and the first match decides: "no se dispone"
        // gives NoTitleError, while "es incorrecto", "no es válido" or a required-digit-count
        // message give InvalidCardError.
        if (Pattern.compile("[Nn]o se dispone").matcher(result).find()) {
            throw new TransitException("NoTitleError");
        }
        if (Pattern.compile("es incorrecto").matcher(result).find()) {
            throw new TransitException("InvalidCardError");
        }
        if (Pattern.compile("no es v[\u00e1]lido").matcher(result).find()) {
            throw new TransitException("InvalidCardError");
        }
        if (Pattern.compile("debe tener [0-9]+ d[\u00ed]gitos").matcher(result).find()) {
            throw new TransitException("InvalidCardError");
        }
        // "viajes*" accepts "viaje" or "viajes". For "12 viajes Bonobus", the balance becomes "12"
        // and the title regex below captures "Bonobus", stopping at '<', '>' or a newline. A
        // missing count or a missing title aborts with its own message.
        Matcher balanceMatcher = Pattern.compile("([0-9]+) viajes*").matcher(result);
        if (!balanceMatcher.find()) {
            throw new TransitException("Error parsing balance");
        }
        ci.balance = balanceMatcher.group(1);
        Matcher titleMatcher = Pattern.compile("[0-9]+ viajes* ([^<>\\n]+)").matcher(result);
        if (!titleMatcher.find()) {
            throw new TransitException("Error parsing title name");
        }
        ci.title = titleMatcher.group(1);
        return ci;
    }

    /**
     * Every key is required, including the literal key "f.operacion" with its dot. A missing key
     * or a failed getString stops parsing with ParsingError, so no partially filled Station is
     * returned.
     */
    static Station parseCardTitle(Card card, JSONObject json) throws TransitException {
        Station ci = new Station(card, "Metrovalencia");
        try {
            ci.title = json.getString("tipo_titulo");
        } catch (JSONException e) {
            throw new TransitException("ParsingError");
        }
        try {
            ci.zones = json.getString("zona");
        } catch (JSONException e) {
            throw new TransitException("ParsingError");
        }
        try {
            ci.expirationDate = json.getString("fecha_caducidad");
        } catch (JSONException e) {
            throw new TransitException("ParsingError");
        }
        try {
            ci.balance = json.getString("saldo");
        } catch (JSONException e) {
            throw new TransitException("ParsingError");
        }
        try {
            ci.lastOperation = json.getString("f.operacion");
        } catch (JSONException e) {
            throw new TransitException("ParsingError");
        }
        return ci;
    }

    /** Obtiene los datos de una tarjeta Mi Tarjeta Metrovalencia, a través de un webservice en JSON
     */
    public static void fetchCardJson(Card card, Context context, final CardListener listener) {
        // GET with the full card number as "tsc" and REST=tsc. Unlike fetchCardHtml, nothing here
        // checks the length, and the reply goes through CardDetailsHandler to the listener.
        RequestParams params = new RequestParams();
        params.put("tsc", card.cardNumber);
        params.put("REST", "tsc");

        client.get(context,
                "http://www.metrovalencia.es/comun/fgv/webservice/w_tsc.php",
                params,
                new CardDetailsHandler(card, listener));
    }

    /** Obtiene los datos de una tarjeta Mi Tarjeta Metrovalencia, a través de una URL tipo "?tsc="
     */
    public static void fetchCardHtml(final Card card, Context context, final CardListener listener) {
        String cardNumber = card.cardNumber;
        // A null or short number is reported synchronously through the listener, and no request is
        // sent.
        if (cardNumber == null || cardNumber.length() < 10) {
            listener.onError(card, "InvalidCardError");
            return;
        }
        // Solo recoger los 10 primeros digitos
        if (cardNumber.length() > 10) {
            // Only the first ten digits are sent, for example "12345678901234" becomes
            // "1234567890".
            cardNumber = cardNumber.substring(0, 10);
        }

        RequestParams params = new RequestParams();
        params.put("tsc", cardNumber);

        // POSTed as a form, and CardLookupHandler delivers the outcome to the listener.
        client.post(context,
                "http://www.metrovalencia.es/tools_consulta_tsc.php",
                params,
                new CardLookupHandler(card, listener));
    }

    /** Obtiene los datos de una tarjeta de la EMT, a través del mismo formulario web
     */
    public static void fetchEmtCardHtml(final Card card, Context context, final CardListener listener) {
        // Sends the number unmodified together with idioma=es, and CardInfoHandler receives the
        // reply.
        RequestParams params = new RequestParams();
        params.put("numero", card.cardNumber);
        params.put("idioma", "es");

        client.post(context,
                "http://www.emtvalencia.es/ciudadano/modules/mod_saldo/busca_saldo.php",
                params,
                new CardInfoHandler(card, listener));
    }

    // -- Compra -- //

    /** Obtiene la lista de los tipos de abono que se puede recargar en una tarjeta (EMT)
     */
    public static String[] getTicketTypes() {
        // These strings must match the case labels in buildPurchaseUrl exactly, otherwise that
        // method returns "". A new array is built on each call, so a caller can change it freely.
        return new String[]{"Bonobus Tarjeta", "EMT-Jove", "Reloj", "Familia Numerosa General",
                "Familia Numerosa Especial"};
    }

    /** Construye la URL para la recarga de la tarjeta, basándose en el abono deseado.
     * @param cardInfo: necesario para obtener el número de tarjeta (tsc)
     * @param desiredTicket: tipo de abono
     * @return La URL para comprar el abono indicado, o "" si el abono no es conocido
     */
    public static String buildPurchaseUrl(final Station cardInfo, final String desiredTicket) {
        // The card is identified by cardInfo.id, not by a card number field.
        String url = "https://www.emtvalencia.es/ciudadano/servicios/venta_online.php?origen=ANDROID&tarjeta=" + cardInfo.id;

        // A switch on a null String throws NullPointerException, so desiredTicket must be
        // non-null. For example "Reloj" appends "&tipo=reloj", and any unlisted name returns ""
        // with no URL at all.
        switch (desiredTicket) {
            case "Bonobus Tarjeta":
                url += "&tipo=tarjeta";
                break;
            case "EMT-Jove":
                url += "&tipo=joven";
                break;
            case "Reloj":
                url += "&tipo=reloj";
                break;
            case "Familia Numerosa General":
                url += "&tipo=famnumgen";
                break;
            case "Familia Numerosa Especial":
                url += "&tipo=famnumesp";
                break;
            default:
                return "";
        }
        return url;
    }

    // -- Recarga -- //

    /** Prepara la recarga online de la tarjeta indicada, iniciando sesión con el usuario.
     */
    public static void rechargeCard(final Station cardInfo, final ItemGroup credentials, Context context, final StationCallback callback) {
        // Si no hay credenciales...
        if (credentials == null || credentials.title == null || credentials.code == null) {
            // Validation failures go to the callback synchronously, with no network use.
            // Credentials are checked before the card number, so when both are bad only
            // InvalidUserError is reported.
            callback.onRechargeError(cardInfo, credentials, "InvalidUserError");
            return;
        }
        if (cardInfo.id == null || cardInfo.id.length() < 10) {
            callback.onRechargeError(cardInfo, credentials, "InvalidCardError");
            return;
        }
        // The https scheme and a new cookie store must be in place before the login POST below, so
        // the session cookie set by the login is kept for the requests that follow it.
        verifyCertificates(); // Verificar el certificado del servidor
        setCookieStore(context); // Iniciar sesión con el servidor

        RequestParams params = new RequestParams();
        params.put("idioma", "es");
        params.put("usuario", credentials.title);
        params.put("password", credentials.code);
        // RechargeLoginHandler gets the callback, card, credentials and context, and the recharge
        // continues from the login response.
        client.post(context, "https://www.fgv.es/secure/mimetrovalencia_metro.php?login", params, new RechargeLoginHandler(callback, cardInfo, credentials, context));
    }

    /** Registra online la tarjeta indicada, iniciando sesión con el usuario.
     */
    public static void registerCard(String cardNumber, final ItemGroup credentials, Context context, final CompletionCallback callback) {
        // Si no hay credenciales...
        if (credentials.title == null || credentials.code == null) {
            // Unlike rechargeCard, invalid input ends with onComplete, the same call used for
            // completion, and no error code is passed. The credentials object itself is
            // dereferenced here, so it must not be null.
            callback.onComplete();
            return;
        }
        if (cardNumber == null || cardNumber.length() < 10) {
            callback.onComplete();
            return;
        }
        verifyCertificates(); // Verificar el certificado del servidor
        setCookieStore(context); // Iniciar sesión con el servidor

        // Realizar login
        RequestParams params = new RequestParams();
        params.put("idioma", "es");
        params.put("usuario", credentials.title);
        params.put("password", credentials.code);
        // Same login form as rechargeCard, and RegisterCardHandler receives the card number to
        // register once the login reply arrives.
        client.post(context, "https://www.fgv.es/secure/mimetrovalencia_metro.php?login", params, new RegisterCardHandler(callback, cardNumber, credentials, context));
    }

    /**
     * Obtiene la lista de movimientos de la tarjeta recibida.
     */
    public static void fetchHistory(Context context, String cardNumber, ItemGroup credentials, final TextCallback callback) {
        // Números de tarjeta con menos de 10 dígitos son erróneos.
        if (cardNumber == null || cardNumber.length() < 10) {
            // Numbers shorter than ten characters never reach the server, and the error goes to
            // the callback immediately.
            callback.onHistoryError(cardNumber, "InvalidCardError");
            return;
        }
        verifyCertificates(); // Verificar el certificado del servidor
        // Without credentials, an anonymous GET sends only the first ten digits to the movements
        // page. With credentials, the user logs in first and HistoryFetchHandler receives the full
        // number and the credentials.
        if (credentials == null) {
            // Si no estoy logueado, me logueo de modo sencillo
            setCookieStore(context);
            RequestParams params = new RequestParams();
            params.put("tsc", cardNumber.substring(0, 10));

            // A null context means this request is not tied to any Context, but cancelAllRequests
            // still cancels it.
            client.get(null,
                    "https://www.fgv.es/secure/movimientos_tsc.php",
                    params,
                    new HistoryLoginHandler(callback, cardNumber));
        }
        else {
            verifyCertificates(); // Verificar el certificado del servidor
            setCookieStore(context); // Iniciar sesión con el servidor

            // Realizar login
            RequestParams params = new RequestParams();
            params.put("idioma", "es");
            params.put("usuario", credentials.title);
            params.put("password", credentials.code);
            client.post(context,
                    "https://www.fgv.es/secure/mimetrovalencia_metro.php?login",
                    params,
                    new HistoryFetchHandler(callback, cardNumber, credentials, context));
        }
    }

    /**
     * Comienza el proceso de registro de un usuario, cargando la página de registro.
     */
    public static void prepareRegisterUser(Context context, final BitmapCallback callback) {
        // submitRegisterUser sets neither the https scheme nor the cookie store, so it runs with
        // the ones this call installed. This method must run first so the form is submitted in the
        // same session as the page that CaptchaPageHandler loaded.
        verifyCertificates(); // Verificar el certificado del servidor
        setCookieStore(context); // Iniciar sesión con el servidor

        // The registration page needs no parameters, and the empty params object only satisfies
        // the get signature.
        RequestParams params = new RequestParams();

        client.get(context,
                "https://www.fgv.es/secure/mimetrovalencia_metro.php?reg",
                params,
                new CaptchaPageHandler(callback, context));
    }

    /**
     * Realiza el registro online de un usuario, enviando el formulario con el email, password y el código de verificación.
     */
    public static void submitRegisterUser(Context context, String emailAddress, final String password, String pseudoNumber, boolean isPanelist, final ResultCallback callback) {
        // The password is sent twice to fill the confirmation field, and pseudoNumber goes in the
        // "verificacion" field.
        RequestParams params = new RequestParams();
        params.put("email", emailAddress);
        params.put("password", password);
        params.put("password_confirmar", password);
        params.put("verificacion", pseudoNumber);

        // The panelist choice is sent as "on" or "off", while acceptance of the conditions is
        // always sent as "on".
        if (isPanelist) {
            params.put("panelista", "on");
        }
        else {
            params.put("panelista", "off");
        }
        params.put("acepto_condiciones", "on");

        client.post(context,
                "https://www.fgv.es/secure/mimetrovalencia_metro.php?endreg",
                params,
                new RegistrationResultHandler(callback));
    }


// -- Consultar horarios (recorridos) -- //

    /** Obtiene la lista de estaciones del server; el resultado se entrega al callback.
     */
    public static void fetchStations(Context context, StationsCallback callback) {
        // REST=estaciones selects the station list from the same webservice used for timetables,
        // and StationsHandler passes the reply to the callback.
        RequestParams params = new RequestParams();
        params.put("REST", "estaciones");

        client.get(context,
                "http://www.metrovalencia.es/comun/fgv/webservice/w_consulta_horarios.php",
                params,
                new StationsHandler(callback));
    }

    /**
     * Builds the date and time strings in the webservice's service-day convention, then sends a
     * REST=horarios GET whose reply goes to BalanceHandler together with the tag. Hours 0 to 3
     * count as the end of the previous day.
     */
    public static void fetchRouteTimes(final SearchRequest query, Context context, final RouteSearchListener callback, String tag) {
        // Obtener fecha: antes de las 4 de la madrugada cuenta como el día anterior
        int origHour = query.getTimeCalendar().get(Calendar.HOUR_OF_DAY);
        // Both branches take origHour from the query's time calendar. So even for today, the
        // rollback depends on the requested hour: a request at 02:30 uses yesterday's date in
        // "dd/MM/yyyy" form.
        String date;
        if (query.isToday) {
            Calendar currentDate = Calendar.getInstance();
            // Calendar.add crosses month and year boundaries, so day 1 rolls back to the last day
            // of the previous month.
            if (origHour <= 3) currentDate.add(Calendar.DAY_OF_MONTH, -1);
            int currentDay = currentDate.get(Calendar.DAY_OF_MONTH);
            int currentMonth = currentDate.get(Calendar.MONTH) + 1;
            int currentYear = currentDate.get(Calendar.YEAR);
            // Locale.US keeps the digits ASCII, and the month gets +1 because Calendar.MONTH is
            // zero-based.
            date = String.format(Locale.US, "%02d/%02d/%d", currentDay, currentMonth, currentYear);
        }
        else { // !useCurrentDate
            // Cloned so the one-day rollback does not change query.calendar.
            Calendar selDate = (Calendar) query.calendar.clone();
            if (origHour <= 3) selDate.add(Calendar.DAY_OF_MONTH, -1);
            int selDay = selDate.get(Calendar.DAY_OF_MONTH);
            int selMonth = selDate.get(Calendar.MONTH) + 1;
            int selYear = selDate.get(Calendar.YEAR);
            date = String.format(Locale.US, "%02d/%02d/%d", selDay, selMonth, selYear);
        }
        // Obtener hora: las horas de madrugada se expresan a partir de las 24
        String time;
        if (query.isNow) {
            Calendar currentTime = Calendar.getInstance();
            int currentHour = currentTime.get(Calendar.HOUR_OF_DAY);
            int currentMinute = currentTime.get(Calendar.MINUTE);
            // Early hours are written past 24, for example 01:15 becomes "25:15". Together with
            // "fin" set to 27:59, the search window runs to the end of the service day.
            if (currentHour <= 3) currentHour += 24;
            time = String.format(Locale.US, "%02d:%02d", currentHour, currentMinute);
        }
        else { // !useCurrentTime
            int selHour = query.calendar.get(Calendar.HOUR_OF_DAY);
            int selMinute = query.calendar.get(Calendar.MINUTE);
            if (selHour <= 3) selHour += 24;
            time = String.format(Locale.US, "%02d:%02d", selHour, selMinute);
        }
        // When the query is not a route, origin and destination are the same station.
        int destId = query.sourceStationId;
        if (query.isRoute) {
            destId = query.destStationId;
        }

        // Preparar parámetros
        RequestParams params = new RequestParams();
        params.put("inicio", time);
        params.put("fin", "27:59");
        params.put("origen", query.sourceStationId);
        params.put("destino", destId);
        params.put("fecha", date);
        params.put("REST", "horarios");

        BalanceHandler balanceHandler = new BalanceHandler(context, query, callback, tag);
        client.get(context,
                "http://www.metrovalencia.es/comun/fgv/webservice/w_consulta_horarios.php",
                params,
                balanceHandler);
    }

    /** Obtiene los datos de un recorrido sencillo del servicio de consultar horarios de Metrovalencia.
     */
    public static Route parseRoute(Context context, SearchRequest query, JSONObject json) throws TransitException {
        // Reads zones, duration, the end stations and times, then one Trip per entry of
        // "transbordos". A missing or malformed field ends in ParsingError, and an empty "tar"
        // array ends in NoTimeTableData.
        Route result = new Route();

        // Obtener zonas
        String[] rawTariffData;
        try {
            JSONArray jsonZones = json.getJSONArray("tar");
            rawTariffData = new String[jsonZones.length()];
            for (int i = 0; i < rawTariffData.length; i++) {
                rawTariffData[i] = jsonZones.getString(i);
            }
        } catch (JSONException e) {
            throw new TransitException("ParsingError");
        }
        if (rawTariffData.length == 0) {
            throw new TransitException("NoTimeTableData");
        }
        result.zones = rawTariffData;

        // Obtener duración
        String rawTime;
        try {
            rawTime = json.getString("dur");
        } catch (JSONException e) {
            throw new TransitException("ParsingError");
        }
        try {
            int time = Integer.parseInt(rawTime);
            // A negative duration wraps by one day, for example -1430 becomes 10. It is then
            // stored back as a string.
            if (time  < 0) time = time + 24*60;
            rawTime = String.valueOf(time);
        } catch (NumberFormatException e) {
            throw new TransitException("ParsingError");
        }
        result.duration = rawTime;

        // Obtener datos de transbordos
        Station2 originStation = null;
        Station2 destStation = null;
        Calendar firstDepartureTime = null;
        Calendar lastArrivalTime = null;
        // Station lookups by id go through this repository instance. A TransitException from
        // looking up the overall origin or destination is rethrown as ParsingError.
        StationRepository db = new StationRepository(context);
        int optionId;

        try {
            optionId = json.getInt("ori");
            originStation = db.getStationById(optionId);
        } catch (JSONException e) {
            throw new TransitException("ParsingError");
        } catch (TransitException e) {
            throw new TransitException("ParsingError");
        }
        try {
            optionId = json.getInt("des");
            destStation = db.getStationById(optionId);
        } catch (JSONException e) {
            throw new TransitException("ParsingError");
        } catch (TransitException e) {
            throw new TransitException("ParsingError");
        }

        try {
            String rawDepartureTime = json.getString("sal");
            // The "HH:mm"-style times from the reply are set on the query's date by
            // TimeParser.withTimeOf, and any exception there becomes ParsingError.
            firstDepartureTime = TimeParser.withTimeOf(query.getDateCalendar(), rawDepartureTime);
        } catch (JSONException e) {
            throw new TransitException("ParsingError");
        } catch (Exception e) {
            throw new TransitException("ParsingError");
        }
        try {
            String rawArrivalTime = json.getString("lle");
            lastArrivalTime  = TimeParser.withTimeOf(query.getDateCalendar(), rawArrivalTime);
        } catch (JSONException e) {
            throw new TransitException("ParsingError");
        } catch (Exception e) {
            throw new TransitException("ParsingError");
        }
        // Obtener transbordos
        Trip transfers[];
        try {
            JSONArray jsonTransfers = json.getJSONArray("transbordos");
            transfers = new Trip[jsonTransfers.length()];
            for (int i = 0; i < transfers.length; i++) {
                JSONObject jsonTransfer = jsonTransfers.getJSONObject(i);
                // The leg's direction is looked up by the name in "des_ori" through the static
                // repository method, and its line is built from "lin_ori".
                Station2 tempStationOr = StationRepository.getStationByName(jsonTransfer.getString("des_ori"));
                Line line = new Line("Metrovalencia", jsonTransfer.getString("lin_ori"));

                // Obtener estaciones del recorrido de cada transbordo/metro
                Station2 routeOrigin, routeDest;
                Calendar routeStartTime;
                Calendar routeArrivalTime;
                // With one entry, the leg spans the overall origin, destination and times. With
                // several, for example A→X, X→Y, Y→B: the first leg ends at the entry's "id"
                // station at its "lle" time. Each later leg starts where the previous leg ended,
                // at the previous entry's "sal" time, and the last leg ends at the overall
                // destination. Inside the loop, a TransitException from a lookup propagates
                // unchanged.
                if (transfers.length == 1) {
                    routeOrigin = originStation;
                    routeDest = destStation;
                    routeStartTime = firstDepartureTime;
                    routeArrivalTime = lastArrivalTime;
                }
                else { // transfers.length > 1
                    if (i == 0) {
                        routeOrigin = originStation;
                        routeDest = db.getStationById(jsonTransfer.getInt("id"));
                        routeStartTime = firstDepartureTime;
                        routeArrivalTime = TimeParser.withTimeOf(query.getDateCalendar(), jsonTransfer.getString("lle"));
                    }
                    else if (i == transfers.length -1) { // Último transbordo
                        JSONObject prevJsonTrasnfer = jsonTransfers.getJSONObject(i - 1);
                        // Relies on the loop running in index order, so that transfers[i - 1] is
                        // already filled.
                        routeOrigin = transfers[i - 1].destination;
                        routeDest = destStation;
                        routeStartTime = TimeParser.withTimeOf(query.getDateCalendar(), prevJsonTrasnfer.getString("sal"));
                        routeArrivalTime = TimeParser.withTimeOf(query.getDateCalendar(), jsonTransfer.getString("lle"));
                    }
                    else { // Transbordo intermedio
                        JSONObject prevJsonTrasnfer = jsonTransfers.getJSONObject(i - 1);
                        routeOrigin = transfers[i - 1].destination;
                        routeDest = db.getStationById(jsonTransfer.getInt("id"));
                        routeStartTime = TimeParser.withTimeOf(query.getDateCalendar(), prevJsonTrasnfer.getString("sal"));
                        routeArrivalTime = TimeParser.withTimeOf(query.getDateCalendar(), jsonTransfer.getString("lle"));
                    }
                }
                transfers[i] = new Trip();
                transfers[i].destination = routeDest;
                transfers[i].origin = routeOrigin;
                // Cloned before the seconds and milliseconds are zeroed, so the shared
                // lastArrivalTime, used directly for a single leg, stays unchanged.
                transfers[i].arrivalTime = (Calendar)routeArrivalTime.clone();
                transfers[i].arrivalTime.set(Calendar.SECOND, 0);
                transfers[i].arrivalTime.set(Calendar.MILLISECOND, 0);
                transfers[i].setDepartureTime(routeStartTime);
                transfers[i].line = line;
                transfers[i].direction = tempStationOr;
            }
        } catch (JSONException e) {
            throw new TransitException("ParsingError");
        }
        // An empty "transbordos" array skips the loop and is reported here as
        // TransbordosEmptyError.
        if (transfers.length <= 0) {
            throw new TransitException("TransbordosEmptyError");
        }
        result.segments = transfers;
        return result;
    }

    /** Procesa los próximos trenes de cada tramo del recorrido.
     */
    public static StationSchedule[] parseRouteTrains(Context context, SearchRequest query, JSONObject json) throws TransitException {
        // Uses the same leg selection as parseRoute, but for each leg builds a StationSchedule of
        // the trains listed in "trenes". Only the schedules are returned, and the Trip array
        // serves only to chain each leg's origin from the previous destination.
        Station2 originStation = null;
        Station2 destStation = null;
        Calendar firstDepartureTime = null;
        StationRepository db = new StationRepository(context);
        int optionId;
        try {
            optionId = json.getInt("ori");
            originStation = db.getStationById(optionId);
        } catch (JSONException e) {
            throw new TransitException("ParsingError");
        } catch (TransitException e) {
            throw new TransitException("ParsingError");
        }

        try {
            optionId = json.getInt("des");
            destStation = db.getStationById(optionId);
        } catch (JSONException e) {
            throw new TransitException("ParsingError");
        } catch (TransitException e) {
            throw new TransitException("ParsingError");
        }

        try {
            String rawDepartureTime = json.getString("sal");
            firstDepartureTime = TimeParser.withTimeOf(query.getDateCalendar(), rawDepartureTime);
        } catch (JSONException e) {
            throw new TransitException("ParsingError");
        } catch (Exception e) {
            throw new TransitException("ParsingError");
        }

        Trip transfers[];
        StationSchedule[] timeTable;
        try {
            JSONArray jsonTransfers = json.getJSONArray("transbordos");
            transfers = new Trip[jsonTransfers.length()];
            timeTable = new StationSchedule[jsonTransfers.length()];
            for (int i = 0; i < transfers.length; i++) {
                JSONObject jsonTransfer = jsonTransfers.getJSONObject(i);
                Station2 tempStationOr, tempStationDest;
                Calendar teoricOr;
                if (transfers.length == 1) {
                    tempStationOr = originStation;
                    tempStationDest = destStation;
                    teoricOr = firstDepartureTime;
                }
                else { // transfers.length > 1
                    if (i == 0) {
                        tempStationOr = originStation;
                        tempStationDest = db.getStationById(jsonTransfer.getInt("id"));
                        teoricOr = firstDepartureTime;
                    }
                    else if (i == transfers.length -1) {
                        JSONObject prevJsonTrasnfer = jsonTransfers.getJSONObject(i - 1);
                        tempStationOr = transfers[i - 1].destination;
                        tempStationDest = destStation;
                        teoricOr = TimeParser.withTimeOf(query.getDateCalendar(), prevJsonTrasnfer.getString("sal"));
                    }
                    else {
                        JSONObject prevJsonTrasnfer = jsonTransfers.getJSONObject(i - 1);
                        tempStationOr = transfers[i - 1].destination;
                        tempStationDest = db.getStationById(jsonTransfer.getInt("id"));
                        teoricOr = TimeParser.withTimeOf(query.getDateCalendar(), prevJsonTrasnfer.getString("sal"));
                    }
                }
                JSONArray nextTrains = jsonTransfer.getJSONArray("trenes");
                // A single leg without trains aborts the whole parse with NoTimeTableData.
                if (nextTrains == null || nextTrains.length() == 0) {
                    throw new TransitException("NoTimeTableData");
                }
                // Contar los trenes que salen a partir de la hora teórica
                int realTrainCount = 0;
                // First pass: it counts the trains leaving at or after the leg's theoretical
                // departure, to size the schedule. The second pass must use the same filter, or
                // setStop indexes would exceed that size. For trains at 10:02, 10:10 and 10:20
                // with a departure of 10:10, the count is 2.
                for (int j = 0; j < nextTrains.length(); j++) {
                    JSONObject firstTrain = nextTrains.getJSONObject(j);
                    Calendar temp = TimeParser.withTimeOf(query.getDateCalendar(), firstTrain.getString("sal"));
                    // "Not before" keeps trains leaving exactly at the theoretical time.
                    if (!temp.before(teoricOr))
                        realTrainCount++;
                }
                timeTable[i] = new StationSchedule(tempStationOr, realTrainCount);
                int realTrainIndex = 0;
                for (int j = 0; j < nextTrains.length(); j++) {
                    JSONObject jsonTrain = nextTrains.getJSONObject(j);
                    // Each stop's station is found by the name in the train's "des" field.
                    Station2 nextStation = StationRepository.getStationByName(jsonTrain.getString("des"));
                    Calendar nextTrainDate = TimeParser.withTimeOf(query.getDateCalendar(), jsonTrain.getString("sal"));
                    if (!nextTrainDate.before(teoricOr))
                    {
                        // realTrainIndex advances only for kept trains, so the stops fill
                        // positions 0 to count - 1 with no gaps.
                        timeTable[i].setStop(realTrainIndex, nextStation, nextTrainDate);
                        realTrainIndex++;
                    }
                }
                // Empaquetar en transfer
                transfers[i] = new Trip();
                transfers[i].destination = tempStationDest;
                transfers[i].origin = tempStationOr;
                transfers[i].setDepartureTime(teoricOr);
            }
        } catch (JSONException e) {
            throw new TransitException("ParsingError");
        }

        // An empty "transbordos" array produces empty arrays and is rejected here.
        if (transfers.length <= 0) {
            throw new TransitException("TransbordosEmptyError");
        }
        return timeTable;
    }


// -- Convertir JSON a lista de estaciones (para cache) -- //

    public static ArrayList<Station2> parseStations(JSONArray jsonArray) throws JSONException {
        // 140 is only an initial capacity. A JSONException in any entry aborts the whole list.
        ArrayList<Station2> stations = new ArrayList<>(140);
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject obj = jsonArray.getJSONObject(i);
            stations.add(MetroApi.parseStation(obj));
        }
        return stations;
    }

    /**
     * Every key is required: "id", "des" (passed through TimeParser.fixAccents), "lineas" (each
     * wrapped as a Line), "lat", "lon" and "zonas". Each becomes part of the returned Station2.
     */
    private static Station2 parseStation(JSONObject obj) throws JSONException {
        int id = obj.getInt("id");
        String name = TimeParser.fixAccents(obj.getString("des"));
        JSONArray lineArray = obj.getJSONArray("lineas");
        Line[] lines = new Line[lineArray.length()];
        for (int j = 0; j < lines.length; j++) {
            lines[j] = new Line("Metrovalencia", lineArray.getString(j));
        }
        double lat = obj.getDouble("lat");
        double lng = obj.getDouble("lon");
        JSONArray zonesArray = obj.getJSONArray("zonas");
        final String[] zones = new String[zonesArray.length()];
        for (int j = 0; j < zones.length; j++) {
            zones[j] = zonesArray.getString(j);
        }
        return new Station2("Metrovalencia", id, name, lines, lat, lng, zones);
    }


// -- Canceladores -- //

    /**
     * Cancela cuantas peticiones están en ejecución en ese momento.
     */
    public static synchronized void cancelRequests() {
        // En el hilo principal, RequestHandle cancela desde otro hilo
        client.cancelAllRequests(true);
    }


}
