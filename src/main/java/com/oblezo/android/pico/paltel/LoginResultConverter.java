package com.oblezo.android.pico.paltel;

import com.ixlator.android.cmms.model.ClientConfiguration;
import com.ixlator.android.cmms.model.ConfigItem;
import com.ixlator.android.cmms.model.ConfigPair;
import com.oblezo.ws.hostlynx.services.distribution.client.base.BCombinedLoginResultWrapper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;

/**
 * Turns the client configuration of a CMMS login into the login result that LoginManager applies:
 * the configuration items, the configuration pairs and the server's attributes become the result's
 * named attributes, later ones overriding earlier ones of the same name.
 */
public final class LoginResultConverter {

    private LoginResultConverter() {
    }

    public static BCombinedLoginResultWrapper convert(ClientConfiguration configuration) {
        JSONObject attributes = new JSONObject();
        try {
            for (Iterator i = configuration.configItems.iterator(); i.hasNext();) {
                ConfigItem item = (ConfigItem) i.next();
                attributes.put(item.name, item.value);
            }
            for (Iterator i = configuration.configPairs.iterator(); i.hasNext();) {
                ConfigPair pair = (ConfigPair) i.next();
                attributes.put(pair.key, pair.value);
            }
            if (configuration.attributes != null) {
                for (Iterator i = configuration.attributes.entrySet().iterator(); i.hasNext();) {
                    Map.Entry entry = (Map.Entry) i.next();
                    attributes.put((String) entry.getKey(), entry.getValue());
                }
            }
            return new BCombinedLoginResultWrapper(new JSONObject().put("attributes", attributes));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
