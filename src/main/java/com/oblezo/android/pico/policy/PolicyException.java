/*
 * Unchecked exception type for the policy package, carrying no extra state.
 */
package com.oblezo.android.pico.policy;

public final class PolicyException extends RuntimeException {
}
