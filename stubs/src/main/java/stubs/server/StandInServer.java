// Stands in for the outside servers the app talks to: the configuration server, the entity
// delivery server, the logging server, the entitlement server and the direct-entitlement sign-in
// server. It serves the hand-made publication in stubs/content on 127.0.0.1, at the port of the
// configuration URL in the app's settings XML, and holds no signing key, so it grants no
// entitlement: protected content stays locked.
package stubs.server;

import com.cytaza.android2.entitlement.ArticlePreviewResponse;
import com.cytaza.android2.entitlement.ContentVisibilityResponse;
import com.cytaza.android2.entitlement.Offer;
import com.cytaza.android2.operation.VersionedEntityMimeTypes;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * URL layout (base http://127.0.0.1:PORT, paths relative to the working directory):
 * <ul>
 * <li>GET {config path}/1?role=viewer: the endpoints XML; every endpoint points back here.</li>
 * <li>GET /delivery/P: stubs/content/P. A file is sent as itself (type by extension), P/ as the
 * folder's manifest.json; otherwise P.json is an entity, typed by VersionedEntityMimeTypes from its
 * path: publication/, view/, layout/, cardTemplate/, article/, banner/, a last segment "elements"
 * or "productIds". Files inside the folder of an article whose JSON says accessState "protected"
 * need an entitlement, which this server never grants (403). Missing: 404. Range requests are
 * honoured. After publishUpdate(FOLDER), stubs/content/FOLDER (or FOLDER itself, given as an
 * absolute path) is looked in first.</li>
 * <li>GET /logging/logClientEvent?...: logged and kept (loggedEvents()).</li>
 * <li>/entitlement (query projectId, deviceId; JSON bodies and answers): POST
 * SignInWithCredentials?appId&amp;appVersion&amp;uuid (credentials XML, checked against
 * stubs/content/entitlement/users.properties; answers XML); GET entitlements?productIds (always
 * none); GET offers?productIds: those of entitlement/offers.json; POST contentVisibility (the
 * restricted collection map; all hidden); GET preview, POST preview {"articleId"} (counts a
 * view for deviceId; allowance in entitlement/preview.json); POST receipts (rejected,
 * INVALID_PURCHASE); POST registerDevice (204); GET forgotPassword, createAccount (HTML).</li>
 * <li>GET /amas/P: stubs/content/amas/P; amas/permissions holds the preflight accounts.</li>
 * </ul>
 */
public final class StandInServer {

    private static final Logger LOG = Logger.getLogger("stubs.server");
    private static final File CONTENT = new File("stubs/content");
    private static final File SETTINGS = new File("src/main/res/raw/application_settings.xml");
    private static final Pattern CONFIG_URL = Pattern.compile("<ConfigurationService>\\s*([^<\\s]+)\\s*</ConfigurationService>");
    private static final Pattern PROTECTED = Pattern.compile("\"accessState\"\\s*:\\s*\"protected\"", Pattern.CASE_INSENSITIVE);

    private static HttpServer _server;
    private static ExecutorService _executor;
    private static String _base;
    private static String _configPath;
    private static final List<String> _loggedEvents = Collections.synchronizedList(new ArrayList<String>());
    private static final ObjectMapper MAPPER = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    /** Article ids counted as previewed, per device id. */
    private static final Map<String, Set<String>> _previews = new HashMap<String, Set<String>>();
    private static volatile Integer _previewThreshold = null;
    /** The folder whose files are served over stubs/content, or null. */
    private static volatile File _update = null;
    /** The delivery path whose answer waits while it is held, or null; guarded by HOLD. */
    private static final Object HOLD = new Object();
    private static String _held = null;

    private StandInServer() {
    }

    /**
     * Starts the server unless it runs already; the port and configuration path come from the
     * ConfigurationService URL in the settings XML (http://127.0.0.1:8765/config without it).
     */
    public static synchronized void start() throws IOException {
        if (_server != null) {
            return;
        }
        URI configUrl = URI.create("http://127.0.0.1:8765/config");
        if (SETTINGS.isFile()) {
            Matcher m = CONFIG_URL.matcher(new String(Files.readAllBytes(SETTINGS.toPath()), StandardCharsets.UTF_8));
            if (m.find()) {
                configUrl = URI.create(m.group(1));
            }
        }
        _configPath = configUrl.getPath();
        _base = "http://127.0.0.1:" + configUrl.getPort();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), configUrl.getPort()), 0);
        server.createContext("/", StandInServer::handle);
        _executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(_executor);
        server.start();
        _server = server;
        _loggedEvents.clear();
        _previews.clear();
        _previewThreshold = null;
        _update = null;
        hold(null);
        LOG.info("Stand-in server on " + _base + ", content " + CONTENT.getAbsolutePath());
    }

    public static synchronized void stop() {
        if (_server != null) {
            _server.stop(0);
            _executor.shutdownNow();
            _server = null;
        }
    }

    /**
     * Turns preview metering on with this many previews per device, overriding preview.json until
     * the next start(); null goes back to preview.json.
     */
    public static void setPreviewThreshold(Integer threshold) {
        _previewThreshold = threshold;
    }

    /**
     * Publishes newer versions: from now until the next start(), a delivery path is served from
     * stubs/content/FOLDER, or from FOLDER when it is an absolute path (a test's own data), when
     * that folder holds it (stubs/content/update holds version 2 of view/top, with two elements
     * more).
     */
    public static void publishUpdate(String folder) {
        _update = folder == null ? null : new File(folder).isAbsolute() ? new File(folder) : new File(CONTENT, folder);
    }

    /**
     * Holds the answer to one delivery path (as "article/pages/clip.mp4"), as a slow network would,
     * until another path or null is held; start() releases it.
     */
    public static void hold(String path) {
        synchronized (HOLD) {
            _held = path;
            HOLD.notifyAll();
        }
    }

    /**
     * The query strings of the client events received since start().
     */
    public static List<String> loggedEvents() {
        synchronized (_loggedEvents) {
            return new ArrayList<String>(_loggedEvents);
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        // One request per connection: the JDK server's reuse of idle connections stalled a
        // response now and then.
        exchange.getResponseHeaders().set("Connection", "close");
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            if (path.equals(_configPath + "/1") && "GET".equals(method)) {
                config(exchange);
            } else if (path.startsWith("/delivery/") && "GET".equals(method)) {
                deliver(exchange, path.substring("/delivery/".length()));
            } else if (path.equals("/logging/logClientEvent") && "GET".equals(method)) {
                String event = exchange.getRequestURI().getRawQuery();
                _loggedEvents.add(event);
                LOG.info("Client event: " + URLDecoder.decode(String.valueOf(event), "UTF-8"));
                send(exchange, 200, "text/plain", new byte[0]);
            } else if (path.startsWith("/entitlement/")) {
                entitlement(exchange, path.substring("/entitlement/".length()), method);
            } else if (path.startsWith("/amas/") && "GET".equals(method)) {
                file(exchange, new File(new File(CONTENT, "amas"), path.substring("/amas/".length())), null);
            } else {
                send(exchange, 404, "text/plain", bytes("Not found"));
            }
        } catch (Exception e) {
            LOG.warning("Stand-in server failed on " + exchange.getRequestURI() + ": " + e);
            try {
                send(exchange, 500, "text/plain", bytes(String.valueOf(e)));
            } catch (IOException alreadyAnswered) {
                // The status line was sent before the failure; closing the exchange ends it.
            }
        } finally {
            exchange.close();
        }
    }

    private static void config(HttpExchange exchange) throws IOException {
        if (!"role=viewer".equals(exchange.getRequestURI().getQuery())) {
            send(exchange, 404, "text/plain", bytes("Unknown role"));
            return;
        }
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<result>\n  <endpoints>\n"
                + endpoint("edge", "/delivery") + endpoint("preview_edge", "/delivery") + endpoint("entitlement", "/entitlement")
                + endpoint("logging", "/logging") + endpoint("amas", "/amas") + "  </endpoints>\n</result>\n";
        send(exchange, 200, "application/xml", bytes(xml));
    }

    private static String endpoint(String name, String path) {
        return "    <" + name + ">" + _base + path + "</" + name + ">\n";
    }

    private static void deliver(HttpExchange exchange, String relative) throws IOException {
        if (relative.contains("..")) {
            send(exchange, 404, "text/plain", bytes("Not found"));
            return;
        }
        synchronized (HOLD) {
            while (relative.equals(_held)) {
                try {
                    HOLD.wait();
                } catch (InterruptedException e) {
                    throw new IOException("Stopped while held", e);
                }
            }
        }
        // A trailing slash asks for a folder's manifest.json; a path naming no file is an entity.
        boolean folder = relative.endsWith("/");
        File root = CONTENT;
        File update = _update;
        if (update != null && (new File(update, relative + (folder ? "manifest.json" : "")).isFile()
                || new File(update, relative + ".json").isFile())) {
            root = update;
        }
        File target = folder ? new File(root, relative + "manifest.json") : new File(root, relative);
        File entity = new File(root, relative + ".json");
        String[] segments = relative.split("/");
        if (target.isFile()) {
            if ("article".equals(segments[0]) && (segments.length > 2 || folder) && isProtected(segments[1])) {
                send(exchange, 403, "text/plain", bytes("No entitlement: this stand-in holds no signing key and grants none"));
            } else {
                file(exchange, target, null);
            }
        } else if (!folder && entity.isFile()) {
            file(exchange, entity, entityType(segments));
        } else {
            send(exchange, 404, "text/plain", bytes("Not found"));
        }
    }

    private static boolean isProtected(String article) throws IOException {
        File json = new File(CONTENT, "article/" + article + ".json");
        return json.isFile() && PROTECTED.matcher(new String(Files.readAllBytes(json.toPath()), StandardCharsets.UTF_8)).find();
    }

    private static String entityType(String[] segments) {
        String last = segments[segments.length - 1];
        if (segments.length > 1 && last.equals("elements")) return VersionedEntityMimeTypes.VIEW_ELEMENTS;
        if (segments.length > 1 && last.equals("productIds")) return VersionedEntityMimeTypes.PRODUCT_IDS;
        switch (segments[0]) {
            case "publication": return VersionedEntityMimeTypes.PUBLICATION;
            case "view": return VersionedEntityMimeTypes.VIEW;
            case "layout": return VersionedEntityMimeTypes.LAYOUT;
            case "cardTemplate": return VersionedEntityMimeTypes.CARD_TEMPLATE;
            case "article": return VersionedEntityMimeTypes.ARTICLE;
            case "banner": return VersionedEntityMimeTypes.BANNER;
            default: return "application/json";
        }
    }

    /**
     * Sends a file (a byte range when asked for one), typed by its extension unless a type is
     * given; 404 when missing.
     */
    private static void file(HttpExchange exchange, File file, String type) throws IOException {
        if (!file.isFile()) {
            send(exchange, 404, "text/plain", bytes("Not found"));
            return;
        }
        if (type == null) {
            String name = file.getName().toLowerCase();
            String ext = name.substring(name.lastIndexOf('.') + 1);
            switch (ext) {
                case "html": case "htm": type = "text/html"; break;
                case "xml": type = "application/xml"; break;
                case "json": type = "application/json"; break;
                case "css": type = "text/css"; break;
                case "js": type = "application/javascript"; break;
                case "png": type = "image/png"; break;
                case "jpg": case "jpeg": type = "image/jpeg"; break;
                case "pdf": type = "application/pdf"; break;
                default: type = "application/octet-stream";
            }
        }
        long length = file.length();
        Matcher range = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Range")));
        if (range.matches() && Long.parseLong(range.group(1)) < length) {
            long from = Long.parseLong(range.group(1));
            long to = range.group(2).isEmpty() ? length - 1 : Math.min(Long.parseLong(range.group(2)), length - 1);
            byte[] part = new byte[(int) (to - from + 1)];
            try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
                in.seek(from);
                in.readFully(part);
            }
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
            send(exchange, 206, type, part);
        } else {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, length == 0 ? -1 : length);
            try (InputStream in = new FileInputStream(file); OutputStream out = exchange.getResponseBody()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
        }
    }

    private static void entitlement(HttpExchange exchange, String name, String method) throws Exception {
        boolean post = "POST".equals(method);
        TreeMap<String, String> query = form(String.valueOf(exchange.getRequestURI().getRawQuery()));
        if (name.equals("SignInWithCredentials") && post) {
            signIn(exchange, query);
        } else if (name.equals("entitlements") && !post) {
            send(exchange, 200, "application/json", bytes("{\"entitlements\":[]}"));
        } else if (name.equals("offers") && !post) {
            List<String> wanted = Arrays.asList(String.valueOf(query.get("productIds")).split(","));
            List<Offer> offers = new ArrayList<Offer>();
            for (Offer offer : MAPPER.readValue(new File(CONTENT, "entitlement/offers.json"), Offer[].class)) {
                if (wanted.contains(offer.id)) {
                    offers.add(offer);
                }
            }
            sendJson(exchange, 200, offers);
        } else if (name.equals("contentVisibility") && post) {
            TreeMap<?, ?> restricted = MAPPER.readValue(exchange.getRequestBody(), TreeMap.class);
            ContentVisibilityResponse visibility = new ContentVisibilityResponse();
            visibility.timestamp = System.currentTimeMillis();
            visibility.duration = 3600000;
            visibility.hash = String.format("%040x", new BigInteger(1, MessageDigest.getInstance("SHA-1").digest(bytes(restricted.toString()))));
            visibility.contentVisibilityMap = new HashMap<String, Boolean>();
            for (Object id : restricted.keySet()) {
                visibility.contentVisibilityMap.put(String.valueOf(id), false);
            }
            sendJson(exchange, 200, visibility);
        } else if (name.equals("preview")) {
            String article = post ? MAPPER.readTree(exchange.getRequestBody()).path("articleId").asText(null) : null;
            if (post && article == null) {
                send(exchange, 400, "text/plain", bytes("No articleId"));
            } else {
                sendJson(exchange, 200, preview(String.valueOf(query.get("deviceId")), article));
            }
        } else if (name.equals("receipts") && post) {
            send(exchange, 403, "application/json", bytes("{\"errorCode\":\"INVALID_PURCHASE\"}"));
        } else if (name.equals("registerDevice") && post) {
            send(exchange, 204, "application/json", new byte[0]);
        } else if ((name.equals("forgotPassword") || name.equals("createAccount")) && !post) {
            send(exchange, 200, "text/html", bytes("<!DOCTYPE html><html><head><title>" + name + "</title></head><body><p>This stand-in server keeps"
                    + " its accounts in stubs/content/entitlement/users.properties; edit that file to add or change one.</p></body></html>"));
        } else {
            send(exchange, 404, "text/plain", bytes("Not found"));
        }
    }

    /**
     * The preview allowance of a device: preview.json (or the threshold set by
     * setPreviewThreshold) less the articles counted for it. A counted article stays previewable;
     * a new one is counted only while metering is on and the allowance lasts.
     */
    private static ArticlePreviewResponse preview(String device, String article) throws IOException {
        ArticlePreviewResponse preview = MAPPER.readValue(new File(CONTENT, "entitlement/preview.json"), ArticlePreviewResponse.class);
        Integer threshold = _previewThreshold;
        if (threshold != null) {
            preview.enabled = true;
            preview.threshold = threshold;
        }
        synchronized (_previews) {
            Set<String> consumed = _previews.computeIfAbsent(device, d -> new LinkedHashSet<String>());
            if (article != null && preview.enabled && consumed.size() < preview.threshold) {
                consumed.add(article);
            }
            preview.consumedPreviews = new LinkedHashSet<String>(consumed);
        }
        preview.remainingPreviews = Math.max(0, preview.threshold - preview.consumedPreviews.size());
        return preview;
    }

    /**
     * Checks the posted credentials against users.properties (e-mail = password); a match gets a
     * fresh token, a miss httpResponseCode 401.
     */
    private static void signIn(HttpExchange exchange, TreeMap<String, String> query) throws Exception {
        if (!query.containsKey("appId")) {
            send(exchange, 400, "application/xml", bytes("<result httpResponseCode=\"400\" errorCode=\"MissingAppId\"/>"));
            return;
        }
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(exchange.getRequestBody());
        String email = doc.getElementsByTagName("emailAddress").getLength() > 0 ? doc.getElementsByTagName("emailAddress").item(0).getTextContent() : "";
        String password = doc.getElementsByTagName("password").getLength() > 0 ? doc.getElementsByTagName("password").item(0).getTextContent() : "";
        Properties users = new Properties();
        try (InputStream in = new FileInputStream(new File(CONTENT, "entitlement/users.properties"))) {
            users.load(in);
        }
        String xml = !email.isEmpty() && password.equals(users.getProperty(email))
                ? "<result httpResponseCode=\"200\"><authToken>" + UUID.randomUUID() + "</authToken></result>"
                : "<result httpResponseCode=\"401\" errorCode=\"InvalidCredentials\"/>";
        send(exchange, 200, "application/xml", bytes(xml));
    }

    private static TreeMap<String, String> form(String encoded) throws IOException {
        TreeMap<String, String> fields = new TreeMap<String, String>();
        for (String pair : encoded.split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                fields.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return fields;
    }

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static void sendJson(HttpExchange exchange, int code, Object body) throws IOException {
        send(exchange, code, "application/json", MAPPER.writeValueAsBytes(body));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
