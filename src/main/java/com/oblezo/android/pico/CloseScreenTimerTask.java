/*
 * Background task that holds its worker thread for about two seconds. It then closes the calling
 * activity's current screen on the UI thread.
 */
package com.oblezo.android.pico;

import android.os.AsyncTask;

import com.oblezo.log.LogUtils;

final class CloseScreenTimerTask extends AsyncTask<Void, Void, Void> {
    private final CallingActivity activity;

    CloseScreenTimerTask(CallingActivity activity) {
        this.activity = activity;
    }

    private Void waitTwoSeconds() {
        // wait needs this object's monitor; without a notify, it returns after the 2000 ms
        // timeout.
        synchronized (this) {
            try {
                wait(2000L);
            } catch (InterruptedException e) {
                // An interrupt only shortens the wait and logs it; null is still returned for the
                // post-execute step.
                LogUtils.logDebug("Calling", "CloseScreenTimerTask interrupted");
            }
            return null;
        }
    }

    @Override
    protected final Void doInBackground(Void[] params) {
        return waitTwoSeconds();
    }

    @Override
    protected final void onPostExecute(Void paramVoid) {
        super.onPostExecute(paramVoid);
        activity.closeCurrentScreen();
    }
}
