/*
 * Stores saved trip search forms in one SQLite table, and each row's db_section tags it FAVOURITE
 * or FREQUENT. Constructing a SearchFormStore installs a shared static SearchFormDbHelper, and the
 * static methods pass their calls to it, so a store must be built before any of them runs. Forms
 * are written by insertForm, optionally retagged by insertFrequentForm, and read back through
 * getSectionForms. That method fetches ids in db_datetime order and rebuilds each row with
 * loadForm. When the database is first created, the helper also imports trips from a CSV file in
 * the app's files directory.
 */
package com.dalbelia.metrovalencia.card;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import au.com.bytecode.opencsv.CSVReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;

public final class SearchFormStore {
    /**
     * Replaced by each new SearchFormStore and null until the first one is built, so every static
     * method depends on that order.
     */
    public static SearchFormDbHelper helper;

    /**
     * The application context is passed so the helper does not hold a shorter-lived context such
     * as an activity.
     */
    public SearchFormStore(Context context) {
        helper = new SearchFormDbHelper(context.getApplicationContext());
    }

    public static ArrayList<SearchRequest> getFrequentForms() {
        return helper.getFrequentForms();
    }

    public static ArrayList<SearchRequest> getFavouriteForms() {
        return helper.getSectionForms("FAVOURITE");
    }

    public static void deleteForm(SearchRequest searchRequest) {
        helper.deleteForm(searchRequest);
    }

    /**
     * Only FREQUENT rows are checked, so a form stored as FAVOURITE gives false even when its id
     * exists in the table.
     */
    public static boolean containsForm(SearchRequest searchRequest) {
        // An id of -1 marks a form that was never stored, so no query is made.
        if (searchRequest.databaseId == -1) {
            return false;
        }

        Iterator<SearchRequest> it = helper.getFrequentForms().iterator();
        while (it.hasNext()) {
            if (it.next().databaseId == searchRequest.databaseId) {
                return true;
            }
        }

        return false;
    }

    /**
     * Owns search_forms_table. The methods that touch the table open the database themselves and
     * close it before returning.
     */
    public static final class SearchFormDbHelper extends SQLiteOpenHelper {
        private Context context;

        public SearchFormDbHelper(Context context) {
            // Version 2 is the schema onCreate builds. A version 1 file goes through onUpgrade and
            // a higher version goes through onDowngrade.
            super(context, "search_forms.db", null, 2);
            this.context = context;
        }

