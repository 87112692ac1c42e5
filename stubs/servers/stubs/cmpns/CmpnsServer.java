package stubs.cmpns;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the CMPNS push server, which can't be had. The REST servlet under
 * /v1.0/MvpnsRestServlet/ (getConfiguration and sendValue under {clientId}/{IMEI}/; login,
 * appClosed, keepAlive and getCallInfo) over HTTP with Basic auth, errors as {errorCode, errorType,
 * errorDescription}; and the TLS push socket: the device writes bare JSON (login with its
 * AES-encrypted auth token, "ka", "ack"), the server writes frames of a 4-byte length and JSON,
 * "{}" for each keep-alive. It keeps devices, issued auth tokens, pushes queued per device until
 * acknowledged and calls, and computes each answer from the requests.
 */
public final class CmpnsServer {

    private static final String SERVLET = "/v1.0/MvpnsRestServlet/";

    /** One device, by its registration id. */
    public static final class Device {
        public volatile String sipUsername;
        public volatile boolean appOpen;
        public volatile int restKeepAlives;
        public volatile int socketLogins;
        public volatile int socketKeepAlives;
        final List<JSONObject> queue = new ArrayList<JSONObject>();
        final List<JSONObject> calls = new ArrayList<JSONObject>();
        volatile Connection connection;

        public boolean connected() {
            return connection != null;
        }

        public synchronized int queued() {
            return queue.size();
        }
    }

    /** A call announced to a device, with the credentials its sendValue must bring. */
    public static final class Call {
        final String user = UUID.randomUUID().toString();
        final String password = UUID.randomUUID().toString();
        public final List<String> values = new ArrayList<String>();
    }

    private final String host;
    private final byte[] aesKey;
    private final int keepaliveInterval;
    private final SSLContext tls;
    private final Map<String, String> authTokens = new ConcurrentHashMap<String, String>();
    private final Map<String, Device> devices = new ConcurrentHashMap<String, Device>();
    private final Map<String, Call> calls = new ConcurrentHashMap<String, Call>();
    private final AtomicInteger nextMessageId = new AtomicInteger();
    private HttpServer http;
    private SSLServerSocket push;

