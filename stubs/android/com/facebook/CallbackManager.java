// Stand-in for the Facebook SDK's CallbackManager (com.facebook.m in the code): hands the results
// of the sign-in screens to the callbacks registered with it.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
