/*
 * Reads the client's login-time configuration. Most public static accessors look up one named
 * attribute in the login result from LoginManager.getLoginResult() and convert it with one of four
 * private helpers: string, boolean, int or comma-separated int array. Nothing is cached, so each
 * call sees whichever login result is current. When there is no login result the helpers yield
 * null, false, -1 or null. A few accessors add their own defaults or fallbacks on top, such as the
 * watchdog interval, the connection policy and the SRTP flag.
 */
package com.oblezo.ws.settings;

import android.util.Log;

import com.ixlator.android.cmpnsclient.service.CmpnsAddress;
import com.oblezo.android.pico.login.LoginManager;
import com.oblezo.ws.settings.quality.CallQualitySettings;
import com.oblezo.ws.hostlynx.services.distribution.client.base.BCombinedLoginResultWrapper;

/**
 * Every accessor is static, so getInstance is the only reason to construct this class.
 */
public final class LoginSettings{

    /**
     * Created lazily by getInstance; none of the static accessors read it.
     */
    private static LoginSettings instance = null;
    
    public static boolean isCallInterceptionEnabled() {
        return getBooleanAttribute("call.interception.enabled", false);
    }

    public static int getCallInterceptionSettings() {
        // Like every int accessor here, this gives -1 when there is no login result or the
        // attribute is missing or not a number (see getIntAttribute).
        return getIntAttribute("call.interception.settings");
    }

    public static boolean isCallHandoverEnabled() {
        return getBooleanAttribute("call.handover.enabled", false);
    }

    public static boolean isConnectionTypeHeaderEnabled() {
        return getBooleanAttribute("connection.type.header.enabled", false);
    }

    public static boolean isClipHeaderEnabled() {
        return getBooleanAttribute("clip.header.enabled", false);
    }

    public static boolean isStaticRegistrationEnabled() {
        return getBooleanAttribute("static.registration.enabled", false);
    }

    public static boolean isStaticCallInfoEnabled() {
        return getBooleanAttribute("static.call.info.enabled", false);
    }
    
    public static boolean isCustomRingtoneEnabled() {
    	return getBooleanAttribute("custom_ringtone_enabled", false);
    }
    
    /**
     * Both rating intervals are returned raw, including -1 when unset; no default is applied here,
     * unlike getWatchdogInterval.
     */
    public static int getRatingInitialMessageInterval() {
        return getIntAttribute("app.rating.initial.message.interval");
    }
    
    public static int getRatingSecondaryMessageInterval() {
        return getIntAttribute("app.rating.secondary.message.interval");
    }
    
    public static int getKeepAliveResubmitInterval() {
        return getIntAttribute("cms.keep.alive.resubmit.interval");
    }
    
    public static boolean isKeepAliveEnabled() {
        return getBooleanAttribute("com.ixlator.cmms.application.client.keep.alive.enabled", false);
    }
    
    public static int getKeepAliveTimeout() {
        return getIntAttribute("com.ixlator.cmms.application.client.keep.alive.timeout");
    }
    
    public static int getWatchdogInterval() {
        // A missing or non-numeric attribute gives -1, which, like 0 or any other negative value,
        // falls back to 30; a configured 45 is returned as is.
        int watchdogInterval = getIntAttribute("com.ixlator.application.client.watchdog.interval");
    	
        if (watchdogInterval <= 0) {
            watchdogInterval = 30;
        }
        
        return watchdogInterval;
    }
       
    public static String[] getSmsMobileList() {
        String numbers = getAttribute("sms.mobile.list");
        if (numbers == null) {
            return new String[0];
        }
        // The list is split on commas without trimming, so "123, 456" yields "123" and " 456", and
        // an empty string yields one empty entry; only a missing attribute gives the empty array.
        return numbers.split(",");
    }
    
