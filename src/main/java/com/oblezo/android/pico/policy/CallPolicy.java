/*
 * Decides how a dialled number is routed, using rules taken from the login configuration. The
 * constructor copies lists and flags out of the configuration into helper objects. applyPolicy
 * first rewrites the number through national rules, short numbers and prefix manipulators. It then
 * checks the override lists and the completion list, and finally chooses an action from roaming
 * state and current network transport. Results go into a caller-supplied CallDecision: action 0
 * goes with the VoIP log messages and action 2 with the ask-user ones.
 */
package com.oblezo.android.pico.policy;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.oblezo.android.infra.AppContext;
import com.oblezo.android.pico.FeatureFlags;
import com.oblezo.android.pico.PhApp;
import com.oblezo.android.pico.StringIds;
import com.oblezo.log.LogUtils;
import com.oblezo.log.config.ConfigHelper;
import com.oblezo.log.ui.DialogHelper;
import com.oblezo.rules.NumberRule;
import com.oblezo.ws.hostlynx.services.distribution.client.base.BCombinedLoginResultWrapper;
import com.oblezo.ws.hostlynx.services.distribution.client.base.BMobileOperator;
import com.oblezo.ws.hostlynx.services.distribution.client.base.BSimplifiedBasicClientConfiguration;

import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * Call routing policy built from the login configuration. Without a configuration every list field
 * stays null, and numbers are dialled as they are over VoIP, as in standalone mode.
 */
public final class CallPolicy {
   final String tag = "CallPolicy";
   NationalNumberRules nationalRules;
   WhiteList mobileOverride;
   WhiteList voipOverride;
   ShortNumberList shortNumbers;
   PrefixManipulatorList prefixManipulators;
   CallCompletionList completionList;
   /**
    * True makes completionList a whitelist, where only listed numbers go on to the network checks;
    * false makes it a blacklist, where listed numbers stop before those checks.
    */
   boolean completionWhitelist;
   /**
    * Wherever the policy declines VoIP without asking the user, this picks action 1 when true and
    * action 4 when false.
    */
   boolean askInsteadOfGsm;
   /**
    * Enables the local-number test against localPrefixes in the cellular and ask-user branches.
    */
   boolean checkMobileSettings;
   boolean homeCallsEnabled;
   boolean visitorCallsEnabled;
   TransportList homeNetworks;
   TransportList visitorNetworks;
   boolean localVoipEnabled;
   /**
    * Country codes taken from the operator's comma-separated list; for example "44,49" becomes
    * {"44","49"}. This stays null when no operator is present.
    */
   String[] localPrefixes;

   /**
    * If getCc throws, the exception is printed and configuration stays null, so every list field
    * remains null and applyPolicy takes its unconfigured branch.
    */
   public CallPolicy(BCombinedLoginResultWrapper wrapper) {
      BSimplifiedBasicClientConfiguration configuration = null;

      try {
         configuration = wrapper.getCc();
      } catch (Exception e) {
         e.printStackTrace();
      }

      if(configuration != null) {
         this.nationalRules = new NationalNumberRules(configuration.getNmr());
         Set mobileList = configuration.getOml();
         this.mobileOverride = new WhiteList(mobileList);
         Set voipList = configuration.getOvl();
         this.voipOverride = new WhiteList(voipList);
         Set shortNumberSet = configuration.getSn();
         this.shortNumbers = new ShortNumberList(shortNumberSet);
         Set manipulators = configuration.getPm();
         this.prefixManipulators = new PrefixManipulatorList(manipulators);
         Set completionPatterns = configuration.getCcp();
         this.completionList = new CallCompletionList(completionPatterns);
         this.completionWhitelist = configuration.isCcpwl();
         this.askInsteadOfGsm = configuration.isAigc();
         this.checkMobileSettings = configuration.isAmocp();
         this.homeCallsEnabled = configuration.isEhncc();
         this.visitorCallsEnabled = configuration.isEvncc();
         List homePolicies = configuration.getHnp();
         // Side effect on shared state: the static PhApp.enableDisableSMS is overwritten by the
         // server setting each time a policy is built.
         PhApp.enableDisableSMS = configuration.isEsms();
         LogUtils.logDebug("CallPolicy", "SMS from server is: " + PhApp.enableDisableSMS);
         this.homeNetworks = new TransportList(homePolicies);
         List visitorPolicies = configuration.getVnp();
         this.visitorNetworks = new TransportList(visitorPolicies);
         BMobileOperator operator = wrapper.getAcc().getCnmo();
         if(operator != null) {
            this.localVoipEnabled = operator.isAlvc();
            this.localPrefixes = operator.getIp().split(",");

            try {
               toVector(operator.getKa());
            } catch (Exception e) {
               LogUtils.logWarn("CallPolicy", "Could not Retrieve the APN List From The CMS Correctly ");
               e.printStackTrace();
            }
         }
      }

   }

