/*
 * Gets from the launcher to the first screen it opens by real-time waits plus looper runs, since
 * the splash waits on the clock, not only on posted work. start finds the next screen through the
 * Intent the splash started, builds that activity from the same Intent, then hands its window's
 * root view to print, which walks the tree.
 */
package com.welderix.toka;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command (not a test): starts the launcher activity Splash under Robolectric,
 * lets the splash time pass, starts the activity it opens and prints it with its visible texts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity splash = Robolectric.buildActivity(Splash.class).setup().get();
        Intent next = null;
        // Up to 100 rounds of 50 ms, about five seconds: the sleep lets the splash's delay pass
        // and idle runs what it posted. If nothing starts in that time, next is still null when
        // read below.
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
        }
        Class<? extends Activity> reached = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(reached, next).setup().get();
        // Gives the reached screen one more second, then runs what it posted to the main looper,
        // so its texts are settled before printing.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Reached: " + reached.getSimpleName());
        print(screen.getWindow().getDecorView());
    }

    /**
     * Depth-first; a hidden view ends the walk of its whole subtree, and TextView subclasses such
     * as buttons print too, but only when their text is non-empty.
     */
    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
