/*
 * Walks the app's start screens from the launcher intent under Robolectric. For each screen it
 * prints the class and the text of each shown TextView in its view tree, then follows the intent
 * that screen starts. LaunchMain runs it through JUnitCore.
 */
package com.oblezo.android.pico.start;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Not a test (its name matches no surefire pattern): LaunchMain starts it. */
@RunWith(RobolectricTestRunner.class)
public class LaunchProbe {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        Screens.bindAudioEngine(app);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // each screen that the one before starts, as the device would open it
        for (int i = 0; intent != null && i < 5; i++) {
            Activity activity = Screens.open(intent);
            System.out.println("shown: " + activity.getClass().getName());
            print(activity.getWindow().getDecorView());
            // A null intent from Screens.next ends the walk, and five screens is the bound even if
            // each screen starts another.
            intent = Screens.next(activity);
        }
    }

    private static void print(View view) {
        // Hidden views are skipped; TextView subclasses such as Button and EditText also print,
        // with their simple class names.
        if (view instanceof TextView && view.isShown()) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        // The recursion is depth first from the decor view, so texts print in tree order.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
