/*
 * Callback signalled through onComplete, taking no arguments and returning nothing.
 */
package com.oblezo.android.pico;

public interface VoidCallback
{
	void onComplete();
}
