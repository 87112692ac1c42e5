package com.oblezo.ws.hostlynx.services.distribution.client.base;

/**
 * A codec of a login result's codec lists: its name (cdc, as "PCMU" or "opus/48000"), fmtp
 * parameters (pr), payload type (pt) and packet time in milliseconds (ptm); 0 leaves the
 * payload type and packet time to the client's configuration.
 */
public class BCodec {

    private String cdc;
    private String pr;
    private int pt;
    private int ptm;

    public String getCdc() {
        return cdc;
    }

    public void setCdc(String cdc) {
        this.cdc = cdc;
    }

    public String getPr() {
        return pr;
    }

    public void setPr(String pr) {
        this.pr = pr;
    }

    public int getPt() {
        return pt;
    }

    public void setPt(int pt) {
        this.pt = pt;
    }

    public int getPtm() {
        return ptm;
    }

    public void setPtm(int ptm) {
        this.ptm = ptm;
    }
}
