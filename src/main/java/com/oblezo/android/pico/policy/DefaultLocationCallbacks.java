/*
 * Empty callbacks that ACLocationManagerWrapper passes to buildClient; the manager only records
 * its class name.
 */
package com.oblezo.android.pico.policy;

final class DefaultLocationCallbacks implements LocationCallbacks {

}
