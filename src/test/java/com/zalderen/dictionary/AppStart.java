/*
 * Starts the app from its package's launch intent, as the launcher would, under Robolectric. It
 * advances the main looper 2000 ms so the first screen can start its successor, then builds that
 * successor from the intent the first screen recorded. It prints both screens' class names and the
 * visible texts or hints of the second. start() turns an explicit intent into a created, started
 * and resumed activity by loading the class named in its component, and printTexts walks the view
 * tree depth-first.
 */
package com.zalderen.dictionary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The README's start command (not part of the test suite): starts the app the way Android's
 * launcher does, lets the 2 s splash pass and prints the screen that opened and its texts.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws ClassNotFoundException {
        // The intent must carry a component, as launch intents and explicit intents do; without
        // one getComponent() returns null and this line throws.
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void printTexts(View view) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            TextView text = (TextView) view;
            // A TextView with text prints that text, and an empty one prints its hint if it has
            // one. EditText and Button extend TextView, so they are reported here and never walked
            // into as groups.
            if (text.getText().length() > 0) {
                System.out.println("  text: " + text.getText());
            } else if (text.getHint() != null) {
                System.out.println("  hint: " + text.getHint());
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Activity splash = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        System.out.println("Started: " + splash.getClass().getSimpleName());
        // Runs every task posted to the main looper within the next 2000 ms, which covers the
        // splash's delayed start; the next started activity is read only after that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        Activity next = start(shadowOf(splash).getNextStartedActivity());
        System.out.println("Opened: " + next.getClass().getSimpleName());
        printTexts(next.getWindow().getDecorView());
    }
}
