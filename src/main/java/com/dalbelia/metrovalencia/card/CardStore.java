package com.dalbelia.metrovalencia.card;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import au.com.bytecode.opencsv.CSVReader;

import com.dalbelia.metrovalencia.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * This class provides access to the card database, and some non static methods
 * to interact with it.
 */
public final class CardStore {

    /**
     * Public, so other code can call the database helper directly. The store's own methods use
     * only deleteCard and getFrequent.
     */
    public CardDatabase database;


    public CardStore(Context context) {
        // The application context is kept instead of the caller's, because the helper holds it for
        // its whole life and onCreate uses it to find the data directory.
        database = new CardDatabase(context.getApplicationContext());
    }

    /**
     * Removes the Card from the database.
     */
    public void removeFromFavourites(Card card) {
        // The row is found by card.databaseId. A card with a negative id is left untouched.
        database.deleteCard(card);
    }

    /**
     * Maps the card's image name to a resource id.
     */
    public static int getCardImageRes(String image_name) {
        // A switch on a null String throws NullPointerException. Any name not listed falls back to
        // plastic2_card.
        switch(image_name) {
            case "plastic1_card": return R.drawable.plastic1_card;
            case "plastic2_card": return R.drawable.plastic2_card;
            case "plastic3_card": return R.drawable.plastic3_card;
            case "paper_card": return R.drawable.paper_card;
            case "paper_card_2": return R.drawable.paper_card_2;
            case "paper_card_3": return R.drawable.paper_card_3;
            case "paper_card_yellow": return R.drawable.paper_card_yellow;
            case "major_card": return R.drawable.major_card;
            case "pers1_card": return R.drawable.pers1_card;
            case "pers2_card": return R.drawable.pers2_card;
            case "pers3_card": return R.drawable.pers3_card;
            case "emt_card1": return R.drawable.emt_card1;
            case "emt_card2": return R.drawable.emt_card2;
            case "emt_card3": return R.drawable.emt_card3;
            case "emt_card4": return R.drawable.emt_card4;
            case "emt_card5": return R.drawable.emt_card5;
        }

        return R.drawable.plastic2_card;
    }