   private static Vector toVector(List list) {
      Vector vector = new Vector();

      for(int index = 0; index < list.size(); ++index) {
         vector.addElement(list.get(index));
      }

      return vector;
   }

   // turns the '$' placeholders back into '*'
   private static String unescapeStar(String number) {
      StringBuffer buffer = new StringBuffer(number);

      for(int index = 0; index < buffer.length(); ++index) {
         // 36 is the char code of '$'. Deleting and inserting at the same index keeps the length
         // unchanged, so the loop index stays aligned; for example "$31#" becomes "*31#".
         if(buffer.charAt(index) == 36) {
            buffer.delete(index, index + 1);
            buffer.insert(index, "*");
         }
      }

      return buffer.toString();
   }

   /**
    * Steps run in a fixed order: national rule, short number, star escaping, prefix manipulation,
    * then routing. Each step sees the number left by the one before. A hit on the mobile list, the
    * voip list or the completion decision skips every check after it.
    */
   public final void applyPolicy(String number, CallDecision decision) {
      if(FeatureFlags.isStandalone() || this.nationalRules == null) {
         // With policy checks disabled, or no configuration to check against, only number and
         // action are written; modified and dialNumber keep whatever the caller left in them.
         decision.number = number;
         decision.action = 0;
      } else {
         LogUtils.logDebug("CallPolicy", "checkCallPolicy entered...");
         // dialNumber is not reset here. The override and completion branches write it only when
         // the number contains a star, so otherwise it keeps the caller's value.
         decision.modified = false;

         // the first national number rule that matches rewrites the number
         String nationalNumber = null;
         if(this.nationalRules.rules != null) {
            Iterator iterator = this.nationalRules.rules.iterator();

            while(iterator.hasNext()) {
               NumberRule rule = (NumberRule)iterator.next();
               // matches() requires the whole number to fit the rule. getStripLength characters
               // are removed from the front and getPrefix is prepended; for example, strip 1 with
               // prefix "+44" turns "07700" into "+447700".
               if(Pattern.compile(rule.getPattern()).matcher(number).matches()) {
                  String rest = number.substring(rule.getStripLength());
                  nationalNumber = rule.getPrefix() + rest;
                  break;
               }
            }
         }

         if(nationalNumber != null) {
            decision.modified = true;
            decision.number = nationalNumber;
            number = nationalNumber;
         }

         LogUtils.logDebug("CallPolicy", "check short number...");
         // A non-null short-number result replaces the working number and marks the decision
         // modified, without being written to decision.number until the next step.
         String shortNumber = this.shortNumbers.getFriendlyName(number);
         if(shortNumber != null) {
            decision.modified = true;
            number = shortNumber;
         }

         // Written unconditionally, so decision.number holds the national or short-number result,
         // or the original number when neither applied.
         decision.number = number;
         LogUtils.logDebug("CallPolicy", "check for *");
         StringBuffer escaped = new StringBuffer(number);
         boolean hasStar = false;

         // 42 is the char code of '*'. Each star becomes '$' before the prefix manipulators see
         // the number, and hasStar records that dial strings must later be converted back; for
         // example "*31#0123" becomes "$31#0123".
         for(int index = 0; index < escaped.length(); ++index) {
            if(escaped.charAt(index) == 42) {
               LogUtils.logDebug("CallPolicy", "* found in index " + index + " of number " + escaped + ".");
               escaped.delete(index, index + 1);
               escaped.insert(index, "$");
               hasStar = true;
            }
         }

         LogUtils.logDebug("CallPolicy", "check call prefix manipulators...");
         // The '$' form reaches the later checks only if a manipulator returns a result; otherwise
         // the working number keeps its original stars.
         String manipulated = this.prefixManipulators.manipulate(escaped.toString());
         if(manipulated != null) {
            decision.modified = true;
            decision.number = manipulated;
            number = manipulated;
         }

         LogUtils.logDebug("CallPolicy", "check override mobile list...");
         boolean onMobileList = this.mobileOverride.containsEntry(number);
         if(onMobileList) {
            // A number on the mobile override list shows a notice dialog and always gets action 1,
            // whatever askInsteadOfGsm says.
            DialogHelper.show(AppContext.get(), AppContext.get().getResources().getString(StringIds.mobileOverrideNotice));
            decision.action = 1;
            if(hasStar) {
               decision.dialNumber = unescapeStar(number);
            }
         } else {
            LogUtils.logDebug("CallPolicy", "check override voip list...");
            boolean onVoipList = this.voipOverride.containsEntry(number);
            if(onVoipList) {
               decision.action = 0;
               if(hasStar) {
                  decision.dialNumber = unescapeStar(number);
               }
            } else {
               LogUtils.logDebug("CallPolicy", "check call completion manipulators...");
               boolean onCompletionList = this.completionList.isListed(number);
               // Whitelist mode stops numbers that are not listed, and blacklist mode stops
               // numbers that are. For example, with the whitelist on and the number not listed,
               // the result is action 1 or 4 with no network checks.
               if(this.completionWhitelist && !onCompletionList || !this.completionWhitelist && onCompletionList) {
                  LogUtils.logDebug("CallPolicy", "number on list=" + onCompletionList + " and list is white = " + this.completionWhitelist + ".");
                  LogUtils.logDebug("CallPolicy", "check prefix manipulators...");
                  if(this.askInsteadOfGsm) {
                     decision.action = 1;
                  } else {
                     decision.action = 4;
                  }

                  if(hasStar) {
                     decision.dialNumber = unescapeStar(number);
                  }
               } else {
                  // From here on dialNumber is set before any network check, so every later exit
                  // leaves it holding the number, with stars restored when hasStar is set.
                  decision.dialNumber = number;
                  Context context = AppContext.get();
                  TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService("phone");
                  ((WifiManager)context.getSystemService("wifi")).getConnectionInfo();
                  ConnectivityManager connectivityManager = (ConnectivityManager)AppContext.get().getSystemService("connectivity");
                  boolean onWifi = false;
                  if(connectivityManager != null) {
                     // Network type 1 (ConnectivityManager.TYPE_WIFI) counts as Wi-Fi. A missing
                     // ConnectivityManager leaves onWifi false, so the cellular branch is used.
                     int networkType = ConfigHelper.getNetworkType(connectivityManager);
                     onWifi = false;
                     if(networkType == 1) {
                        onWifi = true;
                     }
                  }

                  TransportList transports = null;
                  // Roaming selects the visitor flag and transport list; otherwise the home ones
                  // apply. A disabled side ends early with action 1 or 4 and restored stars.
                  if(!telephonyManager.isNetworkRoaming()) {
                     LogUtils.logDebug("CallPolicy", "We are at home network");
                     if(!this.homeCallsEnabled) {
                        LogUtils.logDebug("CallPolicy", "Home calls are disabled");
                        if(this.askInsteadOfGsm) {
                           decision.action = 1;
                        } else {
                           decision.action = 4;
                        }

                        if(hasStar) {
                           decision.dialNumber = unescapeStar(decision.dialNumber);
                        }

                        return;
                     }

                     transports = this.homeNetworks;
                  } else {
                     LogUtils.logDebug("CallPolicy", "We are at vistor network");
                     if(!this.visitorCallsEnabled) {
                        LogUtils.logDebug("CallPolicy", "Visitor calls are disabled");
                        if(this.askInsteadOfGsm) {
                           decision.action = 1;
                        } else {
                           decision.action = 4;
                        }

                        if(hasStar) {
                           decision.dialNumber = unescapeStar(decision.dialNumber);
                        }

                        return;
                     }

                     transports = this.visitorNetworks;
                  }

                  // transport entries: 0 wifi, 1 and 2 cellular data, 3 ask the user
                  if(onWifi) {
                     // Wi-Fi that is not in the transport list gives action 2 when entry 3 is
                     // present, and otherwise action 1 or 4 chosen by askInsteadOfGsm.
                     if(!transports.isTransportInList(0)) {
                        LogUtils.logDebug("CallPolicy", "phone connected to wifi which is not on list");
                        if(transports.isTransportInList(3)) {
                           LogUtils.logDebug("CallPolicy", "Ask user is on....");
                           decision.action = 2;
                        } else {
                           LogUtils.logDebug("CallPolicy", "Ask user is off...");
                           if(this.askInsteadOfGsm) {
                              decision.action = 1;
                           } else {
                              decision.action = 4;
                           }
                        }
                     } else {
                        LogUtils.logDebug("CallPolicy", "Wireless is on list make voip call");
                        decision.action = 0;
                     }
                  } else {
                     // Either cellular entry, 1 or 2, is enough to allow cellular data.
                     boolean cellularListed = transports.isTransportInList(1);
                     if(!cellularListed) {
                        cellularListed = transports.isTransportInList(2);
                     }

                     if(cellularListed) {
                        LogUtils.logDebug("CallPolicy", "client connected via celluar data and its on list");
                        // With the mobile-settings check, a local number gets action 0 only when
                        // localVoipEnabled is set and action 3 otherwise. A non-local number, or a
                        // null localPrefixes (which never matches), gets 0.
                        if(this.checkMobileSettings) {
                           LogUtils.logDebug("CallPolicy", "Check Mobile settings");
                           if(CallCompletionList.matchesCountryCode(decision.dialNumber, this.localPrefixes)) {
                              LogUtils.logDebug("CallPolicy", "number is local");
                              if(!this.localVoipEnabled) {
                                 LogUtils.logDebug("CallPolicy", "ask gsm user...");
                                 decision.action = 3;
                              } else {
                                 decision.action = 0;
                              }
                           } else {
                              LogUtils.logDebug("CallPolicy", "not local, ask is final....");
                              decision.action = 0;
                           }
                        } else {
                           LogUtils.logDebug("CallPolicy", "VoIP on celluar was chosen");
                           decision.action = 0;
                        }
                     } else {
                        LogUtils.logDebug("CallPolicy", "current connection is not on list.");
                        // No transport match and no entry 3 gives action 1 or 4. With entry 3
                        // present the result is 2, except that local numbers with local VoIP
                        // disabled get 3.
                        if(!transports.isTransportInList(3)) {
                           LogUtils.logDebug("CallPolicy", "Ask user is off....");
                           if(this.askInsteadOfGsm) {
                              decision.action = 1;
                           } else {
                              decision.action = 4;
                           }
                        } else {
                           LogUtils.logDebug("CallPolicy", "Ask user is on....");
                           if(this.checkMobileSettings) {
                              LogUtils.logDebug("CallPolicy", "Check Mobile settings");
                              if(CallCompletionList.matchesCountryCode(decision.dialNumber, this.localPrefixes)) {
                                 LogUtils.logDebug("CallPolicy", "number is local");
                                 if(this.localVoipEnabled) {
                                    LogUtils.logDebug("CallPolicy", "ask user...");
                                    decision.action = 2;
                                 } else {
                                    decision.action = 3;
                                 }
                              } else {
                                 LogUtils.logDebug("CallPolicy", "not local, ask is final....");
                                 decision.action = 2;
                              }
                           } else {
                              LogUtils.logDebug("CallPolicy", "ask is final....");
                              decision.action = 2;
                           }
                        }
                     }
                  }

                  // Every network branch that falls through to here converts the '$' placeholders
                  // in dialNumber back to stars.
                  if(hasStar) {
                     decision.dialNumber = unescapeStar(decision.dialNumber);
                  }
               }
            }
         }
      }

   }

   /**
    * Returns false when no configuration was loaded, because mobileOverride is null in that case.
    */
   public final boolean isMobileOverride(String number) {
      return this.mobileOverride != null && this.mobileOverride.containsEntry(number);
   }
}
