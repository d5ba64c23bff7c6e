/*
 * Gives read access to a prebuilt SQLite dictionary that ships as a raw resource. open() builds a
 * DatabaseHelper, which copies the bundled file into the app's database folder when no file is
 * there yet or when the existing one has just been upgraded, and then opens it. queryFormatted and
 * queryFormattedFields place the escaped word into the %s slots of a SQL constant and bind it to
 * the one ?, while queryWordMatch binds two parameters: a full-text match term and a LIKE pattern.
 * Each query method returns a cursor already on its first row, or null when there are no rows.
 * open must be called before any query, and close releases the helper.
 */
package com.zalderen.dictionary.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalderen.dictionary.R;
import com.zalderen.dictionary.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Backend for the entire bundled dictionary database
 */
@SuppressWarnings(value = {"unused", "WeakerAccess", "ResultOfMethodCallIgnored"})
public class DictionaryDatabase {

    public static final String COLUMN_MEANING = "meaning";
    public static final String COLUMN_GRAMMAR = "grammar";
    public static final String COLUMN_SYN = "syn";
    public static final String COLUMN_ANT = "ant";

    // The inner query finds candidates with a full-text MATCH, and the outer LIKE without
    // wildcards keeps only rows whose trimmed word equals the search, ignoring ASCII case. It
    // takes the match term and then the pattern, the order queryWordMatch binds them in; the
    // sentence and synant queries below have the same shape.
    public static final String SEARCH_WORD_SQL = ""
            + "select word,grammar,meaning from "
            + "(SELECT trim(word) as word,grammar,meaning FROM meanings where word match ?) "
            + "where word like ?";

    // Same two-step lookup, but it returns a single meaning because of LIMIT 1.
    public static final String MEANING_LOOKUP_SQL = ""
            + "select meaning from "
            + "(SELECT trim(word) as word, meaning FROM meanings where word match ?) "
            + "where word like ? LIMIT 1";

    // Takes three %s copies of the escaped word and one bound ?. It matches the exact token or any
    // word starting with it, then ranks the exact word first, then words beginning with the text,
    // then shorter words. %% becomes a literal % after formatting, so "cat" gives MATCH 'cat OR
    // ^cat*' and LIKE 'cat%'.
    public static final String WORD_PREFIX_SQL = ""
            + "SELECT word,meaning FROM meanings where word match '%s OR ^%s*' "
            + "GROUP BY word ORDER BY word=? DESC, word LIKE '%s%%' DESC, length(word) " +
            "LIMIT 500";

    // Takes five %s copies and one bound ?, and ranks meanings by where the word sits in a
    // comma-separated list; ties are ordered by meaning. For "big", "big, large" ranks 2, "huge,
    // big" ranks 4 (there is no comma after it, so it is not rank 3), and "bigger" ranks 5.
    public static final String MEANING_SEARCH_SQL = ""
            + "SELECT word,meaning FROM meanings WHERE meaning match '%s' GROUP BY word "
            + "ORDER BY (CASE "
            + "WHEN meaning=? THEN 1 "
            + "WHEN meaning LIKE '%s, %%' THEN 2 "
            + "WHEN meaning LIKE '%%, %s, %%' THEN 3 "
            + "WHEN meaning LIKE '%%, %s%%' THEN 4 "
            + "WHEN meaning LIKE '%%%s%%' THEN 5 "
            + "ELSE 6 END),meaning LIMIT 500";

    public static final String SENTENCE_SEARCH_SQL = ""
            + "select word,grammar,meaning from "
            + "(SELECT trim(word) as word,grammar,meaning FROM sentence where word match ?) "
            + "where word like ?";

    public static final String SYNANT_SEARCH_SQL = ""
            + "select word,ant,syn from "
            + "(SELECT trim(word) as word,ant,syn FROM synant where word match ?) "
            + "where word like ?";

    private static final String TAG = "DatabaseAdapter";
    private static final String TABLE_MEANINGS = "meanings";
    private static final String TABLE_SENTENCE = "sentence";
    private static final String TABLE_SYNANT = "synant";
    // Passed to the helper; raising it makes SQLiteOpenHelper call onUpgrade on an existing file,
    // which leads createDatabase to write a fresh bundled copy.
    private static final int DATABASE_VERSION = 4;
    // Folder of the context's databases, where SQLiteOpenHelper creates the file; databaseExists,
    // copyDatabase and openDatabase all append the same file name to it.
    private static String databasePath;
    private final Context context;
    private DatabaseHelper dbHelper;

    public DictionaryDatabase(Context ctx) {
        this.context = ctx;
        // The parent folder of the named database file plus a trailing slash, so the file name can
        // be appended directly. Because the field is static, every instance shares the folder from
        // the most recently built one.
        databasePath = ctx.getDatabasePath("zalderen_dictionary.db").getParent() + "/";
    }

    public void close() {
        if (dbHelper != null) {
            dbHelper.close();
        }
    }

    // Orders the whole meanings table by RANDOM() and keeps one row, returning the cursor on that
    // row, or null when the table is empty.
    public Cursor getRandomWord(int rand) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        Cursor wordCursor;
        wordCursor = db.rawQuery("SELECT * FROM meanings ORDER BY RANDOM() LIMIT 1", null);

        if (wordCursor == null) {
            return null;
        } else if (wordCursor.moveToFirst()) {
            // stop at the first word
            return wordCursor;
        }

