/*
 * Turns a set of wildcard patterns into regular-expression strings at construction, then tests
 * phone numbers against them. The constructor translates each configured string and stores the
 * result in a PatternEntry. isListed compiles every stored regex on each call and reports true on
 * the first one that finds a match anywhere in the number. The static matchesCountryCode is a
 * separate helper that CallPolicy uses to test whether a number starts with a country code in "+"
 * or "00" form.
 */
package com.oblezo.android.pico.policy;

import com.oblezo.log.LogUtils;

import java.util.Iterator;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public final class CallCompletionList {
   /**
    * One PatternEntry per translated pattern, in the set's iteration order; it stays empty when
    * patterns is null, because the Vector is created before the null set is touched.
    */
   private Vector entries;

   public CallCompletionList(Set patterns) {
      try {
         this.entries = new Vector();
         Iterator iterator = patterns.iterator();

         while(iterator.hasNext()) {
            String source = (String)iterator.next();
            StringBuffer regex = new StringBuffer();
            byte prefixOnly = 0;

            // translate the configured wildcard syntax into a regular expression
            for(int index = 0; index < source.length(); ++index) {
               char current = source.charAt(index);
               switch(current) {
               // '$' becomes the regex \* (a literal star), so a '$' in a configured pattern
               // matches a '*' in the tested number.
               case '$':
                  regex.append("\\*");
                  break;
               case '*':
                  regex.append(".*");
                  break;
               // A '+' is kept, as an escaped literal, only at the start of the pattern and is
               // dropped anywhere else; for example "+49*" becomes "\+49.*" and "4+9" becomes
               // "49".
               case '+':
                  if(index == 0) {
                     regex.append("\\+");
                  }
                  break;
               case '?':
                  regex.append(".");
                  break;
               // A leading '@' adds nothing to the regex itself but marks the entry as
               // prefix-only; an '@' anywhere later is copied as a literal character.
               case '@':
                  if(index == 0) {
                     prefixOnly = 1;
                  } else {
                     regex.append(current);
                  }
                  break;
               default:
                  regex.append(current);
               }
            }

            PatternEntry entry = new PatternEntry(this);
            // Prefix-only entries get a trailing ".*" and matchPrefix set; for example "@123" is
            // stored as "123.*".
            if(prefixOnly == 1) {
               regex.append(".*");
               entry.matchPrefix = true;
            }

            entry.pattern = regex.toString();
            this.entries.addElement(entry);
         }
      } catch (NullPointerException e) {
         LogUtils.logDebug("CCallCompletion", "prefix manipulator list is null");
      } catch (Exception e) {
         LogUtils.logDebug("CCallCompletion", e.toString());
      }

   }

   /**
    * Returns true when number starts with "+" or "00" followed by any code in the array, and false
    * for a null array. For example, codes {"44"} match "+44207..." and "00447..." but not
    * "4420...".
    */
   static boolean matchesCountryCode(String number, String[] countryCodes) {
      boolean found = false;
      if(countryCodes != null) {
         int index = 0;

         while(true) {
            if(index >= countryCodes.length) {
               return found;
            }

            if(number.startsWith("+" + countryCodes[index])) {
               return true;
            }

            if(number.startsWith("00" + countryCodes[index])) {
               return true;
            }

            ++index;
         }
      }

      return found;
   }

   /**
    * Each entry is recompiled on every call, and a pattern that fails to compile is printed and
    * skipped. find() accepts a match anywhere in the number, so pattern "12" lists "+4412345". An
    * empty list returns false.
    */
   final boolean isListed(String number) {
      boolean found = false;

      for(int index = 0; index < this.entries.size(); ++index) {
         PatternEntry entry = (PatternEntry)this.entries.elementAt(index);

         Pattern pattern;
         try {
            pattern = Pattern.compile(entry.pattern);
         } catch (PatternSyntaxException e) {
            e.printStackTrace();
            continue;
         }

         if(pattern.matcher(number).find()) {
            LogUtils.logDebug("CCallCompletion", "CCallCompletion: number " + number + " found in list");
            return true;
         }
      }

      LogUtils.logDebug("CCallCompletion", "number " + number + " not found in list");
      return found;
   }
}