        /**
         * Runs when no database file exists yet, and runs again from onDowngrade after the table
         * is dropped.
         */
        @Override
        public final void onCreate(SQLiteDatabase db) {
            // Creates the version 2 schema, then imports saved trips from a CSV file in the files
            // directory if that file exists. The file is deleted once the whole import succeeds.
            db.execSQL("CREATE TABLE search_forms_table (database_id INTEGER PRIMARY KEY AUTOINCREMENT,source_entity TEXT, source_station_id INTEGER, dest_entity TEXT, dest_station_id INTEGER, today BOOLEAN, now BOOLEAN,is_route BOOLEAN, is_times BOOLEAN,date DATE, time TIME, db_datetime DATETIME DEFAULT CURRENT_TIMESTAMP, db_section TEXT )");
            try {
                File file = new File(context.getFilesDir(), "tripsFile.csv");
                if (!file.exists()) {
                    return;
                }
                CSVReader csvReader = null;
                try {
                    InputStreamReader inputStreamReader = new InputStreamReader(new FileInputStream(file));
                    csvReader = new CSVReader(inputStreamReader);
                    while (true) {
                        String[] nextLine = csvReader.readNext();
                        if (nextLine == null) {
                            break;
                        }
                        // A row with any other field count is skipped, and the import goes on with
                        // the next row.
                        if (nextLine.length != 6) {
                            continue;
                        }

                        // Field 0 is the source station id, field 1 is the destination id and
                        // field 5 is either now or HH:MM. Fields 2 to 4 are not read. For example,
                        // the row 12,34,a,b,c,08:15 stores a trip from station 12 to station 34 at
                        // 08:15.
                        int sourceStationId = Integer.parseInt(nextLine[0]);
                        int destStationId = Integer.parseInt(nextLine[1]);

                        Calendar calendar;
                        if (nextLine[5].equals("now")) {
                            calendar = null;
                        } else {
                            // Only the hour and minute are replaced. The rest of the calendar
                            // keeps the current date and instant.
                            String[] timeStrings = nextLine[5].split("[:]");
                            int hour = Integer.parseInt(timeStrings[0]);
                            int minute = Integer.parseInt(timeStrings[1]);
                            calendar = new GregorianCalendar();
                            calendar.set(Calendar.HOUR_OF_DAY, hour);
                            calendar.set(Calendar.MINUTE, minute);
                        }

                        // Both ends get the same fixed entity string and the date is null. The
                        // flags and the date and time strings come from SearchRequest itself.
                        SearchRequest searchRequest = new SearchRequest("Metrovalencia", sourceStationId, "Metrovalencia", destStationId, null, calendar);
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("source_entity", searchRequest.sourceEntity);
                        contentValues.put("source_station_id", searchRequest.sourceStationId);
                        contentValues.put("dest_entity", searchRequest.destEntity);
                        contentValues.put("dest_station_id", searchRequest.destStationId);
                        contentValues.put("date", searchRequest.getDateString());
                        contentValues.put("time", searchRequest.getTimeString());
                        contentValues.put("is_route", searchRequest.isRoute);
                        contentValues.put("is_times", searchRequest.isSimple);
                        contentValues.put("now", searchRequest.isNow);
                        contentValues.put("today", searchRequest.isToday);
                        // Imported trips go to FAVOURITE, the same as rows written by insertForm.
                        contentValues.put("db_section", "FAVOURITE");
                        db.insert("search_forms_table", null, contentValues);
                    }
                    // Deleted only once the import finished, so a failed import keeps the file.
                    file.delete();
                } catch (IOException e) {
                } finally {
                    try {
                        csvReader.close();
                    } catch (IOException e) {
                    }
                }
            } catch (Exception e) {
                // A malformed number ends the import here and the file is kept. Rows inserted
                // before that point stay in the table.
            }
        }

        @Override
        public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Only a version 1 file needs work. Any other old version returns at once.
            switch (oldVersion) {
                case 1 :
                    // The new columns are added without a default. Rows carried over from version
                    // 1 therefore hold null in db_datetime, and they sort after dated rows in the
                    // descending order used by getSectionForms.
                    db.execSQL("ALTER TABLE search_forms_table ADD COLUMN db_datetime DATETIME");
                    db.execSQL("ALTER TABLE search_forms_table ADD COLUMN db_section TEXT");
                    // The update has no where clause, so every existing row becomes FAVOURITE.
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("db_section", "FAVOURITE");
                    db.update("search_forms_table", contentValues, null, null);
                    // fallthrough
                default:
                    return;
            }
        }

