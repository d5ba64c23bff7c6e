/*
 * Drives HomeActivity under Robolectric through its name header, drawer items, toolbar share, Back
 * handling, recreation and the in-app update callbacks. It checks the fragments, dialogs, toasts,
 * intents and stored data each step leaves behind. Each test first stores a user name under the
 * "USER" preference and then starts the screen through Host.home, which runs AsyncTasks inline and
 * idles the looper. The helpers read the navigation header and fire drawer items, then flush
 * fragment transactions and posted work so the assertions see the settled state. The update test
 * swaps private fields by reflection to record calls on a proxy AppUpdateManager.
 */
package com.zalderen.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.InstallStatus;
import com.zalderen.dictionary.database.UserDatabase;
import com.zalderen.dictionary.fragment.AddWordFragment;
import com.zalderen.dictionary.fragment.RecentFragment;
import com.zalderen.dictionary.fragment.SearchFragment;
import com.zalderen.dictionary.utils.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The main screen, its drawer, toolbar, Back and the update check. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * Stores the name before the activity is built, so the header is filled from it during setup.
     */
    private static HomeActivity home(String name) {
        PreferenceHelper.getInstance().putString(RuntimeEnvironment.getApplication(), "USER", name);
        return Host.home(null).get();
    }

    /**
     * Ids are looked up inside the NavigationView's first header view, not in the activity layout.
     */
    private static android.view.View header(HomeActivity home, int id) {
        return ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(id);
    }

    private static String shownName(HomeActivity home) {
        return ((TextView) header(home, R.id.tvName)).getText().toString();
    }

    /**
     * performIdentifierAction runs the item's selection as a tap would. executePendingTransactions
     * commits any fragment swap at once, and Host.idle runs the posted work, so the next assertion
     * sees the new fragment.
     */
    private static void tapDrawerItem(HomeActivity home, int id) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        home.getFragmentManager().executePendingTransactions();
        Host.idle();
    }

    @Test
    public void mainScreenHasToolbarDrawerSearchAndTheFormattedName() {
        HomeActivity home = home("john doe");
        assertNotNull(home.getSupportActionBar());
        assertTrue(home.getFragmentManager().findFragmentById(R.id.frame_container) instanceof SearchFragment);
        // Each word of the lowercase two-word input is capitalised and a trailing space follows,
        // so "john doe" is shown as "John Doe ".
        assertEquals("John Doe ", shownName(home));
    }

    @Test
    public void nameThatCannotBeFormattedShowsUser() {
        // A double space between the words makes the header fall back to the word User instead of
        // showing a partly formatted name.
        assertEquals("User", shownName(home("john  doe")));
    }

    @Test
    public void editNameSavesAndShowsItAndRefusesBlank() {
        HomeActivity home = home("ann");
        header(home, R.id.imgEdit).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.user_input)).setText("   ");
        // A name of spaces only is refused with a toast, and the stored name stays as it was.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertEquals("Please enter a name", ShadowToast.getTextOfLatestToast());
        assertEquals("ann", PreferenceHelper.getInstance().getString(home, "USER"));

        header(home, R.id.imgEdit).performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.user_input)).setText(" mary ann ");
        // Surrounding spaces are trimmed before saving, and the header is refreshed from the
        // trimmed value.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertEquals("mary ann", PreferenceHelper.getInstance().getString(home, "USER"));
        assertEquals("Mary Ann ", shownName(home));
    }

    @Test
    public void addWordSavesToNewWordTableAndRefusesBlank() {
        HomeActivity home = home("ann");
        tapDrawerItem(home, R.id.nav_add_word);
        assertTrue(home.getFragmentManager().findFragmentById(R.id.frame_container) instanceof AddWordFragment);
        EditText input = home.findViewById(R.id.etAddWord);
        // Input of spaces only is refused with a toast and nothing is stored.
        input.setText("  ");
        home.findViewById(R.id.btnAddWord).performClick();
        assertEquals("Please enter valid text", ShadowToast.getTextOfLatestToast());

        // Padded input is stored trimmed, so the new-word table then holds exactly the one word.
        input.setText(" zebra ");
        home.findViewById(R.id.btnAddWord).performClick();
        android.app.AlertDialog success = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.add_word_msg), shadowOf(success).getMessage().toString());
        assertEquals("[zebra]", new UserDatabase(home).open().getNewWords().toString());
        // Confirming the success dialog clears the input, leaving the form ready for the next
        // word.
        success.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertEquals("", input.getText().toString());
    }

    @Test
    public void toolbarAndDrawerShareTheApp() {
        HomeActivity home = home("ann");
        shadowOf(home).clickMenuItem(R.id.action_share);
        Intent sent = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        // The shared text must carry the app's own package id.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.zalderen.dictionary"));

        tapDrawerItem(home, R.id.nav_share);
        assertEquals(Intent.ACTION_SEND, shadowOf(home).getNextStartedActivity().getAction());
    }

    @Test
    public void rateOpensTheStoreOrElseTheWebPage() {
        HomeActivity home = home("ann");
        tapDrawerItem(home, R.id.nav_rate);
        // By default the shadow package manager lets any intent start, so the first tap starts the
        // store intent as it is.
        assertEquals("market://details?id=com.zalderen.dictionary", shadowOf(home).getNextStartedActivity().getDataString());

        // no store app: only a browser takes the web page
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // checkActivities(true) makes startActivity fail for an intent that no activity resolves.
        // Only the web-page intent is registered below, so the second tap has to fall back to it.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://play.google.com/store/apps/details?id=com.zalderen.dictionary")), browser);
        tapDrawerItem(home, R.id.nav_rate);
        assertEquals("http://play.google.com/store/apps/details?id=com.zalderen.dictionary",
                shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void backClosesDrawerThenPopsThenAsksBeforeExit() {
        HomeActivity home = home("ann");
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        // The drawer opens without animation, so it is open at once. Closing it still animates,
        // which is why the looper is advanced and the scroll is computed below.
        drawer.openDrawer(Gravity.START, false);
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll(); // the slide moves on at drawing, which Robolectric does not do
        Host.idle();
        assertFalse(drawer.isDrawerOpen(Gravity.START));

        tapDrawerItem(home, R.id.nav_recent);
        assertTrue(home.getFragmentManager().findFragmentById(R.id.frame_container) instanceof RecentFragment);
        // With a pushed fragment on the back stack, Back pops it and the search fragment returns.
        home.onBackPressed();
        home.getFragmentManager().executePendingTransactions();
        assertTrue(home.getFragmentManager().findFragmentById(R.id.frame_container) instanceof SearchFragment);

        // at the root the interstitial never fills here, so the exit dialog holds the banner
        home.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        // The banner is the first child of the exit dialog's ad layout; it is kept to compare with
        // the next dialog's banner.
        AdView banner = (AdView) ((LinearLayout) exit.findViewById(R.id.adViewLayout)).getChildAt(0);
        assertEquals(home.getString(R.string.exit_message), ((TextView) exit.findViewById(R.id.tv_dialog_message)).getText().toString());
        // The negative button only dismisses the dialog; the activity keeps running.
        exit.findViewById(R.id.button_dialog_negative).performClick();
        assertFalse(exit.isShowing());
        assertFalse(home.isFinishing());

        home.onBackPressed();
        exit = ShadowDialog.getLatestDialog();
        // A second Back builds a dialog with a different banner view, so the first banner is not
        // reused.
        assertNotSame(banner, ((LinearLayout) exit.findViewById(R.id.adViewLayout)).getChildAt(0));
        exit.findViewById(R.id.button_dialog_positive).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void recreatedHomeKeepsThePushedFragmentAndItsBackStack() {
        PreferenceHelper.getInstance().putString(RuntimeEnvironment.getApplication(), "USER", "ann");
        // The controller is kept, not only the activity, because recreate() needs it to destroy
        // the screen and rebuild it from its saved state.
        ActivityController<HomeActivity> controller = Host.home(null);
        tapDrawerItem(controller.get(), R.id.nav_recent);
        HomeActivity home = controller.recreate().get();
        // The restored fragment state is applied through pending transactions, so they are flushed
        // here before the frame is inspected.
        home.getFragmentManager().executePendingTransactions();
        assertTrue(home.getFragmentManager().findFragmentById(R.id.frame_container) instanceof RecentFragment);
        home.onBackPressed();
        home.getFragmentManager().executePendingTransactions();
        assertTrue(home.getFragmentManager().findFragmentById(R.id.frame_container) instanceof SearchFragment);
        // The one restored back-stack entry is the one that was popped, so none is left.
        assertEquals(0, home.getFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void updateDownloadedAsksToRestartAndNonOkResultUnregisters() throws Exception {
        HomeActivity home = home("ann");
        // this host has no Play Store: the check fails and shows nothing
        assertNull(Host.findText(home.getWindow().getDecorView(), home.getString(R.string.update_downloaded)));

        // Records the name of each AppUpdateManager method called and returns null from all of
        // them, so the screen talks only to this recorder.
        List<String> calls = new ArrayList<>();
        Field manager = HomeActivity.class.getDeclaredField("appUpdateManager");
        manager.setAccessible(true);
        // The private field is replaced after setup, so only calls made from here on are recorded.
        manager.set(home, Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{AppUpdateManager.class},
                (proxy, method, args) -> {
                    calls.add(method.getName());
                    return null;
                }));
        Field listener = HomeActivity.class.getDeclaredField("installStateListener");
        listener.setAccessible(true);

        // With request code 530, RESULT_OK calls nothing on the manager, while RESULT_CANCELED
        // unregisters the install listener.
        home.onActivityResult(530, Activity.RESULT_OK, null);
        assertEquals("[]", calls.toString());
        home.onActivityResult(530, Activity.RESULT_CANCELED, null);
        assertEquals("[unregisterListener]", calls.toString());

        ((InstallStateUpdatedListener) listener.get(home)).onStateUpdate(state(InstallStatus.DOWNLOADED));
        // A DOWNLOADED state passed to the stored listener makes the screen show a message with a
        // restart action. Both are found by their text once the looper has run.
        Host.idle();
        assertNotNull(Host.findText(home.getWindow().getDecorView(), home.getString(R.string.update_downloaded)));
        Host.findText(home.getWindow().getDecorView(), home.getString(R.string.restart)).performClick();
        // Tapping restart unregisters the listener again and then asks the manager to complete the
        // update, which gives the three recorded calls in this order.
        assertEquals("[unregisterListener, unregisterListener, completeUpdate]", calls.toString());
    }

    /**
     * An InstallState in which only the status varies: the byte counts and the error code are zero
     * and the package is the app's own.
     */
    private static InstallState state(int status) {
        return new InstallState() {
            @Override
            public int installStatus() {
                return status;
            }

            @Override
            public long bytesDownloaded() {
                return 0;
            }

            @Override
            public long totalBytesToDownload() {
                return 0;
            }

            @Override
            public int installErrorCode() {
                return 0;
            }

            @Override
            public String packageName() {
                return "com.zalderen.dictionary";
            }
        };
    }
}
