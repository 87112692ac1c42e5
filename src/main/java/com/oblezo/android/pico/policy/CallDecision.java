/*
 * Mutable result that CallPolicy.applyPolicy fills: action code, rewritten number and the string
 * to dial.
 */
package com.oblezo.android.pico.policy;

public final class CallDecision {
   public int action;
   public boolean modified;
   public String number;
   public String dialNumber;
}
