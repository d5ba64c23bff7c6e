/*
 * Runs UserDatabase against Robolectric's application context: tests add favourites and recent
 * searches, then check what each delete returns, the order and counts of the lists, and the random
 * numbers read back. Two helpers feed recent searches in the map form the database takes and join
 * a list's words into one string, so a whole list is compared in one assertion.
 */
package com.zalderen.dictionary.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.zalderen.dictionary.model.DictEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The user's tables the lists rest on: what a delete reports and the order of the lists. */
@RunWith(RobolectricTestRunner.class)
public class UserDatabaseTest {

    /**
     * JUnit builds a new instance for each test method, so each test opens its own handle here.
     */
    private final UserDatabase db = new UserDatabase(RuntimeEnvironment.getApplication()).open();

    /**
     * addRecentSearch takes a map keyed "word" and "meaning"; the meaning is fixed because only
     * words are checked.
     */
    private void addRecent(String word) {
        Map<String, String> map = new HashMap<>();
        map.put("word", word);
        map.put("meaning", "m");
        db.addRecentSearch(map);
    }

    /**
     * Joins words with single spaces and trims the trailing one: [run, book] gives "run book", an
     * empty list gives "".
     */
    private static String words(List<DictEntry> entries) {
        StringBuilder words = new StringBuilder();
        for (DictEntry entry : entries) {
            words.append(entry.getWord()).append(' ');
        }
        return words.toString().trim();
    }

    @Test
    public void deletesReportWhetherARowWentAway() {
        // On an empty database every delete, the clears included, returns false because no row was
        // removed.
        assertFalse(db.removeFavourite("book"));
        assertFalse(db.clearFavourites());
        assertFalse(db.removeRecentSearch("book"));
        assertFalse(db.clearRecentSearches());

        db.addFavourite("book", "m");
        // Duplicates are stored as separate rows (the count of 3 below shows this), so isFavourite
        // turning false after one remove means the remove deletes every row for the word.
        db.addFavourite("book", "m");
        db.addFavourite("run", "m");
        assertTrue(db.removeFavourite("book"));
        assertFalse(UserDatabase.isFavourite("book"));
        assertTrue(UserDatabase.isFavourite("run"));
        assertTrue(db.clearFavourites());

        addRecent("book");
        // The word match is case-sensitive: "Book" removes nothing and the row stays for the next
        // call.
        assertFalse(db.removeRecentSearch("Book"));
        assertTrue(db.removeRecentSearch("book"));
    }

    @Test
    public void listsAreNewestFirstWithoutRepeats() {
        // With no searches the last search is null rather than an error.
        assertNull(db.getLastRecentSearch());
        addRecent("book");
        addRecent("run");
        addRecent("run");
        // "run" was added twice yet appears once, newest first, while the count is 3, so repeats
        // are kept as rows but folded out of the list.
        assertEquals("run book", words(db.getRecentSearches()));
        assertEquals(3, db.getRecentSearchCount());
        assertEquals("run", db.getLastRecentSearch().getWord());

        db.addFavourite("book", "m");
        db.addFavourite("run", "m");
        db.addFavourite("run", "m");
        assertEquals("run book", words(db.getFavourites()));
        assertEquals(3, db.getFavouriteCount());
    }

    @Test
    public void randomNumbersAreTheStoredNumbers() {
        // Opens the same database file directly, so a row enters RandomNumberTable without going
        // through UserDatabase, and closes that handle before reading.
        SQLiteDatabase raw = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication()
                .getDatabasePath(UserDatabase.DATABASE_NAME).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        raw.execSQL("INSERT INTO RandomNumberTable (Number) VALUES (77)");
        raw.close();
        // The list holds exactly the stored value, so toString gives "[77]".
        assertEquals("[77]", db.getRandomNumbers().toString());
    }
}
