/*
 * One translated completion pattern: its regex text, prefix-only flag and owning list.
 */
package com.oblezo.android.pico.policy;

public final class PatternEntry {

   final CallCompletionList owner;
   String pattern;
   boolean matchPrefix;

   public PatternEntry(CallCompletionList owner) {
      this.owner = owner;
   }
}
