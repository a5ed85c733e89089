/*
 * Covers the three SQLite-backed stores: CardStore with its favourite and FREQUENT sections,
 * SearchFormStore through its static helper, and UserStore with encrypted passwords, plus
 * SearchRequest's Intent round trip. Each store is built from Robolectric's context and imports
 * any CSV left in the app's data or files directory, then removes the file unless a bad
 * search-form line stops the import. Frequent lists are capped by trim calls that report how many
 * rows they dropped. Two tests first create a version-one database by hand, so the store's upgrade
 * path runs on the next open.
 */
package com.dalbelia.metrovalencia.card;

import static org.junit.Assert.*;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StoresTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void forgetUserStore() throws Exception {
        // UserStore state is reset before every test so users from earlier tests cannot match.
        TestState.forgetUsers();
    }

    private static void write(File file, String text) throws Exception {
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        }
    }

    /**
     * Bypasses CardStore and writes a row straight into cards_table; db_section chooses which list
     * it shows up in.
     */
    private static void insertCard(CardStore store, String number, String section) {
        SQLiteDatabase db = store.database.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("agencies", "[\"Metrovalencia\"]");
        values.put("id", number);
        values.put("description", "desc " + number);
        values.put("image_name", "paper_card");
        values.put("db_section", section);
        db.insert("cards_table", null, values);
        db.close();
    }

    @Test
    public void cardsImportSectionsTrimAndDelete() throws Exception {
        // Only the first line is a full number, description and image triple; the two-field line
        // is skipped and the file is still deleted.
        write(new File(context.getApplicationInfo().dataDir, "CardsFile.csv"), "1111111111,Casa,major_card\nmal,formada\n");
        CardStore store = new CardStore(context);
        ArrayList<Card> favourites = store.database.getFavourites();
        assertEquals(1, favourites.size());
        assertEquals("Casa", favourites.get(0).description);
        assertEquals("major_card", favourites.get(0).imageName);
        assertFalse(new File(context.getApplicationInfo().dataDir, "CardsFile.csv").exists());

        for (int i = 0; i < 7; i++) {
            // Seven frequent cards, two more than the five the trim keeps.
            insertCard(store, "200000000" + i, "FREQUENT");
        }
        Card frequent = store.database.getFrequent().get(0);
        assertTrue(store.isFrequent(frequent));
        assertFalse(store.isFrequent(favourites.get(0)));
        // trimFrequent returns the number of rows removed: 7 - 5 = 2.
        assertEquals(2, store.database.trimFrequent());
        assertEquals(5, store.database.getFrequent().size());

        Card stored = store.database.getCard(favourites.get(0).databaseId);
        // A card imported without zones reads back with an empty zone list.
        assertEquals(Arrays.asList(), stored.zones);
        store.removeFromFavourites(stored);
        assertTrue(store.database.getFavourites().isEmpty());
        // A card that was never stored has no row, so delete gives -1; an id with no row reads
        // back as null.
        assertEquals(-1, store.database.deleteCard(new Card("3", "", "")));
        assertNull(store.database.getCard(-2));
    }

    @Test
    public void searchFormsRoundTripSectionsAndTrim() {
        new SearchFormStore(context);
        Calendar when = new GregorianCalendar(2026, Calendar.MARCH, 5, 9, 7);
        SearchRequest form = new SearchRequest("Metrovalencia", 121, "Metrovalencia", 127, when, when);
        // insertForm returns the new row id as a long.
        int id = (int) SearchFormStore.helper.insertForm(form);
        SearchRequest loaded = SearchFormStore.helper.loadForm(id);
        assertEquals("05/03/2026", loaded.getDateString());
        assertEquals("09:07", loaded.getTimeString());
        assertTrue(loaded.isRoute);
        assertEquals(127, loaded.destStationId);
        assertEquals(1, SearchFormStore.getFavouriteForms().size());
        // containsForm is false for this favourite but true for the frequent form below, so per
        // these checks it reports frequent forms only.
        assertFalse(SearchFormStore.containsForm(loaded));

        // Null date and time make a stop search for now and today.
        SearchRequest now = new SearchRequest("Metrovalencia", 101, null, null);
        for (int i = 0; i < 7; i++) {
            SearchFormStore.helper.insertFrequentForm(now);
        }
        ArrayList<SearchRequest> frequents = SearchFormStore.getFrequentForms();
        assertEquals(7, frequents.size());
        assertTrue(frequents.get(0).isNow && frequents.get(0).isToday && !frequents.get(0).isRoute);
        assertTrue(SearchFormStore.containsForm(frequents.get(0)));
        // The same 7 - 5 = 2 rule as the cards; one deletion then leaves 4.
        assertEquals(2, SearchFormStore.helper.trimForms());
        SearchFormStore.deleteForm(frequents.get(0));
        assertEquals(4, SearchFormStore.getFrequentForms().size());
        // The request object given to insertFrequentForm is not matched by deleteForm, which
        // returns -1.
        assertEquals(-1, SearchFormStore.helper.deleteForm(now));
        assertNull(SearchFormStore.helper.loadForm(-1));
    }

    @Test
    public void searchFormsCsvImport() throws Exception {
        // Six-field lines give source, destination and a time, or "now"; the three-field line is
        // skipped without stopping the import.
        write(new File(context.getFilesDir(), "tripsFile.csv"), "121,127,a,b,c,08:05\n101,102,a,b,c,now\n1,2,3\n");
        new SearchFormStore(context);
        ArrayList<SearchRequest> imported = SearchFormStore.getFavouriteForms();
        assertEquals(2, imported.size());
        for (SearchRequest form : imported) {
            if (form.sourceStationId == 121) {
                assertEquals(127, form.destStationId);
                assertEquals("08:05", form.getTimeString());
            } else {
                assertEquals(102, form.destStationId);
                assertTrue(form.isNow);
            }
        }
        assertFalse(new File(context.getFilesDir(), "tripsFile.csv").exists());

        // An import that stops at a bad line keeps the file.
        context.deleteDatabase("search_forms.db");
        // A non-numeric source id stops the import after the first line, which stays imported.
        write(new File(context.getFilesDir(), "tripsFile.csv"), "121,127,a,b,c,08:05\nx,127,a,b,c,now\n");
        new SearchFormStore(context);
        assertEquals(1, SearchFormStore.getFavouriteForms().size());
        assertTrue(new File(context.getFilesDir(), "tripsFile.csv").exists());
    }

    @Test
    public void searchFormsUpgradeFromVersionOne() {
        // Opens search_forms.db at version 1 with the old table and one stop-search row. The store
        // then opens it at its own version and must keep that row as a favourite.
        SQLiteOpenHelper v1 = new SQLiteOpenHelper(context, "search_forms.db", null, 1) {
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE search_forms_table (database_id INTEGER PRIMARY KEY AUTOINCREMENT,source_entity TEXT, source_station_id INTEGER, dest_entity TEXT, dest_station_id INTEGER, today BOOLEAN, now BOOLEAN,is_route BOOLEAN, is_times BOOLEAN,date DATE, time TIME)");
                db.execSQL("INSERT INTO search_forms_table (source_entity, source_station_id, today, now, is_route, is_times) VALUES ('Metrovalencia', 121, 1, 1, 0, 1)");
            }
            public void onUpgrade(SQLiteDatabase db, int o, int n) {
            }
        };
        v1.getWritableDatabase().close();
        new SearchFormStore(context);
        ArrayList<SearchRequest> favourites = SearchFormStore.getFavouriteForms();
        assertEquals(1, favourites.size());
        assertEquals(121, favourites.get(0).sourceStationId);
    }

    @Test
    public void usersAreStoredEncryptedAndShareCards() {
        ItemGroup user = new ItemGroup("ana@example.com", "secret", "Metrovalencia");
        user.addItem("1111111111");
        UserStore.saveUser(context, user);

        // Saving a second user that shares card 1111111111 updates the first one instead of adding
        // another: the password changes and the new card points to the same user id.
        ItemGroup again = new ItemGroup("ana@example.com", "new", "Metrovalencia");
        again.addItem("1111111111");
        again.addItem("2222222222");
        UserStore.saveUser(context, again);
        ItemGroup found = UserStore.findUser(context, "1111111111", "Metrovalencia");
        assertEquals("new", found.code);
        assertEquals(found.id, UserStore.findUser(context, "2222222222", "Metrovalencia").id);
        // Lookup needs both the card number and the agency.
        assertNull(UserStore.findUser(context, "1111111111", "EMT Valencia"));

        // Reads the raw column to check that the password is not stored as typed.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("mv.db").getPath(), null, 0);
        Cursor cursor = db.rawQuery("SELECT password FROM user_table", null);
        assertTrue(cursor.moveToFirst());
        assertNotEquals("new", cursor.getString(0));
        cursor.close();
        db.close();

        // updateUser rewrites the card list, so the added card is found afterwards.
        found.items.remove("1111111111");
        found.addItem("3333333333");
        UserStore.updateUser(context, found);
        assertNotNull(UserStore.findUser(context, "3333333333", "Metrovalencia"));
        UserStore.deleteUser(context, found);
        assertNull(UserStore.findUser(context, "3333333333", "Metrovalencia"));
        // Text that was never encrypted comes back unchanged.
        assertEquals("plain", UserStore.decrypt("plain"));
    }

    @Test
    public void usersUpgradeFromVersionOne() {
        // The version-one user table has owned_card_types instead of an agency. Its "MV" tag is
        // expected to load as Metrovalencia, and the password to decrypt back.
        SQLiteOpenHelper v1 = new SQLiteOpenHelper(context, "mv.db", null, 1) {
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE user_table (database_id INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT, password TEXT, owned_card_ids TEXT, owned_card_types TEXT)");
                ContentValues values = new ContentValues();
                values.put("username", "old@example.com");
                values.put("password", UserStore.encrypt("pw"));
                values.put("owned_card_ids", "[\"1111111111\"]");
                values.put("owned_card_types", "[\"MV\"]");
                db.insert("user_table", null, values);
            }
            public void onUpgrade(SQLiteDatabase db, int o, int n) {
            }
        };
        v1.getWritableDatabase().close();
        // No store is constructed here, so findUser's own open of mv.db runs the upgrade.
        ItemGroup found = UserStore.findUser(context, "1111111111", "Metrovalencia");
        assertEquals("old@example.com", found.title);
        assertEquals("pw", found.code);
    }

    @Test
    public void searchRequestIntentRoundTrip() {
        Calendar when = new GregorianCalendar(2026, Calendar.DECEMBER, 24, 23, 59);
        SearchRequest route = new SearchRequest("Metrovalencia", 121, "Metrovalencia", 127, when, when);
        // A non-negative databaseId marks the request as an edit, hence the editSearchForm extra.
        route.databaseId = 8;
        Intent intent = new Intent();
        route.writeToIntent(intent);
        SearchRequest back = SearchRequest.fromBundle(intent.getExtras());
        assertEquals("24/12/2026", back.getDateString());
        assertEquals("23:59", back.getTimeString());
        assertTrue(back.isRoute && !back.isNow && !back.isToday);
        assertEquals(127, back.destStationId);
        assertEquals(8, back.databaseId);
        assertTrue(intent.getBooleanExtra("editSearchForm", false));

        Intent simple = new Intent();
        // Without dates this is a simple stop search for now and today, with no database id (-1).
        new SearchRequest("Metrovalencia", 101, null, null).writeToIntent(simple);
        SearchRequest stop = SearchRequest.fromBundle(simple.getExtras());
        assertTrue(stop.isNow && stop.isToday && stop.isSimple && !stop.isRoute);
        assertEquals(-1, stop.databaseId);
    }
}
