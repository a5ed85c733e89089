/*
 * Lists the stored cards and opens CardInfoActivity for a chosen, typed or NFC-tapped card number.
 * reloadCards reads the favourites and frequent lists from CardStore into two fields and binds
 * both to one ListView through CardListAdapter. It runs on every resume, so changes made in
 * CardEditActivity show when the user returns. Context-menu positions are mapped back onto those
 * two lists to edit or delete a card, and the options menu adds cards, opens NfcInfoActivity or
 * goes up. While the screen is resumed, foreground NFC dispatch routes tapped tags into the search
 * box and on to the info screen.
 */
package com.dalbelia.metrovalencia;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbelia.metrovalencia.card.TimeParser;
import com.dalbelia.metrovalencia.card.CardStore;

import java.util.ArrayList;

public class CardsActivity extends AppCompatActivity{
    /**
     * Filled from getFavourites in reloadCards and shown as the first group.
     */
    ArrayList<com.dalbelia.metrovalencia.card.Card> frequentCards;
    /**
     * Filled from getFrequent in reloadCards and shown as the second group.
     */
    ArrayList<com.dalbelia.metrovalencia.card.Card> otherCards;
    private NfcAdapter nfcAdapter;
    private PendingIntent pendingIntent;
    private IntentFilter[] intentFilters;
    private CardListAdapter cardsAdapter;

    @Override
    public void onCreate(Bundle bundle){
        super.onCreate(bundle);
        setContentView(R.layout.activity_cards);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        EditText editText = (EditText) findViewById(R.id.card_search_text);
        // Keyboard actions on the search box go to SearchActionListener, which is given this
        // activity.
        editText.setOnEditorActionListener(new SearchActionListener(this));
    }

    @Override
    public void onResume(){
        super.onResume();
        // Reloaded on every resume, so edits and deletions made elsewhere appear when the user
        // comes back.
        reloadCards();

        nfcAdapter = NfcAdapter.getDefaultAdapter(this);

        if (nfcAdapter != null) {
            // SINGLE_TOP sends tag taps to this instance's onNewIntent.
            pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
            IntentFilter td = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
            intentFilters = new IntentFilter[] { td, };
        }

        // Rebuilds the menu so onPrepareOptionsMenu checks again whether NFC is on.
        supportInvalidateOptionsMenu();

        if (nfcAdapter != null)
            nfcAdapter.enableForegroundDispatch(this, pendingIntent, intentFilters, null);

        hideKeyboard();
    }

    @Override
    public void onPause() {
        if (nfcAdapter!=null)
            nfcAdapter.disableForegroundDispatch(this);

        super.onPause();
    }

