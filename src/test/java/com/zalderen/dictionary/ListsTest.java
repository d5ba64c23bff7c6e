/*
 * Checks the recent and favourite lists, which behave alike, and the word detail screen that a
 * list row opens. exerciseList seeds both tables with the same two words and opens a list through
 * the drawer. It then shares, removes and deletes all, checking each time that only the list's own
 * table changes. open() builds HomeActivity once per test and lays the list out at phone size, so
 * later calls act on the same screen. The detail tests follow a tap through to the detail fragment
 * and check its cards, the favourite toggle, speech, and what survives a recreation while the
 * lookup is still pending.
 */
package com.zalderen.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.zalderen.dictionary.database.UserDatabase;
import com.zalderen.dictionary.fragment.WordDetailFragment;
import com.zalderen.dictionary.model.DictEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/** The recent and favourite lists and the word detail screen they open. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    /**
     * Null until the first open() or until a test sets it; JUnit makes a new instance for each
     * test, so it never carries over between tests.
     */
    private HomeActivity home;

    private static UserDatabase db() {
        return new UserDatabase(RuntimeEnvironment.getApplication()).open();
    }

    /**
     * Joins the words in list order, e.g. "[happy, book]", so order and content are checked in one
     * comparison.
     */
    private static String words(List<DictEntry> entries) {
        List<String> words = new ArrayList<>();
        for (DictEntry entry : entries) {
            words.add(entry.getWord());
        }
        return words.toString();
    }

    private List<View> open(int navId, int recyclerId) {
        // The screen is built lazily, after the test has seeded its rows, so the list reads them
        // on first display.
        if (home == null) {
            home = Host.home(null).get();
        }
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(navId, 0);
        home.getFragmentManager().executePendingTransactions();
        Host.idle();
        // Rows exist only after layout, so the whole window is measured and laid out before the
        // children are read.
        return Host.rows(home.findViewById(recyclerId));
    }

    /** Lists, shares, removes from its own table only, deletes all after asking, then has nothing to delete. */
    private void exerciseList(int navId, int recyclerId, int deleteAllId, int askId,
                         Function<UserDatabase, List<DictEntry>> table, Function<UserDatabase, List<DictEntry>> other) {
        // Each word is seeded in both tables, so removing it from one can be checked against the
        // other.
        Host.addRecent("book", "किताब");
        Host.addRecent("happy", "खुश");
        db().addFavourite("book", "किताब");
        db().addFavourite("happy", "खुश");

        List<View> rows = open(navId, recyclerId);
        // The newest entry comes first and words are shown capitalised: seeding book and then
        // happy lists Happy before Book.
        assertEquals("[Happy, Book]", Host.texts(rows, R.id.s_word).toString());

        rows.get(0).findViewById(R.id.imgShare).performClick();
        Intent sent = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The shared text starts with the capitalised word, a dash and its meaning.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith("Happy - खुश"));

        // The second row is the first-seeded word. Its remove icon deletes it from this table
        // only, while the other table still holds both words, newest first.
        rows.get(1).findViewById(R.id.imgResult).performClick();
        assertEquals("[happy]", words(table.apply(db())));
        assertEquals("[happy, book]", words(other.apply(db())));
        // The adapter drops the row at once, leaving one.
        assertEquals(1, ((RecyclerView) home.findViewById(recyclerId)).getAdapter().getItemCount());

        home.findViewById(deleteAllId).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(home.getString(askId), ((TextView) ask.findViewById(R.id.tv_dialog_message)).getText().toString());
        // Confirming the dialog empties both the table and the adapter.
        ask.findViewById(R.id.button_dialog_positive).performClick();
        assertEquals("[]", words(table.apply(db())));
        assertEquals(0, ((RecyclerView) home.findViewById(recyclerId)).getAdapter().getItemCount());

        // With the list empty, the button shows a toast instead of the dialog.
        home.findViewById(deleteAllId).performClick();
        assertEquals("Nothing to delete.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recentList() {
        exerciseList(R.id.nav_recent, R.id.recent_recycler, R.id.btnDeleteAllRecent, R.string.all_delete_message,
                UserDatabase::getRecentSearches, UserDatabase::getFavourites);
    }

    @Test
    public void favouriteList() {
        exerciseList(R.id.nav_favourite, R.id.favourite_recycler, R.id.btnDeleteAllFavorite, R.string.all_favourite_message,
                UserDatabase::getFavourites, UserDatabase::getRecentSearches);
    }

    @Test
    public void tappedWordOpensItsDetailWithFavouriteAndSpeech() {
        Host.addRecent("run", "दौड़ना");
        home = Host.home(null).get();
        // The single seeded word is the first row; tapping it replaces the list with the detail
        // fragment.
        open(R.id.nav_recent, R.id.recent_recycler).get(0).performClick();
        home.getFragmentManager().executePendingTransactions();
        Host.idle();
        assertTrue(home.getFragmentManager().findFragmentById(R.id.frame_container) instanceof WordDetailFragment);
        List<View> cards = Host.rows(home.findViewById(R.id.word_details_recycler_view));
        assertEquals("[Definition, Example(s), Synonyms]", Host.texts(cards, R.id.word_type).toString());
        // Each of the three cards is titled with the capitalised word.
        assertEquals("[Run, Run, Run]", Host.texts(cards, R.id.sWord).toString());
        assertEquals(R.drawable.ic__un_favourite, Host.favouriteIcon(home));

        // The first tap saves the word and switches the icon. The stored meaning is the fuller one
        // from the dictionary, not the one seeded with the recent search.
        home.findViewById(R.id.btnFav).performClick();
        assertEquals(R.drawable.ic_selected_favorite, Host.favouriteIcon(home));
        assertEquals("दौड़ना, भागना, चलाना", db().getFavourites().get(0).getMeaning());
        home.findViewById(R.id.btnFav).performClick();
        // A second tap is refused with a toast, and one favourite remains.
        assertEquals("Word is already in favourite.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, db().getFavouriteCount());

        home.findViewById(R.id.btndetailsSpeech).performClick();
        // Speech uses the word in its stored lowercase form.
        assertEquals("run", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
    }

    @Test
    public void detailRecreatedWhileLoadingLeavesNoDialogOrSpeechEngineBehind() {
        Host.addRecent("run", "दौड़ना");
        ActivityController<HomeActivity> controller = Host.home(null);
        home = controller.get();
        List<View> rows = open(R.id.nav_recent, R.id.recent_recycler);
        // Lookups are queued instead of run, so the detail screen stays in its loading state while
        // the activity is recreated.
        List<Runnable> lookups = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(lookups::add);
        rows.get(0).performClick();
        home.getFragmentManager().executePendingTransactions();
        Dialog loading = ShadowDialog.getLatestDialog();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();

        // Recreating must dismiss the loading dialog and shut down the speech engine of the
        // destroyed screen.
        home = controller.recreate().get();
        assertFalse(loading.isShowing());
        assertTrue(shadowOf(tts).isShutdown());
        // Running the held lookups after recreation fills the new screen's detail list. A copy is
        // iterated, so a lookup that queues another task cannot disturb the loop.
        new ArrayList<>(lookups).forEach(Runnable::run);
        Host.idle();
        assertEquals("[Definition, Example(s), Synonyms]",
                Host.texts(Host.rows(home.findViewById(R.id.word_details_recycler_view)), R.id.word_type).toString());
    }
}
