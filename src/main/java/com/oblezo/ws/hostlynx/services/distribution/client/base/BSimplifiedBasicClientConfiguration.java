package com.oblezo.ws.hostlynx.services.distribution.client.base;

import com.oblezo.rules.NumberRule;
import com.oblezo.ws.hostlynx.services.distribution.DistributionEnums;

import java.util.List;
import java.util.Set;

/**
 * The call rules of a login result (cc): national number rules (nmr), the mobile and VoIP override
 * lists (oml, ovl), short numbers (sn), prefix manipulators (pm), call completion patterns (ccp)
 * and whether they are a white list (ccpwl), ask instead of GSM (aigc), check mobile operator
 * call policy (amocp), calls enabled on home and visited networks (ehncc, evncc) with their
 * transports (hnp, vnp), SMS enabled (esms) with its transport (smst), the DTMF send mode (dsm)
 * and the codec lists: the default one (dcl) and those for Wi-Fi (wcl) and mobile data (mcl).
 */
public class BSimplifiedBasicClientConfiguration {

    private List<NumberRule> nmr;
    private Set<String> oml;
    private Set<String> ovl;
    private Set<BShortNumber> sn;
    private Set<NumberRule> pm;
    private Set<String> ccp;
    private boolean ccpwl;
    private boolean aigc;
    private boolean amocp;
    private boolean ehncc;
    private boolean evncc;
    private List<String> hnp;
    private List<String> vnp;
    private boolean esms;
    private DistributionEnums.FeatureTransportTypes smst;
    private DistributionEnums.DtmfSendMode dsm;
    private List<BCodec> dcl;
    private List<BCodec> wcl;
    private List<BCodec> mcl;

    public List<NumberRule> getNmr() {
        return nmr;
    }

    public Set<String> getOml() {
        return oml;
    }

    public Set<String> getOvl() {
        return ovl;
    }

    public Set<BShortNumber> getSn() {
        return sn;
    }

    public Set<NumberRule> getPm() {
        return pm;
    }

    public Set<String> getCcp() {
        return ccp;
    }

    public boolean isCcpwl() {
        return ccpwl;
    }

    public boolean isAigc() {
        return aigc;
    }

    public boolean isAmocp() {
        return amocp;
    }

    public boolean isEhncc() {
        return ehncc;
    }

    public boolean isEvncc() {
        return evncc;
    }

    public List<String> getHnp() {
        return hnp;
    }

    public List<String> getVnp() {
        return vnp;
    }

    public boolean isEsms() {
        return esms;
    }

    public DistributionEnums.FeatureTransportTypes getSmst() {
        return smst;
    }

    public DistributionEnums.DtmfSendMode getDsm() {
        return dsm;
    }

    public List<BCodec> getDcl() {
        return dcl;
    }

    public List<BCodec> getWcl() {
        return wcl;
    }

    public List<BCodec> getMcl() {
        return mcl;
    }
}
