package com.oblezo.ws.settings;

import android.content.Context;

import com.oblezo.android.infra.AppContext;
import com.oblezo.android.pico.StringIds;
import com.oblezo.log.LogUtils;
import com.oblezo.ws.hostlynx.services.distribution.client.base.BAuthenticateResultWrapper;
import com.oblezo.ws.hostlynx.services.distribution.client.base.BCombinedLoginResultWrapper;
import com.oblezo.ws.hostlynx.services.distribution.client.base.OperationFailure;
import com.oblezo.ws.hostlynx.services.distribution.client.base.OperationFailureReasons;
import com.oblezo.ws.hostlynx.services.integration.client.v2.CallInfoResultWrapper;
import com.oblezo.ws.hostlynx.services.integration.client.v2.ClientLanguageResourceResultWrapper;
import com.oblezo.ws.hostlynx.services.integration.client.v2.DeactivateServiceResultWrapper;
import com.oblezo.ws.hostlynx.services.integration.client.v2.IntegrationDomain;
import com.oblezo.ws.hostlynx.services.integration.client.v2.ReactivateServiceResultWrapper;
import com.oblezo.ws.hostlynx.services.integration.client.v2.UninstallServiceResultWrapper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The client of the HostLynx web service: the distribution service (authentication and the
 * combined login result) and the integration service (the customer's service, SMS, calls, push
 * tokens, language files and domains). Each operation posts a JSON object to
 * BASE/SERVICE/OPERATION, where BASE is the hostlynx_url resource, and reads the JSON answer, whose
 * failureReason says how it went. When the service refuses the request (an HTTP error status) or
 * doesn't answer, the operation returns null and getLastFailure tells why; a failure reason in an
 * answer is kept there too. authenticate opens the session whose token the later operations carry.
 */
public final class LanguageResourceClient {

    private static final String TAG = "LanguageResourceClient";
    private static final int TIMEOUT_MS = 20000;

    private static String baseUrl;
    private static ApiVersion apiVersion = ApiVersion.version7;
    private static String token;
    private static OperationFailure lastFailure;

    private LanguageResourceClient() {
    }

    /** Reads the service's address and forgets the last failure. */
    public static void initClient() {
        baseUrl = AppContext.getContext().getString(StringIds.hostlynx_url);
        lastFailure = null;
    }

    public static boolean isInitialized() {
        return baseUrl != null;
    }

    public static void setApiVersion(ApiVersion version) {
        apiVersion = version;
    }

    /** The last operation that failed, or null when none has since initClient. */
    public static OperationFailure getLastFailure() {
        return lastFailure;
    }

    /** Opens a session for the user with the password, or with the device key a login gave. */
    public static BAuthenticateResultWrapper authenticate(String username, String password) {
        JSONObject answer = call("distribution", "authenticate", "username", username, "password", password);
        if (answer == null) {
            return null;
        }
        BAuthenticateResultWrapper result = new BAuthenticateResultWrapper(answer);
        token = result.getToken();
        return result;
    }

    /** The session's combined login result: settings, call rules and content pages. */
    public static BCombinedLoginResultWrapper getCombinedLoginResult() {
        JSONObject answer = call("distribution", "combinedLogin");
        return answer == null ? null : new BCombinedLoginResultWrapper(answer);
    }

    /** Records that the session's user accepted the terms and conditions. */
    public static boolean acceptTerms() {
        JSONObject answer = call("integration", "acceptTerms");
        return answer != null && OperationFailureReasons.of(answer) == OperationFailureReasons.NONE;
    }

    public static ReactivateServiceResultWrapper reactivateService(String customerId) {
        JSONObject answer = call("integration", "reactivateService", "customerId", customerId);
        return answer == null ? null : new ReactivateServiceResultWrapper(OperationFailureReasons.of(answer));
    }

    public static DeactivateServiceResultWrapper deactivateService(String customerId) {
        JSONObject answer = call("integration", "deactivateService", "customerId", customerId);
        return answer == null ? null : new DeactivateServiceResultWrapper(OperationFailureReasons.of(answer));
    }

    public static UninstallServiceResultWrapper uninstallService() {
        JSONObject answer = call("integration", "uninstallService");
        return answer == null ? null : new UninstallServiceResultWrapper(OperationFailureReasons.of(answer));
    }

    /** Sends an SMS through the service; the answer, or null when it wasn't sent. */
    public static JSONObject sendSms(String message, String destination) {
        JSONObject answer = call("integration", "sendSms", "message", message, "destination", destination);
        return answer != null && OperationFailureReasons.of(answer) == OperationFailureReasons.NONE ? answer : null;
    }

    public static void sendPushToken(String pushToken, String appName) {
        call("integration", "pushToken", "pushToken", pushToken, "appName", appName);
    }

    /** The calls that the service holds for the device and user; none when it can't be asked. */
    public static CallInfoResultWrapper getCallInfo(Context context, String deviceRegistrationId, String userName) {
        if (baseUrl == null) {
            initClient();
        }
        JSONObject answer = call("integration", "callInfo", "deviceRegistrationId", deviceRegistrationId,
                "userName", userName);
        try {
            return new CallInfoResultWrapper(answer);
        } catch (Exception e) {
            LogUtils.logErrorException(TAG, "callInfo", e);
            return new CallInfoResultWrapper();
        }
    }

    /** Asks for a newer language file than the version kept for the domain and language. */
    public static ClientLanguageResourceResultWrapper fetchLanguageResource(String domain, String languageCode,
            String deviceType, String version, String id) {
        JSONObject answer = call("integration", "languageResource", "domain", domain, "languageCode", languageCode,
                "deviceType", deviceType, "version", version, "id", id);
        return answer == null ? null : new ClientLanguageResourceResultWrapper(answer);
    }

    /** The countries the service runs in, with their domains; null when they can't be had. */
    public static List<IntegrationDomain> getDomains() {
        JSONObject answer = call("integration", "domains");
        if (answer == null || OperationFailureReasons.of(answer) != OperationFailureReasons.NONE) {
            return null;
        }
        List<IntegrationDomain> domains = new ArrayList<IntegrationDomain>();
        JSONArray array = answer.optJSONArray("domains");
        for (int i = 0; array != null && i < array.length(); i++) {
            domains.add(new IntegrationDomain(array.optJSONObject(i)));
        }
        return domains;
    }

    // Posts the name/value pairs, with the API version and the session's token, and returns the
    // answer; null, with the failure kept, when the service refused or didn't answer.
    private static JSONObject call(String service, String operation, String... pairs) {
        try {
            if (baseUrl == null) {
                initClient();
            }
            JSONObject request = new JSONObject();
            request.put("apiVersion", apiVersion.name());
            if (token != null) {
                request.put("token", token);
            }
            for (int i = 0; i + 1 < pairs.length; i += 2) {
                request.put(pairs[i], pairs[i + 1] == null ? JSONObject.NULL : pairs[i + 1]);
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + "/" + service + "/" + operation)
                    .openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request.toString().getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            JSONObject answer = new JSONObject(read(in));
            OperationFailureReasons reason = OperationFailureReasons.of(answer);
            if (reason != OperationFailureReasons.NONE) {
                LogUtils.logDebug(TAG, operation + " failed: " + reason);
                lastFailure = new OperationFailure(reason);
            }
            return status < 400 ? answer : null;
        } catch (Exception e) {
            LogUtils.logErrorException(TAG, operation, e);
            lastFailure = new OperationFailure(OperationFailureReasons.SERVER_ERROR);
            return null;
        }
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        try {
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }
}