    /**
     * Checks if a Card is in the frequent section.
     */
    public boolean isFrequent(Card card) {
        // A databaseId of -1 marks a card not loaded from the database, so such a card is never
        // frequent.
        if (card.databaseId != -1) {
            // Cards are matched by the row id, not by card number. Each call opens the
            // database and reads every frequent row.
            for (Card frequentCard : database.getFrequent()) {
                if (frequentCard.databaseId == card.databaseId) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * This class manages a DB to keep the user's cards.
     *
     * "database_id": an autoincremental ID. Its value will be used as a Card ID,
     * as the other columns (agencies, id, description and image_name)
     * may be the same for 2 different cards.
     *
     * "db_datetime": Records the datetime of the insertion of a row into the table
     * (cards are returned sorted by it).
     *
     * "db_section": defines which part of the table a card is part of
     * (FAVOURITE or FREQUENT).
     */
    public static final class CardDatabase extends SQLiteOpenHelper {
        private static final String COLUMN_DATABASE_ID = "database_id";
        private static final String COLUMN_ID = "id";
        private static final String COLUMN_IMAGE_NAME = "image_name";
        private static final String COLUMN_DESCRIPTION = "description";
        private static final String COLUMN_AGENCIES = "agencies";
        private static final String TABLE_CARDS = "cards_table";

        private static final String COLUMN_DATETIME = "db_datetime";
        private static final String COLUMN_SECTION = "db_section";
        private static final String VAL_SECTION_FAVOURITE = "FAVOURITE";
        private static final String VAL_SECTION_FREQUENT = "FREQUENT";

        private Context context;

        public CardDatabase(Context context) {
            // Schema version 1. Raising it runs onUpgrade, which drops the table and every stored
            // card.
            super(context, "cards.db", null, 1);
            this.context = context;
        }

        /** [onCreate] creates the table */
        @Override
        public void onCreate(SQLiteDatabase db) {
            // agencies holds a JSON array of strings. db_datetime is filled by SQLite with the
            // insert time, to the second, when no value is given.
            String cards_table_CREATE =
                    "CREATE TABLE " + TABLE_CARDS + " ("
                            + COLUMN_DATABASE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                            + COLUMN_AGENCIES + " TEXT, "
                            + COLUMN_ID + " TEXT, "
                            + COLUMN_DESCRIPTION + " TEXT, "
                            + COLUMN_IMAGE_NAME + " TEXT, "
                            + COLUMN_DATETIME + " DATETIME DEFAULT CURRENT_TIMESTAMP, " // The dataType's name is not important, as SQLite will infer it from its affinity
                            + COLUMN_SECTION + " TEXT "
                            + ");";

            db.execSQL(cards_table_CREATE);

            // Moves the cards of an existing CSV file into the table
            File file;
            try {
                file = new File(context.getApplicationInfo().dataDir, "CardsFile.csv");
                if (file.exists()) {
                    upgradeCSVToV1(db, file);
                }
            } catch (Exception ex) {
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Drop older table if existed
            // Nothing is carried over: all stored cards are lost and onCreate only re-imports the
            // CSV file if it still exists.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_CARDS);

            // Create tables again
            onCreate(db);
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Without this override, SQLiteOpenHelper throws on a downgrade.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_CARDS);
            onCreate(db);
        }

        /**
         * Deletes a card by it's id (in the database).
         *
         * @param card a card with the correct id
         * @return the number of affected rows
         * (0 means that the card was not in the database,
         * a negative value, the card's own id, means that the card
         * was not pulled from the database, and
         * more than 0 means that the card was deleted).
         */
        public int deleteCard(Card card) {
            // Rows loaded by the getters carry their database_id, so a negative value
            // means the card never came from a row.
            if (card.databaseId < 0) {
                // This card wasn't pulled from the database
                return card.databaseId; // Error
            } else {
                int deleted = 0;
                SQLiteDatabase database = getWritableDatabase();
                deleted = database.delete(TABLE_CARDS, COLUMN_DATABASE_ID + " = ?", new String[] { String.valueOf(card.databaseId) });
                database.close();
                return deleted;
            }
        }

        /**
         * Deletes the frequent cards beyond the first five.
         *
         * @return the number of deleted cards
         */
        public int trimFrequent() {
            // getFrequent returns the newest rows first, so the five most recently inserted are
            // kept. With 8 frequent rows, indices 5 to 7 are removed and 3 is returned. With five
            // or fewer rows, 0 is returned.
            ArrayList<Card> frequent = this.getFrequent();

            int deleted = 0;
            for (int i = 5; i < frequent.size(); ++i) {
                Card card = frequent.get(i);
                this.deleteCard(card);
                // This counts every attempt, even when deleteCard removes no row.
                ++deleted;
            }
            return deleted;
        }

        /**
         * Builds a card by it's id (in the database).
         */
        public Card getCard(int paramId) {
            Card card = null;
            // A negative id returns null without opening the database. No matching row also gives
            // null.
            if (paramId >= 0) {
                String query = "SELECT * FROM " + TABLE_CARDS + " WHERE " + COLUMN_DATABASE_ID + "=" + paramId;

                SQLiteDatabase database = this.getWritableDatabase();
                Cursor cursor = database.rawQuery(query, null);

                if (cursor.moveToFirst()) {
                    ArrayList<String> agencies = new ArrayList<>();
                    String agencies_string = cursor.getString(cursor.getColumnIndex(COLUMN_AGENCIES));
                    // If the agencies text fails to parse as JSON, the exception is dropped and
                    // the card is still built, with an empty zone list.
                    try {
                        JSONArray array = new JSONArray(agencies_string);
                        int len = array.length();
                        for (int i = 0; i < len; ++i) {
                            agencies.add(array.getString(i));
                        }
                    } catch (JSONException ex) {
                    }

                    String id = cursor.getString(cursor.getColumnIndex(COLUMN_ID));
                    String description = cursor.getString(cursor.getColumnIndex(COLUMN_DESCRIPTION));
                    String image_name = cursor.getString(cursor.getColumnIndex(COLUMN_IMAGE_NAME));

                    card = new Card(id, description, image_name);
                    card.setZones(agencies);
                    // Storing the row id lets deleteCard and isFrequent find this row
                    // again.
                    card.databaseId = paramId;

                    cursor.close();
                    database.close();
                } else {
                    cursor.close();
                    database.close();
                }
            }

            return card;
        }

        public ArrayList<Card> getFavourites() {
            ArrayList<Card> cardList = new ArrayList<>();

            SQLiteDatabase database = this.getWritableDatabase();

            // Newest first. Rows inserted within the same second have no defined order among
            // themselves.
            String query = "SELECT * FROM " + TABLE_CARDS + " WHERE " + COLUMN_SECTION + "='" + VAL_SECTION_FAVOURITE + "' ORDER BY " + COLUMN_DATETIME + " DESC";
            Cursor cursor = database.rawQuery(query, null);

            if (cursor.moveToFirst()) {

                do {
                    ArrayList<String> agencies = new ArrayList<>();
                    int databaseId = cursor.getInt(cursor.getColumnIndex(COLUMN_DATABASE_ID));
                    String agencies_string = cursor.getString(cursor.getColumnIndex(COLUMN_AGENCIES));

                    try {
                        JSONArray array = new JSONArray(agencies_string);

                        int len = array.length();
                        for (int i = 0; i < len; ++i) {
                            agencies.add(array.getString(i));
                        }
                    } catch (JSONException ex) {
                    }

                    String id = cursor.getString(cursor.getColumnIndex(COLUMN_ID));
                    String description = cursor.getString(cursor.getColumnIndex(COLUMN_DESCRIPTION));
                    String image_name = cursor.getString(cursor.getColumnIndex(COLUMN_IMAGE_NAME));

                    Card card = new Card(id, description, image_name);
                    card.setZones(agencies);
                    card.databaseId = databaseId;
                    cardList.add(card);
                } while (cursor.moveToNext());

            }

            cursor.close();
            database.close();
            return cardList;
        }

        public ArrayList<Card> getFrequent() {
            ArrayList<Card> cardList = new ArrayList<>();

            SQLiteDatabase database = this.getWritableDatabase();

            // trimFrequent relies on this newest-first order.
            String query = "SELECT * FROM " + TABLE_CARDS + " WHERE " + COLUMN_SECTION + "='" + VAL_SECTION_FREQUENT + "' ORDER BY " + COLUMN_DATETIME + " DESC";
            Cursor cursor = database.rawQuery(query, null);

            if (cursor.moveToFirst()) {

                do {
                    ArrayList<String> agencies = new ArrayList<>();
                    int databaseId = cursor.getInt(cursor.getColumnIndex(COLUMN_DATABASE_ID));
                    String agencies_string = cursor.getString(cursor.getColumnIndex(COLUMN_AGENCIES));

                    try {
                        JSONArray array = new JSONArray(agencies_string);

                        int len = array.length();
                        for (int i = 0; i < len; ++i) {
                            agencies.add(array.getString(i));
                        }
                    } catch (JSONException ex) {
                    }

                    String id = cursor.getString(cursor.getColumnIndex(COLUMN_ID));
                    String description = cursor.getString(cursor.getColumnIndex(COLUMN_DESCRIPTION));
                    String image_name = cursor.getString(cursor.getColumnIndex(COLUMN_IMAGE_NAME));

                    Card card = new Card(id, description, image_name);
                    card.setZones(agencies);
                    card.databaseId = databaseId;
                    cardList.add(card);
                } while (cursor.moveToNext());
            }

            cursor.close();
            database.close();
            return cardList;
        }

        /**
         * Moves the cards stored in the CSV file into the database
         * (as favourites) and deletes the file.
         */
        private void upgradeCSVToV1(SQLiteDatabase db, File file) {
            CSVReader reader = null;

            try {
                InputStreamReader isreader = new InputStreamReader(new FileInputStream(file));
                reader = new CSVReader(isreader);

                String[] nextLine;
                while ((nextLine = reader.readNext()) != null) {
                    // Lines without exactly three fields are skipped without notice.
                    if (nextLine.length == 3) {
                        Card card = new Card(nextLine[0], nextLine[1], nextLine[2]);

                        // This is stored in the same JSON array form the getters parse back into
                        // zones.
                        String agencies = new JSONArray(card.zones).toString();

                        ContentValues values = new ContentValues();
                        values.put(COLUMN_AGENCIES, agencies);
                        values.put(COLUMN_ID, card.cardNumber);
                        values.put(COLUMN_DESCRIPTION, card.description);
                        values.put(COLUMN_IMAGE_NAME, card.imageName);
                        values.put(COLUMN_SECTION, VAL_SECTION_FAVOURITE);

                        // No db_datetime is given, so every imported row gets the time of the
                        // import.
                        db.insert(TABLE_CARDS, null, values);
                    }
                }

                // The file is deleted only once the import finished, so a failed import keeps the
                // cards it could not read.
                file.delete();
            } catch (IOException ex) {
            } finally {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }

    }

}