    public static Boolean isSrtpEnabled() {
        // Passing true as def makes a missing srtp.enabled come back as null rather than false;
        // this is the only accessor that passes true, so it is the only one whose Boolean result
        // may be null.
        Boolean ret = getBooleanAttribute("srtp.enabled", true);
        
        // Fall back to the legacy SRTP mode attribute
        if (ret == null || ret.booleanValue() == false) {
            int srtpMode = 0;
            String srtpStr = getAttribute("com.oblezo.srtp");
            if (srtpStr != null) {
                if (srtpStr.equals("0")) {
                    srtpMode = SrtpMode.DISABLED;
                } else if (srtpStr.equals("1")) {
                    srtpMode = SrtpMode.OPTIONAL;
                } else if (srtpStr.equals("2")) {
                    srtpMode = SrtpMode.MANDATORY;
                }
            }
            
            // srtpMode stays 0 for a missing legacy attribute or any string other than "0", "1" or
            // "2". The result is therefore forced to true only when the legacy value selects a
            // mode that is neither 0 nor DISABLED; otherwise the null or false from srtp.enabled
            // is returned unchanged.
            if (srtpMode != 0 && srtpMode != SrtpMode.DISABLED) {
                ret = true;
            }
        }
        return ret;
    }    

    public static int getLoginBootInterval() {
        return getIntAttribute("LOGIN_BOOT_INTERVAL");
    }    

    public static String getPushSipDomain() {
    	return getAttribute("push.sip.domain");
    }
    
    public static int getPushSipPort() {
    	return getIntAttribute("push.sip.port");
    }
    
    public static String getStunHost() {
        return getAttribute("stun_host");
    }

    public static int getStunPort() {
        return getIntAttribute("stun_port");
    }
    
	public static int getStunTimeout() {
		return getIntAttribute("stun_timeout");
	}

	public static int getStunSetting() {
		return getIntAttribute("stun_setting");
	}
    
    public static Boolean isStunSipEnabled() {
        return getBooleanAttribute("stun_sip", false);
    }

    public static Boolean isStunRtpEnabled() {
        return getBooleanAttribute("stun_rtp", false);
    }

    public static String getRemoteSipAccountClient() {
        return getAttribute("remote.sip.account.client");
    }
    
    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public synchronized static LoginSettings getInstance() {
        if (instance == null) {
            instance = new LoginSettings();
        }
        return instance;
    }
    
    /**
     * Returns false when there is no login result or the lookup throws, and null only when def is
     * true and the attribute is missing. Otherwise it returns Boolean.valueOf of the text, which
     * is true only for "true" in any letter case, so "yes" or "1" read as false.
     */
    private static Boolean getBooleanAttribute(String name, boolean def) {
        Boolean value = false;
        BCombinedLoginResultWrapper loginWrapper = LoginManager.getLoginResult();
        if (loginWrapper != null) {
            try {
                // def supplies no default value: with def false, a missing attribute still reads
                // as false through Boolean.valueOf(null).
                if (loginWrapper.getAttribute(name) == null && def){
                    value = null;
                }
                else {
                    value = Boolean.valueOf(loginWrapper.getAttribute(name));
                }
            }
            catch (Exception e) {
                // value keeps its initial false here, so a failed lookup reads the same as a
                // configured "false".
                Log.e("CmsAttributeWrapper", "CMS Atribute " + name + " doesn't exist");
            }
        }
        return value;
    }
    
    /**
     * Null when there is no login result; otherwise the wrapper's raw text for the name, with no
     * conversion.
     */
    private static String getAttribute(String name) {
        String value = null;
        BCombinedLoginResultWrapper loginWrapper = LoginManager.getLoginResult();
        if (loginWrapper != null) {
            value = loginWrapper.getAttribute(name);
        }
        return value;
    }

	public static String getRemoteSipAccountServer() {
		return getAttribute("remote.sip.account.server");
	}
        
	public static int getNumberManipulationSetting() {
		return getIntAttribute("number.manipulation.setting");
	}

	public static int getVideoSetting() {
		return getIntAttribute("video.setting"); 
	}
    
