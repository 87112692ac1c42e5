/*
 * Holds the splash screen for about one second off the UI thread, then starts the app flow from
 * onPostExecute on the UI thread.
 */
package com.oblezo.android.pico;

import android.os.AsyncTask;

final class SplashDelayTask extends AsyncTask<Void, Void, Boolean> {

    final SplashActivity activity;

    SplashDelayTask(SplashActivity activity_) {
        activity = activity_;
    }

    @Override
    protected Boolean doInBackground(final Void... params) {
        try {
            synchronized (this) {
                // An interrupt ends the sleep early and the flow still starts; the null result is
                // never read.
                Thread.sleep(1000);
            }
        }
        catch (InterruptedException ex) {
        }

        return null;
    }

    @Override
    protected void onPostExecute(final Boolean result) {
        super.onPostExecute(result);
        activity.startAppFlow();
    }
}
