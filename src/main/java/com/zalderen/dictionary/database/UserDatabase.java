/*
 * Stores the user's own lists in a SQLite database named "user": favourites, recent searches, new
 * words, random numbers and typed preference entries. open() builds a UserDatabaseHelper, which
 * creates all five tables on first use, and puts its writable handle in a static field. Every
 * method reads that field, including the static isFavourite, so open must run before any other
 * call, and opening another instance replaces the handle for all of them. Delete methods return
 * true when at least one row was removed, and list readers return an empty list when there is no
 * data. Raising the version drops and recreates every table, which loses all stored rows.
 */
package com.zalderen.dictionary.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalderen.dictionary.model.DictEntry;
import com.zalderen.dictionary.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

/**
 * Backend for the User's personal databases
 *
 */
@SuppressWarnings(value = {"unused","WeakerAccess"})
public class UserDatabase {

    public static final String DATABASE_NAME = "user";
    public static final String TABLE_PREFERENCE = "Preference";
    public static final String TABLE_RECENT_SEARCHED = "RecentSearched";
    public static final String TABLE_NEW_WORD = "NewWord";
    public static final String TABLE_FAVOURITE = "Favourite";
    // Raising this makes onUpgrade drop every table and rebuild them empty.
    private static final int DATABASE_VERSION = 4;
    private static final String TAG = "PreferenceDB";
    // Shared by every instance and by the static isFavourite; open assigns it, and the helper's
    // close closes it.
    private static SQLiteDatabase database;
    public static final String TABLE_RANDOM_NUMBER = "RandomNumberTable";
    private final Context context;
    private UserDatabaseHelper dbHelper;

    public UserDatabase(Context ctx) {
        this.context = ctx;
    }

    // Uses whichever handle the last open stored, and counts rows whose WORD equals the word
    // exactly, so a duplicate still gives true.
    public static boolean isFavourite(String word) {
        String query = "Select * from Favourite where WORD =  ?;";
        Cursor cursor = database.rawQuery(query, new String[]{word});
        int count = cursor.getCount();
        cursor.close();

        return (count > 0);
    }

    // Nothing checks for an existing row, so adding a word twice stores two rows; getFavourites
    // hides them with DISTINCT, but getFavouriteCount counts both.
    public void addFavourite(String word, String def) {

        ContentValues contentValues = new ContentValues();
        contentValues.put("WORD", word);
        contentValues.put("DESC", def);

        database.insert(UserDatabase.TABLE_FAVOURITE, null, contentValues);

    }

    public void close() {
        if (dbHelper != null) {
            dbHelper.close();
        }
    }

    public boolean clearFavourites() {
        // A null where clause deletes every row and returns how many were removed, so false means
        // the table was already empty.
        return database.delete(UserDatabase.TABLE_FAVOURITE, null, null) > 0;

    }

    public boolean deletePreferenceByType(int type) {
        // The type is an int, so putting it straight into the clause gives a plain numeric
        // comparison.
        return database.delete(TABLE_PREFERENCE, "TYPE =" + type, null) > 0;

    }

    public boolean clearRecentSearches() {
        return database.delete(UserDatabase.TABLE_RECENT_SEARCHED, null, null) > 0;

    }

    public boolean removeFavourite(String word) {
        // Deletes every row with that word, duplicates included.
        return database.delete(UserDatabase.TABLE_FAVOURITE, "WORD = ?", new String[]{word}) > 0;

    }

    public boolean clearNewWords() {
        return database.delete(UserDatabase.TABLE_NEW_WORD, null, null) > 0;

    }

    public boolean deletePreferenceByStamp(long stamp) {
        return database.delete(TABLE_PREFERENCE, "STAMP =" + stamp, null) > 0;

    }

    public boolean removeRecentSearch(String word) {
        return database.delete(UserDatabase.TABLE_RECENT_SEARCHED, "WORD = ?", new String[]{word}) > 0;

    }

    public Cursor getPreferences(int type) throws SQLException {
        // Rows come newest first by STAMP; the caller must close the cursor.
        return database.rawQuery("SELECT * FROM " + TABLE_PREFERENCE + " WHERE TYPE=" + type + " order by STAMP desc", null);

    }

