// Stand-in for the Facebook SDK's FacebookSdk (com.facebook.w in the code), which the app cannot
// have: initialising it keeps the application context and does nothing else.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static Context applicationContext;

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static boolean isInitialized() {
        return applicationContext != null;
    }
}
