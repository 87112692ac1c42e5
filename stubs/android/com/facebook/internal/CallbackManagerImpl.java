// Stand-in for the Facebook SDK's CallbackManagerImpl (com.facebook.internal.o in the code): the
// LoginButtons registered with it get the results of their sign-in.
package com.facebook.internal;

import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class CallbackManagerImpl implements CallbackManager {

    private final List<FacebookCallback> callbacks = new CopyOnWriteArrayList<FacebookCallback>();

    public void registerCallback(FacebookCallback callback) {
        callbacks.add(callback);
    }

    /** No sign-in screen can be had: each result is a failed sign-in. */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        for (FacebookCallback callback : callbacks) {
            callback.onError(new FacebookException("Facebook sign-in is not available"));
        }
        return !callbacks.isEmpty();
    }
}