    public ArrayList<DictEntry> getFavourites() {
        ArrayList<DictEntry> arrayList = new ArrayList<>();
        Cursor cursor = database.rawQuery("SELECT  DISTINCT WORD,DESC FROM Favourite", null);

        if (cursor == null) {
            return arrayList;
        } else if (cursor.moveToFirst()) {
            do {
                DictEntry entry = new DictEntry();
                entry.setWord(cursor.getString(0));
                entry.setMeaning(cursor.getString(1));
                arrayList.add(entry);
            } while (cursor.moveToNext());
        }
        cursor.close();
        // Reversed so that, when rows arrive in the order they were inserted, the most recently
        // added favourite comes first.
        Collections.reverse(arrayList);

        return arrayList;
    }

    public int getFavouriteCount() {
        Cursor cursor = database.rawQuery("SELECT  * FROM Favourite", null);
        if (cursor == null) {
            return 0;
        }
        // Counts every row, including repeated words that getFavourites folds together.
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    // Takes the last of the distinct rows as the newest search. It returns null when the table is
    // empty, and also when any exception is caught, for example when open has not run.
    public DictEntry getLastRecentSearch() {
        DictEntry entry = null;
        try {
            Cursor cursor;

            cursor = database.rawQuery("SELECT  DISTINCT WORD,DESC FROM RecentSearched", null);

            if (cursor == null) {
                return null;
            } else if (cursor.moveToLast()) {
                entry = new DictEntry();
                entry.setWord(cursor.getString(0));
                entry.setMeaning(cursor.getString(1));
            }
            cursor.close();
        } catch (Exception ignored) {
        }
        return entry;
    }

    public ArrayList<String> getNewWords() {
        ArrayList<String> arrayList = new ArrayList<>();
        Cursor cursor = database.rawQuery("SELECT  * FROM NewWord", null);
        if (cursor == null) {
            return arrayList;
        } else if (cursor.moveToFirst()) {
            do {
                // Column 1 is WORD, the column after _id.
                arrayList.add(cursor.getString(1));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return arrayList;
    }

    public ArrayList<Integer> getRandomNumbers() {
        ArrayList<Integer> arrayList = new ArrayList<>();
        Cursor cursor = database.rawQuery("SELECT  * FROM RandomNumberTable", null);
        if (cursor == null) {
            return arrayList;
        } else if (cursor.moveToFirst()) {
            do {
                // Column 0 is _id, so column 1 is Number.
                arrayList.add(cursor.getInt(1));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return arrayList;
    }

    public ArrayList<DictEntry> getRecentSearches() {
        ArrayList<DictEntry> arrayList = new ArrayList<>();
        Cursor cursor = database.rawQuery("SELECT  DISTINCT WORD,DESC FROM RecentSearched", null);

        if (cursor == null) {
            return arrayList;
        } else if (cursor.moveToFirst()) {
            do {
                DictEntry entry = new DictEntry();
                entry.setWord(cursor.getString(0));
                entry.setMeaning(cursor.getString(1));
                arrayList.add(entry);
            } while (cursor.moveToNext());
        }
        cursor.close();

        // Reversed for the same reason as favourites, so the latest search leads the list.
        Collections.reverse(arrayList);

        return arrayList;
    }

    public int getRecentSearchCount() {
        Cursor cursor = database.rawQuery("SELECT  * FROM RecentSearched", null);
        if (cursor == null) {
            return 0;
        }
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    // Returns the new row id, or -1 when the insert fails.
    public long addNewWord(String newword) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("WORD", newword);
        return database.insert(TABLE_NEW_WORD, null, contentValues);

    }

    // STAMP is the current time in milliseconds, which getPreferences sorts on.
    public void addPreference(int type, String word, String description) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("STAMP", System.currentTimeMillis());
        contentValues.put("TYPE", type);
        contentValues.put("WORD", word);
        contentValues.put("DESC", description);

        database.insert(TABLE_PREFERENCE, null, contentValues);
    }

    // Reads the map keys "word" and "meaning"; no duplicate check is made, and getRecentSearches
    // applies DISTINCT when reading.
    public void addRecentSearch(Map<String, String> meanings) {
        ContentValues values = new ContentValues();
        values.put("WORD", meanings.get("word"));
        values.put("DESC", meanings.get("meaning"));
        database.insert(UserDatabase.TABLE_RECENT_SEARCHED, null, values);
    }

    public Cursor getPreferenceId(int type, String word) throws SQLException {
        // The word is trimmed and then quoted by sqlEscapeString, which doubles any quotes inside
        // it, so it stays one SQL literal.
        return database.rawQuery("SELECT _id FROM " + TABLE_PREFERENCE + " WHERE TYPE=" + type + " and WORD = " + DatabaseUtils.sqlEscapeString(word.trim()), null);

    }

    // getWritableDatabase runs onCreate for a new file or onUpgrade for an older version before
    // returning.
    public UserDatabase open() throws SQLException {
        dbHelper = new UserDatabaseHelper(context);
        database = dbHelper.getWritableDatabase();
        return this;
    }

    public void updatePreference(int type, String word, String description) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("STAMP", System.currentTimeMillis());
        contentValues.put("TYPE", type);
        contentValues.put("WORD", word);
        contentValues.put("DESC", description);

        // Matches rows by type and exact word and refreshes STAMP, moving them to the front of
        // getPreferences; when no row matches, nothing is inserted.
        database.update(TABLE_PREFERENCE, contentValues, "type=" + type + " AND word=?", new String[]{word});
    }

    private static class UserDatabaseHelper extends SQLiteOpenHelper {
        private static final String CREATE_PREFERENCE_TABLE =
                "CREATE TABLE if not exists Preference (_id integer PRIMARY KEY autoincrement, STAMP INTEGER , TYPE INTEGER " +
                        ", WORD TEXT, DESC TEXT);";

        private static final String CREATE_RECENT_SEARCHED_TABLE =
                "CREATE TABLE if not exists RecentSearched (_id integer PRIMARY KEY autoincrement, WORD TEXT, DESC TEXT);";

        private static final String CREATE_NEW_WORD_TABLE =
                "CREATE TABLE if not exists NewWord (_id integer PRIMARY KEY autoincrement, WORD TEXT);";

        private static final String CREATE_FAVOURITE_TABLE =
                "CREATE TABLE if not exists Favourite (_id integer PRIMARY KEY autoincrement, WORD TEXT, DESC TEXT);";

        private static final String CREATE_RANDOM_NUMBER_TABLE =
                "CREATE TABLE if not exists RandomNumberTable (_id integer PRIMARY KEY autoincrement, Number integer);";

        UserDatabaseHelper(Context context) {
            super(context, UserDatabase.DATABASE_NAME, null, UserDatabase.DATABASE_VERSION);
        }

        /**
         * Closes the static handle held by the outer class, then the helper's own connection.
         */
        @Override
        public synchronized void close() {

            if (database != null)
                database.close();

            super.close();

        }

        /**
         * Runs once, when the file is first created, and builds all five tables.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(UserDatabaseHelper.CREATE_PREFERENCE_TABLE);
            db.execSQL(UserDatabaseHelper.CREATE_RECENT_SEARCHED_TABLE);
            db.execSQL(UserDatabaseHelper.CREATE_NEW_WORD_TABLE);
            db.execSQL(UserDatabaseHelper.CREATE_FAVOURITE_TABLE);
            db.execSQL(UserDatabaseHelper.CREATE_RANDOM_NUMBER_TABLE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Logger.logError("PreferenceDB-->" + "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
            db.execSQL("DROP TABLE IF EXISTS " + UserDatabase.TABLE_PREFERENCE);
            db.execSQL("DROP TABLE IF EXISTS " + UserDatabase.TABLE_RECENT_SEARCHED);
            db.execSQL("DROP TABLE IF EXISTS " + UserDatabase.TABLE_NEW_WORD);
            db.execSQL("DROP TABLE IF EXISTS " + UserDatabase.TABLE_FAVOURITE);
            db.execSQL("DROP TABLE IF EXISTS " + UserDatabase.TABLE_RANDOM_NUMBER);
            // Rebuilds the five dropped tables empty with the same definitions used for a new
            // file.
            onCreate(db);
        }
    }
}