    @Override
    public void onNewIntent(Intent intent) {
        if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction())) {
            // The tag number is written into the search box and then read back by the normal
            // search path.
            String id = TimeParser.toCode(intent.getByteArrayExtra(NfcAdapter.EXTRA_ID));
            ((TextView) findViewById(R.id.card_search_text)).setText(id);
            requestCardInfoFromSearchBox();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        if (view.getId() == android.R.id.list) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            // Positions are shifted down by one before indexing. Values inside the first group's
            // range pick a favourite; others are mapped into the second group with one more row
            // skipped. Example: with 3 favourites, position 6 gives i = 5, outside 0..2, so pos =
            // 5 - 1 - 3 = 1 and otherCards[1] is used.
            int i = info.position-1;
            com.dalbelia.metrovalencia.card.Card card;
            if (this.frequentCards!=null && i < this.frequentCards.size() && i>=0){
                card = frequentCards.get(i);
            }else if (this.frequentCards!=null && this.otherCards!=null && this.otherCards.size()>0){
                int pos = i-1-this.frequentCards.size();
                card = this.otherCards.get(pos);
            }else {
                // When neither case matches, no menu entries are added.
                return;
            }
            menu.setHeaderTitle(card.description);
            // The items are added without ids, so onContextItemSelected tells them apart by title.
            menu.add(R.string.edit_text);
            menu.add(R.string.delete_text);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // Uses the same position mapping as onCreateContextMenu.
        int i = info.position-1;
        if (this.frequentCards!=null && i < this.frequentCards.size() && i>=0){
            com.dalbelia.metrovalencia.card.Card card = frequentCards.get(i);
            if (item.getTitle().equals(getString(R.string.edit_text))){
                this.openCardEditor(card);
            }else if (item.getTitle().equals(getString(R.string.delete_text))){
                this.deleteCard(card);
            }
        }else if (this.frequentCards!=null && this.otherCards!=null && this.otherCards.size()>0){
            int pos = i-1-this.frequentCards.size();
            com.dalbelia.metrovalencia.card.Card card = this.otherCards.get(pos);
            if (item.getTitle().equals(getString(R.string.edit_text))){
                this.openCardEditor(card);
            }else if (item.getTitle().equals(getString(R.string.delete_text))){
                this.deleteCard(card);
            }
        }else {
            // When no card matches the position, the list is only reloaded.
            this.reloadCards();
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_cards, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem icon = menu.findItem(R.id.nfc_action_icon);
        // The NFC icon shows only when the device has an adapter and it is switched on.
        if (nfcAdapter!=null && nfcAdapter.isEnabled()){
            icon.setVisible(true);
        }else {
            icon.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        this.hideKeyboard();

        boolean res = true;
        if (item.getItemId()==R.id.menu_add_card){
           this.openNewCardEditor();
        }else if (item.getItemId()==R.id.menu_nfc_info){
            startActivity(new Intent(CardsActivity.this, NfcInfoActivity.class));
        }else if (item.getItemId()==R.id.nfc_action_icon){
            startActivity(new Intent(CardsActivity.this, NfcInfoActivity.class));
        }else if (item.getItemId()==android.R.id.home){
            NavUtils.navigateUpFromSameTask(this);
        }else {
            res = super.onOptionsItemSelected(item);
        }

        return res;
    }

    private void hideKeyboard() {

        View view = getCurrentFocus();
        // The soft keyboard is hidden only if some view has focus.
        if (view != null) ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public final void reloadCards(){
        // A new CardStore and adapter are made on each call, and the click listener and context
        // menu are attached again to the same ListView.
        CardStore cardStore = new CardStore(this);
        this.frequentCards = cardStore.database.getFavourites();
        this.otherCards = cardStore.database.getFrequent();

        ListView mListView = (ListView) this.findViewById(android.R.id.list);
        NewCardClickListener nCCL = new NewCardClickListener(this);
        cardsAdapter = new CardListAdapter(this, this.frequentCards, this.otherCards, nCCL);
        mListView.setAdapter(cardsAdapter);
        mListView.setOnItemClickListener(new CardListItemClickListener(this));
        registerForContextMenu(mListView);
        cardsAdapter.notifyDataSetChanged();
    }

    private void openNewCardEditor(){
        Intent favIntent = new Intent(CardsActivity.this, CardEditActivity.class);
        favIntent.putExtra("action", "new_card");
        // Started without a result; the reloadCards call in onResume picks up the new card.
        startActivity(favIntent);
    }

    /**
     * Takes a View so it can serve as a click handler; the view is not used.
     */
    public void newCardDialog(View v) {
        this.openNewCardEditor();
    }

    private void openCardEditor(com.dalbelia.metrovalencia.card.Card card){
        Intent favIntent = new Intent(CardsActivity.this, CardEditActivity.class);
        // Only the row id and the edit_card action are passed, unlike the full set of extras
        // CardInfoActivity sends to the same editor.
        favIntent.putExtra("db_id",card.databaseId);
        favIntent.putExtra("action", "edit_card");
        startActivity(favIntent);
    }

    private void deleteCard(com.dalbelia.metrovalencia.card.Card card){
        CardStore cardStore = new CardStore(this);
        // removeFromFavourites is used for rows of either group.
        cardStore.removeFromFavourites(card);
        this.reloadCards();
    }

    /**
     * A View-taking overload for click handlers that delegates to the no-argument version.
     */
    public void requestCardInfoFromSearchBox(View v){
        this.requestCardInfoFromSearchBox();
    }

    public void requestCardInfoFromSearchBox(){
        this.hideKeyboard();
        String userInput = ((TextView) this.findViewById(R.id.card_search_text)).getText().toString();
        // The typed text is used as the card number without checks, with an empty description and
        // icon.
        com.dalbelia.metrovalencia.card.Card card = new com.dalbelia.metrovalencia.card.Card(userInput, "","");
        openCardInfo(card);
    }

    final void openCardInfo(com.dalbelia.metrovalencia.card.Card card){
        Intent cardIntent = new Intent(this, CardInfoActivity.class);
        // The extra keys match those CardInfoActivity.onCreate reads; id is required there, or
        // that activity closes.
        cardIntent.putExtra("id", card.cardNumber);
        cardIntent.putExtra("db_id", card.databaseId);
        cardIntent.putExtra("description", card.description);
        cardIntent.putExtra("imagename", card.imageName);
        cardIntent.putExtra("agencies", card.zonesToJson());
        startActivity(cardIntent);
    }
}
