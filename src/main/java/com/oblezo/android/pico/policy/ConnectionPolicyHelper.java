/*
 * Static helpers that read the connection policy from ServiceConfig and return either its name as
 * text or whether it is USER_CONTROLLED. Each calls getInstance first and returns null or false
 * when no policy is set.
 */
package com.oblezo.android.pico.policy;

import com.oblezo.ws.config.ServiceConfig;
import com.oblezo.ws.hostlynx.services.distribution.DistributionEnums;

public final class ConnectionPolicyHelper {
    public static String getPolicyName() {
        ServiceConfig.getInstance();
        DistributionEnums.ConnectionPolicy enumPolicy = ServiceConfig.getConnectionPolicy();
        return enumPolicy != null? enumPolicy.toString() : null;
    }

    public static boolean isUserControlled() {
        ServiceConfig.getInstance();
        DistributionEnums.ConnectionPolicy enumPolicy = ServiceConfig.getConnectionPolicy();
        return enumPolicy != null? enumPolicy == DistributionEnums.ConnectionPolicy.USER_CONTROLLED: false;
    }
}
