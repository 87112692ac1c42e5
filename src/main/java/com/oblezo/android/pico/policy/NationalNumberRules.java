/*
 * Holds the national number rules list; applyPolicy checks it for null before iterating.
 */
package com.oblezo.android.pico.policy;

import java.util.List;

public final class NationalNumberRules {
   final List rules;

   public NationalNumberRules(List rules) {
      this.rules = rules;
   }
}
