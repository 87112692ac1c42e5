/*
 * Empty type for the callbacks object that buildClient hands to the location manager.
 */
package com.oblezo.android.pico.policy;

public interface LocationCallbacks {

}
