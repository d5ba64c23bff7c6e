/*
 * Checks the launcher path: the launch intent opens the splash, which after 2000 ms starts either
 * the name screen or home, depending on whether a name is already stored. splashOpens() is shared
 * by both tests and returns the intent the splash started. The first-run test then builds the name
 * screen from that intent and checks that blank input is refused, and that a trimmed name is saved
 * before home opens.
 */
package com.zalderen.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;


import com.zalderen.dictionary.utils.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The launcher's start, the splash and the first-run name screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private Intent launch() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Fails the test if the manifest declares no launcher activity for the package.
        assertNotNull(intent);
        return intent;
    }

    private Intent splashOpens() {
        long t0 = android.os.SystemClock.uptimeMillis();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launch()).setup();
        assertNotNull(splash.get().findViewById(R.id.imgLogo).getAnimation());
        // setup() itself lets the clock run; the 2000 ms count from onCreate, after t0
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(t0 + 1999 - android.os.SystemClock.uptimeMillis()));
        assertEquals(null, shadowOf(splash.get()).getNextStartedActivity());
        // Another 2000 ms runs past the deadline, so the splash must have started its successor
        // and be finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue(splash.get().isFinishing());
        return shadowOf(splash.get()).getNextStartedActivity();
    }

    @Test
    public void firstRunAsksForTheNameThenOpensHome() {
        Intent next = splashOpens();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, next).setup().get();
        welcome.findViewById(R.id.tvNext).performClick();
        assertEquals("Please enter your name.", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(welcome).getNextStartedActivity());

        ((EditText) welcome.findViewById(R.id.etUserName)).setText("  ann lee ");
        // The padded input is saved trimmed, home is started, and the name screen finishes so that
        // Back does not return to it.
        welcome.findViewById(R.id.tvNext).performClick();
        assertEquals("ann lee", PreferenceHelper.getInstance().getString(welcome, "USER"));
        assertEquals(HomeActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void savedNameOpensHome() {
        PreferenceHelper.getInstance().putString(RuntimeEnvironment.getApplication(), "USER", "ann");
        assertEquals(HomeActivity.class.getName(), splashOpens().getComponent().getClassName());
    }
}
