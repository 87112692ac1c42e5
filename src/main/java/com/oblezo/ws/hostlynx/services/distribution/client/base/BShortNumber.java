package com.oblezo.ws.hostlynx.services.distribution.client.base;

/**
 * A short number of the client configuration (sn) and the friendly name it is dialled as (fn).
 */
public class BShortNumber {

    private String sn;
    private String fn;

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getFn() {
        return fn;
    }

    public void setFn(String fn) {
        this.fn = fn;
    }
}