	/**
	 * Any exception while building or filling the object discards it and returns null. Missing int
	 * attributes reach the setters as -1, and a missing or malformed packet-loss list reaches them
	 * as null, because the helpers catch their own failures.
	 */
	public static CallQualitySettings getCallQualitySettings() {
		CallQualitySettings callQualitySettings = null;

		try {
			callQualitySettings = new CallQualitySettings();
			// booleanValue() cannot meet null here because def is false.
			callQualitySettings.setEnabled(getBooleanAttribute("call.quality.enabled", false).booleanValue());
			callQualitySettings.setInterval(getIntAttribute("call.quality.interval"));
			callQualitySettings.setThreshold(getIntAttribute("call.quality.treshold"));
			callQualitySettings.setMessageInterval(getIntAttribute("call.quality.msg.interval"));
			callQualitySettings.setPacketLossLevel(getIntArrayAttribute("call.quality.packet.loss.level"));
		}
		catch (Exception e) {
			Log.e("CmsAttributeWrapper", "CMS Atribute CallQualitySettings doesn't exist");
			callQualitySettings = null;
		}

		return callQualitySettings;
	}
	
	/**
	 * Returns null unless both the host and port attributes are present; the port is passed on as
	 * the raw string, not parsed.
	 */
	public static CmpnsAddress getPcsPrimaryAddress() {
		CmpnsAddress cmpnsAddress = null;
		String host = null;
		String port = null;
		BCombinedLoginResultWrapper loginWrapper = LoginManager.getLoginResult();
		if (loginWrapper != null) {
			host = loginWrapper.getAttribute("com.upc.pcs.primary.ip");
			port = loginWrapper.getAttribute("com.upc.pcs.primary.port");
		}
		if (host != null && port != null) {
			cmpnsAddress = new CmpnsAddress(host, port);
		}
		return cmpnsAddress;
	}
	
	/** C2dmUtils hands this to the push service's configuration as its last flag. */
	public static boolean isSendQualityMetrics() {
		return getBooleanAttribute("send.quality.metrics", false);
	}

	/** Whether the SIP registration carries only the push token, with none of the push headers. */
	public static boolean isTokenOnlyScenario() {
		return getBooleanAttribute("token.only.scenario", false);
	}

	public static boolean isShowSipErrors() {
		// Matches exactly "true" with case respected, unlike getBooleanAttribute, so "TRUE" or a
		// missing attribute gives false.
		return "true".equals(getAttribute("com.upc.pcs.show.sip.errors"));
	}

    public static String getHomeAndGoMacAddress() {
        return getAttribute("home.and.go.mac.address");
    }

    public static String getCsPrimaryHost() {
        return getAttribute("com.ixlator.cs.primary.host");
    }

    public static String getCsSecondaryHost() {
        return getAttribute("com.ixlator.cs.secondary.host");
    }

    public static int getCsPrimaryPort() {
        return getIntAttribute("com.ixlator.cs.primary.port");
    }

    public static int getCsSecondaryPort() {
        return getIntAttribute("com.ixlator.cs.secondary.port");
    }

    /**
     * Integer.valueOf throws NumberFormatException for null or non-numeric text, so a missing or
     * malformed attribute gives -1, as does a missing login result. A configured -1 cannot be told
     * apart from these cases.
     */
    private static int getIntAttribute(String name) {
        BCombinedLoginResultWrapper loginWrapper = LoginManager.getLoginResult();
        if (loginWrapper != null) {
            try {
                String value = loginWrapper.getAttribute(name);
                return Integer.valueOf(value);
            }
            catch (Exception e) {
                Log.e("CmsAttributeWrapper", "CMS Atribute " + name + " doesn't exist");
            }
        }
        return -1;
    }

    public static String getHomeCountryMcc() {
        return getAttribute("home.country.mcc");
    }

    public static int getConnPolicyDefault() {
        // Only the -1 sentinel maps to 0; another negative value such as -5 is returned unchanged.
        int connPolicy = getIntAttribute("conn.policy.default.setting");
        if (connPolicy == -1) {
            connPolicy = 0;
        }
        return connPolicy;
    }

    
    /**
     * Parses a comma-separated list such as "10,20,30" into {10, 20, 30}. The whole result is null
     * for a missing attribute (split on null throws), an empty string, or any entry that is not a
     * plain integer, such as " 20" with a leading space.
     */
    private static int[] getIntArrayAttribute(String name) {
        BCombinedLoginResultWrapper loginWrapper = LoginManager.getLoginResult();
        if (loginWrapper != null) {
            try {
                String value = loginWrapper.getAttribute(name);
                String[] strValues = value.split(",");
                int values[] = new int[strValues.length];
                for (int counter = 0; counter < strValues.length; ++counter) {
                    values[counter] = Integer.parseInt(strValues[counter]);
                }
                return values;
            }
            catch (Exception e) {
                Log.e("CmsAttributeWrapper", "CMS Atribute " + name + " doesn't exist");
            }
        }
        return null;
    }

