/*
 * Save handler for editing an existing card. It reads the form through CardEditActivity.readCard,
 * writes the edited fields over the cards_table row whose database_id equals the id given at
 * construction, and then returns the same values to the caller as an OK result before finishing
 * the screen. Zones are stored in the agencies column, and the card number in the id column.
 */
package com.dalbelia.metrovalencia;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import com.dalbelia.metrovalencia.card.Card;
import com.dalbelia.metrovalencia.card.CardStore;

import org.json.JSONArray;

final class CardUpdateClickListener implements View.OnClickListener {
    final CardEditActivity activity;
    final int cardId;
    final CardStore store;

    CardUpdateClickListener(CardEditActivity activity, int cardId, CardStore store) {
        this.activity = activity;
        this.cardId = cardId;
        this.store = store;
    }

    @Override
    public final void onClick(View v) {
        Card card = CardEditActivity.readCard(activity);
        card.databaseId = cardId;
        CardStore.CardDatabase db = store.database;
        // Only cards already stored in the database can be updated
        if(card.databaseId >= 0) {
            SQLiteDatabase writeDatabase = db.getWritableDatabase();
            // Zones are serialised as JSON array text before they are stored.
            String zonesJson = new JSONArray(card.zones).toString();
            ContentValues values = new ContentValues();
            values.put("agencies", zonesJson);
            values.put("id", card.cardNumber);
            values.put("description", card.description);
            values.put("image_name", card.imageName);
            writeDatabase.update("cards_table", values, "database_id = ?", new String[]{String.valueOf(card.databaseId)});
            // The database is closed after this single write.
            writeDatabase.close();
        }
        // This runs even when no row was updated because the id was negative, so the caller always
        // receives the edited values with the original db_id.
        Intent intent = activity.getIntent();
        intent.putExtra("id", card.cardNumber);
        intent.putExtra("db_id", card.databaseId);
        intent.putExtra("description", card.description);
        intent.putExtra("imagename", card.imageName);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
}
