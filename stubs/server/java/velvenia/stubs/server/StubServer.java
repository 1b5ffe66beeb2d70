/*
 * Plain stand-in for the Velvenia backend, which commands printers, so runs and tests never reach
 * the real hosts. One HTTPS server on 127.0.0.1 answers every endpoint the app calls: the REST and
 * auth API, the PDF file service, the public version and guide files, the card icons, the S3-style
 * upload URLs and the converter it hands out, and OneDrive shares. It answers from the printers in
 * printers.json beside it and from what the app sends it (uploaded files, documents, order
 * sessions), all kept in the public maps below. The app is pointed here by the system property
 * velvenia.server (see VelveniaServerApiConstants); this class sets nothing in the app.
 *
 * Payment processors (Adyen, Frisbii, the EasyPay payment connector) are billing services: an order
 * session paid through them stays unpaid here, its link page only shows it so. Only code among the
 * tests marks such a session paid, by setting OrderSession.paid.
 */
package velvenia.stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
    /** Password of stub-keystore.p12 and stub-truststore.p12 beside printers.json. */
    public static final String STORE_PASSWORD = "velvenia-stub";
    /** How long the order-session wait holds an unsettled session before it lets go. */
    private static final long WAIT_MILLIS = 60_000;

    /** Version that MOBILE/version.json names; null makes the file missing (404). */
    public static volatile String version = "33.0.0";
    /** backend_enabled of MOBILE/version.json. */
    public static volatile boolean backendEnabled = true;
    /** A guide slide whose images are missing (404), or 0 for none. */
    public static volatile int missingGuideSlide = 0;
    /** Sends the file service's previews chunked, with no Content-Length. */
    public static volatile boolean chunkedPreviews;
    /** Conversions stay unfinished: their status tells 50 percent of step "convert". */
    public static volatile boolean convertersBusy;
    /** A converter step ("upload", "status" or "download") that answers 500; null for none. */
    public static volatile String failingConverterStep;
    /** A converter step whose connection closes with no answer, as on a broken network; null for none. */
    public static volatile String droppedConverterStep;
    /** Until it is counted down, the upload URLs read no file, as on a slow network; null for none. */
    public static volatile CountDownLatch uploadGate;

    public static final Map<String, OrderSession> orderSessions = new ConcurrentHashMap<>();
    public static final Map<String, Document> documents = new ConcurrentHashMap<>();
    /** Files of the file service, by pdfFileId. */
    public static final Map<String, PdfFile> pdfFiles = new ConcurrentHashMap<>();
    /** Files put to the upload URLs handed out by rest/v5/urls, by key. */
    public static final Map<String, StoredFile> uploads = new ConcurrentHashMap<>();
    public static final Map<String, Conversion> conversions = new ConcurrentHashMap<>();
    /** Files other sites share (a test puts them here), served at /{path}, e.g. "www.dropbox.com/s/x/a.pdf". */
    public static final Map<String, StoredFile> webFiles = new ConcurrentHashMap<>();
    /** OneDrive shares (a test puts them here), by the id after "s!" in the share link. */
    public static final Map<String, StoredFile> oneDriveShares = new ConcurrentHashMap<>();
    public static final List<Card> accountQuotaCards = new CopyOnWriteArrayList<>();
    public static final List<Group> groups = new CopyOnWriteArrayList<>();

    /** Access tokens the server accepts; a test removes one to have it expire. */
    public static final Set<String> accessTokens = ConcurrentHashMap.newKeySet();
    static final Set<String> refreshTokens = ConcurrentHashMap.newKeySet();
    static final Map<String, String> uploadSignatures = new ConcurrentHashMap<>();

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final AtomicInteger ORDER_NUMBERS = new AtomicInteger(100000);
    private static JsonObject data;
    private static HttpsServer server;
    private static String base;

    private StubServer() {
    }

    /**
     * Starts the server on a free port, or returns the one already running in this JVM.
     *
     * @return its base URL, e.g. "https://127.0.0.1:41234", the value for velvenia.server
     */
    public static String start() throws IOException {
        return start(0);
    }

    public static synchronized String start(int port) throws IOException {
        if (server != null) {
            return base;
        }
        Path dir = stubDirectory();
        data = JsonParser.parseString(Files.readString(dir.resolve("printers.json"))).getAsJsonObject();
        for (JsonElement card : data.getAsJsonArray("accountQuotaCards")) {
            accountQuotaCards.add(GSON.fromJson(card, Card.class));
        }
        for (JsonElement group : data.getAsJsonArray("groups")) {
            groups.add(GSON.fromJson(group, Group.class));
        }
        try (InputStream in = Files.newInputStream(dir.resolve("stub-keystore.p12"))) {
            KeyStore keyStore = KeyStore.getInstance("PKCS12", "SUN");
            keyStore.load(in, STORE_PASSWORD.toCharArray());
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keyStore, STORE_PASSWORD.toCharArray());
            // The first provider's TLS, so under Robolectric it is the Conscrypt the app's
            // connections use too.
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(keyManagers.getKeyManagers(), null, null);
            server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("Cannot set up TLS of the stand-in server", e);
        }
        server.createContext("/", StubServer::handle);
        server.setExecutor(Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "velvenia-stand-in");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
        base = "https://127.0.0.1:" + server.getAddress().getPort();
        return base;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /**
     * Runs the stand-in until the process ends: optional argument port (default 8443).
     */
    public static void main(String[] args) throws Exception {
        String url = start(args.length > 0 ? Integer.parseInt(args[0]) : 8443);
        System.out.println("Velvenia backend stand-in on " + url + " (run the app with -Dvelvenia.server=" + url + ")");
        Thread.currentThread().join();
    }

    /**
     * The folder of printers.json: the property velvenia.stubs, else stubs/server found from the
     * working directory upwards.
     */
    private static Path stubDirectory() throws IOException {
        String configured = System.getProperty("velvenia.stubs");
        if (configured != null) {
            return Paths.get(configured);
        }
        for (Path dir = Paths.get("").toAbsolutePath(); dir != null; dir = dir.getParent()) {
            if (Files.exists(dir.resolve("stubs/server/printers.json"))) {
                return dir.resolve("stubs/server");
            }
        }
        throw new IOException("stubs/server/printers.json not found from " + Paths.get("").toAbsolutePath());
    }

    // ------------------------------------------------------------------------------------------
    // State
    // ------------------------------------------------------------------------------------------

    public static class StoredFile {
        public String name;
        public String contentType;
        public byte[] bytes;

        public StoredFile(String name, String contentType, byte[] bytes) {
            this.name = name;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    /** A PDF of the file service: the whole converted document, which documents print from. */
    public static class PdfFile {
        public String pdfFileId;
        public String fileKey;
        public String title;
        public byte[] pdf;
        public int pageCount;
        public JsonObject options;
    }

    /** A converter job handed out by rest/v5/urls for a file that is no PDF. */
    public static class Conversion {
        public String id;
        public String extension;
        public StoredFile input;
        public byte[] pdf;
    }

    public static class Document {
        public String documentId;
        public String deviceId;
        public String domain;
        public String title;
        public JsonObject ticket;
        public String pdfFileId;
        public String url;
        /** Pages of its file, or -1 when the file is elsewhere. */
        public int filePages;
        public final List<DocumentState> history = new CopyOnWriteArrayList<>();
    }

    public static class DocumentState {
        public long time;
        public String state;

        public DocumentState(String state) {
            this.time = System.currentTimeMillis();
            this.state = state;
        }
    }

    public static class OrderSession {
        public String orderSessionId;
        public String paymentId;
        public String orderId;
        public String orderDisplayId;
        public String deviceId;
        public String domain;
        public String[] documentIds;
        public String paytypeId;
        public JsonObject paytype;
        public boolean secureRelease;
        public String secureReleaseCode;
        public String releaseKeyword;
        public String envisionwareUserId;
        public int totalPrice;
        public String currency;
        public long createdAt;
        /** Settled: paid, or ordered for the pay types the backend settles itself. */
        public volatile boolean paid;
        boolean documentsForwarded;

        public String vendorId() {
            return paytype.getAsJsonObject("vendor").get("vendorId").getAsString();
        }
    }

    public static class Card {
        public String paytypeId;
        public String cardNumber;
        public String pin;
        public int availableFunds;
        public String currency;
    }

    public static class Group {
        public String paytypeId;
        public String groupId;
        public String displayName;
        public String password;
    }

    // ------------------------------------------------------------------------------------------
    // Routing
    // ------------------------------------------------------------------------------------------

    private static void handle(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getRawPath();
            if (path.equals("/auth/v2/oauth/token")) {
                token(exchange);
            } else if (path.startsWith("/rest/v5/")) {
                if (authorized(exchange)) {
                    rest(exchange, path.substring("/rest/v5/".length()));
                }
            } else if (path.startsWith("/v3/files/pdf/")) {
                if (authorized(exchange)) {
                    fileService(exchange, path.substring("/v3/files/pdf/".length()));
                }
            } else if (path.equals("/MOBILE/version.json")) {
                versionFile(exchange);
            } else if (path.equals("/MOBILE/guide_data.json")) {
                guideFile(exchange);
            } else if (path.startsWith("/MOBILE/guide/")) {
                guideImage(exchange, path.substring("/MOBILE/guide/".length()));
            } else if (path.startsWith("/img/cards/")) {
                cardIcon(exchange, path.substring("/img/cards/".length()));
            } else if (path.startsWith("/uploads/")) {
                upload(exchange, path.substring("/uploads/".length()));
            } else if (path.startsWith("/converter/")) {
                converter(exchange, path.substring("/converter/".length()).split("/"));
            } else if (path.startsWith("/api.onedrive.com/v1.0/shares/s!")) {
                oneDrive(exchange, path.substring("/api.onedrive.com/v1.0/shares/s!".length()));
            } else if (path.startsWith("/pay/")) {
                paymentPage(exchange, path.substring("/pay/".length()));
            } else if (path.equals("/")) {
                mapPage(exchange);
            } else {
                webFile(exchange, URLDecoder.decode(path.substring(1), StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                error(exchange, 500, "INTERNAL_ERROR");
            } catch (IOException ignored) {
                // the response was already under way
            }
        } finally {
            exchange.close();
        }
    }

    private static void rest(HttpExchange exchange, String path) throws IOException {
        String[] parts = path.split("/");
        String method = exchange.getRequestMethod();
        String resource = parts[0];
        String id = parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : null;

        if (method.equals("GET") && resource.equals("devices") && parts.length == 3 && parts[1].equals("status")) {
            deviceStatus(exchange, parts[2]);
        } else if (method.equals("GET") && resource.equals("devices") && parts.length == 3 && parts[2].equals("allowed-actions")) {
            allowedActions(exchange, id);
        } else if (method.equals("GET") && resource.equals("devices") && parts.length == 2) {
            device(exchange, id);
        } else if (method.equals("GET") && parts.length == 2 && List.of("connectors", "locations", "hosts", "regions").contains(resource)) {
            JsonObject found = data.getAsJsonObject(resource).getAsJsonObject(id);
            if (found == null) {
                error(exchange, 404, "NOT_FOUND");
            } else {
                json(exchange, 200, describe(resource, id, found));
            }
        } else if (method.equals("GET") && path.equals("payments/types")) {
            paytypes(exchange, query(exchange).get("deviceId"));
        } else if (method.equals("POST") && path.equals("payments/authorize")) {
            authorizePayment(exchange, body(exchange));
        } else if (method.equals("POST") && path.equals("account-quotas/get")) {
            accountQuota(exchange, body(exchange));
        } else if (method.equals("POST") && path.equals("urls")) {
            uploadUrls(exchange, query(exchange).get("type"));
        } else if (method.equals("POST") && path.equals("documents")) {
            createDocument(exchange, body(exchange));
        } else if (method.equals("POST") && path.equals("documents/get-list")) {
            documentList(exchange, body(exchange));
        } else if (method.equals("POST") && resource.equals("order-sessions") && parts.length == 1) {
            createOrderSession(exchange, body(exchange));
        } else if (method.equals("GET") && resource.equals("order-sessions") && parts.length == 3 && parts[2].equals("wait")) {
            awaitOrderSession(exchange, id);
        } else {
            error(exchange, 404, "NOT_FOUND");
        }
    }

    // ------------------------------------------------------------------------------------------
    // Authentication
    // ------------------------------------------------------------------------------------------

    private static void token(HttpExchange exchange) throws IOException {
        JsonObject request = body(exchange);
        String grant = string(request, "grant_type");
        boolean granted;
        if ("refresh_token".equals(grant)) {
            granted = refreshTokens.remove(string(request, "refresh_token"));
        } else {
            granted = "urn:com:velvenia:grants:public-printing".equals(grant)
                    && "urn:com:velvenia:clients:android-app".equals(string(request, "client_id"));
        }
        if (!granted) {
            error(exchange, 401, "INVALID_GRANT");
            return;
        }
        JsonObject tokens = new JsonObject();
        String accessToken = randomId(), refreshToken = randomId();
        accessTokens.add(accessToken);
        refreshTokens.add(refreshToken);
        tokens.addProperty("access_token", accessToken);
        tokens.addProperty("refresh_token", refreshToken);
        tokens.addProperty("token_type", "Bearer");
        tokens.addProperty("expires_in", 3600);
        json(exchange, 200, tokens);
    }

    private static boolean authorized(HttpExchange exchange) throws IOException {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header != null && header.startsWith("Bearer ") && accessTokens.contains(header.substring(7))) {
            return true;
        }
        error(exchange, 401, "UNAUTHORIZED");
        return false;
    }

    // ------------------------------------------------------------------------------------------
    // Devices and their places
    // ------------------------------------------------------------------------------------------

    /** @return the printer of printers.json with this display id or device id, or null */
    static JsonObject printer(String id) {
        for (JsonElement printer : data.getAsJsonArray("printers")) {
            JsonObject p = printer.getAsJsonObject();
            if (p.get("displayId").getAsString().equals(id) || p.get("deviceId").getAsString().equals(id)) {
                return p;
            }
        }
        return null;
    }

    private static void device(HttpExchange exchange, String id) throws IOException {
        JsonObject p = printer(id);
        if (p == null) {
            error(exchange, 404, "DEVICE_NOT_FOUND");
            return;
        }
        JsonObject device = new JsonObject();
        device.addProperty("deviceId", p.get("deviceId").getAsString());
        device.addProperty("displayId", p.get("displayId").getAsString());
        device.addProperty("domain", p.get("domain").getAsString());
        device.addProperty("locationId", p.get("locationId").getAsString());
        device.addProperty("status", p.get("status").getAsString());
        if (p.has("connectorId")) {
            device.addProperty("connectorId", p.get("connectorId").getAsString());
        }
        JsonObject publicDescription = new JsonObject();
        publicDescription.addProperty("name", p.get("name").getAsString());
        publicDescription.addProperty("longDescription", p.get("description").getAsString());
        publicDescription.addProperty("locationDescription", p.get("locationDescription").getAsString());
        JsonObject localDescription = new JsonObject();
        localDescription.addProperty("name", p.get("localName").getAsString());
        JsonObject descriptions = new JsonObject();
        descriptions.add("public", publicDescription);
        descriptions.add("local", localDescription);
        device.add("descriptions", descriptions);

        String format = p.get("format").getAsString();
        JsonObject formatPrices = new JsonObject();
        for (Map.Entry<String, JsonElement> price : p.getAsJsonObject("pricePerPage").entrySet()) {
            JsonObject setting = new JsonObject();
            setting.add("pricePerPage", price.getValue());
            formatPrices.add(price.getKey(), setting);
        }
        JsonObject prices = new JsonObject();
        prices.add("startPrice", p.get("startPrice"));
        prices.add("currency", p.get("currency"));
        prices.add(format, formatPrices);

        JsonObject flags = new JsonObject();
        flags.add("duplexEnabled", p.get("duplex"));
        flags.addProperty("duplexDefault", false);
        flags.add("printerEnabled", p.get("enabled"));
        flags.add("releaseEnabled", p.get("releaseEnabled"));
        flags.add("releaseOptional", p.get("releaseOptional"));
        flags.addProperty("ignoreAvailablePaperFormats", false);

        JsonObject defaults = new JsonObject();
        defaults.addProperty("format", format);
        defaults.add("color", p.get("defaultColor"));

        // The format key is height x width in microns, as the app reads it.
        JsonObject mediaSize = new JsonObject();
        mediaSize.addProperty("width_microns", Integer.parseInt(format.split("x")[1]));
        mediaSize.addProperty("height_microns", Integer.parseInt(format.split("x")[0]));
        JsonObject mediaSizes = new JsonObject();
        mediaSizes.add(format, mediaSize);
        JsonObject capabilities = new JsonObject();
        capabilities.add("mediaSize", mediaSizes);

        JsonObject printer = new JsonObject();
        printer.add("prices", prices);
        printer.add("flags", flags);
        printer.add("defaults", defaults);
        printer.add("capabilities", capabilities);
        if (p.has("envisionWare") && p.get("envisionWare").getAsBoolean()) {
            JsonArray families = new JsonArray();
            families.add("LPT_ONE");
            printer.add("envisionWareLptOnePrinterFamilies", families);
        }
        device.add("printer", printer);
        json(exchange, 200, device);
    }

    private static void allowedActions(HttpExchange exchange, String id) throws IOException {
        JsonObject p = printer(id);
        if (p == null) {
            error(exchange, 404, "DEVICE_NOT_FOUND");
            return;
        }
        JsonObject actions = new JsonObject();
        actions.add("actions", p.get("actions"));
        json(exchange, 200, actions);
    }

    private static boolean online(JsonObject p) {
        return p.get("status").getAsString().equals("ONLINE") && p.get("enabled").getAsBoolean();
    }

    private static void deviceStatus(HttpExchange exchange, String id) throws IOException {
        JsonObject p = printer(URLDecoder.decode(id, StandardCharsets.UTF_8));
        if (p == null) {
            error(exchange, 404, "DEVICE_NOT_FOUND");
            return;
        }
        JsonObject printer = new JsonObject();
        printer.add("paperFormatsAvailable", p.get("paperFormatsAvailable"));
        printer.add("status", p.get("status"));
        if (!online(p)) {
            printer.addProperty("denyJobsReason", "OFFLINE");
        }
        JsonObject status = new JsonObject();
        status.add("printer", printer);
        json(exchange, 200, status);
    }

    /** Connector, location, host and region answers, built from their entries in printers.json. */
    private static JsonObject describe(String resource, String id, JsonObject entry) {
        JsonObject result = new JsonObject();
        switch (resource) {
            case "connectors":
                result.addProperty("connectorId", id);
                result.add("publicKeyId", entry.get("publicKeyId"));
                result.add("encryptionEnabled", entry.get("encryptionEnabled"));
                break;
            case "locations":
                result.addProperty("locationId", id);
                result.add("hostId", entry.get("hostId"));
                result.add("region", entry.get("region"));
                result.add("name", entry.get("name"));
                result.add("address", entry.get("address"));
                JsonObject geoLocation = new JsonObject();
                geoLocation.add("latitude", entry.get("latitude"));
                geoLocation.add("longitude", entry.get("longitude"));
                result.add("geoLocation", geoLocation);
                result.add("vatRate", entry.get("vatRate"));
                break;
            case "hosts":
                result.addProperty("hostId", id);
                result.add("displayId", entry.get("displayId"));
                result.add("taxNumber", entry.get("taxNumber"));
                JsonObject settings = new JsonObject();
                settings.add("vat", entry.get("vat"));
                result.add("settings", settings);
                result.add("address", entry.get("address"));
                break;
            default:
                result.addProperty("regionId", id);
                JsonObject vat = new JsonObject();
                vat.add("rate", entry.get("vatRate"));
                vat.add("name", entry.get("vatName"));
                result.add("vat", vat);
                result.add("companyIdentifierName", entry.get("companyIdentifierName"));
                JsonObject currency = new JsonObject();
                currency.add("majorMinorUnitFactor", entry.get("majorMinorUnitFactor"));
                result.add("currency", currency);
        }
        return result;
    }

    private static JsonObject location(JsonObject printer) {
        return data.getAsJsonObject("locations").getAsJsonObject(printer.get("locationId").getAsString());
    }

    private static JsonObject region(JsonObject printer) {
        return data.getAsJsonObject("regions").getAsJsonObject(location(printer).get("region").getAsString());
    }

    // ------------------------------------------------------------------------------------------
    // Pay types and payments
    // ------------------------------------------------------------------------------------------

    /** @return the printer's pay type entries, each with the printer's deviceId */
    static JsonArray paytypesOf(JsonObject printer) {
        JsonArray result = new JsonArray();
        for (JsonElement paytype : printer.getAsJsonArray("paytypes")) {
            JsonObject entry = paytype.getAsJsonObject().deepCopy();
            entry.add("deviceId", printer.get("deviceId"));
            result.add(entry);
        }
        return result;
    }

    private static JsonObject paytype(String paytypeId) {
        for (JsonElement printer : data.getAsJsonArray("printers")) {
            for (JsonElement paytype : paytypesOf(printer.getAsJsonObject())) {
                if (paytype.getAsJsonObject().get("paytypeId").getAsString().equals(paytypeId)) {
                    return paytype.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private static void paytypes(HttpExchange exchange, String deviceId) throws IOException {
        JsonObject p = deviceId == null ? null : printer(deviceId);
        if (p == null) {
            error(exchange, 404, "DEVICE_NOT_FOUND");
            return;
        }
        JsonObject result = new JsonObject();
        result.add("paytypes", paytypesOf(p));
        json(exchange, 200, result);
    }

    private static Card card(String paytypeId, String cardNumber) {
        for (Card card : accountQuotaCards) {
            if (card.paytypeId.equals(paytypeId) && card.cardNumber.equals(cardNumber)) {
                return card;
            }
        }
        return null;
    }

    private static boolean requiresPin(JsonObject paytype) {
        JsonElement requirePassword = paytype.getAsJsonObject("vendor").get("requirePassword");
        return requirePassword != null && requirePassword.getAsBoolean();
    }

    /** @return the card if the number is known and, where the pay type asks for one, the PIN matches */
    private static Card checkCard(JsonObject paytype, String cardNumber, String pin) {
        Card card = card(paytype.get("paytypeId").getAsString(), cardNumber);
        if (card == null || (requiresPin(paytype) && !card.pin.equals(pin))) {
            return null;
        }
        return card;
    }

    private static void accountQuota(HttpExchange exchange, JsonObject request) throws IOException {
        JsonObject paytype = paytype(string(request, "paytypeId"));
        if (paytype == null || !vendorId(paytype).equals("ACCOUNT_QUOTA")) {
            error(exchange, 400, "PAYTYPE_INVALID");
            return;
        }
        Card card = checkCard(paytype, string(request, "username"), string(request, "password"));
        if (card == null) {
            error(exchange, 403, "INVALID_CREDENTIALS");
            return;
        }
        JsonObject balance = new JsonObject();
        balance.addProperty("availableFunds", card.availableFunds);
        balance.addProperty("currency", card.currency);
        json(exchange, 200, balance);
    }

    /**
     * Settles the order session of the payment with the credentials the backend itself checks: a
     * library card for account quota, a group password for group payment. Billing processors'
     * payments are not settled here.
     */
    private static void authorizePayment(HttpExchange exchange, JsonObject request) throws IOException {
        String paymentId = string(request, "paymentId");
        OrderSession session = orderSessions.values().stream()
                .filter(s -> s.paymentId.equals(paymentId)).findFirst().orElse(null);
        if (session == null) {
            error(exchange, 404, "PAYMENT_NOT_FOUND");
            return;
        }
        synchronized (session) {
            if (session.paid) {
                error(exchange, 409, "ALREADY_PAID");
                return;
            }
            String typeId = session.paytype.get("typeId").getAsString();
            if (session.vendorId().equals("ACCOUNT_QUOTA")) {
                Card card = checkCard(session.paytype, string(request, "username"), string(request, "password"));
                if (card == null) {
                    error(exchange, 403, "INVALID_CREDENTIALS");
                    return;
                }
                synchronized (card) {
                    if (card.availableFunds < session.totalPrice) {
                        error(exchange, 402, "INSUFFICIENT_FUNDS");
                        return;
                    }
                    card.availableFunds -= session.totalPrice;
                }
            } else if (session.vendorId().equals("VELVENIA") && typeId.equals("GROUP")) {
                String groupId = string(request, "groupId"), password = string(request, "password");
                boolean match = groups.stream().anyMatch(g -> g.paytypeId.equals(session.paytypeId)
                        && g.groupId.equals(groupId) && g.password.equals(password));
                if (!match) {
                    error(exchange, 403, "INVALID_CREDENTIALS");
                    return;
                }
            } else {
                error(exchange, 400, "PAYMENT_NOT_AUTHORIZABLE");
                return;
            }
            session.paid = true;
        }
        JsonObject result = new JsonObject();
        result.addProperty("paymentId", paymentId);
        result.addProperty("orderSessionId", session.orderSessionId);
        result.addProperty("status", "AUTHORIZED");
        json(exchange, 200, result);
    }

    private static String vendorId(JsonObject paytype) {
        return paytype.getAsJsonObject("vendor").get("vendorId").getAsString();
    }

    // ------------------------------------------------------------------------------------------
    // Documents and order sessions
    // ------------------------------------------------------------------------------------------

    private static void createDocument(HttpExchange exchange, JsonObject request) throws IOException {
        JsonObject p = printer(string(request, "deviceId"));
        if (p == null) {
            error(exchange, 404, "DEVICE_NOT_FOUND");
            return;
        }
        if (!p.getAsJsonArray("actions").contains(new JsonPrimitive("PRINT"))) {
            error(exchange, 403, "ACTION_NOT_ALLOWED");
            return;
        }
        JsonObject ticket = request.getAsJsonObject("ticket");
        if (ticket == null || !ticket.has("print")) {
            error(exchange, 400, "INVALID_TICKET");
            return;
        }
        Document document = new Document();
        document.pdfFileId = string(request, "pdfFileId");
        document.url = string(request, "url");
        if (document.pdfFileId != null) {
            PdfFile file = pdfFiles.get(document.pdfFileId);
            if (file == null) {
                error(exchange, 404, "FILE_NOT_FOUND");
                return;
            }
            document.filePages = file.pageCount;
        } else if (document.url != null) {
            byte[] file = localFile(document.url);
            if (file == null && document.url.startsWith(base + "/")) {
                error(exchange, 404, "FILE_NOT_FOUND");
                return;
            }
            document.filePages = file != null && StubPdf.isPdf(file) ? StubPdf.pageCount(file) : -1;
        } else {
            error(exchange, 400, "FILE_MISSING");
            return;
        }
        document.documentId = "doc-" + randomId();
        document.deviceId = p.get("deviceId").getAsString();
        document.domain = string(request, "domain");
        document.title = string(request, "title");
        document.ticket = ticket;
        document.history.add(new DocumentState("SUBMITTED"));
        documents.put(document.documentId, document);
        json(exchange, 200, describe(document));
    }

    /** @return the file behind a URL of this server (upload, converted file, share), or null */
    private static byte[] localFile(String url) {
        if (base == null || !url.startsWith(base + "/")) {
            return null;
        }
        String path = URLDecoder.decode(url.substring(base.length() + 1).split("\\?")[0], StandardCharsets.UTF_8);
        String[] parts = path.split("/");
        StoredFile file;
        if (path.startsWith("uploads/")) {
            file = uploads.get(path.substring("uploads/".length()));
        } else if (path.startsWith("converter/") && parts.length == 3 && parts[2].equals("download")) {
            Conversion conversion = conversions.get(parts[1]);
            return conversion == null ? null : conversion.pdf;
        } else if (path.startsWith("api.onedrive.com/v1.0/shares/s!") && path.endsWith("/root/content")) {
            file = oneDriveShares.get(parts[3].substring(2));
        } else {
            file = webFiles.get(path);
        }
        return file == null ? null : file.bytes;
    }

    private static JsonObject describe(Document document) {
        JsonObject result = new JsonObject();
        result.addProperty("documentId", document.documentId);
        result.addProperty("deviceId", document.deviceId);
        result.addProperty("title", document.title);
        result.add("history", GSON.toJsonTree(document.history));
        return result;
    }

    private static void documentList(HttpExchange exchange, JsonObject request) throws IOException {
        JsonArray result = new JsonArray();
        JsonArray ids = request.getAsJsonArray("documentIds");
        if (ids == null) {
            error(exchange, 400, "DOCUMENT_IDS_MISSING");
            return;
        }
        for (JsonElement id : ids) {
            Document document = documents.get(id.getAsString());
            if (document != null) {
                sessionsOf(document).forEach(StubServer::forwardDocuments);
                result.add(describe(document));
            }
        }
        JsonObject list = new JsonObject();
        list.add("documents", result);
        json(exchange, 200, list);
    }

    private static List<OrderSession> sessionsOf(Document document) {
        List<OrderSession> sessions = new ArrayList<>();
        for (OrderSession session : orderSessions.values()) {
            if (List.of(session.documentIds).contains(document.documentId)) {
                sessions.add(session);
            }
        }
        return sessions;
    }

    /**
     * Pages of a document to print: its ticket's page range within its file, times its copies.
     */
    private static int pagesToPrint(Document document) {
        JsonObject print = document.ticket.getAsJsonObject("print");
        int pages = 0;
        for (JsonElement interval : print.getAsJsonObject("page_range").getAsJsonArray("interval")) {
            int start = interval.getAsJsonObject().get("start").getAsInt();
            int end = interval.getAsJsonObject().get("end").getAsInt();
            if (document.filePages >= 0) {
                end = Math.min(end, document.filePages);
            }
            pages += Math.max(0, end - start + 1);
        }
        return pages * print.getAsJsonObject("copies").get("copies").getAsInt();
    }

    /** Colour type codes of the ticket: 0 and 2 colour, 1 and 3 monochrome. */
    private static final String[] COLOR_TYPES = {"STANDARD_COLOR", "STANDARD_MONOCHROME", "CUSTOM_COLOR", "CUSTOM_MONOCHROME"};

    /** @return the price of printing the document in minor units, or -1 if its colour is not offered */
    private static int price(JsonObject printer, Document document) {
        int type = document.ticket.getAsJsonObject("print").getAsJsonObject("color").get("type").getAsInt();
        JsonElement pagePrice = type >= 0 && type < COLOR_TYPES.length
                ? printer.getAsJsonObject("pricePerPage").get(COLOR_TYPES[type]) : null;
        if (pagePrice == null) {
            return -1;
        }
        return printer.get("startPrice").getAsInt() + pagesToPrint(document) * pagePrice.getAsInt();
    }

    private static void createOrderSession(HttpExchange exchange, JsonObject request) throws IOException {
        JsonArray documentIds = request.getAsJsonArray("documentIds");
        if (documentIds == null || documentIds.isEmpty()) {
            error(exchange, 400, "DOCUMENT_IDS_MISSING");
            return;
        }
        List<Document> sessionDocuments = new ArrayList<>();
        for (JsonElement id : documentIds) {
            Document document = documents.get(id.getAsString());
            if (document == null) {
                error(exchange, 404, "DOCUMENT_NOT_FOUND");
                return;
            }
            if (sessionsOf(document).stream().anyMatch(s -> s.paid)) {
                error(exchange, 409, "DOCUMENT_ALREADY_ORDERED");
                return;
            }
            sessionDocuments.add(document);
        }
        JsonObject p = printer(sessionDocuments.get(0).deviceId);
        if (sessionDocuments.stream().anyMatch(d -> !d.deviceId.equals(sessionDocuments.get(0).deviceId))) {
            error(exchange, 400, "DOCUMENTS_ON_SEVERAL_DEVICES");
            return;
        }
        String paytypeId = string(request, "paytypeId");
        JsonObject paytype = null;
        for (JsonElement entry : paytypesOf(p)) {
            if (entry.getAsJsonObject().get("paytypeId").getAsString().equals(paytypeId)
                    && entry.getAsJsonObject().get("enabled").getAsBoolean()) {
                paytype = entry.getAsJsonObject();
            }
        }
        if (paytype == null) {
            error(exchange, 400, "PAYTYPE_INVALID");
            return;
        }
        JsonObject clientData = request.has("paytypeClientData") ? request.getAsJsonObject("paytypeClientData") : new JsonObject();
        String vendorId = vendorId(paytype), typeId = paytype.get("typeId").getAsString();
        OrderSession session = new OrderSession();
        session.releaseKeyword = string(clientData, "releaseKeyword");
        session.envisionwareUserId = string(clientData, "envisionwareUserId");
        boolean release = vendorId.equals("VELVENIA") && typeId.equals("RELEASE");
        if (release && isBlank(session.releaseKeyword)) {
            error(exchange, 400, "RELEASE_KEYWORD_MISSING");
            return;
        }
        if (vendorId.equals("ENVISIONWARE") && isBlank(session.envisionwareUserId)) {
            error(exchange, 400, "ENVISIONWARE_USER_ID_MISSING");
            return;
        }
        int total = 0;
        for (Document document : sessionDocuments) {
            int price = price(p, document);
            if (price < 0) {
                error(exchange, 400, "COLOR_NOT_OFFERED");
                return;
            }
            total += price;
        }
        session.orderSessionId = "os-" + randomId();
        session.paymentId = "pay-" + randomId();
        session.orderId = UUID.randomUUID().toString();
        session.orderDisplayId = "O" + ORDER_NUMBERS.incrementAndGet();
        session.deviceId = p.get("deviceId").getAsString();
        session.domain = p.get("domain").getAsString();
        session.documentIds = sessionDocuments.stream().map(d -> d.documentId).toArray(String[]::new);
        session.paytypeId = paytypeId;
        session.paytype = paytype;
        session.secureRelease = (request.has("secureRelease") && request.get("secureRelease").getAsBoolean())
                || paytype.get("requiresSecureRelease").getAsBoolean();
        if (session.secureRelease) {
            session.secureReleaseCode = String.format("%06d", RANDOM.nextInt(1_000_000));
        }
        session.totalPrice = total;
        session.currency = p.get("currency").getAsString();
        session.createdAt = System.currentTimeMillis();
        // Release orders and EnvisionWare jobs are settled by the backend itself: the former are
        // paid at the printer on release, the latter at the EnvisionWare station.
        session.paid = release || vendorId.equals("ENVISIONWARE");
        orderSessions.put(session.orderSessionId, session);

        JsonObject result = new JsonObject();
        result.addProperty("orderSessionId", session.orderSessionId);
        result.addProperty("paymentId", session.paymentId);
        result.addProperty("orderDisplayId", session.orderDisplayId);
        result.addProperty("domain", session.domain);
        result.add("documentIds", GSON.toJsonTree(session.documentIds));
        result.addProperty("paytypeId", paytypeId);
        JsonObject price = new JsonObject();
        price.addProperty("totalPrice", total);
        price.addProperty("currency", session.currency);
        result.add("price", price);
        result.addProperty("secureRelease", session.secureRelease);
        if (session.secureReleaseCode != null) {
            result.addProperty("secureReleaseCode", session.secureReleaseCode);
        }
        JsonObject region = region(p);
        JsonObject sessionRegion = new JsonObject();
        JsonObject currency = new JsonObject();
        currency.add("majorMinorUnitFactor", region.get("majorMinorUnitFactor"));
        sessionRegion.add("currency", currency);
        JsonObject vat = new JsonObject();
        vat.add("rate", region.get("vatRate"));
        sessionRegion.add("vat", vat);
        result.add("region", sessionRegion);
        JsonObject location = new JsonObject();
        location.add("vatRate", location(p).get("vatRate"));
        result.add("location", location);
        result.add("paymentFlows", paymentFlows(session, vendorId, typeId));
        json(exchange, 200, result);
    }

    private static JsonObject paymentFlows(OrderSession session, String vendorId, String typeId) {
        JsonObject flows = new JsonObject();
        if (List.of("ADYEN", "FRISBII", "VELVENIA_PAYMENT_CONNECTOR").contains(vendorId)) {
            JsonObject link = new JsonObject();
            link.addProperty("url", base + "/pay/" + session.paymentId);
            flows.add("link", link);
        } else if (vendorId.equals("ACCOUNT_QUOTA")) {
            JsonObject accountQuota = new JsonObject();
            accountQuota.addProperty("requirePassword", requiresPin(session.paytype));
            flows.add("accountQuota", accountQuota);
        } else if (vendorId.equals("VELVENIA") && typeId.equals("GROUP")) {
            JsonArray sessionGroups = new JsonArray();
            for (Group group : groups) {
                if (group.paytypeId.equals(session.paytypeId)) {
                    JsonObject entry = new JsonObject();
                    entry.addProperty("groupId", group.groupId);
                    entry.addProperty("displayName", group.displayName);
                    sessionGroups.add(entry);
                }
            }
            JsonObject payWithPassword = new JsonObject();
            payWithPassword.add("groups", sessionGroups);
            flows.add("payWithPassword", payWithPassword);
        }
        return flows;
    }

    /**
     * Once a session is settled, hands its documents on: to the EnvisionWare station, to wait for
     * release at the printer, or to the printer's queue.
     */
    static void forwardDocuments(OrderSession session) {
        synchronized (session) {
            if (!session.paid || session.documentsForwarded) {
                return;
            }
            session.documentsForwarded = true;
        }
        String state;
        if (session.vendorId().equals("ENVISIONWARE")) {
            state = "DELIVERED_TO_THIRD_PARTY";
        } else if (session.secureRelease || session.paytype.get("typeId").getAsString().equals("RELEASE")) {
            state = "PENDING_RELEASE";
        } else {
            state = "QUEUED";
        }
        for (String documentId : session.documentIds) {
            documents.get(documentId).history.add(new DocumentState(state));
        }
    }

    /**
     * Answers once the session is settled; until then it holds the request, which the app repeats
     * whenever its read times out.
     */
    private static void awaitOrderSession(HttpExchange exchange, String orderSessionId) throws IOException {
        OrderSession session = orderSessions.get(orderSessionId);
        if (session == null) {
            error(exchange, 404, "ORDER_SESSION_NOT_FOUND");
            return;
        }
        long deadline = System.currentTimeMillis() + WAIT_MILLIS;
        while (!session.paid) {
            if (System.currentTimeMillis() > deadline) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
        forwardDocuments(session);
        JsonObject result = new JsonObject();
        result.addProperty("orderSessionId", session.orderSessionId);
        result.addProperty("orderId", session.orderId);
        result.addProperty("orderDisplayId", session.orderDisplayId);
        result.add("documentIds", GSON.toJsonTree(session.documentIds));
        if (session.secureReleaseCode != null) {
            result.addProperty("secureReleaseCode", session.secureReleaseCode);
        }
        result.addProperty("createdAt", session.createdAt);
        JsonObject price = new JsonObject();
        price.addProperty("orderFee", 0);
        price.addProperty("paytypeFee", 0);
        price.addProperty("totalPrice", session.totalPrice);
        price.addProperty("currency", session.currency);
        result.add("price", price);
        result.add("paytype", session.paytype);
        json(exchange, 200, result);
    }

    // ------------------------------------------------------------------------------------------
    // Files: file service, upload URLs, converter, shares
    // ------------------------------------------------------------------------------------------

    /**
     * POST v3/files/pdf/ takes a multipart upload (file, publicKeyId, ttl, options) and answers the
     * preview PDF; POST v3/files/pdf/{pdfFileId} takes {fileKey, publicKeyId, options} and answers
     * the preview of the pages in options.pages. Headers carry the file's key, id and page count.
     */
    private static void fileService(HttpExchange exchange, String pdfFileId) throws IOException {
        if (!exchange.getRequestMethod().equals("POST")) {
            error(exchange, 405, "METHOD_NOT_ALLOWED");
            return;
        }
        Map<String, StoredFile> parts = null;
        JsonObject request = null;
        String publicKeyId;
        if (pdfFileId.isEmpty()) {
            parts = multipart(exchange);
            publicKeyId = parts.containsKey("publicKeyId") ? text(parts.get("publicKeyId")) : null;
        } else {
            request = body(exchange);
            publicKeyId = string(request, "publicKeyId");
        }
        boolean knownKey = data.getAsJsonObject("connectors").entrySet().stream()
                .map(entry -> entry.getValue().getAsJsonObject())
                .anyMatch(c -> c.get("encryptionEnabled").getAsBoolean() && c.get("publicKeyId").getAsString().equals(publicKeyId));
        if (!knownKey) {
            error(exchange, 400, "UNKNOWN_PUBLIC_KEY");
            return;
        }
        PdfFile file;
        JsonObject options;
        if (parts != null) {
            StoredFile upload = parts.get("file");
            if (upload == null) {
                error(exchange, 400, "FILE_MISSING");
                return;
            }
            options = parts.containsKey("options")
                    ? JsonParser.parseString(text(parts.get("options"))).getAsJsonObject() : new JsonObject();
            file = new PdfFile();
            file.pdf = toPdf(upload, options);
            if (file.pdf == null) {
                error(exchange, 415, "UNSUPPORTED_FILE_TYPE");
                return;
            }
            file.pdfFileId = "pdf-" + randomId();
            file.fileKey = randomId();
            file.title = upload.name;
            file.pageCount = StubPdf.pageCount(file.pdf);
        } else {
            file = pdfFiles.get(pdfFileId);
            if (file == null) {
                error(exchange, 404, "FILE_NOT_FOUND");
                return;
            }
            if (!file.fileKey.equals(string(request, "fileKey"))) {
                error(exchange, 403, "INVALID_FILE_KEY");
                return;
            }
            options = request.has("options") ? request.getAsJsonObject("options") : new JsonObject();
        }
        file.options = options;
        pdfFiles.put(file.pdfFileId, file);

        byte[] preview = file.pdf;
        if (options.has("pages")) {
            List<Integer> pages = new ArrayList<>();
            for (JsonElement interval : options.getAsJsonArray("pages")) {
                int end = Math.min(interval.getAsJsonObject().get("end").getAsInt(), file.pageCount);
                for (int page = interval.getAsJsonObject().get("start").getAsInt(); page <= end; page++) {
                    pages.add(page);
                }
            }
            preview = StubPdf.selectPages(file.pdf, pages);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/pdf");
        exchange.getResponseHeaders().set("x-file-key", file.fileKey);
        exchange.getResponseHeaders().set("x-pdf-file-id", file.pdfFileId);
        exchange.getResponseHeaders().set("x-page-count", Integer.toString(file.pageCount));
        if (chunkedPreviews) {
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(preview);
        } else {
            send(exchange, 200, preview);
        }
    }

    /**
     * Converts a file to PDF as the converter does: PDFs pass, images get a page each, text is set
     * in pages; anything else gives null. Pages follow options.pageSize and marginMicrons.
     */
    static byte[] toPdf(StoredFile file, JsonObject options) throws IOException {
        if (StubPdf.isPdf(file.bytes)) {
            return file.bytes;
        }
        int width = 210000, height = 297000, margin = 5000;
        if (options != null && options.has("pageSize")) {
            width = options.getAsJsonObject("pageSize").get("widthMicrons").getAsInt();
            height = options.getAsJsonObject("pageSize").get("heightMicrons").getAsInt();
        }
        if (options != null && options.has("marginMicrons")) {
            margin = options.get("marginMicrons").getAsInt();
        }
        String type = file.contentType == null ? "" : file.contentType.toLowerCase(Locale.ROOT);
        String name = file.name == null ? "" : file.name.toLowerCase(Locale.ROOT);
        if (type.startsWith("text/") || name.endsWith(".txt") || name.endsWith(".csv")) {
            return StubPdf.fromText(new String(file.bytes, StandardCharsets.UTF_8), width, height, margin);
        }
        return StubPdf.fromImage(file.bytes, width, height, margin);
    }

    private static void uploadUrls(HttpExchange exchange, String extension) throws IOException {
        if (isBlank(extension)) {
            error(exchange, 400, "TYPE_MISSING");
            return;
        }
        JsonObject result = new JsonObject();
        if (extension.equalsIgnoreCase("pdf")) {
            String key = randomId() + ".pdf";
            String signature = randomId();
            uploadSignatures.put(key, signature);
            result.addProperty("url", base + "/uploads/" + key + "?signature=" + signature);
        } else {
            Conversion conversion = new Conversion();
            conversion.id = randomId();
            conversion.extension = extension.toLowerCase(Locale.ROOT);
            conversions.put(conversion.id, conversion);
            String root = base + "/converter/" + conversion.id;
            result.addProperty("uploadUrl", root + "/upload");
            result.addProperty("downloadUrl", root + "/download");
            result.addProperty("url", root + "/status");
        }
        json(exchange, 200, result);
    }

    /** PUT with the signature handed out stores the file; GET gives it back. */
    private static void upload(HttpExchange exchange, String key) throws IOException, InterruptedException {
        String method = exchange.getRequestMethod();
        if (method.equals("PUT")) {
            CountDownLatch gate = uploadGate;
            if (gate != null) {
                gate.await();
            }
            String signature = query(exchange).get("signature");
            if (signature == null || !signature.equals(uploadSignatures.get(key))) {
                error(exchange, 403, "SIGNATURE_DOES_NOT_MATCH");
                return;
            }
            uploads.put(key, new StoredFile(key, exchange.getRequestHeaders().getFirst("Content-Type"),
                    exchange.getRequestBody().readAllBytes()));
            send(exchange, 200, new byte[0]);
        } else {
            serve(exchange, uploads.get(key));
        }
    }

    /** {id}/upload takes the file (multipart or plain), {id}/status tells the conversion, {id}/download gives the PDF. */
    private static void converter(HttpExchange exchange, String[] parts) throws IOException {
        Conversion conversion = conversions.get(parts[0]);
        if (conversion == null || parts.length < 2) {
            error(exchange, 404, "NOT_FOUND");
            return;
        }
        if (parts[1].equals(droppedConverterStep)) {
            return;
        }
        if (parts[1].equals(failingConverterStep)) {
            error(exchange, 500, "CONVERSION_FAILED");
            return;
        }
        switch (parts[1]) {
            case "upload": {
                String type = exchange.getRequestHeaders().getFirst("Content-Type");
                StoredFile input = type != null && type.startsWith("multipart/")
                        ? multipart(exchange).get("file")
                        : new StoredFile("upload." + conversion.extension, type, exchange.getRequestBody().readAllBytes());
                if (input == null || input.bytes.length == 0) {
                    error(exchange, 400, "INPUT_MISSING");
                    return;
                }
                if (input.name == null) {
                    input.name = "upload." + conversion.extension;
                }
                byte[] pdf = toPdf(input, null);
                if (pdf == null) {
                    error(exchange, 415, "UNSUPPORTED_FILE_TYPE");
                    return;
                }
                conversion.input = input;
                conversion.pdf = pdf;
                JsonObject result = new JsonObject();
                result.addProperty("id", conversion.id);
                result.addProperty("step", "finished");
                json(exchange, 200, result);
                break;
            }
            case "status": {
                JsonObject status = new JsonObject();
                if (convertersBusy) {
                    status.addProperty("percent", 50);
                    status.addProperty("step", "convert");
                    json(exchange, 200, status);
                    break;
                }
                status.addProperty("percent", conversion.pdf == null ? 0 : 100);
                status.addProperty("step", conversion.pdf == null ? "input" : "finished");
                if (conversion.pdf != null) {
                    JsonObject output = new JsonObject();
                    output.addProperty("size", conversion.pdf.length);
                    status.add("output", output);
                }
                json(exchange, 200, status);
                break;
            }
            case "download":
                serve(exchange, conversion.pdf == null ? null : new StoredFile("converted.pdf", "application/pdf", conversion.pdf));
                break;
            default:
                error(exchange, 404, "NOT_FOUND");
        }
    }

    /** {id}/root/ describes a shared file (size, file.mimeType, name); {id}/root/content gives it. */
    private static void oneDrive(HttpExchange exchange, String path) throws IOException {
        String[] parts = path.split("/");
        StoredFile file = oneDriveShares.get(URLDecoder.decode(parts[0], StandardCharsets.UTF_8));
        if (file == null || parts.length < 2 || !parts[1].equals("root")) {
            error(exchange, 404, "itemNotFound");
        } else if (parts.length > 2 && parts[2].equals("content")) {
            // The content request answers 200 with the file's bytes at once, where the OneDrive
            // API answers 302 Found with a Location header that points at a short-lived download
            // URL.
            serve(exchange, file);
        } else {
            // The item carries only name, size and file.mimeType, where a OneDrive driveItem also
            // has fields such as id, createdDateTime, lastModifiedDateTime and parentReference.
            JsonObject item = new JsonObject();
            item.addProperty("name", file.name);
            item.addProperty("size", file.bytes.length);
            JsonObject fileFacet = new JsonObject();
            fileFacet.addProperty("mimeType", file.contentType);
            item.add("file", fileFacet);
            json(exchange, 200, item);
        }
    }

    private static void webFile(HttpExchange exchange, String path) throws IOException {
        serve(exchange, webFiles.get(path));
    }

    // ------------------------------------------------------------------------------------------
    // Public files, icons and pages
    // ------------------------------------------------------------------------------------------

    private static void versionFile(HttpExchange exchange) throws IOException {
        String current = version;
        if (current == null) {
            error(exchange, 404, "NoSuchKey");
            return;
        }
        JsonObject app = data.getAsJsonObject("app");
        JsonObject result = new JsonObject();
        result.addProperty("backend_enabled", backendEnabled);
        result.addProperty("version", current);
        result.add("gateway", app.get("gateway"));
        result.add("merchantid", app.get("merchantid"));
        result.add("saved_card_enabled", app.get("saved_card_enabled"));
        result.add("currency_info", app.get("currency_info"));
        json(exchange, 200, result);
    }

    private static void guideFile(HttpExchange exchange) throws IOException {
        JsonObject guide = data.getAsJsonObject("guide");
        JsonArray languageSets = new JsonArray();
        for (JsonElement language : guide.getAsJsonArray("languages")) {
            JsonObject set = new JsonObject();
            set.add("language", language);
            for (String size : new String[]{"me", "lo"}) {
                JsonArray images = new JsonArray();
                for (int slide = 1; slide <= guide.get("slides").getAsInt(); slide++) {
                    images.add(base + "/MOBILE/guide/" + language.getAsString() + "-" + size + "-" + slide + ".png");
                }
                set.add("images_" + size, images);
            }
            languageSets.add(set);
        }
        JsonObject slideSet = new JsonObject();
        slideSet.addProperty("system", "Android");
        slideSet.add("language_sets", languageSets);
        JsonArray slideSets = new JsonArray();
        slideSets.add(slideSet);
        JsonObject result = new JsonObject();
        result.add("slide_sets", slideSets);
        json(exchange, 200, result);
    }

    /** A slide of the guide, {language}-{me|lo}-{n}.png: one solid shape on a colour of its own. */
    private static void guideImage(HttpExchange exchange, String name) throws IOException {
        JsonObject guide = data.getAsJsonObject("guide");
        String[] parts = name.replace(".png", "").split("-");
        int slide = parts.length == 3 && parts[2].matches("\\d+") ? Integer.parseInt(parts[2]) : 0;
        if (!name.endsWith(".png") || slide < 1 || slide > guide.get("slides").getAsInt() || slide == missingGuideSlide
                || !guide.getAsJsonArray("languages").contains(new JsonPrimitive(parts[0]))
                || !(parts[1].equals("me") || parts[1].equals("lo"))) {
            error(exchange, 404, "NoSuchKey");
            return;
        }
        int width = parts[1].equals("me") ? 720 : 360;
        Color[] colors = {new Color(0x1E88E5), new Color(0x43A047), new Color(0xFB8C00), new Color(0x8E24AA)};
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        send(exchange, 200, png(width, width * 16 / 9, colors[(slide - 1) % colors.length], Color.WHITE));
    }

    /** The icon of a pay type named in printers.json: one solid shape on a colour of its own. */
    private static void cardIcon(HttpExchange exchange, String file) throws IOException {
        String name = file.endsWith(".png") ? file.substring(0, file.length() - 4) : "";
        boolean known = false;
        for (JsonElement printer : data.getAsJsonArray("printers")) {
            for (JsonElement paytype : printer.getAsJsonObject().getAsJsonArray("paytypes")) {
                known |= paytype.getAsJsonObject().getAsJsonObject("ui").get("icon").getAsString().equals(name);
            }
        }
        if (!known) {
            error(exchange, 404, "NOT_FOUND");
            return;
        }
        float hue = (name.hashCode() & 0xFFFF) / (float) 0xFFFF;
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        send(exchange, 200, png(96, 64, Color.getHSBColor(hue, 0.6f, 0.7f), Color.WHITE));
    }

    private static byte[] png(int width, int height, Color background, Color shape) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(background);
        graphics.fillRect(0, 0, width, height);
        graphics.setColor(shape);
        int size = Math.min(width, height) / 2;
        graphics.fillOval((width - size) / 2, (height - size) / 2, size, size);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** The page a payment link opens: a billing processor's, so it only shows the order unpaid. */
    private static void paymentPage(HttpExchange exchange, String paymentId) throws IOException {
        OrderSession session = orderSessions.values().stream()
                .filter(s -> s.paymentId.equals(paymentId)).findFirst().orElse(null);
        if (session == null) {
            error(exchange, 404, "PAYMENT_NOT_FOUND");
            return;
        }
        String html = "<!DOCTYPE html><html><head><title>Payment</title></head><body><h1>" + session.vendorId()
                + "</h1><p>Order " + session.orderDisplayId + ": " + session.totalPrice + " " + session.currency
                + " (minor units)</p><p>" + (session.paid ? "Paid" : "Unpaid: this stand-in takes no payment") + "</p></body></html>";
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        send(exchange, 200, html.getBytes(StandardCharsets.UTF_8));
    }

    /** The printer map page: the printers of printers.json, in the requested locale's language. */
    private static void mapPage(HttpExchange exchange) throws IOException {
        String locale = query(exchange).getOrDefault("locale", "en");
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html lang=\"" + escapeHtml(locale)
                + "\"><head><title>Printers</title></head><body><ul>");
        for (JsonElement printer : data.getAsJsonArray("printers")) {
            JsonObject p = printer.getAsJsonObject();
            JsonObject location = location(p);
            html.append("<li data-latitude=\"").append(location.get("latitude")).append("\" data-longitude=\"")
                    .append(location.get("longitude")).append("\">").append(escapeHtml(p.get("name").getAsString()))
                    .append(" (").append(p.get("displayId").getAsString()).append("), ")
                    .append(online(p) ? "online" : "offline").append("</li>");
        }
        html.append("</ul></body></html>");
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        send(exchange, 200, html.toString().getBytes(StandardCharsets.UTF_8));
    }

    // ------------------------------------------------------------------------------------------
    // HTTP helpers
    // ------------------------------------------------------------------------------------------

    private static JsonObject body(HttpExchange exchange) throws IOException {
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (text.isBlank()) {
            return new JsonObject();
        }
        JsonElement element = JsonParser.parseString(text);
        return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> result = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] parts = pair.split("=", 2);
                result.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return result;
    }

    /** The parts of a multipart/form-data body by name, each with its file name and type. */
    private static Map<String, StoredFile> multipart(HttpExchange exchange) throws IOException {
        Map<String, StoredFile> parts = new HashMap<>();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] body = exchange.getRequestBody().readAllBytes();
        if (type == null || !type.contains("boundary=")) {
            return parts;
        }
        String boundary = type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        int start = text.indexOf(delimiter);
        while (start >= 0) {
            int partStart = start + delimiter.length();
            if (text.startsWith("--", partStart)) {
                break;
            }
            int next = text.indexOf("\r\n" + delimiter, partStart);
            if (next < 0) {
                break;
            }
            String part = text.substring(partStart + 2, next);
            int headersEnd = part.indexOf("\r\n\r\n");
            if (headersEnd >= 0) {
                String headers = part.substring(0, headersEnd);
                String name = headerParameter(headers, "name");
                String contentType = null;
                for (String header : headers.split("\r\n")) {
                    if (header.toLowerCase(Locale.ROOT).startsWith("content-type:")) {
                        contentType = header.substring("content-type:".length()).trim();
                    }
                }
                if (name != null) {
                    String fileName = headerParameter(headers, "filename");
                    parts.put(name, new StoredFile(fileName == null ? null : new String(fileName.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8),
                            contentType, part.substring(headersEnd + 4).getBytes(StandardCharsets.ISO_8859_1)));
                }
            }
            start = next + 2;
        }
        return parts;
    }

    private static String headerParameter(String headers, String parameter) {
        java.util.regex.Matcher matcher = java.util.regex.Pattern.compile("[; ]" + parameter + "=\"([^\"]*)\"").matcher(headers);
        return matcher.find() ? matcher.group(1) : null;
    }

    private static String text(StoredFile part) {
        return new String(part.bytes, StandardCharsets.UTF_8);
    }

    private static void serve(HttpExchange exchange, StoredFile file) throws IOException {
        if (file == null) {
            error(exchange, 404, "NOT_FOUND");
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", file.contentType == null ? "application/octet-stream" : file.contentType);
        if (exchange.getRequestMethod().equals("HEAD")) {
            exchange.getResponseHeaders().set("Content-Length", Integer.toString(file.bytes.length));
            exchange.sendResponseHeaders(200, -1);
        } else {
            send(exchange, 200, file.bytes);
        }
    }

    private static void json(HttpExchange exchange, int status, JsonElement json) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, status, GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    private static void error(HttpExchange exchange, int status, String code) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        json(exchange, status, error);
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            exchange.getResponseBody().write(body);
        }
    }

    private static String string(JsonObject object, String key) {
        JsonElement element = object.get(key);
        return element == null || element instanceof JsonNull ? null : element.getAsString();
    }

    private static boolean isBlank(String text) {
        return text == null || text.isBlank();
    }

    private static String escapeHtml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String randomId() {
        byte[] bytes = new byte[12];
        RANDOM.nextBytes(bytes);
        StringBuilder id = new StringBuilder();
        for (byte b : bytes) {
            id.append(String.format("%02x", b));
        }
        return id.toString();
    }
}