    public static boolean isSmsSendMode() {
        return getBooleanAttribute("SMS.send.mode", false);
    }

    public static boolean isHomeAndGoEnabled() {
        return getBooleanAttribute("home.and.go.enabled", false);
    }

    public static boolean isXmppTlsEnabled() {
        return getBooleanAttribute("com.oblezo.xmpp.tls.enabled", false);
    }

	/**
	 * Like the other XMPP string accessors, this returns the raw attribute or null; the XMPP port
	 * and priority accessors return -1 when unset.
	 */
	public static String getXmppJid() {
		return getAttribute("com.oblezo.xmpp.jid");
	}

	public static String getXmppDomain() {
		return getAttribute("com.oblezo.xmpp.domain");
	}

	public static String getXmppPassword() {
		return getAttribute("com.oblezo.xmpp.password");
	}

	/** The chat account's user name. */
	public static String getXmppUser() {
		return getAttribute("com.oblezo.xmpp.user");
	}

	/** The chat's resource, and the XMPP service it logs in to; null for the client's own and the domain. */
	public static String getXmppResource() {
		return getAttribute("com.oblezo.xmpp.resource");
	}

	public static String getXmppServiceName() {
		return getAttribute("com.oblezo.xmpp.service.name");
	}
    
    public static int getXmppPort() {
        return getIntAttribute("com.oblezo.xmpp.port");
    }

    public static String getXmppHost() {
        return getAttribute("com.oblezo.xmpp.host");
    }
    
    public static int getXmppSecondaryPort() {
        return getIntAttribute("com.oblezo.xmpp.secondary.port");
    }

    public static String getXmppSecondaryHost() {
        return getAttribute("com.oblezo.xmpp.secondary.host");
    }

    public static int getXmppPresencePriority() {
        return getIntAttribute("com.oblezo.xmpp.presence.priority.android");
    }
    
	public static String getVoicemailNumber() {
        return getAttribute("com.upc.voicemail.number");
	}

    public static String getUserDisplayName() {
        return getAttribute("com.upc.user.display.name");
    }
    
    public static String getSipSrcPort() {
        // Returned as text, unlike the other ports in this class, which are parsed to int.
        return getAttribute("sip.src.port");
    }

	public static String getSupportEmail() {
		return getAttribute("com.upc.pcs.support.email");
	}

	public static int getOfflineModeCounterLimit() {
		return getIntAttribute("com.upc.pcs.offline.mode.counter.limit");
	}

	public static int getSipAlgRtpTimeout() {
		return getIntAttribute("com.upc.pcs.sip.alg.rtp.timeout");
	}
	
	public static int getSipAlgInviteTimeout() {
		return getIntAttribute("com.upc.pcs.sip.alg.invite.timeout");
	}

	public static boolean isSipSdpPtimeEnabled() {
		return getBooleanAttribute("com.upc.pcs.sip.sdp.ptime", false);
	}

	public static boolean isSipRemotePtimeEnabled() {
		return getBooleanAttribute("com.upc.pcs.sip.enable.remote.ptime", false);
	}

	public static int getMinMissedCallDurationGap() {
		return getIntAttribute("com.upc.pcs.min_missed_call_duration_gap");
	}
	
	public static int getSipUnregisterTimeout() {
		return getIntAttribute("com.upc.pcs.sip_unregister_timeout");
	}

	/** The option of the calls (CallSession.setCallOption); -1 without one. */
	public static int getCallOption() {
		return getIntAttribute("call.option");
	}

	/** The least Session-Expires (seconds) that calls may ask for; -1 without one. */
	public static int getMinSessionExpires() {
		return getIntAttribute("min.session.expires");
	}

	public static int getRegistrationFailoverDelay() {
		return getIntAttribute("com.upc.pcs.registration.failover.delay");
	}
}
