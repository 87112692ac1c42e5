/*
 * Serves as the shared base for settings web-service clients built on WebServiceBase. It keeps the
 * Android context, the request state (error code, mode, retry and slot counts, status text) and
 * one RequestClient held in a static field, so every subclass instance shares it. checkExpiry
 * guards work behind an optional expiry date. The three device getters read indexed integers from
 * DeviceInfo using the stored context.
 */
package com.oblezo.ws.settings;

import android.content.Context;

import com.external.ws.client.base.WebServiceBase;
import com.oblezo.log.LogUtils;
import com.oblezo.log.device.DeviceInfo;
import com.network.http.client.RequestClient;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public abstract class SettingsBase extends WebServiceBase {
    protected Context context;

    protected int errorCode = -1;
    protected static RequestClient sharedClient;
    protected int mode = 0;
    private String expiryDate = null;
    protected int retryCount = 0;
    protected int slotCount;
    protected String status = "unknown";

    protected static void log(Object str) {
        if (str != null) LogUtils.logDebug("CMS", str.toString());
    }

    // Throws once the expiry date ("dd-MM-yy") has passed or cannot be parsed
    protected final void checkExpiry() {
        if (expiryDate != null) {
            Calendar now = Calendar.getInstance();
            // When expiryDate is null, the check returns without doing anything. Otherwise the
            // string parses to midnight at the start of that day in the default time zone, so any
            // moment on the expiry day itself already throws.
            DateFormat dateFormat = new SimpleDateFormat("dd-MM-yy");
            try {
                Date expiry = dateFormat.parse(expiryDate);
                Calendar expiryCalendar = Calendar.getInstance();
                expiryCalendar.setTime(expiry);

                if (now.getTime().getTime() > expiryCalendar.getTime().getTime()) {
                    throw new ExpiredException();
                }

            }
            catch (ParseException e) {
                throw new ExpiredException();
            }
        }
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public final String getStatus() {
        return status;
    }

    protected final int getCount() {
        return DeviceInfo.getIntValue(context, 0);
    }

    protected final int getDuration() {
        return DeviceInfo.getIntValue(context, 1);
    }

    protected final int getLevel() {
        return DeviceInfo.getIntValue(context, 2);
    }
}
