/*
 * Robolectric tests that drive the card screens: the saved-cards list, the card editor, card info,
 * recharge, login, history and NFC help. Each test builds real activities against the app's card
 * database, seeds rows through storeCard, and answers network requests by calling the success
 * handlers held by the recording client, so replies arrive synchronously and in the order the test
 * picks. setUp installs a new client and forgets stored users before every test, so no recorded
 * calls or saved users carry over between tests.
 */
package com.dalbelia.metrovalencia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.nfc.NfcAdapter;
import android.view.ContextMenu;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dalbelia.metrovalencia.card.Card;
import com.dalbelia.metrovalencia.card.CardStore;
import com.dalbelia.metrovalencia.card.ItemGroup;
import com.dalbelia.metrovalencia.card.RecordingClient;
import com.dalbelia.metrovalencia.card.TestState;
import com.dalbelia.metrovalencia.card.UserStore;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CardScreensTest {
    /**
     * Page body the login flows receive as the first reply after a login request, before the test
     * answers the request that follows it.
     */
    static final String USER_ZONE = "<title>Metrovalencia - Zona de usuario</title>";
    /**
     * Robolectric's application context, used by the helpers that open CardStore and UserStore.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private RecordingClient client;

    @Before
    public void setUp() throws Exception {
        // A new recording client per test; tests index its calls list from the start, so positions
        // such as 0 and 1 count only this test's requests.
        client = RecordingClient.install();
        // Clears saved users, since the recharge and login tests depend on which users exist when
        // the screen opens.
        TestState.forgetUsers();
    }

    /**
     * Inserts a card row straight into cards_table, skipping the app's own save path, so a test
     * can put a card in a chosen section with an empty agencies list and a fixed image name.
     */
    static void storeCard(Context context, String number, String description, String section) {
        SQLiteDatabase db = new CardStore(context).database.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("agencies", "[]");
        values.put("id", number);
        values.put("description", description);
        values.put("image_name", "paper_card");
        values.put("db_section", section);
        db.insert("cards_table", null, values);
        db.close();
    }

    /**
     * Builds a menu item shaped like a long-press on a list row: the title comes from a string
     * resource, and the menu info reports the row position as both position and id, as
     * onContextItemSelected receives them from a real long-press.
     */
    private static RoboMenuItem contextItem(Context context, int titleRes, int position) {
        final AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, position, position);
        RoboMenuItem item = new RoboMenuItem() {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        };
        item.setTitle(context.getString(titleRes));
        return item;
    }

    /**
     * Inflates a fresh row for the position without a recycled view and reads its title_info text,
     * so it shows what the adapter itself would display there.
     */
    private static String rowText(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.title_info)).getText().toString();
    }

    @Test
    public void cardsListOpensAndDeletes() {
        // Two favourites and one frequent card, so the adapter mixes section header strings with
        // Card items.
        storeCard(context, "1111111111", "Casa", "FAVOURITE");
        storeCard(context, "2222222222", "Trabajo", "FAVOURITE");
        storeCard(context, "3333333333", "", "FREQUENT");
        CardsActivity activity = Robolectric.buildActivity(CardsActivity.class).setup().get();
        ListView list = activity.findViewById(android.R.id.list);
        // Favourites header, two favourites, frequents header, one frequent.
        assertEquals(5, list.getAdapter().getCount());
        // Headers are plain marker strings rather than Card objects; the frequents header sits at
        // 3, right after the two favourites.
        assertEquals("favourites_section", list.getAdapter().getItem(0));
        assertEquals("frequents_section", list.getAdapter().getItem(3));

        // Keeps the first favourite so the delete below can be checked by card number, not only by
        // row count.
        Card first = (Card) list.getAdapter().getItem(1);
        // Position 4 is the only frequent card; a click must open card info carrying its number as
        // the id extra.
        list.performItemClick(null, 4, 4);
        Intent info = shadowOf(activity).getNextStartedActivity();
        assertEquals(CardInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("3333333333", info.getStringExtra("id"));

        // Deleting row 1 removes the first favourite, leaving four rows with the other favourite
        // moved up to position 1.
        activity.onContextItemSelected(contextItem(activity, R.string.delete_text, 1));
        assertEquals(4, list.getAdapter().getCount());
        assertNotEquals(first.cardNumber, ((Card) list.getAdapter().getItem(1)).cardNumber);
        // After the delete, position 3 holds the frequent card; editing it must start the editor
        // with the edit_card action.
        activity.onContextItemSelected(contextItem(activity, R.string.edit_text, 3));
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals("edit_card", edit.getStringExtra("action"));

        ((TextView) activity.findViewById(R.id.card_search_text)).setText("4444444444");
        // A number typed into the search box opens card info for it even though it was never
        // stored.
        activity.requestCardInfoFromSearchBox(null);
        assertEquals("4444444444", shadowOf(activity).getNextStartedActivity().getStringExtra("id"));
        // The NFC menu entry opens the NFC help screen.
        shadowOf(activity).clickMenuItem(R.id.menu_nfc_info);
        assertEquals(NfcInfoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cardEditorSavesAndEdits() {
        // The new_card action opens an empty editor; the test fills the number, the description
        // and one card-type radio button.
        Intent create = new Intent(context, CardEditActivity.class).putExtra("action", "new_card");
        CardEditActivity editor = Robolectric.buildActivity(CardEditActivity.class, create).setup().get();
        ((TextView) editor.findViewById(R.id.dialog_card_id)).setText("5555555555");
        ((TextView) editor.findViewById(R.id.dialog_card_description)).setText("Abono");
        ((RadioButton) editor.findViewById(R.id.radio12)).setChecked(true);
        // Saving must store the card as a favourite and return RESULT_OK; radio12 is the choice
        // that ends up as the emt_card2 image name.
        editor.findViewById(R.id.button_save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        Card saved = new CardStore(context).database.getFavourites().get(0);
        assertEquals("5555555555", saved.cardNumber);
        assertEquals("emt_card2", saved.imageName);

        // Reopening with edit_card and the row's database id must load the saved description and
        // check the same radio button.
        Intent edit = new Intent(context, CardEditActivity.class).putExtra("action", "edit_card").putExtra("db_id", saved.databaseId);
        editor = Robolectric.buildActivity(CardEditActivity.class, edit).setup().get();
        assertEquals("Abono", ((TextView) editor.findViewById(R.id.dialog_card_description)).getText().toString());
        assertTrue(((RadioButton) editor.findViewById(R.id.radio12)).isChecked());
        ((TextView) editor.findViewById(R.id.dialog_card_description)).setText("Abono mensual");
        // Saving an edit must update the same row and also hand the new description back in the
        // result intent.
        editor.findViewById(R.id.button_save).performClick();
        Card edited = new CardStore(context).database.getCard(saved.databaseId);
        assertEquals("Abono mensual", edited.description);
        assertEquals("Abono mensual", shadowOf(editor).getResultIntent().getStringExtra("description"));

        // A frequent card is edited through the same intent, with only db_id swapped.
        storeCard(context, "3333333333", "", "FREQUENT");
        Card recent = new CardStore(context).database.getFrequent().get(0);
        edit.putExtra("db_id", recent.databaseId);
        editor = Robolectric.buildActivity(CardEditActivity.class, edit).setup().get();
        ((TextView) editor.findViewById(R.id.dialog_card_description)).setText("Bono");
        editor.findViewById(R.id.button_save).performClick();
        edited = new CardStore(context).database.getFrequent().get(0);
        // Editing a frequent card must update it in place, keeping its database id and its
        // frequent section, rather than adding a favourite.
        assertEquals(recent.databaseId, edited.databaseId);
        assertEquals("Bono", edited.description);
    }

    @Test
    public void anUnknownCardIsStoredOnceAndMovesToFavourites() {
        // Fills the frequent section with five cards before the unknown card is opened.
        for (int i = 0; i < 5; i++) {
            storeCard(context, "100000000" + i, "", "FREQUENT");
        }
        SQLiteDatabase db = new CardStore(context).database.getWritableDatabase();
        // All five get one older timestamp, so the card stored next is the newest and sorts first.
        db.execSQL("UPDATE cards_table SET db_datetime = '2020-01-01 00:00:00'");
        db.close();
        Intent intent = new Intent(context, CardInfoActivity.class).putExtra("id", "9876543210").putExtra("imagename", "paper_card")
                .putExtra("agencies", "[\"Metrovalencia\",\"EMT Valencia\"]");
        // Opening card info twice for the same unknown number must store it only once.
        Robolectric.buildActivity(CardInfoActivity.class, intent).setup();
        CardInfoActivity activity = Robolectric.buildActivity(CardInfoActivity.class, intent).setup().get();
        CardStore store = new CardStore(context);
        // Still five frequent cards after the new one arrives, so the section stays at five, with
        // the new card first.
        assertEquals(5, store.database.getFrequent().size());
        assertEquals("9876543210", store.database.getFrequent().get(0).cardNumber);

        // Favouriting an unknown card starts the editor; the test passes that intent straight into
        // CardEditActivity and saves unchanged.
        shadowOf(activity).clickMenuItem(R.id.action_fav_card);
        Intent favourite = shadowOf(activity).getNextStartedActivity();
        CardEditActivity editor = Robolectric.buildActivity(CardEditActivity.class, favourite).setup().get();
        // Saving moves the card: it must appear in favourites and no longer in frequents.
        editor.findViewById(R.id.button_save).performClick();
        assertEquals("9876543210", store.database.getFavourites().get(0).cardNumber);
        for (Card card : store.database.getFrequent()) {
            assertNotEquals("9876543210", card.cardNumber);
        }
        // Back on card info, the favourite action now edits the stored card.
        shadowOf(activity).receiveResult(favourite, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        shadowOf(activity).clickMenuItem(R.id.action_fav_card);
        Intent again = shadowOf(activity).getNextStartedActivity();
        assertEquals("edit_card", again.getStringExtra("action"));
        // The edit intent must carry the favourite's database id; the -1 default would show up if
        // the extra were missing.
        assertEquals(store.database.getFavourites().get(0).databaseId, again.getIntExtra("db_id", -1));
    }

    @Test
    public void aTappedCardReplacesTheShownOne() throws Exception {
        // A stored favourite opened by its database id, so the favourite action edits it.
        storeCard(context, "1111111111", "Casa", "FAVOURITE");
        int row = new CardStore(context).database.getFavourites().get(0).databaseId;
        Intent intent = new Intent(context, CardInfoActivity.class).putExtra("id", "1111111111").putExtra("db_id", row)
                .putExtra("imagename", "paper_card").putExtra("agencies", "[]");
        CardInfoActivity activity = Robolectric.buildActivity(CardInfoActivity.class, intent).setup().get();
        ((TextHttpResponseHandler) client.calls.get(1).handler).onSuccess(200, null,
                "<p><span id=\"resultado_saldo\" name=\"resultado_saldo\">3 viajes Bonobus</span>");
        // Only the HTML balance request at index 1 is answered; the favourite action must already
        // show edit_card.
        shadowOf(activity).clickMenuItem(R.id.action_fav_card);
        assertEquals("edit_card", shadowOf(activity).getNextStartedActivity().getStringExtra("action"));

        // An NFC tag intent with a four-byte id; onNewIntent switches the screen to that card.
        Intent tag = new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_ID, new byte[]{1, 2, 3, 4});
        activity.onNewIntent(tag);
        // The new card has no replies yet, so the list shows no rows.
        assertEquals(0, ((ListView) activity.findViewById(android.R.id.list)).getCount());
        shadowOf(activity).clickMenuItem(R.id.action_fav_card);
        // The tapped card is not stored, so the favourite action now creates a new card with
        // new_card_tsc.
        assertEquals("new_card_tsc", shadowOf(activity).getNextStartedActivity().getStringExtra("action"));
        // Another tap while that card still loads closes its loading dialog.
        AlertDialog loading = ShadowAlertDialog.getLatestAlertDialog();
        activity.onNewIntent(tag);
        assertFalse(loading.isShowing());
    }

    @Test
    public void cardInfoShowsBothSourcesAndStoresAnUnknownCard() throws Exception {
        Intent intent = new Intent(context, CardInfoActivity.class).putExtra("id", "1234567890").putExtra("imagename", "paper_card").putExtra("agencies", "[]");
        // Opening an unknown number must store it as frequent and send two requests: call 0 is
        // answered as JSON and call 1 as HTML.
        CardInfoActivity activity = Robolectric.buildActivity(CardInfoActivity.class, intent).setup().get();
        assertEquals(1, new CardStore(context).database.getFrequent().size());
        assertEquals(2, client.calls.size());
        ((JsonHttpResponseHandler) client.calls.get(0).handler).onSuccess(200, null, new JSONObject(
                "{\"tipo_titulo\":\"TuiN\",\"zona\":\"AB\",\"fecha_caducidad\":\"31/12/2026\",\"saldo\":\"250\",\"f.operacion\":\"1/12/2026\"}"));
        ((TextHttpResponseHandler) client.calls.get(1).handler).onSuccess(200, null,
                "<p><span id=\"resultado_saldo\" name=\"resultado_saldo\">El n\u00famero es incorrecto</span>");
        ListView list = activity.findViewById(android.R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        // The JSON saldo 250 shows as 2.5 EUR, so it counts hundredths; the operation date is not
        // shown in the row.
        assertEquals("Título: TuiN\nZonas: AB\nSaldo: 2.5 EUR\nCaducidad: 31/12/2026", rowText(list, 0));
        // The HTML reply's error message becomes the second row's not-valid text.
        assertEquals("Tarjeta no válida", rowText(list, 1));

        shadowOf(activity).clickMenuItem(R.id.action_fav_card);
        // A card that is only frequent, not a favourite, makes the favourite action create a card
        // with new_card_tsc.
        assertEquals("new_card_tsc", shadowOf(activity).getNextStartedActivity().getStringExtra("action"));
    }

    @Test
    public void emtTopUpOpensThePurchasePage() throws Exception {
        // Only the HTML reply is answered at first, so row 0 holds that reply.
        Intent intent = new Intent(context, CardInfoActivity.class).putExtra("id", "0012345678").putExtra("imagename", "emt_card1").putExtra("agencies", "[]");
        CardInfoActivity activity = Robolectric.buildActivity(CardInfoActivity.class, intent).setup().get();
        ((TextHttpResponseHandler) client.calls.get(1).handler).onSuccess(200, null,
                "<p><span id=\"resultado_saldo\" name=\"resultado_saldo\">3 viajes Bonobus</span>");
        ListView list = activity.findViewById(android.R.id.list);
        View row = list.getAdapter().getView(0, null, list);
        // That row hides the info button but offers top-up through chargeButton.
        assertEquals(View.GONE, row.findViewById(R.id.infoButton).getVisibility());
        row.findViewById(R.id.chargeButton).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Dialog item 4 must open a browser view on the purchase page, with the card number and a
        // ticket type in the query.
        shadowOf(dialog).clickOnItem(4);
        Intent purchase = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, purchase.getAction());
        assertEquals("https://www.emtvalencia.es/ciudadano/servicios/venta_online.php?origen=ANDROID&tarjeta=0012345678&tipo=famnumesp",
                purchase.getDataString());

        // The EMT row's view, reused for a Metrovalencia row, shows both buttons again.
        ((JsonHttpResponseHandler) client.calls.get(0).handler).onSuccess(200, null, new JSONObject(
                "{\"tipo_titulo\":\"TuiN\",\"zona\":\"AB\",\"fecha_caducidad\":\"31/12/2026\",\"saldo\":\"250\",\"f.operacion\":\"1/12/2026\"}"));
        // Passing row as the recycled view makes the adapter reuse it, so without resetting
        // visibility the info button would stay hidden.
        assertEquals(View.VISIBLE, list.getAdapter().getView(1, row, list).findViewById(R.id.infoButton).getVisibility());
    }

    /**
     * Builds an ItemGroup for one user and service with the given card added, the form
     * UserStore.saveUser takes.
     */
    private static ItemGroup user(String card) {
        ItemGroup user = new ItemGroup("ana@example.com", "secret", "Metrovalencia");
        user.addItem(card);
        return user;
    }

    @Test
    public void rechargeLogsInAndShowsThePage() {
        Intent intent = new Intent(context, RechargeMVActivity.class).putExtra("card_id", "1234567890");
        // With no saved user for the card, the recharge screen must ask for login at once, with an
        // empty reason.
        RechargeMVActivity activity = Robolectric.buildActivity(RechargeMVActivity.class, intent).setup().get();
        Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(LoginRegisterMVActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("", login.getStringExtra("reason"));

        // Saving the user before returning RESULT_OK lets the screen find credentials and log in;
        // the password must appear in the request params.
        UserStore.saveUser(context, user("1234567890"));
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK, null);
        assertTrue(client.last().params.contains("password=secret"));
        ((TextHttpResponseHandler) client.last().handler).onSuccess(200, null, USER_ZONE);
        ((TextHttpResponseHandler) client.last().handler).onSuccess(200, null, "<p>Se va a proceder a realizar la recarga</p>");
        // After the user-zone page, the next reply must be loaded into the WebView as HTML.
        WebView web = activity.findViewById(R.id.rechargemv_webview);
        assertEquals("<p>Se va a proceder a realizar la recarga</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);

        ((TextHttpResponseHandler) client.calls.get(0).handler).onSuccess(200, null, "No se ha encontrado el usuario");
        // A not-found reply to call 0, the login request, must reopen login with
        // UnregisteredUserError.
        Intent again = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("UnregisteredUserError", again.getStringExtra("reason"));
    }

    @Test
    public void anInvalidCardLeavesItsUser() {
        // A three-digit number that the screen rejects as a card.
        UserStore.saveUser(context, user("123"));
        Intent intent = new Intent(context, RechargeMVActivity.class).putExtra("card_id", "123");
        RechargeMVActivity activity = Robolectric.buildActivity(RechargeMVActivity.class, intent).setup().get();
        // The screen must drop the saved user for the rejected card and show not_valid_card.
        assertNull(UserStore.findUser(context, "123", "Metrovalencia"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.not_valid_card), shadowOf(dialog).getMessage().toString());
        dialog.dismiss();
        // Idling the main looper runs the work queued by the dismiss, after which the activity
        // must be finishing.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loginStoresTheUserAndRegistersTheCard() {
        // With InvalidUserError the screen only stores the typed credentials for the card and
        // service and returns RESULT_OK, sending no request.
        Intent intent = new Intent(context, LoginRegisterMVActivity.class).putExtra("card_id", "1234567890").putExtra("reason", "InvalidUserError");
        LoginRegisterMVActivity activity = Robolectric.buildActivity(LoginRegisterMVActivity.class, intent).setup().get();
        ((TextView) activity.findViewById(R.id.textViewUsername)).setText("ana@example.com");
        ((TextView) activity.findViewById(R.id.textViewPassword)).setText("secret");
        activity.onLoginClick(null);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("ana@example.com", UserStore.findUser(context, "1234567890", "Metrovalencia").title);
        assertTrue(client.calls.isEmpty());

        // With UnregisteredCardError the same login also registers the card: the activity stays
        // open until the user-zone page and then the registered-cards page arrive.
        intent.putExtra("reason", "UnregisteredCardError");
        ActivityController<LoginRegisterMVActivity> controller = Robolectric.buildActivity(LoginRegisterMVActivity.class, intent).setup();
        activity = controller.get();
        activity.onLoginClick(null);
        assertFalse(activity.isFinishing());
        ((TextHttpResponseHandler) client.last().handler).onSuccess(200, null, USER_ZONE);
        ((TextHttpResponseHandler) client.last().handler).onSuccess(200, null, "<h2>Tus tarjetas registradas</h2>");
        assertTrue(activity.isFinishing());
        // The register button opens NewMVUserActivity instead.
        activity.onRegisterClick(null);
        assertEquals(NewMVUserActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void historyShowsTheTableOrTheError() {
        Intent intent = new Intent(context, CardHistoryActivity.class).putExtra("card_id", "1234567890");
        CardHistoryActivity activity = Robolectric.buildActivity(CardHistoryActivity.class, intent).setup().get();
        // History is one GET with the card number as the tsc parameter; method, URL and params are
        // joined so one assertion checks all three.
        assertEquals("GET https://www.fgv.es/secure/movimientos_tsc.php tsc=1234567890",
                client.last().method + " " + client.last().url + " " + client.last().params);
        TextHttpResponseHandler handler = (TextHttpResponseHandler) client.last().handler;
        // The same handler is fed three replies in turn: a table, a no-movement message and a
        // login form.
        handler.onSuccess(200, null, "<table><tr><th>Fecha</th><th>Zona</th></tr></table>");
        WebView web = activity.findViewById(R.id.webView);
        // A table is loaded into the WebView with the request URL as base, so relative links in it
        // resolve against that page.
        assertEquals("https://www.fgv.es/secure/movimientos_tsc.php", shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);

        handler.onSuccess(200, null, "No se ha encontrado ning\u00fan movimiento");
        assertEquals(context.getString(R.string.no_history_data), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A reply holding the login div must open login for result with InvalidUserError.
        handler.onSuccess(200, null, "<div id=\"mimetrovalencia_login\"");
        Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("InvalidUserError", login.getStringExtra("reason"));
        // PersonalDataNeededError opens a browser view intent rather than an app screen.
        activity.onHistoryError("1234567890", "PersonalDataNeededError");
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void nfcHelpSaysThereIsNoNfc() {
        // The test environment reports no NFC adapter, so the help screen must show the no-NFC
        // text.
        NfcInfoActivity activity = Robolectric.buildActivity(NfcInfoActivity.class).setup().get();
        assertEquals(context.getString(R.string.nfc_help_text2_no),
                ((TextView) activity.findViewById(R.id.textViewNFCEnabled)).getText().toString());
    }
}