    /**
     * keyStore is the PKCS12 store that the app has as its certificate; aesKeyHex the shared key.
     */
    public CmpnsServer(String host, String aesKeyHex, InputStream keyStore, String password, int keepaliveInterval)
            throws Exception {
        this.host = host;
        this.keepaliveInterval = keepaliveInterval;
        aesKey = new byte[aesKeyHex.length() / 2];
        for (int i = 0; i < aesKey.length; i++) {
            aesKey[i] = (byte) Integer.parseInt(aesKeyHex.substring(2 * i, 2 * i + 2), 16);
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(keyStore, password.toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, password.toCharArray());
        tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
    }

    /** Port 0 picks a free one. */
    public void start(int httpPort, int pushPort) throws IOException {
        InetAddress address = InetAddress.getByName(host);
        http = HttpServer.create(new InetSocketAddress(address, httpPort), 0);
        http.createContext(SERVLET, this::handle);
        http.start();
        push = (SSLServerSocket) tls.getServerSocketFactory().createServerSocket(pushPort, 50, address);
        Thread acceptor = new Thread(this::accept, "cmpns-push");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public void stop() throws IOException {
        http.stop(0);
        push.close();
        for (Device device : devices.values()) {
            if (device.connection != null) {
                device.connection.close();
            }
        }
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    public int pushPort() {
        return push.getLocalPort();
    }

    public Device device(String deviceRegistrationId) {
        return devices.get(deviceRegistrationId);
    }

    public Call call(String callId) {
        return calls.get(callId);
    }

    /**
     * Queues a push for the device and sends it at once if the device is on the push socket.
     * attributes are name, value pairs. Returns the message id.
     */
    public String push(String deviceRegistrationId, String type, String body, String... attributes) {
        JSONObject message = new JSONObject();
        String messageId = String.valueOf(nextMessageId.incrementAndGet());
        try {
            JSONArray array = new JSONArray();
            for (int i = 0; i < attributes.length; i += 2) {
                array.put(new JSONObject().put("name", attributes[i]).put("value", attributes[i + 1]));
            }
            message.put("type", type).put("body", body).put("messageId", messageId).put("attributes", array);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        Device device = devices.computeIfAbsent(deviceRegistrationId, id -> new Device());
        synchronized (device) {
            device.queue.add(message);
        }
        Connection connection = device.connection;
        if (connection != null) {
            connection.send(message.toString());
        }
        return messageId;
    }

    /** Records a missed call for the device, for getCallInfo, and pushes its notice. */
    public void missedCall(String deviceRegistrationId, String caller, String callId) throws JSONException {
        Device device = devices.computeIfAbsent(deviceRegistrationId, id -> new Device());
        synchronized (device) {
            device.calls.add(new JSONObject().put("caller", caller).put("callId", callId)
                    .put("gmtTime", System.currentTimeMillis()));
        }
        push(deviceRegistrationId, "c.a.n.m.c", caller, "messageType", "c.a.n.m.c", "callId", callId, "caller", caller);
    }

    /** Pushes an incoming call with the credentials and the address its sendValue answers to. */
    public void incomingCall(String deviceRegistrationId, String callerId, String callId) {
        Call call = new Call();
        calls.put(callId, call);
        push(deviceRegistrationId, "c.a.n.i.c", callerId, "messageType", "c.a.n.i.c", "callId", callId,
                "callerId", callerId, "user", call.user, "password", call.password,
                "edgeIp", host, "edgePortKey", String.valueOf(httpPort()));
    }

    // ---- REST

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String[] parts = exchange.getRequestURI().getPath().substring(SERVLET.length()).split("/");
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            if (auth == null || !auth.startsWith("Basic ")) {
                error(exchange, 401, "Unauthorized", "Basic credentials missing");
                return;
            }
            String[] credentials = new String(Base64.getDecoder().decode(auth.substring(6)), StandardCharsets.UTF_8)
                    .split(":", 2);
            String operation = parts[parts.length - 1];
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (parts.length == 3 && operation.equals("getConfiguration")) {
                getConfiguration(exchange, parts[1]);
            } else if (parts.length == 3 && operation.equals("sendValue")) {
                sendValue(exchange, credentials, new JSONObject(body));
            } else if (parts.length == 1 && Arrays.asList("login", "appClosed", "keepAlive", "getCallInfo")
                    .contains(operation)) {
                deviceOperation(exchange, operation, new JSONObject(body));
            } else {
                error(exchange, 404, "NotFound", "No operation " + exchange.getRequestURI().getPath());
            }
        } catch (JSONException | IllegalArgumentException e) {
            error(exchange, 400, "BadRequest", String.valueOf(e.getMessage()));
        }
    }

    private void getConfiguration(HttpExchange exchange, String imei) throws IOException, JSONException {
        if (imei.isEmpty() || imei.equals("null")) {
            error(exchange, 400, "BadRequest", "No device id");
            return;
        }
        String authToken = UUID.randomUUID().toString();
        authTokens.put(authToken, imei);
        reply(exchange, 200, new JSONObject().put("ip", host).put("port", pushPort()).put("authToken", authToken)
                .put("keepaliveInterval", keepaliveInterval).toString());
    }

    private void sendValue(HttpExchange exchange, String[] credentials, JSONObject value) throws IOException {
        Call call = calls.get(value.optString("callId"));
        if (call == null) {
            error(exchange, 404, "NotFound", "No call " + value.optString("callId"));
        } else if (credentials.length < 2 || !call.user.equals(credentials[0]) || !call.password.equals(credentials[1])) {
            error(exchange, 401, "Unauthorized", "Wrong credentials for the call");
        } else {
            synchronized (call) {
                call.values.add(value.optString("type"));
            }
            reply(exchange, 200, "{}");
        }
    }

    private void deviceOperation(HttpExchange exchange, String operation, JSONObject request)
            throws IOException, JSONException {
        String token = request.optString("token", "");
        if (token.isEmpty() || token.equals("null")) {
            error(exchange, 400, "BadRequest", "No token");
            return;
        }
        Device device = devices.get(token);
        if (operation.equals("login")) {
            device = devices.computeIfAbsent(token, id -> new Device());
            device.sipUsername = request.optString("sipUsername");
            device.appOpen = true;
            reply(exchange, 200, new JSONObject().put("successful", true)
                    .put("keepAliveInterval", keepaliveInterval).toString());
        } else if (device == null || device.sipUsername == null) {
            error(exchange, 404, "NotFound", "Device not logged in: " + token);
        } else if (operation.equals("getCallInfo")) {
            if (!device.sipUsername.equals(request.optString("userName"))) {
                error(exchange, 403, "Forbidden", "Not the device's user");
                return;
            }
            JSONArray array;
            synchronized (device) {
                array = new JSONArray(device.calls);
                device.calls.clear();
            }
            reply(exchange, 200, array.toString());
        } else {
            if (operation.equals("keepAlive")) {
                device.restKeepAlives++;
            }
            device.appOpen = operation.equals("keepAlive");
            reply(exchange, 200, "{}");
        }
    }

    private static void error(HttpExchange exchange, int status, String type, String description) throws IOException {
        try {
            reply(exchange, status, new JSONObject().put("errorCode", status).put("errorType", type)
                    .put("errorDescription", description).toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    // ---- push socket

    private void accept() {
        while (!push.isClosed()) {
            try {
                Connection connection = new Connection(push.accept());
                Thread thread = new Thread(connection::serve, "cmpns-push-device");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private String decrypt(String text) throws Exception {
        byte[] data = Base64.getDecoder().decode(text);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(data, 0, 16));
        return new String(cipher.doFinal(data, 16, data.length - 16), StandardCharsets.UTF_8);
    }

    /** One device's push socket. */
    final class Connection {
        private final Socket socket;
        private final DataOutputStream out;

        Connection(Socket socket) throws IOException {
            this.socket = socket;
            out = new DataOutputStream(socket.getOutputStream());
        }

        void serve() {
            Device device = null;
            try (Reader in = new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)) {
                String text;
                while ((text = readObject(in)) != null) {
                    JSONObject message = new JSONObject(text);
                    String type = message.optString("@type");
                    if (type.equals("login")) {
                        if (!authTokens.containsKey(decrypt(message.getString("token")))) {
                            break;
                        }
                        String id = message.getString("deviceRegistrationId");
                        device = devices.computeIfAbsent(id, key -> new Device());
                        device.connection = this;
                        device.socketLogins++;
                        List<JSONObject> queued;
                        synchronized (device) {
                            queued = new ArrayList<JSONObject>(device.queue);
                        }
                        for (JSONObject push : queued) {
                            send(push.toString());
                        }
                    } else if (device == null) {
                        break;
                    } else if (type.equals("ka")) {
                        device.socketKeepAlives++;
                        send("{}");
                    } else if (type.equals("ack")) {
                        synchronized (device) {
                            device.queue.removeIf(push -> push.optString("messageId").equals(message.optString("messageId")));
                        }
                    }
                }
            } catch (Exception e) {
                // the device went away or sent what can't be read: drop the connection
            } finally {
                if (device != null && device.connection == this) {
                    device.connection = null;
                }
                close();
            }
        }

        synchronized void send(String json) {
            try {
                byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
                out.writeInt(bytes.length);
                out.write(bytes);
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    /** The next whole JSON object of the stream, or null at its end. */
    static String readObject(Reader in) throws IOException {
        StringBuilder text = new StringBuilder();
        int depth = 0;
        boolean inString = false;
        boolean escaped = false;
        int c;
        while ((c = in.read()) != -1) {
            if (depth == 0 && c != '{') {
                continue;
            }
            text.append((char) c);
            if (escaped) {
                escaped = false;
            } else if (inString) {
                escaped = c == '\\';
                inString = c != '"';
            } else if (c == '"') {
                inString = true;
            } else if (c == '{') {
                depth++;
            } else if (c == '}' && --depth == 0) {
                return text.toString();
            }
        }
        return null;
    }

    /**
     * Starts the server on 127.0.0.1 with the app's shared settings (res/values/cmpns.xml) and its
     * certificate (res/raw/cmpns_certificate.p12). Arguments: REST port, push port, keep-alive
     * interval in seconds (defaults 8480, 8481, 60).
     */
    public static void main(String[] args) throws Exception {
        String values = new String(Files.readAllBytes(Paths.get("src/main/res/values/cmpns.xml")), StandardCharsets.UTF_8);
        CmpnsServer server = new CmpnsServer("127.0.0.1", setting(values, "cmpns_aes_key"),
                new FileInputStream("src/main/res/raw/cmpns_certificate.p12"),
                setting(values, "cmpns_certificate_password"), args.length > 2 ? Integer.parseInt(args[2]) : 60);
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8480, args.length > 1 ? Integer.parseInt(args[1]) : 8481);
        System.out.println("CMPNS stand-in: REST http://127.0.0.1:" + server.httpPort() + SERVLET + ", push socket 127.0.0.1:"
                + server.pushPort());
    }

    static String setting(String values, String name) {
        Matcher matcher = Pattern.compile("<string name=\"" + name + "\">([^<]*)</string>").matcher(values);
        if (!matcher.find()) {
            throw new IllegalStateException("No setting " + name);
        }
        return matcher.group(1);
    }
}
