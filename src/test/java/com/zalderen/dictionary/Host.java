package com.zalderen.dictionary;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalderen.dictionary.database.UserDatabase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The host's part in the tests: starts HomeActivity as Android does and lets the looper run. */
final class Host {

    private Host() {
    }

    /** HomeActivity started with the "DATA" extra when data is given; AsyncTasks run at once. */
    static ActivityController<HomeActivity> home(String data) {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class);
        if (data != null) {
            intent.putExtra("DATA", data);
        }
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, intent).setup().windowFocusChanged(true);
        // the window manager's part: the window is shown, so the search dropdown can open
        home.get().getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return home;
    }

    /** Saves a recent search as picking a suggestion does. */
    static void addRecent(String word, String meaning) {
        Map<String, String> map = new HashMap<>();
        map.put("word", word);
        map.put("meaning", meaning);
        new UserDatabase(RuntimeEnvironment.getApplication()).open().addRecentSearch(map);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The drawable resource the favourite icon of the shown fragment was made from. */
    static int favouriteIcon(HomeActivity home) {
        View shown = home.getFragmentManager().findFragmentById(R.id.frame_container).getView();
        return shadowOf(((ImageView) shown.findViewById(R.id.img_fav)).getDrawable()).getCreatedFromResId();
    }

    /** The rows a RecyclerView shows once its whole window is laid out at a phone's size, 480 x 800. */
    static List<View> rows(RecyclerView recycler) {
        View window = recycler.getRootView();
        window.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 480, 800);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            rows.add(recycler.getChildAt(i));
        }
        return rows;
    }

    /** The text of the TextView textId in each row. */
    static List<String> texts(List<View> rows, int textId) {
        List<String> texts = new ArrayList<>();
        for (View row : rows) {
            texts.add(((TextView) row.findViewById(textId)).getText().toString());
        }
        return texts;
    }

    /** The first TextView under root whose text is the given one, or null. */
    static TextView findText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
