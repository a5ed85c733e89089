/*
 * Save handler that stores the card from CardEditActivity as a new FAVOURITE row in cards_table
 * and returns it to the caller. The earlier row id comes from the launching intent's db_id extra,
 * or -1 if that extra is absent. If the store reports the card as frequent, removeFromFavourites
 * is called on it first. A fresh row is then always inserted, and its new id replaces the old one.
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

final class FavouriteSaveClickListener implements View.OnClickListener {
    final CardEditActivity activity;
    final CardStore store;

    FavouriteSaveClickListener(CardEditActivity activity, CardStore store) {
        this.activity = activity;
        this.store = store;
    }

    @Override
    public final void onClick(View v) {
        int id = activity.getIntent().getIntExtra("db_id", -1);
        Card card = CardEditActivity.readCard(activity);
        card.databaseId = id;
        if (store.isFrequent(card)) store.removeFromFavourites(card);
        CardStore.CardDatabase db = store.database;
        SQLiteDatabase writeDatabase = db.getWritableDatabase();

        // Zones are kept in the agencies column as JSON array text.
        JSONArray array = new JSONArray(card.zones);
        String zonesJson = array.toString();

        ContentValues values = new ContentValues();
        values.put("agencies", zonesJson);
        values.put("id", card.cardNumber);
        values.put("description", card.description);
        values.put("image_name", card.imageName);

        values.put("db_section", "FAVOURITE");
        // insert returns the new row id, or -1 on failure, and that value is what the caller
        // receives as db_id.
        card.databaseId = (int) writeDatabase.insert("cards_table", null, values);
        writeDatabase.close();

        Intent intent = activity.getIntent();
        intent.putExtra("id", card.cardNumber);
        // Returns the new row's id, so the caller can edit the stored card.
        intent.putExtra("db_id", card.databaseId);
        intent.putExtra("description", card.description);
        intent.putExtra("imagename", card.imageName);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
}
