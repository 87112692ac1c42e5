package com.oblezo.android.pico.start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** Starts the app under Robolectric outside surefire and prints what its screens show. */
public final class LaunchMain {
    public static void main(String[] args) {
        Result result = new JUnitCore().run(LaunchProbe.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // Robolectric leaves a non-daemon "SDK 35 Main Thread" running: without exit the JVM never ends.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
