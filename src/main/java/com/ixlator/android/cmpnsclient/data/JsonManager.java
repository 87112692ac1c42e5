/*
 * Performs authenticated JSON-over-HTTP exchanges for subclasses: post serializes a
 * JsonSerializable and sends it, and get fetches a URL and parses the body as a JSON array or
 * object. Each request takes a client from getHttpClient and adds a Basic Authorization header
 * plus JSON Accept and Content-Type headers. It then runs and passes through checkResponse, which
 * turns a status of 400 or above into JsonManagerException. The client's connection manager is
 * always shut down at the end. The base URL, client ID and credentials are mutable fields shared
 * by every request.
 */
package com.ixlator.android.cmpnsclient.data;

import android.content.Context;
import android.os.Build;

import com.ixlator.android.cmpnsclient.util.Base64Encoder;
import com.ixlator.android.cmpnsclient.util.DeviceInfo;
import com.ixlator.android.cmpnsclient.util.Logger2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.StatusLine;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This abstract class must be extended by classes requiring HTTP/JSON
 * communication with an external server.
 * </p>
 * The class provides methods for GET and POST requests using the Apache
 * HttpClient library covering: JSON serialization/deserialization of the
 * request and user:password authentication.
 */
abstract class JsonManager {

    private static final String TAG = "JsonManager";