        @Override
        public final void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Dropping the table discards all saved forms. onCreate then rebuilds the table and
            // runs the CSV import again if that file is still present.
            db.execSQL("DROP TABLE IF EXISTS search_forms_table");
            onCreate(db);
        }

        /**
         * Keeps the first five FREQUENT rows, which are the newest by db_datetime, and deletes the
         * rest one at a time. With seven frequent rows, indices 5 and 6 are deleted and 2 is
         * returned. With five or fewer rows nothing is deleted and 0 is returned.
         */
        public final int trimForms() {
            ArrayList<SearchRequest> frequentForms = getFrequentForms();
            int deletedCount = 0;
            int limit = 5;
            for (int i = limit; i < frequentForms.size(); i++) {
                deleteForm(frequentForms.get(i));
                deletedCount++;
            }
            return deletedCount;
        }

        public final int deleteForm(SearchRequest searchRequest) {

            // A negative id means the form was never stored. The id is returned unchanged, so the
            // caller gets a negative result instead of a row count.
            if (searchRequest.databaseId < 0) {
                return searchRequest.databaseId; //return without deleting
            }

            SQLiteDatabase writableDatabase = getWritableDatabase();
            String whereClause = "database_id = ?";
            // Returns 1 when the row existed and 0 otherwise, because database_id is the primary
            // key.
            int rowsDeleted = writableDatabase.delete("search_forms_table", whereClause, new String[]{String.valueOf(searchRequest.databaseId)});
            writableDatabase.close();
            return rowsDeleted;
        }

        /**
         * Returns the new row id, or -1 when SQLiteDatabase.insert fails. db_datetime is not set
         * here, so it takes whatever default the column has.
         */
        public final long insertForm(SearchRequest searchRequest) {
            SQLiteDatabase writableDatabase = getWritableDatabase();
            String time;
            // An empty string stands for the current time when isNow is set or there is no time
            // calendar. Otherwise 9:05 is written as 09:05.
            if (searchRequest.isNow || searchRequest.getTimeCalendar() == null) {
                time = "";
            } else {
                time = String.format("%02d:%02d",
                        searchRequest.getTimeCalendar().get(Calendar.HOUR_OF_DAY),
                        searchRequest.getTimeCalendar().get(Calendar.MINUTE)
                );
            }

            String date;
            // Dates are written as day-month-year joined by dashes, which is the format loadForm
            // splits. MONTH is zero-based, so day 5 with Calendar month 2 is written as 05-03
            // followed by the year.
            if (searchRequest.isToday || searchRequest.getDateCalendar() == null) {
                date = "";
            } else {
                date = String.format("%02d-%02d-%d",
                        searchRequest.getDateCalendar().get(Calendar.DAY_OF_MONTH),
                        searchRequest.getDateCalendar().get(Calendar.MONTH) + 1,
                        searchRequest.getDateCalendar().get(Calendar.YEAR)
                );
            }

            ContentValues contentValues = new ContentValues();
            contentValues.put("source_entity", searchRequest.sourceEntity);
            contentValues.put("source_station_id", searchRequest.sourceStationId);
            contentValues.put("dest_entity", searchRequest.destEntity);
            contentValues.put("dest_station_id", searchRequest.destStationId);
            contentValues.put("date", date);
            contentValues.put("time", time);
            contentValues.put("is_route", searchRequest.isRoute);
            contentValues.put("is_times", searchRequest.isSimple);
            contentValues.put("now", searchRequest.isNow);
            contentValues.put("today", searchRequest.isToday);
            // Rows are always stored as FAVOURITE here. insertFrequentForm retags the row
            // afterwards.
            contentValues.put("db_section", "FAVOURITE");

            long newRowId = writableDatabase.insert("search_forms_table", null, contentValues);
            writableDatabase.close();
            return newRowId;
        }


        /**
         * Rebuilds one form from its row. Returns null for a negative id or for an id with no row.
         */
        public final SearchRequest loadForm(int databaseId) {

            if (databaseId < 0) {
                return null;
            }

            SearchRequest searchRequest = null;

            String sql = "SELECT * FROM search_forms_table WHERE database_id=" + databaseId;
            SQLiteDatabase db = getWritableDatabase();
            Cursor cursor = db.rawQuery(sql, null);

            if (cursor.moveToFirst()) {
                int formDatabaseId = cursor.getInt(cursor.getColumnIndex("database_id"));
                // is_route decides which SearchRequest constructor is used below. When it is 0,
                // the dest columns are not read.
                boolean hasDestEntity = cursor.getInt(cursor.getColumnIndex("is_route")) != 0;
                boolean isToday = cursor.getInt(cursor.getColumnIndex("today")) != 0;
                boolean isNow = cursor.getInt(cursor.getColumnIndex("now")) != 0;
                String sourceEntity = cursor.getString(cursor.getColumnIndex("source_entity"));
                int sourceStationId = cursor.getInt(cursor.getColumnIndex("source_station_id"));

                Calendar calendar;
                // When today is 0, the date column must hold day, month and year separated by - or
                // /. A missing part or a part that is not a number throws out of loadForm.
                if (isToday) {
                    calendar = null;
                } else {
                    String dateStr = cursor.getString(cursor.getColumnIndex("date"));

                    String[] split = dateStr.split("[/-]");
                    int newDay = Integer.parseInt(split[0]);
                    int newMonth = Integer.parseInt(split[1]);
                    int newYear = Integer.parseInt(split[2]);
                    GregorianCalendar gc = new GregorianCalendar();
                    gc.set(Calendar.YEAR, newYear);
                    // The stored month is one-based and Calendar's month is zero-based, which is
                    // why one is subtracted. Fields not set here, such as the time of day, keep
                    // the current instant.
                    gc.set(Calendar.MONTH, newMonth - 1);
                    gc.set(Calendar.DAY_OF_MONTH, newDay);
                    calendar = gc;
                }

                Calendar timeCalendar;
                // When now is 0, the time column must hold HH:MM. Only the hour and minute are
                // replaced on a calendar for the current moment.
                if (isNow) {
                    timeCalendar = null;
                } else {
                    String timeStr = cursor.getString(cursor.getColumnIndex("time"));

                    String[] timeParts = timeStr.split("[:]");
                    int newHour = Integer.parseInt(timeParts[0]);
                    int newMinute = Integer.parseInt(timeParts[1]);
                    timeCalendar = new GregorianCalendar();
                    timeCalendar.set(Calendar.HOUR_OF_DAY, newHour);
                    timeCalendar.set(Calendar.MINUTE, newMinute);
                }

                if (hasDestEntity) {
                    String destEntity = cursor.getString(cursor.getColumnIndex("dest_entity"));
                    int destStationId = cursor.getInt(cursor.getColumnIndex("dest_station_id"));
                    searchRequest = new SearchRequest(sourceEntity, sourceStationId, destEntity, destStationId, calendar, timeCalendar);
                } else {
                    searchRequest = new SearchRequest(sourceEntity, sourceStationId, calendar, timeCalendar);
                }
                // The id is set after construction so the form can later be deleted, reloaded or
                // checked by containsForm.
                searchRequest.databaseId = formDatabaseId;
                cursor.close();
                db.close();
            } else {
                cursor.close();
                db.close();
            }

            return searchRequest;
        }

        /**
         * Stores the form as FREQUENT and returns the new row id.
         */
        public final long insertFrequentForm(SearchRequest searchRequest) {
            // The row is first inserted as FAVOURITE by insertForm and then retagged in a second
            // write. If the insert failed, id is -1 and the update matches no row.
            long id = insertForm(searchRequest);
            ContentValues values = new ContentValues();
            values.put("db_section", "FREQUENT");
            SQLiteDatabase db = getWritableDatabase();
            db.update("search_forms_table", values, "database_id = ?", new String[]{String.valueOf(id)});
            db.close();
            return id;
        }

        public final ArrayList<SearchRequest> getFrequentForms() {
            return getSectionForms("FREQUENT");
        }

        /**
         * Returns the rows of one section, newest db_datetime first.
         */
        public final ArrayList<SearchRequest> getSectionForms(String section) {
            ArrayList<SearchRequest> forms = new ArrayList<>();
            SQLiteDatabase writableDatabase = getWritableDatabase();
            // Only ids are selected here. Each row is then read again by loadForm, one query per
            // form, so the list order follows db_datetime while the contents come from loadForm.
            Cursor cursor = writableDatabase.rawQuery("SELECT database_id FROM search_forms_table WHERE db_section=? ORDER BY db_datetime DESC", new String[]{section});
            if (cursor.moveToFirst()) {
                do {
                    int id = cursor.getInt(cursor.getColumnIndex("database_id"));
                    forms.add(loadForm(id));
                } while (cursor.moveToNext());
            }
            cursor.close();
            writableDatabase.close();
            return forms;
        }
    }
}
