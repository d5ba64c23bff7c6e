/*
 * Checks the search screen inside HomeActivity: the order of suggestions, picking one, the start
 * content, the clear touch, speech and favourites, with words read from the dictionary database.
 * type() focuses the field, sets the text and polls until the dropdown shows, because filtering
 * runs off the main thread. lookUp() then taps the first dropdown row through the popup's
 * ListView, which it reaches by reflection. cards() reads one text from every row after a full
 * layout. Each test builds its own screen, and recent searches and favourites are read back
 * through UserDatabase.
 */
package com.zalderen.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalderen.dictionary.database.DictionaryDatabase;
import com.zalderen.dictionary.database.UserDatabase;
import com.zalderen.dictionary.model.DictEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Suggestions, lookups, the start content, clearing, speech and favourites. */
@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {

    private HomeActivity home;

    private AutoCompleteTextView search() {
        return home.findViewById(R.id.etSearch);
    }

    @SuppressWarnings("unchecked")
    private List<String> type(String text) throws InterruptedException {
        search().requestFocus();
        search().setText(text);
        // Up to 50 rounds of 20 ms, about one second, wait for the filter result to reach the main
        // thread; the loop stops early once the popup shows. If the popup never shows, the
        // adapter's current items are still returned.
        for (int i = 0; i < 50 && !search().isPopupShowing(); i++) {
            Thread.sleep(20); // the filter runs on a thread of its own
            Host.idle();
        }
        List<String> words = new ArrayList<>();
        for (int i = 0; i < search().getAdapter().getCount(); i++) {
            // Each suggestion is a map whose "word" entry is the word shown.
            words.add(((Map<String, String>) search().getAdapter().getItem(i)).get("word"));
        }
        return words;
    }

    /** Types the word and taps its first suggestion in the dropdown. */
    private void lookUp(String word) throws Exception {
        type(word);
        assertTrue(search().isPopupShowing());
        // The popup is private in AutoCompleteTextView, so its ListView is reached through the
        // mPopup field.
        Field popup = AutoCompleteTextView.class.getDeclaredField("mPopup");
        popup.setAccessible(true);
        ListView list = ((ListPopupWindow) popup.get(search())).getListView();
        // Gives the list 100 ms to lay out its rows, since getChildAt(0) is null until the rows
        // exist.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        Host.idle();
    }

    private List<String> cards(int recyclerId, int textId) {
        return Host.texts(Host.rows(home.findViewById(recyclerId)), textId);
    }

    @Test
    public void suggestionsRankEnglishByWordAndDevanagariByMeaning() throws Exception {
        home = Host.home(null).get();
        // An English query lists words in the order shown, while a Devanagari query lists the
        // words whose meaning it matches.
        assertEquals("[book, bookworm, bookshelf]", type("book").toString());
        assertEquals("[cheerful, happy, joyful, glad]", type("खुश").toString());
    }

    @Test
    public void pickingASuggestionShowsItsCardsAndSavesItAsRecent() throws Exception {
        home = Host.home(null).get();
        lookUp("book");
        // Picking a suggestion fills the field with the chosen word.
        assertEquals("book", search().getText().toString());
        assertEquals("[Definition, Definition, Example(s)]", cards(R.id.my_recycler_view, R.id.word_type).toString());
        assertEquals("[Book, Book, Book]", cards(R.id.my_recycler_view, R.id.sWord).toString());
        assertEquals(R.drawable.ic__un_favourite, Host.favouriteIcon(home));
        // The pick is saved as the latest recent search.
        assertEquals("book", new UserDatabase(home).open().getLastRecentSearch().getWord());

        lookUp("happy");
        assertEquals("[Definition, Example(s), Synonyms]", cards(R.id.my_recycler_view, R.id.word_type).toString());
        // The example card joins the example sentence and the synonyms line with a blank line
        // between them.
        assertEquals("She looks happy today.\n\nHappy : glad, pleased.",
                cards(R.id.my_recycler_view, R.id.word_title).get(1));
        RecyclerView recycler = home.findViewById(R.id.my_recycler_view);
        WebView synonyms = recycler.getChildAt(2).findViewById(R.id.antonym);
        // Antonyms and synonyms are rendered as HTML in a WebView, so the loaded data is checked
        // instead of a text view.
        assertTrue(shadowOf(synonyms).getLastLoadData().data.contains("Antonym(s):<ul><li>sad, unhappy</li></ul>Synonym(s):glad, cheerful, joyful"));
    }

    @Test
    public void startShowsTodaysWordAndSavesIt() {
        // The DATA extra is shown as today's word; its cards load and it is saved as a recent
        // search.
        home = Host.home("happy").get();
        assertEquals("Today's Word", ((TextView) home.findViewById(R.id.tvHeading)).getText().toString());
        assertEquals("happy", ((TextView) home.findViewById(R.id.tvTodayWord)).getText().toString());
        assertEquals("[Definition, Example(s), Synonyms]", cards(R.id.my_recycler_view, R.id.word_type).toString());
        assertEquals("happy", new UserDatabase(home).open().getLastRecentSearch().getWord());
    }

    @Test
    public void startWithoutTodaysWordShowsTheLastRecentWord() throws Exception {
        home = Host.home(null).get();
        // With neither a DATA extra nor any recent search, the block stays hidden.
        assertEquals(View.GONE, home.findViewById(R.id.layoutTodaysWord).getVisibility());
        Host.addRecent("run", "दौड़ना");

        // A second screen, built once a recent search exists, shows that word under the recent
        // heading.
        home = Host.home(null).get();
        assertEquals(View.VISIBLE, home.findViewById(R.id.layoutTodaysWord).getVisibility());
        assertEquals("Recent Word", ((TextView) home.findViewById(R.id.tvHeading)).getText().toString());
        assertEquals("run", ((TextView) home.findViewById(R.id.tvTodayWord)).getText().toString());

        lookUp("book");
        // A lookup hides the block again.
        assertEquals(View.GONE, home.findViewById(R.id.layoutTodaysWord).getVisibility());
    }

    @Test
    public void suggestionsComeAfterAnUpdateOverAnOlderDictionaryFile() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Creates the dictionary file and then sets its stored version to 3, so the next open
        // finds the file at that version; suggestions must still come back afterwards.
        new DictionaryDatabase(app).open().close();
        SQLiteDatabase older = SQLiteDatabase.openDatabase(app.getDatabasePath("zalderen_dictionary.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        older.setVersion(3);
        older.close();
        home = Host.home(null).get();
        assertEquals("[book, bookworm, bookshelf]", type("book").toString());
    }

    @Test
    public void touchOnTheRightDrawableClearsTheField() {
        home = Host.home(null).get();
        AutoCompleteTextView search = search();
        search.setText("book");
        // Touches land at mid-height. x = 5 is far from the right-hand drawable, so that touch
        // changes nothing.
        int y = search.getHeight() / 2;
        search.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, y, 0));
        assertEquals("book", search.getText().toString());
        // Width minus right padding minus 2 lands just inside the right edge; with a width of 480
        // and padding of 16 that is x = 462, which clears the field.
        search.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN,
                search.getWidth() - search.getPaddingRight() - 2, y, 0));
        assertEquals("", search.getText().toString());
    }

    @Test
    public void speakSaysThePickedWordAndNothingBeforeIt() throws Exception {
        home = Host.home(null).get();
        // Before any pick there is nothing to speak, so only a toast is shown.
        home.findViewById(R.id.btnSpeech).performClick();
        assertEquals("Nothing to speak.", ShadowToast.getTextOfLatestToast());
        lookUp("run");
        home.findViewById(R.id.btnSpeech).performClick();
        assertEquals("run", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
    }

    @Test
    public void favouriteSavesThePickedWordOnce() throws Exception {
        home = Host.home(null).get();
        // Before any pick the favourite button only shows a toast.
        home.findViewById(R.id.btnSearchFav).performClick();
        assertEquals("Nothing to add as favourite.", ShadowToast.getTextOfLatestToast());

        lookUp("book");
        home.findViewById(R.id.btnSearchFav).performClick();
        // The icon switches after the first save. A second tap is refused with a toast, so one
        // favourite remains.
        assertEquals(R.drawable.ic_selected_favorite, Host.favouriteIcon(home));
        home.findViewById(R.id.btnSearchFav).performClick();
        assertEquals("Word is already in favourite.", ShadowToast.getTextOfLatestToast());
        ArrayList<DictEntry> favourites = new UserDatabase(home).open().getFavourites();
        assertEquals(1, favourites.size());
        assertEquals("book", favourites.get(0).getWord());
        // the last definition row read
        assertEquals("आरक्षित करना, बुक करना", favourites.get(0).getMeaning());

        // Looking up the same word again shows it as a favourite already.
        lookUp("book");
        assertEquals(R.drawable.ic_selected_favorite, Host.favouriteIcon(home));

        // a voice search after the pick: its word is saved with its own meaning
        Intent spoken = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(List.of("sad")));
        // Passes a voice result straight to the fragment's onActivityResult with request code 145
        // and RESULT_OK; the results list holds the one word.
        home.getFragmentManager().findFragmentById(R.id.frame_container).onActivityResult(145, Activity.RESULT_OK, spoken);
        Host.idle();
        home.findViewById(R.id.btnSearchFav).performClick();
        favourites = new UserDatabase(home).open().getFavourites();
        // The new favourite comes first, so index 0 holds the spoken word with its own meaning.
        assertEquals("sad", favourites.get(0).getWord());
        assertEquals("उदास, दुखी", favourites.get(0).getMeaning());
    }
}
