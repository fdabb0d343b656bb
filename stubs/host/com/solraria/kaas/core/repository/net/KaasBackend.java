/*
 * Stand-in for the KaaS backend (the REST server behind RestApi) and for the
 * integrator's server that hands out its session tokens. A small HTTPS server on this machine's
 * loopback address (JDK HttpsServer, ephemeral port) with an in-memory store of vehicles, virtual
 * keys, ECU messages, posted ECU commands and the push token.
 *
 * - HTTPS: a self-signed P-256 certificate for the loopback address is made once per JVM with the
 *   JDK's keytool; start() points javax.net.ssl.trustStore at it, so the SDK's "https://" + url trusts it.
 * - Every request must carry x-kaas-apikey and an x-kaas-signature that matches
 *   HMAC-SHA512(secret, "apiKey+METHOD+host+resource+body") (resource without /mobilevkapi and
 *   /1/syncgateway); otherwise it is answered 401 with a JSON error.
 * - Errors are JSON {"message", "code"}: 404 unknown vehicle/key, 409 version conflict, 400 a batch
 *   of ECU commands that holds an unknown shared device or a payload that is not Base64 (nothing of
 *   the batch is stored).
 * - The integrator's part: sessionResponseToken() turns a session request token ("1$" + Base64 JSON)
 *   into a session response token with this server's url and credentials and the backend public
 *   key, and remembers the phone keys of the request; virtual keys are signed with the backend key
 *   (ECDSA-SHA256, DER) over the layout of GetVirtualKeys.toBytes.
 * - RTC sync answers an ECU message whose payload is the vehicle's seed followed by the server's
 *   Unix time (4 bytes, big-endian).
 */