        return null;
    }

    // Must run before any query, because dbHelper is only assigned here. An IOException from
    // creation is rethrown as an Error, and a SQLException from opening is rethrown as it is.
    public DictionaryDatabase open() throws SQLException {
        dbHelper = new DatabaseHelper(context);
        try {
            dbHelper.createDatabase();
        } catch (IOException ioe) {
            throw new Error("Unable to create database");
        }

        try {
            dbHelper.openDatabase();
        } catch (SQLException sqle) {
            throw sqle;
        }
        return this;
    }

    // The caller owns the returned cursor and must close it; an empty result closes the cursor
    // here and returns null. Five copies of the word are passed to format, which fills SQL with up
    // to five %s slots (WORD_PREFIX_SQL uses three, MEANING_SEARCH_SQL five).
    public Cursor queryFormatted(String word, String sql) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor;
        // the word is put into quoted SQL literals, so its quotes are doubled
        String escaped = word.replace("'", "''");
        cursor = db.rawQuery(String.format(sql, escaped, escaped, escaped, escaped, escaped), new String[]{word});
        if (cursor == null) {
            return null;
        } else if (cursor.moveToFirst()) {
            return cursor;
        }
        cursor.close();
        return null;
    }

    // For SQL with two ? parameters, a MATCH term followed by a LIKE pattern; "x-ray" binds
    // "x[-]ray" and then "x-ray".
    public Cursor queryWordMatch(String word, String sql) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor;
        // hyphens are escaped only for the full-text match, the like pattern keeps the plain word
        cursor = db.rawQuery(sql, new String[]{word.replaceAll("-", "[-]"), word});
        if (cursor == null) {
            return null;
        } else if (cursor.moveToFirst()) {
            return cursor;
        }
        cursor.close();
        return null;
    }

    // Works like queryFormatted but formats with three copies and a null, so a fourth %s would
    // read "null"; this suits SQL with at most three slots, such as WORD_PREFIX_SQL.
    public Cursor queryFormattedFields(String word, String sql) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor;
        // the word is put into quoted SQL literals, so its quotes are doubled
        String escaped = word.replace("'", "''");
        cursor = db.rawQuery(String.format(sql, escaped, escaped, escaped, null), new String[]{word});
        if (cursor == null) {
            return null;
        } else if (cursor.moveToFirst()) {
            return cursor;
        }
        cursor.close();
        return null;
    }

    // Queries go through getReadableDatabase, while the handle stored in database comes from
    // openDatabase or onCreate and is closed together with the helper.
    private static class DatabaseHelper extends SQLiteOpenHelper {

        private final Context context;
        private SQLiteDatabase database;
        // Set by onUpgrade, so that createDatabase copies the bundled file over the older one.
        private boolean outdated;

        DatabaseHelper(Context context) {
            super(context, "zalderen_dictionary.db", null, DictionaryDatabase.DATABASE_VERSION);
            this.context = context;
        }

        private boolean databaseExists() {
            File dbFile = new File(DictionaryDatabase.databasePath + "zalderen_dictionary.db");
            return dbFile.exists();
        }

        /**
         * Writes the raw resource over any file already at the path, in 1024-byte chunks; the loop
         * ends when read returns 0 or -1.
         */
        private void copyDatabase() throws IOException {
            InputStream inputStream = context.getResources().openRawResource(R.raw.virus);
            OutputStream outputStream = new FileOutputStream(DictionaryDatabase.databasePath + "zalderen_dictionary.db");
            byte[] buffer = new byte[1024];
            int length;
            while ((length = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }
            outputStream.flush();
            outputStream.close();
            inputStream.close();
        }

        public void createDatabase() throws IOException {
            // Existence is checked before getReadableDatabase, which would create the file and
            // make a first run look like an existing database.
            boolean dbExist = databaseExists();
            // creates the empty database folder before the bundled copy is written, and runs
            // onUpgrade on a file from an older version
            this.getReadableDatabase().close();
            if (!dbExist || outdated) {
                try {
                    copyDatabase();
                } catch (IOException e) {
                    // A failed copy becomes an Error, so the IOException declared by this method
                    // is never thrown from the copy.
                    throw new Error("Error copying database");
                }
            }
        }

        @Override
        public synchronized void close() {

            // database is null when neither openDatabase nor onCreate has run.
            if (database != null)
                database.close();

            super.close();

        }

        /**
         * Opens the copied file directly by path in read-write mode, apart from the helper's own
         * handle.
         */
        public void openDatabase() throws SQLException {
            // Open the database
            database =
                    SQLiteDatabase.openDatabase(DictionaryDatabase.databasePath + "zalderen_dictionary.db",
                            null, SQLiteDatabase.OPEN_READWRITE);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Creates no tables; they arrive with the bundled copy that createDatabase writes
            // after this runs.
            this.database = db;
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Logger.logError("DatabaseAdapter-->" + "Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");
            // Runs when an existing file's version is below DATABASE_VERSION. Only the three
            // dictionary tables are dropped, and onCreate here just stores the handle; the tables
            // come back with the bundled copy that createDatabase then writes.
            db.execSQL("DROP TABLE IF EXISTS " + DictionaryDatabase.TABLE_MEANINGS);
            db.execSQL("DROP TABLE IF EXISTS " + DictionaryDatabase.TABLE_SENTENCE);
            db.execSQL("DROP TABLE IF EXISTS " + DictionaryDatabase.TABLE_SYNANT);
            onCreate(db);
            outdated = true;
        }
    }
}
