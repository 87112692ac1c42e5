package com.oblezo.android.pico.codecs;

import com.oblezo.android.pico.login.LoginManager;
import com.oblezo.ws.hostlynx.services.distribution.client.base.BCombinedLoginResultWrapper;
import com.oblezo.ws.hostlynx.services.distribution.client.base.BSimplifiedBasicClientConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * The audio codec lists of the latest login result (its cc part): the default list (first), the
 * one for Wi-Fi (second) and the one for mobile data (third); codecs is the default list. The
 * lists are null before a login result with cc exists, and empty where cc has none.
 */
public final class CodecManager {
    private static final CodecManager instance = new CodecManager();

    public List codecs;
    public List firstCodecs;
    public List secondCodecs;
    public List thirdCodecs;

    private CodecManager() {
    }

    /** The lists as the latest login result gives them. */
    public static CodecManager getInstance() {
        BCombinedLoginResultWrapper result = LoginManager.getLoginResult();
        BSimplifiedBasicClientConfiguration cc = result == null ? null : result.getCc();
        synchronized (instance) {
            instance.firstCodecs = cc == null ? null : orEmpty(cc.getDcl());
            instance.secondCodecs = cc == null ? null : orEmpty(cc.getWcl());
            instance.thirdCodecs = cc == null ? null : orEmpty(cc.getMcl());
            instance.codecs = instance.firstCodecs;
        }
        return instance;
    }

    private static List orEmpty(List list) {
        return list == null ? new ArrayList() : list;
    }

    public List getDefaultCodecs() {
        return firstCodecs;
    }

    public List getWifiCodecs() {
        return secondCodecs;
    }

    public List getMobileCodecs() {
        return thirdCodecs;
    }
}
