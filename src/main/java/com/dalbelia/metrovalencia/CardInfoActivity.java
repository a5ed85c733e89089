/*
 * Shows the results fetched for one card and keeps the card in local storage. onCreate builds the
 * card from intent extras and stores it in the frequent section unless a stored frequent card's
 * zones are already covered. loadCardData then starts a JSON request and an EMT HTML request. Each
 * CardListener callback appends a Station row to results, rebinds the list and lowers one of two
 * pending counters; the progress dialog and bar go away once both counters reach zero. An NFC tag
 * tapped while the screen is in front replaces the card and restarts loading, and the menu opens
 * CardEditActivity to save or edit the card.
 */
package com.dalbelia.metrovalencia;

import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dalbelia.metrovalencia.card.TimeParser;
import com.dalbelia.metrovalencia.card.CardListener;
import com.dalbelia.metrovalencia.card.CardStore;
import com.dalbelia.metrovalencia.card.Station;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class CardInfoActivity extends AppCompatActivity implements CardListener {

    /**
     * The card being shown. onNewIntent replaces it, and editor results update its row id,
     * description and icon.
     */
    private com.dalbelia.metrovalencia.card.Card card;
    /**
     * Rows for the list, one Station per reported result; it stays null if onCreate found no id
     * extra, which is why refreshResults and onNewIntent check for null.
     */
    private ArrayList<Station> results;
    private CardTitleAdapter resultAdapter;
    private SmoothProgressBar progressBar;
    private NfcAdapter nfcAdapter;
    private PendingIntent pendingIntent;
    private IntentFilter[] intentFilters;
    private MaterialDialog progressDialog;
    /**
     * Count of the card lookup still awaited from fetchCardJson. loadCardData sets it to 1;
     * onSuccess, onRegistrationSuccess and onError lower it, never below zero.
     */
    private int pendingNetworkTasks;
    /**
     * The same count for the request started by fetchEmtCardHtml, lowered by onRechargeSuccess and
     * onRegistrationError.
     */
    private int pendingEmtTasks;
    /**
     * True when the card has a stored row outside the frequent section; it picks the menu icon and
     * whether the editor is asked to edit or to create.
     */
    private boolean isFavorite;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_info);
        isFavorite = false;

        progressBar = (SmoothProgressBar) findViewById(R.id.progressBar);

        Intent intent = getIntent();
        // Without an id extra there is no card to show, so the activity finishes.
        if (intent != null && intent.hasExtra("id")) {
            // card.databaseId carries this row id; -1 means the card did not come from a stored row.
            int db_id = getIntent().getIntExtra("db_id",-1);
            String id = getIntent().getStringExtra("id");
            String description = getIntent().getStringExtra("description");
            String icon = getIntent().getStringExtra("imagename");
            String agencies = getIntent().getStringExtra("agencies");
            card = new com.dalbelia.metrovalencia.card.Card(id, description, icon);
            card.databaseId = db_id;
            // The agencies extra is a JSON array of zone strings. A JSONException is swallowed, so
            // unparseable input leaves the zones the card already had, or those read before the
            // failure.
            try {
                JSONArray array = new JSONArray(agencies);
                int length = array.length();
                card.zones.clear();
                for (int i = 0; i < length; i++) {
                    card.zones.add(array.getString(i));
                }
            } catch (JSONException ignored) {
            }

            TextView cardHeader = (TextView) findViewById(R.id.card_header);
            TextView cardDesc = (TextView) findViewById(R.id.card_desc);
            cardHeader.setText(id);
            // A null description leaves the text the layout already shows.
            if(description!=null){
                cardDesc.setText(description);
            }
            ImageView cardIcon = (ImageView) findViewById(R.id.card_icon);
            cardIcon.setImageDrawable(getResources().getDrawable(CardStore.getCardImageRes(icon)));

            // The list and both counters start empty before any request is made.
            results = new ArrayList<>();
            pendingNetworkTasks = 0;
            pendingEmtTasks = 0;

            CardStore cS = new CardStore(this);
            if (card.databaseId==-1){
                boolean found = false;
                // If any stored frequent card's zones are all included in this card's zones, the
                // scan is not added to the frequent section; its row id is kept instead.
                for (com.dalbelia.metrovalencia.card.Card oCard : cS.database.getFrequent()){
                    if (card.includesZonesOf(oCard)){
                        found = true;
                        card.databaseId = oCard.databaseId;
                        break;
                    }
                }
                if (!found) {
                    // Store the scanned card in the frequent section
                    SQLiteDatabase db = cS.database.getWritableDatabase();
                    ContentValues values = new ContentValues();
                    values.put("agencies", card.zonesToJson());
                    values.put("id", card.cardNumber);
                    values.put("description", card.description);
                    values.put("image_name", card.imageName);
                    values.put("db_section", "FREQUENT");
                    // SQLiteDatabase.insert returns the new row id, or -1 on failure, so a failed
                    // insert leaves the card without a stored row.
                    card.databaseId = (int) db.insert("cards_table", null, values);
                    db.close();
                    cS.database.trimFrequent();
                }
            }
            // Only a stored row for which CardStore.isFrequent returns false marks the card as a
            // favourite; a card with no row (-1) never does.
            if (card.databaseId!=-1 && !cS.isFrequent(card)){
                isFavorite=true;
            }
            // Requests start only once the card's row id is settled.
            loadCardData(card);

        } else {
            this.finish();
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_card_info, menu);
        // Item 0 is the favourite action; for a favourite card its icon is swapped for the edit
        // icon.
        if (isFavorite){
            menu.getItem(0).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_border_color_white_24dp));
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res = true;

        switch (item.getItemId()) {
            case R.id.action_fav_card:
                // Both branches send the same card extras, with id and tsc both holding the card
                // number, and request code 1, which onActivityResult checks. Only the action
                // differs: edit_card for a favourite, new_card_tsc otherwise.
                if (isFavorite){
                    Intent favIntent = new Intent(CardInfoActivity.this, CardEditActivity.class);
                    favIntent.putExtra("id", card.cardNumber);
                    favIntent.putExtra("tsc", card.cardNumber);
                    favIntent.putExtra("db_id", card.databaseId);
                    favIntent.putExtra("description", card.description);
                    favIntent.putExtra("imagename", card.imageName);
                    favIntent.putExtra("agencies", card.zonesToJson());
                    favIntent.putExtra("action", "edit_card");
                    startActivityForResult(favIntent, 1);
                }else {
                    Intent favIntent = new Intent(CardInfoActivity.this, CardEditActivity.class);
                    favIntent.putExtra("id", card.cardNumber);
                    favIntent.putExtra("tsc", card.cardNumber);
                    favIntent.putExtra("db_id", card.databaseId);
                    favIntent.putExtra("description", card.description);
                    favIntent.putExtra("imagename", card.imageName);
                    favIntent.putExtra("agencies", card.zonesToJson());
                    favIntent.putExtra("action", "new_card_tsc");
                    startActivityForResult(favIntent, 1);
                }

                break;
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                break;
            default:
                res = super.onOptionsItemSelected(item);
        }

        return res;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshResults();

        // Creating intent to be used by NFC
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);

        if (nfcAdapter != null) {
            // FLAG_ACTIVITY_SINGLE_TOP makes a tag tap reach this instance's onNewIntent instead
            // of starting another copy.
            pendingIntent = PendingIntent.getActivity(this, 0,
                    new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

            IntentFilter td = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
            intentFilters = new IntentFilter[] { td, };

        }

        // onActivityResult runs before onResume, so rebuilding the menu here lets the icon follow
        // an isFavorite change made by the editor.
        supportInvalidateOptionsMenu();
        if (nfcAdapter != null)
            nfcAdapter.enableForegroundDispatch(this, pendingIntent, intentFilters, null);

    }

    @Override
    public void onPause() {
        // Pause the activity first
        if (nfcAdapter != null)
            nfcAdapter.disableForegroundDispatch(this);

        // disableForegroundDispatch has to be called before the activity leaves the foreground, so
        // it comes before super.onPause.
        super.onPause();
    }

    @Override
    public void onDestroy() {
        com.dalbelia.metrovalencia.card.MetroApi.cancelRequests();
        super.onDestroy();
    }

    @Override
    public synchronized void onNewIntent(Intent intent) {
        // Only ACTION_TAG_DISCOVERED intents are handled; the tag's ID bytes go through
        // TimeParser.toCode to give the card number.
        if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction())) {
            String cardId = TimeParser.toCode(intent.getByteArrayExtra(NfcAdapter.EXTRA_ID));
            // Old rows are cleared and the list rebound first, so results of the previous card are
            // not mixed with the new ones.
            if (results != null) {
                results.clear();
                this.refreshResults();
            }
            TextView cardHeader = (TextView) this.findViewById(R.id.card_header);
            TextView cardDesc = (TextView) this.findViewById(R.id.card_desc);
            cardHeader.setText(cardId);
            cardDesc.setText("");
            card = new com.dalbelia.metrovalencia.card.Card(cardId, "", "");
            // The tapped card is not a stored one, so the menu offers to save it.
            isFavorite = false;
            loadCardData(card);
        }
    }

    private void refreshResults() {
        // An empty list is rebound too, so cleared rows go. Each call builds a new adapter over the
        // same results list.
        if (results != null) {
            ListView mListView = (ListView) CardInfoActivity.this.findViewById(android.R.id.list);
            resultAdapter = new CardTitleAdapter(this, results);
            mListView.setAdapter(resultAdapter);
            resultAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the one used for CardEditActivity; other results and cancelled edits
        // are ignored.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // The card takes the editor's answer: its stored row, description and icon, so
                // the next edit opens that row.
                if (data != null && data.hasExtra("id")) {
                    String description = data.getStringExtra("description");
                    String icon = data.getStringExtra("imagename");
                    // db_id falls back to the current row id if the editor sends none. A returned
                    // -1 clears the favourite state.
                    card.databaseId = data.getIntExtra("db_id", card.databaseId);
                    isFavorite = card.databaseId != -1;
                    TextView cardDesc = (TextView) CardInfoActivity.this.findViewById(R.id.card_desc);
                    if (description != null) {
                        card.description = description;
                        cardDesc.setText(description);
                    }
                    if (icon != null) {
                        card.imageName = icon;
                        ImageView cardIcon = (ImageView) CardInfoActivity.this.findViewById(R.id.card_icon);
                        cardIcon.setImageDrawable(getResources().getDrawable(CardStore.getCardImageRes(icon)));
                    }
                }
            }
        }
    }


    @Override
    public final void onSuccess(Station station) {
        // The counter is floored at zero. showProgressBar shows the bar and closes the dialog,
        // then hideLoadingIfDone hides the bar if the EMT request is done too. Example: after
        // loadCardData both counters are 1; this call leaves 0 and 1, so the bar stays until the
        // EMT callback arrives.
        if (pendingNetworkTasks > 0) pendingNetworkTasks--;
        showProgressBar();
        hideLoadingIfDone();
        addResult(station);
    }

    @Override
    public final void onRegistrationSuccess(Station station) {
        // Handled exactly like onSuccess, with the same counter and the same row handling.
        if (pendingNetworkTasks > 0) pendingNetworkTasks--;
        showProgressBar();
        hideLoadingIfDone();
        addResult(station);
    }

    @Override
    public final void onFailure(com.dalbelia.metrovalencia.card.Card card) {
        // No counter changes here. The card is retried through fetchCardHtml with this activity as
        // listener, so the lookup count stays open while that attempt runs.
        com.dalbelia.metrovalencia.card.MetroApi.fetchCardHtml(card, this.getApplicationContext(), this);
    }

    @Override
    public final void onError(com.dalbelia.metrovalencia.card.Card card, String message) {
        // Each error becomes a Metrovalencia row whose message is a localised string, or the
        // literal Register for an unregistered user. NoTitleError adds no row and leaves the bar
        // as it is.
        Station station = new Station(card, "Metrovalencia");
        switch (message){
            case "NoTitleError":
                break;
            case "ConnectionError":
                showProgressBar();
                station.message = getString(R.string.connection_error);
                addResult(station);
                break;
            case "UnregisteredUserError":
                showProgressBar();
                station.message = "Register";
                addResult(station);
                break;
            case "InvalidCardError":
                showProgressBar();
                station.message = getString(R.string.not_valid_card);
                addResult(station);
                break;
            case "ParsingError":
                showProgressBar();
                station.message = getString(R.string.error_html_card);
                addResult(station);
                break;
            default:
                showProgressBar();
                station.message = "Internal Error";
                addResult(station);
                break;
        }

        // The counter is lowered for every message, NoTitleError included, so a failed lookup
        // still lets loading finish.
        if (pendingNetworkTasks > 0) pendingNetworkTasks--;
        hideLoadingIfDone();
    }

    @Override
    public final void onRechargeSuccess(Station station) {
        // The EMT counterpart of onSuccess.
        if (pendingEmtTasks > 0) pendingEmtTasks--;
        showProgressBar();
        hideLoadingIfDone();
        addResult(station);
    }

    @Override
    public final void onRegistrationError(com.dalbelia.metrovalencia.card.Card card, String message) {
        // Mirrors onError with an EMT Valencia row, but lowers the EMT counter instead.
        Station station = new Station(card, "EMT Valencia");
        switch (message){
            case "NoTitleError":
                break;
            case "ConnectionError":
                showProgressBar();
                station.message = getString(R.string.connection_error);
                addResult(station);
                break;
            case "UnregisteredUserError":
                showProgressBar();
                station.message = "Register";
                addResult(station);
                break;
            case "InvalidCardError":
                showProgressBar();
                station.message = getString(R.string.not_valid_card);
                addResult(station);
                break;
            case "ParsingError":
                showProgressBar();
                station.message = getString(R.string.error_html_card);
                addResult(station);
                break;
            default:
                showProgressBar();
                station.message = "Internal Error";
                addResult(station);
                break;
        }

        if (pendingEmtTasks > 0) pendingEmtTasks--;
        hideLoadingIfDone();
    }


    private synchronized void loadCardData(com.dalbelia.metrovalencia.card.Card card) {
        // Earlier requests are cancelled and the old bar and dialog cleared before the new dialog
        // is built, so a card swapped in by onNewIntent starts with no leftover indicators.
        com.dalbelia.metrovalencia.card.MetroApi.cancelRequests();
        hideProgressBar();
        dismissProgressDialog();
        // The dialog is kept in progressDialog so showProgressBar or hideLoadingIfDone can dismiss
        // it later; a CardInfoCancelListener for this activity goes into the builder chain.
        progressDialog = new MaterialDialog.Builder(CardInfoActivity.this)
                .b()
                .f()
                .a(new CardInfoCancelListener(this))
                .g();
        // The counts are set before either request starts and match the two fetch calls below one
        // to one.
        pendingNetworkTasks = 1;
        pendingEmtTasks = 1;
        com.dalbelia.metrovalencia.card.MetroApi.fetchCardJson(card, this.getApplicationContext(), this);
        com.dalbelia.metrovalencia.card.MetroApi.fetchEmtCardHtml(card, this.getApplicationContext(), this);
    }

    private void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    private void dismissProgressDialog() {
        if (progressDialog != null) {
            try {
                // Any exception from dismiss is swallowed, so this can be called at any stage of
                // loading.
                progressDialog.dismiss();
            } catch (Exception e) {
            }
        }
    }

    private void hideLoadingIfDone() {
        // Both sources must be done before the bar and dialog go away.
        if (pendingNetworkTasks <= 0 && pendingEmtTasks <= 0) {
            hideProgressBar();
            dismissProgressDialog();
        }
    }

    private synchronized void showProgressBar() {
        // The bar signals that some results are in while others may still load; the modal dialog
        // closes at the first result.
        progressBar.setVisibility(View.VISIBLE);
        dismissProgressDialog();
    }

    private synchronized void addResult(Station station) {
        // Each added row triggers a full rebind through refreshResults.
        results.add(station);
        refreshResults();
    }
}
