/*
 * Callback with one method, onFinished, for signalling that a task has completed.
 */
package com.oblezo.android.pico.social;

public interface SocialListener
{

    public abstract void onFinished();
}
