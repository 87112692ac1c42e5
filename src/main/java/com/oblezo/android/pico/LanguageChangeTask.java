/*
 * Applies a newly saved language on a worker thread. Back on the UI thread, it hides the progress
 * display, refreshes the info bar, shuts down the start flow and restarts from the splash screen.
 */
package com.oblezo.android.pico;

import android.content.Intent;
import android.os.AsyncTask;

import com.oblezo.android.pico.language.LanguageManager;
import com.oblezo.android.pico.login.BasePicoStart;

final class LanguageChangeTask extends AsyncTask<Void, Void, Void> {
    private final ChooseLanguageActivity activity;

    private LanguageChangeTask(ChooseLanguageActivity activity) {
        this.activity = activity;
    }

    /**
     * The byte argument only selects this package-visible constructor; its value is ignored.
     */
    LanguageChangeTask(ChooseLanguageActivity activity, byte ignored) {
        this(activity);
    }

    @Override
    protected final Void doInBackground(Void[] paramArrayOfVoid) {
        // This runs on the AsyncTask worker thread, so it must not touch views; all view work
        // waits for onPostExecute.
        LanguageManager.getInstance().updateLanguage();
        return null;
    }

    @Override
    protected final void onPostExecute(Void paramVoid) {
        super.onPostExecute(paramVoid);
        activity.hideProgress();
        activity.refreshInfoBar();
        // Shutdown runs before the splash activity is started and this activity finished, so the
        // old start flow is ended before the new one begins.
        BasePicoStart.shutdown(true, false);
        Intent localIntent = new Intent(activity, SplashActivity.class);
        activity.startActivity(localIntent);
        activity.finish();
    }
}
