package com.ixlator.android.cmms;

import android.content.Context;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The HTTP side of the CMMS client: the base URL, the request forms the client uses and the
 * session's credentials. A response with an error status becomes a CmmsException whose code is
 * the HTTP status; a request that reaches no server becomes one with ErrorCode.NO_CONNECTION.
 */
abstract class BaseClient {

    protected String baseUrl;
    protected String urlVer = "v1";
    protected String domainName;
    protected final int defaultRetries = 3;
    protected int retries = defaultRetries;
    private String sessionUser;
    private String password;

    BaseClient(Context context) {
    }

    public void setBaseUrl(String url) {
        baseUrl = url;
    }

    /**
     * Starts a new session for the user: the password of the previous one is dropped.
     */
    public void clearSession(String userName) {
        sessionUser = userName;
        password = null;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    protected static String readStream(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        while ((n = is.read(buffer)) != -1)
            out.write(buffer, 0, n);
        return out.toString("UTF-8");
    }

    /**
     * GET; returns the parsed body, or null when it is empty.
     */
    protected final Object requestJson(String url, Map<String, String> headers, int timeout) {
        HttpResponse rsp = check(execute(new HttpGet(url), headers, timeout));
        try {
            String body = rsp.getEntity() == null ? "" : EntityUtils.toString(rsp.getEntity(), "UTF-8");
            return body.trim().length() == 0 ? null : new JSONTokener(body).nextValue();
        } catch (IOException | JSONException e) {
            throw new CmmsException("Unreadable response from " + url, e);
        }
    }

    /**
     * PUT of the client's description.
     */
    protected final HttpResponse sendRequest(ClientProvider clientProvider, String url, int timeout) {
        return putRequest(clientProvider.d(), url, timeout);
    }

    /**
     * Like sendRequest, but a request that reaches no server is sent again, up to the given number
     * of times; each such retry is taken from the client's retries.
     */
    protected final HttpResponse sendRequestWithRetries(ClientProvider clientProvider, String url, int timeout, int count) {
        while (true) {
            try {
                return sendRequest(clientProvider, url, timeout);
            } catch (CmmsException e) {
                if (e.getErrorCode() != ErrorCode.NO_CONNECTION || count-- <= 0)
                    throw e;
                retries = Math.max(retries - 1, 0);
            }
        }
    }

    protected final HttpResponse postRecords(AddressBookRecords records, String url, int timeout) {
        return check(execute(withBody(new HttpPost(url), records.toJson().toString()), null, timeout));
    }

    protected final HttpResponse putRequest(String body, String url, int timeout) {
        return check(execute(withBody(new HttpPut(url), body), null, timeout));
    }

    /**
     * POST; the response comes back whatever its status, or null when no server answered.
     */
    protected final HttpResponse postWithHeaders(String body, String url, int timeout, Map<String, String> headers) {
        try {
            return execute(withBody(new HttpPost(url), body), headers, timeout);
        } catch (CmmsException e) {
            return null;
        }
    }

    /**
     * DELETE; neither the answer nor a failure is reported.
     */
    protected final void sendAndForget(String url, int timeout) {
        try {
            execute(new HttpDelete(url), null, timeout);
        } catch (CmmsException e) {
        }
    }

    private static HttpUriRequest withBody(HttpEntityEnclosingRequestBase request, String body) {
        if (body != null)
            request.setEntity(new StringEntity(body, "UTF-8"));
        request.setHeader("Content-Type", "application/json");
        return request;
    }

    private HttpResponse execute(HttpUriRequest request, Map<String, String> headers, int timeout) {
        BasicHttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, timeout);
        HttpConnectionParams.setSoTimeout(params, timeout);
        if (headers != null)
            for (Map.Entry<String, String> h : headers.entrySet())
                request.setHeader(h.getKey(), h.getValue());
        if (sessionUser != null && password != null)
            request.setHeader("Authorization", "Basic "
                    + Base64.encodeToString((sessionUser + ":" + password).getBytes(), Base64.NO_WRAP));
        DefaultHttpClient client = new DefaultHttpClient(params);
        try {
            HttpResponse rsp = client.execute(request);
            if (rsp.getEntity() != null)
                rsp.setEntity(new BufferedHttpEntity(rsp.getEntity()));
            return rsp;
        } catch (IOException e) {
            throw new CmmsException("No answer from " + request.getURI(), ErrorCode.NO_CONNECTION);
        } finally {
            client.getConnectionManager().shutdown();
        }
    }

    /**
     * Passes a 2xx response; any other becomes a CmmsException with the server's message.
     */
    private static HttpResponse check(HttpResponse rsp) {
        int status = rsp.getStatusLine().getStatusCode();
        if (status >= 200 && status < 300)
            return rsp;
        String message = rsp.getStatusLine().getReasonPhrase();
        try {
            message = new JSONObject(EntityUtils.toString(rsp.getEntity(), "UTF-8")).getString("errorMessage");
        } catch (Exception e) {
        }
        throw new CmmsException(message, status);
    }
}