package com.solraria.kaas.core.repository.net;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class KaasBackend implements Closeable {

    private static final String STORE_PASSWORD = "kaas-backend";
    private static File keyStore;

    /** A virtual key as the backend sends it (field names become snake_case on the wire). */
    public static final class VirtualKey {
        public String id;
        public String sharedDeviceId;
        public String bluetoothName;
        public String sharedDeviceModuleType;
        public String sharedDevicePublicKey;
        public String signatureMiddleware;
        public String clientDeviceActionsAllowed;
        public int clientDeviceNumberOfActionsAllowed;
        public boolean clientDevicePublicKeyOnlineFlag;
        public long ecuMessageVersion;
        public long serialNumber;
        public long version;
        public Long validityStartDate;
        public Long validityEndDate;
        public Long intervalStartDate;
        public Long intervalEndDate;
        public String deviceFilterKey;
        public String serviceUuid;
    }

    private static final class Vehicle {
        String bluetoothName;
        String moduleType;
        String publicKey;
        long serialNumber;
        long ecuMessageSerial;
    }

    private static final class EcuMessage {
        long id;
        String sharedDeviceId;
        long serialNumber;
        String encodedMessage;
    }

    private static final class EcuCommand {
        String sharedDeviceId;
        String encodedMessage;
    }

    private final Gson gson = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
    private final SecureRandom random = new SecureRandom();
    private final String apiKey = randomHex();
    private final String secretKey = randomHex();
    private final KeyPair backendKey;
    private final ExecutorService executor;
    private final HttpsServer server;

    private final Map<String, Vehicle> vehicles = new LinkedHashMap<>();
    private final Map<String, VirtualKey> virtualKeys = new LinkedHashMap<>();
    private final List<EcuMessage> ecuMessages = new ArrayList<>();
    private final List<EcuCommand> ecuCommands = new ArrayList<>();
    private final Set<String> phoneKeys = new LinkedHashSet<>();
    private String pushToken;
    private long nextId = 100;

    private KaasBackend() throws IOException, GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new ECGenParameterSpec("secp256r1"));
        backendKey = generator.generateKeyPair();

        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore())) {
            store.load(in, STORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(store, STORE_PASSWORD.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);

        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "kaas-backend");
            thread.setDaemon(true);
            return thread;
        });
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    /** Starts a backend on the loopback address and makes this JVM trust its certificate. */
    public static KaasBackend start() throws IOException, GeneralSecurityException {
        KaasBackend backend = new KaasBackend();
        System.setProperty("javax.net.ssl.trustStore", keyStore().getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", STORE_PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        backend.server.start();
        return backend;
    }

    private static synchronized File keyStore() throws IOException {
        if (keyStore == null) {
            String host = InetAddress.getLoopbackAddress().getHostAddress();
            File file = File.createTempFile("kaas-backend", ".p12");
            file.delete();
            file.deleteOnExit();
            Process keytool = new ProcessBuilder(
                    Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-alias", "kaas-backend", "-keyalg", "EC", "-groupname", "secp256r1",
                    "-sigalg", "SHA256withECDSA", "-dname", "CN=" + host, "-ext", "san=ip:" + host + ",dns:localhost",
                    "-validity", "2", "-storetype", "PKCS12", "-keystore", file.getPath(),
                    "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD)
                    .redirectErrorStream(true).start();
            String output = new String(readAll(keytool.getInputStream()), StandardCharsets.UTF_8);
            try {
                if (keytool.waitFor() != 0) {
                    throw new IOException("keytool failed: " + output);
                }
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            keyStore = file;
        }
        return keyStore;
    }

    /** host:port/ as the session response token carries it (the SDK puts "https://" in front). */
    public String url() {
        InetSocketAddress address = server.getAddress();
        return address.getAddress().getHostAddress() + ":" + address.getPort() + "/";
    }

    public String apiKey() {
        return apiKey;
    }

    public String secretKey() {
        return secretKey;
    }

    /** Base64 of the DER SubjectPublicKeyInfo of the key that signs the virtual keys. */
    public String backendPublicKey() {
        return Base64.getEncoder().encodeToString(backendKey.getPublic().getEncoded());
    }

    /** The integrator's answer to a session request token; the phone's keys are remembered. */
    public synchronized String sessionResponseToken(String sessionRequestToken) {
        String[] parts = sessionRequestToken.split("\\$", 2);
        if (parts.length != 2 || !"1".equals(parts[0])) {
            throw new IllegalArgumentException("Not a session request token");
        }
        JsonObject request = gson.fromJson(
                new String(Base64.getMimeDecoder().decode(parts[1]), StandardCharsets.UTF_8), JsonObject.class);
        for (String name : new String[] {"offlinePublicKey", "onlinePublicKey"}) {
            if (request.has(name) && !request.get(name).isJsonNull()) {
                phoneKeys.add(Base64.getEncoder().encodeToString(
                        Base64.getMimeDecoder().decode(request.get(name).getAsString())));
            }
        }
        JsonObject clearText = new JsonObject();
        clearText.addProperty("url", url());
        clearText.addProperty("apiKey", apiKey);
        clearText.addProperty("secretKey", secretKey);
        JsonObject response = new JsonObject();
        response.add("clearTextMessage", clearText);
        response.addProperty("backendPublicKey", backendPublicKey());
        return "1$" + Base64.getEncoder().encodeToString(response.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Registers a vehicle (shared device); moduleType is a ModuleType name. */
    public synchronized void addVehicle(String sharedDeviceId, String bluetoothName, String moduleType,
                                        byte[] vehiclePublicKey) {
        Vehicle vehicle = new Vehicle();
        vehicle.bluetoothName = bluetoothName;
        vehicle.moduleType = moduleType;
        vehicle.publicKey = Base64.getEncoder().encodeToString(vehiclePublicKey);
        vehicle.serialNumber = 1000 + vehicles.size();
        vehicles.put(sharedDeviceId, vehicle);
    }

    /** Issues a signed virtual key for a registered vehicle, valid from now for 30 days; returns its id. */
    public synchronized String addVirtualKey(String sharedDeviceId) {
        VirtualKey key = new VirtualKey();
        long now = Instant.now().getEpochSecond();
        key.sharedDeviceId = sharedDeviceId;
        key.validityStartDate = now;
        key.validityEndDate = now + 30 * 24 * 3600;
        key.clientDeviceActionsAllowed = "ALL";
        key.clientDeviceNumberOfActionsAllowed = 100;
        key.clientDevicePublicKeyOnlineFlag = true;
        return issue(key).id;
    }

    /** True when a phone key (DER SubjectPublicKeyInfo) of a session request token may open this vehicle. */
    public synchronized boolean mayOpen(String sharedDeviceId, byte[] phonePublicKey) {
        if (!phoneKeys.contains(Base64.getEncoder().encodeToString(phonePublicKey))) {
            return false;
        }
        for (VirtualKey key : virtualKeys.values()) {
            if (key.sharedDeviceId.equals(sharedDeviceId)) {
                return true;
            }
        }
        return false;
    }

    /** Queues an ECU message for a vehicle; its serial number follows the vehicle's last one. */
    public synchronized long addEcuMessage(String sharedDeviceId, byte[] message) {
        EcuMessage ecuMessage = new EcuMessage();
        ecuMessage.id = nextId++;
        ecuMessage.sharedDeviceId = sharedDeviceId;
        ecuMessage.serialNumber = ++vehicles.get(sharedDeviceId).ecuMessageSerial;
        ecuMessage.encodedMessage = Base64.getEncoder().encodeToString(message);
        ecuMessages.add(ecuMessage);
        return ecuMessage.id;
    }

    /** The ECU commands posted for a vehicle, decoded, in the order they arrived. */
    public synchronized List<byte[]> ecuCommands(String sharedDeviceId) {
        List<byte[]> commands = new ArrayList<>();
        for (EcuCommand command : ecuCommands) {
            if (command.sharedDeviceId.equals(sharedDeviceId)) {
                commands.add(Base64.getDecoder().decode(command.encodedMessage));
            }
        }
        return commands;
    }

    public synchronized String pushToken() {
        return pushToken;
    }

    @Override
    public void close() {
        server.stop(0);
        executor.shutdownNow();
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            String path = exchange.getRequestURI().getRawPath();
            Map<String, List<String>> query = parseQuery(exchange.getRequestURI().getRawQuery());
            if (!signatureValid(exchange, path, body)) {
                reply(exchange, 401, error("Invalid signature", 401));
                return;
            }
            Object[] answer;
            synchronized (this) {
                answer = route(exchange.getRequestMethod(), path, query, body);
            }
            reply(exchange, (Integer) answer[0], (String) answer[1]);
        } catch (RuntimeException e) {
            reply(exchange, 500, error(String.valueOf(e), 500));
        }
    }

    private Object[] route(String method, String path, Map<String, List<String>> query, String body) {
        String[] segments = path.substring(1).split("/");
        String route = method + " " + path;
        if (route.equals("GET /mobilevkapi/1/virtualkeys")) {
            return ok("virtualKeys", new ArrayList<>(virtualKeys.values()));
        } else if (route.equals("POST /mobilevkapi/1/virtualkeys")) {
            VirtualKey request = parse(body, VirtualKey.class);
            if (request == null || !vehicles.containsKey(request.sharedDeviceId)) {
                return answer(404, error("Unknown shared device", 404));
            }
            VirtualKey key = new VirtualKey();
            key.sharedDeviceId = request.sharedDeviceId;
            copyTerms(request, key);
            return ok("virtualKey", issue(key));
        } else if (method.equals("PUT") && segments.length == 4 && path.startsWith("/mobilevkapi/1/virtualkeys/")) {
            VirtualKey key = virtualKeys.get(segments[3]);
            VirtualKey request = parse(body, VirtualKey.class);
            if (key == null || request == null) {
                return answer(404, error("Unknown virtual key", 404));
            }
            if (request.version != key.version) {
                return answer(409, error("Virtual key version conflict", 409));
            }
            copyTerms(request, key);
            key.version++;
            sign(key);
            return ok("virtualKey", key);
        } else if (method.equals("POST") && segments.length == 5 && path.startsWith("/mobilevkapi/1/virtualkeys/")
                && segments[4].equals("revoke")) {
            VirtualKey key = virtualKeys.remove(segments[3]);
            return key == null ? answer(404, error("Unknown virtual key", 404)) : ok("virtualKey", key);
        } else if (route.equals("GET /mobilevkapi/1/servertime")) {
            JsonObject time = new JsonObject();
            time.addProperty("timestamp", Instant.now().toString());
            return answer(200, time.toString());
        } else if (route.equals("GET /mobilevkapi/1/middlewarepublickey")) {
            JsonObject key = new JsonObject();
            key.addProperty("publicKey", backendPublicKey());
            return answer(200, key.toString());
        } else if (route.equals("PUT /mobilevkapi/1/clientdevices")) {
            JsonObject request = parse(body, JsonObject.class);
            if (request == null || !request.has("push_token")) {
                return answer(400, error("Missing push token", 400));
            }
            pushToken = request.get("push_token").getAsString();
            return answer(200, "{}");
        } else if (route.equals("GET /1/syncgateway/ecumessages/mobile")) {
            return ok("ecu_message", messagesOf(query.getOrDefault("sharedDevices", new ArrayList<>())));
        } else if (route.equals("POST /1/syncgateway/ecumessages/mobile")) {
            return postEcuCommands(body);
        } else if (method.equals("GET") && segments.length == 6
                && path.startsWith("/syncgateway/v1/syncgateway/ecumessages/shareddevice/")) {
            List<String> ids = new ArrayList<>();
            ids.add(decode(segments[5]));
            return ok("ecu_message", messagesOf(ids));
        } else if (route.equals("GET /1/syncgateway/ecumessages/rtc/sync")) {
            return rtcSync(first(query, "sharedDeviceId"), first(query, "requestId"));
        }
        return answer(404, error("Not found: " + route, 404));
    }

    private Object[] postEcuCommands(String body) {
        JsonObject request = parse(body, JsonObject.class);
        if (request == null || !request.has("ecuCommands")) {
            return answer(400, error("Missing ecuCommands", 400));
        }
        EcuCommand[] commands = gson.fromJson(request.get("ecuCommands"), EcuCommand[].class);
        for (EcuCommand command : commands) {
            if (!vehicles.containsKey(command.sharedDeviceId)) {
                return answer(400, error("Unknown shared device " + command.sharedDeviceId, 400));
            }
            try {
                Base64.getDecoder().decode(command.encodedMessage);
            } catch (IllegalArgumentException | NullPointerException e) {
                return answer(400, error("Invalid ECU command", 400));
            }
        }
        for (EcuCommand command : commands) {
            ecuCommands.add(command);
        }
        return answer(200, "{}");
    }

    private Object[] rtcSync(String sharedDeviceId, String requestId) {
        Vehicle vehicle = sharedDeviceId == null ? null : vehicles.get(sharedDeviceId);
        if (vehicle == null || requestId == null) {
            return answer(404, error("Unknown shared device", 404));
        }
        byte[] seed = Base64.getDecoder().decode(requestId);
        EcuMessage message = new EcuMessage();
        message.id = nextId++;
        message.sharedDeviceId = sharedDeviceId;
        message.serialNumber = ++vehicle.ecuMessageSerial;
        message.encodedMessage = Base64.getEncoder().encodeToString(ByteBuffer.allocate(seed.length + 4)
                .put(seed).putInt((int) Instant.now().getEpochSecond()).array());
        JsonObject json = new JsonObject();
        json.add("ecu_message", gson.toJsonTree(message));
        return answer(200, json.toString());
    }

    private List<EcuMessage> messagesOf(List<String> sharedDeviceIds) {
        List<EcuMessage> messages = new ArrayList<>();
        for (EcuMessage message : ecuMessages) {
            if (sharedDeviceIds.contains(message.sharedDeviceId)) {
                messages.add(message);
            }
        }
        return messages;
    }

    private boolean signatureValid(HttpExchange exchange, String path, String body) {
        String key = exchange.getRequestHeaders().getFirst("x-kaas-apikey");
        String signature = exchange.getRequestHeaders().getFirst("x-kaas-signature");
        if (!apiKey.equals(key) || signature == null) {
            return false;
        }
        String host = exchange.getRequestHeaders().getFirst("Host");
        host = host.substring(0, host.lastIndexOf(':') > host.lastIndexOf(']') ? host.lastIndexOf(':') : host.length());
        String resource = path.replace("/mobilevkapi", "").replace("/1/syncgateway", "");
        String data = apiKey + "+" + exchange.getRequestMethod() + "+" + host + "+" + resource + "+" + body;
        try {
            Mac mac = Mac.getInstance("HmacSHA512");
            mac.init(new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA512"));
            byte[] expected = mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
            return MessageDigest.isEqual(expected, Base64.getDecoder().decode(signature));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return false;
        }
    }

    // ---------------------------------------------------------------- keys

    private VirtualKey issue(VirtualKey key) {
        Vehicle vehicle = vehicles.get(key.sharedDeviceId);
        key.id = Long.toString(nextId++);
        key.bluetoothName = vehicle.bluetoothName;
        key.sharedDeviceModuleType = vehicle.moduleType;
        key.sharedDevicePublicKey = vehicle.publicKey;
        key.serialNumber = vehicle.serialNumber;
        key.ecuMessageVersion = 1;
        key.version = 1;
        key.intervalStartDate = key.validityStartDate;
        key.intervalEndDate = key.validityEndDate;
        sign(key);
        virtualKeys.put(key.id, key);
        return key;
    }

    private static void copyTerms(VirtualKey from, VirtualKey to) {
        to.validityStartDate = from.validityStartDate;
        to.validityEndDate = from.validityEndDate;
        to.intervalStartDate = from.validityStartDate;
        to.intervalEndDate = from.validityEndDate;
        to.clientDeviceActionsAllowed = from.clientDeviceActionsAllowed;
        to.clientDeviceNumberOfActionsAllowed = from.clientDeviceNumberOfActionsAllowed;
        to.clientDevicePublicKeyOnlineFlag = from.clientDevicePublicKeyOnlineFlag;
    }

    /** ECDSA-SHA256 over the layout of GetVirtualKeys.toBytes (integers big-endian). */
    private void sign(VirtualKey key) {
        byte[] id = key.id.getBytes(StandardCharsets.UTF_8);
        byte[] sharedDeviceId = key.sharedDeviceId.getBytes(StandardCharsets.UTF_8);
        byte[] bluetoothName = key.bluetoothName.getBytes(StandardCharsets.UTF_8);
        byte[] publicKey = Base64.getDecoder().decode(key.sharedDevicePublicKey);
        byte[] actions = key.clientDeviceActionsAllowed.getBytes(StandardCharsets.UTF_8);
        ByteBuffer data = ByteBuffer.allocate(id.length + 12 + sharedDeviceId.length + bluetoothName.length
                + publicKey.length + 2 + actions.length + 4);
        data.put(id).putInt((int) key.serialNumber)
                .putInt(key.intervalStartDate.intValue()).putInt(key.intervalEndDate.intValue())
                .put(sharedDeviceId).put(bluetoothName).put(publicKey)
                .put((byte) key.ecuMessageVersion).put((byte) (key.clientDevicePublicKeyOnlineFlag ? 1 : 0))
                .put(actions).putInt(key.clientDeviceNumberOfActionsAllowed);
        try {
            Signature signature = Signature.getInstance("SHA256withECDSA");
            signature.initSign(backendKey.getPrivate());
            signature.update(data.array());
            key.signatureMiddleware = Base64.getEncoder().encodeToString(signature.sign());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- helpers

    private Object[] ok(String name, Object value) {
        JsonObject json = new JsonObject();
        json.add(name, gson.toJsonTree(value));
        return answer(200, json.toString());
    }

    private static Object[] answer(int status, String json) {
        return new Object[] {status, json};
    }

    private static String error(String message, int code) {
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        error.addProperty("code", code);
        return error.toString();
    }

    private <T> T parse(String body, Class<T> type) {
        try {
            return gson.fromJson(body, type);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, List<String>> parseQuery(String rawQuery) {
        Map<String, List<String>> query = new LinkedHashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                String name = decode(equals < 0 ? pair : pair.substring(0, equals));
                query.computeIfAbsent(name, n -> new ArrayList<>()).add(equals < 0 ? "" : decode(pair.substring(equals + 1)));
            }
        }
        return query;
    }

    private static String first(Map<String, List<String>> query, String name) {
        List<String> values = query.get(name);
        return values == null ? null : values.get(0);
    }

    private static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private String randomHex() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