    /**
     * Reads line by line with the platform default charset and appends "\n" after each line, so
     * "a\r\nb" comes back as "a\nb\n". An I/O error is logged and the text read so far is
     * returned. The stream is closed in every case.
     */
    private static String streamToString(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is), 8192);
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null)
                sb.append(line).append("\n");
        } catch (IOException e) {
            Logger2.error(TAG, "Exception in convertStreamToString", e);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                // let it go...
                Logger2.error(TAG, "Exception in closing the input stream", e);
            }

        }
        return sb.toString();
    }

    /**
     * Retrieves a DefaultHttpClient 'on demand'
     * 
     * @return a DefaultHttpClient
     */
    private DefaultHttpClient getHttpClient() {
        // The credential setters clear this field; whenever it is null a fresh client is assembled
        // below.
        if (this.httpClient != null)
            return this.httpClient;
        // A new client is built for every request, as each request shuts its
        // connection manager down
        DefaultHttpClient client;
        try {
            // Use an SSLSocketFactory that verifies server certificates and host names
            SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

            // Set some options before creating the actual ThreadSafeConnManager
            HttpParams params = new BasicHttpParams();
            // 10000 ms limits both opening the connection and waiting for data on the socket.
            final int timeoutMillis = 10000;
            HttpConnectionParams.setConnectionTimeout(params, timeoutMillis);
            HttpConnectionParams.setSoTimeout(params, timeoutMillis);
            Logger2.debug(TAG, "HTTP socket timeout is " + HttpConnectionParams.getSoTimeout(params));
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "utf-8");
            // By default, extract the app version programmatically and add to
            // the User-Agent String
            String appVersion = "" + DeviceInfo.getVersionName(context);
            String androidVersionStr = Build.VERSION.RELEASE;
            // Dashes and spaces become underscores. With version "1.2" and release "7.1-beta 2",
            // the agent reads "Android-MV-1.2-AndroidOS-7.1_beta_2".
            androidVersionStr = androidVersionStr.replace('-', '_');
            androidVersionStr = androidVersionStr.replace(' ', '_');
            params.setParameter("http.useragent", "Android-MV-" + appVersion + "-Android" + "OS-"
                    + androidVersionStr);
            // Disables Expect: 100-continue, so POST bodies are sent with the headers instead of
            // after an interim reply.
            params.setBooleanParameter("http.protocol.expect-continue", false);

            // Register the http and https schemes for the ClientConnectionManager
            SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            // Only the http and https schemes are registered, so URLs with any other scheme cannot
            // be executed by this client.
            schemeRegistry.register(new Scheme("https", sf, 443));

            // Create a ThreadSafeConnManager
            ThreadSafeClientConnManager mgr = new ThreadSafeClientConnManager(params, schemeRegistry);

            // And finally create an HttpClient
            client = new DefaultHttpClient(mgr, params);
            // Set the specified redirect handler
            client.setRedirectHandler(new NoRedirectHandler(this));

            List<String> authpref = new ArrayList<String>();
            // Digest is preferred over Basic when the server offers both challenges.
            authpref.add("Digest");
            authpref.add("Basic");
            client.getParams().setParameter("http.auth.target-scheme-pref", authpref);
        } catch (Exception e) {
            // On any setup failure a default client is used, without the timeouts, user agent,
            // redirect handler or auth preference set above.
            client = new DefaultHttpClient();
        }

        // Add credentials.
        if (username != null && password != null) {
            // Credentials are added only when both username and password are non-null.
            client.getCredentialsProvider().setCredentials(new AuthScope(null, -1),
                    new UsernamePasswordCredentials(username, password));
            // for secure communication
            CredentialsProvider credentialsProvider = new BasicCredentialsProvider();
            Credentials usernamePasswordCredentials = new UsernamePasswordCredentials(username, password);
            final int port = 443;
            AuthScope authScope = new AuthScope(host, port);
            credentialsProvider.setCredentials(authScope, usernamePasswordCredentials);
            // The client uses this provider from now on, so the credentials it answers challenges
            // with are those scoped to host on port 443.
            client.setCredentialsProvider(credentialsProvider);
        }

        return client;
    }

    /**
     * Statuses below 400 pass silently, including redirects the client does not follow. For
     * errors, the body is logged and parsed into an ErrorResponse, which the exception carries
     * along with the status code. A missing body, unparseable JSON or an I/O error each become a
     * JsonManagerException with a message instead.
     */
    private static void checkResponse(String method, HttpResponse response) throws JsonManagerException {
        StatusLine status = response.getStatusLine();
        int statusCode = status.getStatusCode();
        if (statusCode >= 400) {
            Logger2.error(TAG, method + " error: " + statusCode + " " + status.getReasonPhrase());
            HttpEntity entity = response.getEntity();
            if (entity == null) {
                throw new JsonManagerException("No entity in " + method + " response");
            }
            try {
                InputStream is = entity.getContent();
                String content = streamToString(is);
                Logger2.error(TAG, method + " response was:\n" + content);
                try {
                    JSONObject json = new JSONObject(content);
                    is.close();
                    ErrorResponse resp = new ErrorResponse(json);
                    throw new JsonManagerException(statusCode, resp);
                } catch (JSONException e) {
                    throw new JsonManagerException("Exception in " + method + " ErrorResponse parsing", e);
                }
            } catch (IOException e) {
                throw new JsonManagerException(method + ": response error", e);
            }
        }
    }

    /**
     * A null strJson sends a POST with no body. The finally block shuts the client down whatever
     * happens, so the returned response must not depend on the live connection.
     */
    private HttpResponse postRequest(String strJson, String url) throws JsonManagerException {
        DefaultHttpClient httpClient = getHttpClient();
        HttpResponse response = null;
        HttpPost request = createPost(url);
        try {
            try {
                // Add the JSON body only if one is specified
                if (strJson != null) {
                    Logger2.debug(TAG, "Body of POST request to perform is:\n" + strJson);
                    // Perform the method, check for errors.
                    StringEntity se = new StringEntity(strJson, "UTF-8");
                    request.setEntity(se);
                }
                // Any Throwable from sending, runtime errors included, is wrapped as
                // JsonManagerException before checkResponse runs.
                response = httpClient.execute(request);
                // Callers read the body after the finally below has shut the connection down.
                if (response.getEntity() != null) {
                    response.setEntity(new BufferedHttpEntity(response.getEntity()));
                }
            } catch (Throwable e) {
                throw new JsonManagerException("HTTP POST Oops", e);
            }
            // Runs after buffering, so checkResponse reads the error body from memory.
            checkResponse("POST", response);
        } catch (JsonManagerException jmEx) {
            throw jmEx;
        } finally {
            closeSocket(httpClient);
        }
        return response;
    }

    private static final String HTTP_ACCEPT_HEADER = "Accept";
    private static final String HTTP_CONTENT_TYPE_HEADER = "Content-Type";
    private static final String HTTP_AUTH_HEADER = "Authorization";
    private static final String CONTENT_TYPE_JSON = "application/json";

    /**
     * Cached client; the credential setters reset it to null so the next request rebuilds it with
     * fresh credentials.
     */
    private DefaultHttpClient httpClient;

    protected final Context context;
    protected String username;
    protected String password;
    /**
     * Prefix that subclasses join with path segments to form request URLs.
     */
    protected String baseUrl;
    /**
     * Read only as the host of the port-443 credentials scope in getHttpClient.
     */
    protected String host;
    protected String clientId;

    protected JsonManager(Context context) {
        this.context = context;
    }

    /**
     * Added to every request regardless of any challenge, so credentials are sent up front. The
     * bytes of "username:password" use the platform default charset before Base64 encoding.
     */
    private void addAuthHeader(HttpRequestBase request) throws JsonManagerException {
        try {
            request.setHeader(new BasicHeader(HTTP_AUTH_HEADER, "Basic "
                    + Base64Encoder.encode((username + ":" + password).getBytes())));
        } catch (IOException e) {
            throw new JsonManagerException("Can't add Authorization header", e);
        }
    }

    private static void closeSocket(DefaultHttpClient httpClient) {
        Logger2.debug(TAG, "closeSocket");
        if (httpClient != null) {
            // After shutdown the manager accepts no new requests and closes its pooled
            // connections, so every request must obtain its client anew.
            httpClient.getConnectionManager().shutdown();
        }
    }

    private HttpGet createGet(String url) throws JsonManagerException {
        HttpGet httpGet = new HttpGet(url);
        addAuthHeader(httpGet);
        httpGet.setHeader(HTTP_ACCEPT_HEADER, CONTENT_TYPE_JSON);
        httpGet.setHeader(HTTP_CONTENT_TYPE_HEADER, CONTENT_TYPE_JSON);
        Logger2.debug(TAG, "--->>> GET URL " + url);
        return httpGet;
    }

    private HttpPost createPost(String url) throws JsonManagerException {
        HttpPost httpPost = new HttpPost(url);
        addAuthHeader(httpPost);
        httpPost.setHeader(HTTP_ACCEPT_HEADER, CONTENT_TYPE_JSON);
        httpPost.setHeader(HTTP_CONTENT_TYPE_HEADER, CONTENT_TYPE_JSON);
        Logger2.debug(TAG, "--->>> POST URL " + url);
        return httpPost;
    }

    /**
     * Null requests are rejected before any network work, and serialization failures surface as
     * "Bad JSON".
     */
    protected final HttpResponse post(JsonSerializable request, String url) throws JsonManagerException {
        if (request == null) {
            throw new JsonManagerException("Can't POST a null object");
        }
        try {
            return postRequest(request.toJsonString(), url);
        } catch (JSONException e) {
            throw new JsonManagerException("Bad JSON", e);
        }
    }

    /**
     * Configures the base URL of the server.
     * 
     * @param baseUrl
     *            an URL string to be used as the base for subsequent GET/POST
     *            requests.
     */
    public final void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        Logger2.debug(TAG, "Setting Json server base URL to " + this.baseUrl);
    }

    /**
     * 
     * @param clientId
     *            the client id to include in every request to the CMPNS
     */
    public final void setClientId(String clientId) {
        this.clientId = clientId;
    }

    /**
     * Configures the username to send as Authorization: Basic header with every
     * request to CMPNS
     * 
     * @param username
     *            the username for authentication
     */
    public final void setUsername(String username) {
        this.username = username;
        // Dropping the cached client makes getHttpClient build one that carries the new
        // credentials; setPassword does the same.
        this.httpClient = null;
    }

    /**
     * Configures the password to send as Authorization: Basic header with every
     * request to CMPNS
     * 
     * @param password
     *            the cleartext password for authentication
     */
    public final void setPassword(String password) {
        this.password = password;
        this.httpClient = null;
    }

    /**
     * command is the full URL. The result is a JSONArray when the body starts with '[' and a
     * JSONObject when it starts with '{'. It is null when there is no entity or the body starts
     * with anything else, such as leading whitespace or nothing at all.
     */
    protected final Object get(String command) throws JsonManagerException {
        Object result = null;
        DefaultHttpClient httpClient = getHttpClient();
        HttpGet request = createGet(command);
        try {
            HttpResponse response = httpClient.execute(request);
            // Checked before reading, so on an error status checkResponse consumes the body and
            // this method throws instead of parsing it.
            checkResponse("GET", response);
            Logger2.info(TAG, response.getStatusLine().toString());
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                Logger2.debug(TAG, "Entity is " + (entity.isChunked() ? "" : "not") + " chunked");
                for (Header aHeader : response.getAllHeaders()) {
                    Logger2.debug(TAG, aHeader.getName() + " --> " + aHeader.getValue());
                }

                InputStream instream = entity.getContent();
                String resultString = streamToString(instream);
                Logger2.info(TAG, "Result of GET:\n" + resultString);
                if (resultString.startsWith("["))
                    result = new JSONArray(resultString);
                else if (resultString.startsWith("{"))
                    result = new JSONObject(resultString);

                // Closing the input stream will trigger connection release
                instream.close();

            }
        } catch (JsonManagerException jmEx) {
            // JsonManagerException from checkResponse passes through unchanged; every other
            // failure, including a JSON parse error, is wrapped.
            throw jmEx;
        } catch (Throwable e) {
            throw new JsonManagerException("HTTP GET Oops", e);
        } finally {
            // Unlike post, the body here was already read in full before the shutdown, so no
            // buffering is needed.
            closeSocket(httpClient);
        }
        return result;
    }

}
