/*
 * Persists user records (a title, an encrypted code, an entity in details and a JSON array of card
 * ids) in one SQLite table behind a lazily created static helper. Every public method creates the
 * helper from its context on first use, then opens and closes the database for each operation.
 * findUser scans all rows and prunes incomplete or duplicate ones, and saveUser relies on it to
 * merge a new record into an existing one or else insert it. The code is encrypted on every write
 * and decrypted when rows are loaded.
 */
package com.dalbelia.metrovalencia.card;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.Nullable;

import com.secure.text.TextCipher;

import java.security.GeneralSecurityException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public final class UserStore {
    /**
     * Shared by all methods and built once from whichever context arrives first; it stays null
     * until then.
     */
    private static UserDbHelper dbHelper;

    // Encryption; the text is kept unchanged when the cipher fails
    static String encrypt(String text){
        try {
            return TextCipher.encrypt(password, text);
        } catch (GeneralSecurityException e) {
            return text;
        }
    }
    static String decrypt(String text){
        try {
            // A GeneralSecurityException returns the stored text as is, so a value that encrypt
            // had to leave unencrypted still loads.
            return TextCipher.decrypt(password, text);
        } catch (GeneralSecurityException e) {
            return text;
        }
    }
    /**
     * Key for both encrypt and decrypt; rows already stored were written with it.
     */
    private static final String password = "ENCRYPTION_KEY_PLACEHOLDER";

    // Database read/write (CRUD)
    private static void initDb(Context context){
        dbHelper = new UserDbHelper(context);
    }
    @Nullable
    public static ItemGroup findUser(Context context, String cardId, String entity){
        if (dbHelper == null){
            initDb(context);
        }

        // All rows are loaded into a list first, so deleting rows inside the loop does not disturb
        // the iteration.
        ArrayList<ItemGroup> allUsers = dbHelper.loadUsers();
        ItemGroup credit = null;
        // A row matches when its card list holds cardId and its details equal entity, which must
        // not be null because it is dereferenced; the first match is returned and any later match
        // is deleted as a duplicate.
        for (int i = 0; i < allUsers.size(); i++){
            ItemGroup user = allUsers.get(i);
            if (user == null){
                continue;
            } else if (user.title == null){
                // Rows without a title, and in the next branch rows without a code, are deleted
                // from the table and never returned.
                deleteUser(context, user);
            } else if (user.code == null){
                deleteUser(context, user);
            } else if (user.items.indexOf(cardId) != -1 && entity.equals(user.details)){
                // Le pertenece al usuario deseado
                if (credit != null){
                    // Ya fue encontrado previamente. No se esperan duplicados
                    deleteUser(context, user);
                } else {
                    // Este es el usuario que estábamos buscando
                    credit = user;
                }
            }
        }
        return credit;
    }
    public static void deleteUser(Context context, ItemGroup user){
        if (dbHelper == null){
            initDb(context);
        }
        // A negative id marks a record that was never stored, such as one whose insert failed, so
        // nothing is deleted.
        if (user.id >= 0){
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.delete(UserDbHelper.TABLE_USER, UserDbHelper.COLUMN_ID + " = ?", new String[]{ String.valueOf(user.id) });
            db.close();
        }
    }
    public static synchronized void saveUser(Context context, ItemGroup credit){
        if (dbHelper == null){
            initDb(context);
        }

        // Antes de nada vamos a checkear si ya lo tenemos (para algún card)
        boolean saved = false;
        ArrayList<String> newCardIds = credit.items;
        // Each card id triggers its own lookup, so one stored record can be found and updated
        // several times, and separate records sharing any of these cards each receive all of them.
        for (int i = 0; i < newCardIds.size(); i++){
            String cardId = newCardIds.get(i);
            ItemGroup existing = findUser(context, cardId, credit.details);
            if (existing != null){
                // Ya tenemos este usuario guardado. Añadimos las tarjetas nuevas a las suyas (las que no tenía ya) y actualizamos
                saved = true;
                for (String newCardId : newCardIds) {
                    // Card ids are added only when absent, keeping the stored list free of
                    // duplicates; stored [A] plus new [A, B] becomes [A, B].
                    if (existing.items.indexOf(newCardId) == -1) existing.addItem(newCardId);
                }
                existing.title = credit.title;
                existing.code = credit.code;
                updateUser(context, existing);
            }
        }
        // In the merge case credit.id is left untouched; only an insert assigns it.
        if (!saved){
            // No he visto nunca esta Tarjeta. Debo guardar un nuevo usuario
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            String cardIds        = new JSONArray(credit.items).toString();

            ContentValues values = new ContentValues();
            values.put(UserDbHelper.COLUMN_EMAIL,        credit.title);
            values.put(UserDbHelper.COLUMN_PASSWORD,     encrypt(credit.code));
            values.put(UserDbHelper.COLUMN_ENTITY,       credit.details);
            values.put(UserDbHelper.COLUMN_CARD_IDS,     cardIds);

            long insertedId = db.insert(UserDbHelper.TABLE_USER, null, values);
            db.close();
            // insert returns -1 on failure, and that negative id makes later updateUser and
            // deleteUser calls skip this record.
            credit.id = (int) insertedId;
        }
    }
    public static void updateUser(Context context, ItemGroup user){
        if (dbHelper == null){
            initDb(context);
        }
        // Records without a stored id are ignored; all four data columns are rewritten, with the
        // code encrypted again.
        if (user.id >= 0){
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            String cardIds        = new JSONArray(user.items).toString();

            ContentValues values = new ContentValues();
            values.put(UserDbHelper.COLUMN_EMAIL,        user.title);
            values.put(UserDbHelper.COLUMN_PASSWORD,     encrypt(user.code));
            values.put(UserDbHelper.COLUMN_ENTITY,       user.details);
            values.put(UserDbHelper.COLUMN_CARD_IDS,     cardIds);

            db.update(UserDbHelper.TABLE_USER, values, UserDbHelper.COLUMN_ID + " = ?", new String[]{String.valueOf(user.id)});
            db.close();
        }
    }

    /**
     * Owns the version 2 schema: an autoincrement id followed by username, password, entity and
     * card-id columns, in the order that loadUsers reads by index.
     */
    private static final class UserDbHelper extends SQLiteOpenHelper {

        // If you change the database schema, you must increment the database version.
        public static final int DATABASE_VERSION = 2;
        public static final String DATABASE_NAME = "mv.db";
        public static final String TABLE_USER = "user_table";
        public static final String COLUMN_ID = "database_id";
        public static final String COLUMN_EMAIL = "username";
        public static final String COLUMN_PASSWORD = "password";
        public static final String COLUMN_ENTITY = "entity";
        public static final String COLUMN_CARD_IDS = "owned_card_ids";

        private static final String CREATE_TABLE = "CREATE TABLE "
                + TABLE_USER + " ("
                + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + COLUMN_EMAIL + " TEXT, "
                + COLUMN_PASSWORD + " TEXT, "
                + COLUMN_ENTITY + " TEXT, "
                + COLUMN_CARD_IDS + " TEXT"
                + " )";
        private static final String DELETE_TABLE =
                "DROP TABLE IF EXISTS " + TABLE_USER;

        public UserDbHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public final void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_TABLE);
        }
        @Override
        public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Only an upgrade from version 1 is handled; any other old version leaves the table as
            // it is.
            switch (oldVersion){
                case 1:
                    // V1 >> V2: cardType changed to entity
                    migrateFromV1(db);
                    break;
            }
        }
        @Override
        public final void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Downgrading drops every stored user and recreates an empty table.
            db.execSQL(DELETE_TABLE);
            onCreate(db);
        }

        public final ArrayList<ItemGroup> loadUsers(){
            ArrayList<ItemGroup> allUsers = new ArrayList<>();
            SQLiteDatabase db = getWritableDatabase();
            Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_USER, null);
            if (cursor.moveToFirst()){
                do { // Hay un usuario más
                    // Indexes 0 to 4 follow the CREATE_TABLE column order returned by SELECT *, so
                    // adding or reordering columns there must be mirrored here.
                    int db_id = Integer.parseInt(cursor.getString(0));

                    String username     = cursor.getString(1);
                    String password     = decrypt(cursor.getString(2));
                    String entity       = cursor.getString(3);
                    String cardIds      = cursor.getString(4);

                    ItemGroup user;
                    try {
                        JSONArray jsonCards = new JSONArray(cardIds);
                        int cardCount = jsonCards.length();
                        ArrayList<String> newCards  = new ArrayList<>(cardCount);
                        for (int i = 0; i < cardCount; i++){
                            newCards.add(jsonCards.getString(i));
                        }
                        user = new ItemGroup(db_id, username, password, entity, newCards);
                    } catch (JSONException e) {
                        // Card-id JSON that fails to parse still yields a record, built with the
                        // constructor that takes no card list.
                        user = new ItemGroup(db_id, username, password, entity);
                    }
                    allUsers.add(user);
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
            return allUsers;

        }

        private static void migrateFromV1(SQLiteDatabase db)
        {
            // Rows are held in memory before the table is dropped, because the drop destroys the
            // version 1 data.
            ArrayList<ContentValues> migrationData = new ArrayList<>();
            Cursor previousData = db.rawQuery("SELECT username, password, owned_card_ids, owned_card_types FROM user_table", null);
            if (previousData.moveToFirst()){
                do { // Hay un usuario más
                    String username     = previousData.getString(0);
                    // Passwords are decrypted and then encrypted again with the current key.
                    String password     = decrypt(previousData.getString(1));
                    String cardIds      = previousData.getString(2);

                    ContentValues values = new ContentValues();
                    values.put(COLUMN_EMAIL,        username);
                    values.put(COLUMN_PASSWORD,     encrypt(password));
                    // Every migrated row gets the same fixed entity value.
                    values.put(COLUMN_ENTITY,       "Metrovalencia");
                    values.put(COLUMN_CARD_IDS,     cardIds);

                    migrationData.add(values);
                } while (previousData.moveToNext());
            }
            previousData.close();
            db.execSQL(DELETE_TABLE);
            // The recreated table assigns new ids, because the old ids are not copied over.
            db.execSQL(CREATE_TABLE);
            for (int i = 0; i < migrationData.size(); i++){
                db.insert(TABLE_USER, null, migrationData.get(i));
            }
        }
    }
}
