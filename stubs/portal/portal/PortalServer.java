/*
 * Stand-in for the course portal's web service, which can't be had here: a small HTTPS server
 * (self-signed certificate, see build/prepare.sh) answering what WebserviceHelper,
 * DownloadImageTask and DownloadCourseTask call, under every domain of the app (the hosts file
 * beside it points them at this machine), and the public-IP lookup on HTTP. Its users, courses,
 * modules and inscriptions come from data/portal.json, the course files from data/courses; the
 * sessions, tracking and comments it receives are held in memory while it runs.
 *
 * Run alone: mvn -q test-compile exec:java (see README.md).
 */
package portal;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves each HTTPS request by its path: a path with /images/ is answered with the data folder's
 * file of the last path segment, a /content/ path ending in .zip with the matching archive, and
 * every other call gets its query and form parameters merged and is answered, unless it throws,
 * with a JSON envelope whose success field is success or failure. Calls other than
 * user/authenticate need an Authorization header holding a token from sessions. The course list
 * keeps the inscription ids it sent to each token, so the next list reports them under to_modify
 * and dropped ones under to_delete. start binds its ports once per process, so reset is what puts
 * the data back.
 */
public class PortalServer {
    private static PortalServer instance;

    private final File dataDir;
    private JsonObject data;
    /** Open sessions: access token to user id. */
    public final Map<String, Integer> sessions = new ConcurrentHashMap<>();
    /** Course zips by course code, built from data/courses at load. */
    public final Map<String, byte[]> archives = new ConcurrentHashMap<>();
    /** Tracks received, by "userId/moduleId". */
    public final Map<String, JsonObject> tracks = new ConcurrentHashMap<>();
    /** Course summaries received, by inscription id. */
    public final Map<Integer, JsonObject> courseSummaries = new ConcurrentHashMap<>();
    /** Inscription ids already sent, by token, so a later course list sends them as changes. */
    private final Map<String, List<Integer>> sentInscriptions = new ConcurrentHashMap<>();
    public final List<Map<String, String>> comments = new ArrayList<>();
    /** While set, the public-IP lookup answers 503, as when that service is down. */
    public volatile boolean ipLookupDown;

    private PortalServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        reset();
    }

    /**
     * Starts the stand-in once for this process, on 443 (HTTPS) and 80 (HTTP), with the key store
     * and data folder of the system properties portal.keystore and portal.data.
     */
    public static synchronized PortalServer start() throws Exception {
        if (instance == null) {
            PortalServer server = new PortalServer(new File(System.getProperty("portal.data", "stubs/portal/data")));
            char[] password = "changeit".toCharArray();
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (FileInputStream in = new FileInputStream(System.getProperty("portal.keystore", "target/portal/portal.p12"))) {
                keyStore.load(in, password);
            }
            KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            keys.init(keyStore, password);
            SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
            ssl.init(keys.getKeyManagers(), null, null);

            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.createContext("/", server::handle);
            https.setExecutor(Executors.newCachedThreadPool());
            https.start();

            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            http.createContext("/", exchange -> {
                if (server.ipLookupDown) {
                    send(exchange, 503, "text/plain", new byte[0]);
                    return;
                }
                JsonObject ip = new JsonObject();
                ip.addProperty("ip", exchange.getRemoteAddress().getAddress().getHostAddress());
                send(exchange, 200, "application/json", ip.toString().getBytes(StandardCharsets.UTF_8));
            });
            http.setExecutor(Executors.newCachedThreadPool());
            http.start();
            instance = server;
        }
        return instance;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Portal stand-in listening on https://127.0.0.1:443 and http://127.0.0.1:80");
    }

    /** Reloads the data file and forgets every session, track and comment received. */
    public synchronized void reset() throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(new File(dataDir, "portal.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        sessions.clear();
        tracks.clear();
        courseSummaries.clear();
        sentInscriptions.clear();
        comments.clear();
        ipLookupDown = false;
        archives.clear();
        for (JsonElement course : data.getAsJsonArray("courses")) {
            String code = course.getAsJsonObject().get("code").getAsString();
            archives.put(code, zip(code));
        }
    }

    public JsonObject data() {
        return data;
    }

    /** Opens a session for the user, as a log in elsewhere does; returns its token. */
    public String openSession(int userId) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, userId);
        return token;
    }

    private byte[] zip(String code) throws IOException {
        Path root = new File(dataDir, "courses").toPath();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> files = Files.walk(root.resolve(code))) {
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile).sorted()::iterator) {
                zip.putNextEntry(new ZipEntry(root.relativize(file).toString().replace(File.separatorChar, '/')));
                zip.write(Files.readAllBytes(file));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.contains("/images/")) {
                File image = new File(dataDir, path.substring(path.lastIndexOf('/') + 1));
                if (image.isFile()) {
                    send(exchange, 200, "image/png", Files.readAllBytes(image.toPath()));
                } else {
                    send(exchange, 404, "text/plain", new byte[0]);
                }
                return;
            }
            if (path.contains("/content/") && path.endsWith(".zip")) {
                byte[] archive = archives.get(path.substring(path.lastIndexOf('/') + 1, path.length() - 4));
                send(exchange, archive == null ? 404 : 200, "application/zip", archive == null ? new byte[0] : archive);
                return;
            }
            Map<String, String> params = params(exchange);
            JsonObject answer = path.endsWith("user/authenticate") ? authenticate(params) : call(exchange, path, params);
            send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private synchronized JsonObject authenticate(Map<String, String> params) {
        JsonObject user = find("users", "username", params.get("username"));
        if (user == null || !user.get("password").getAsString().equals(params.get("password"))) {
            return failure("Bad login/password");
        }
        int userId = user.get("id").getAsInt();
        if (sessions.containsValue(userId)) {
            if (!"1".equals(params.get("force"))) {
                return failure("Already Connected");
            }
            sessions.values().removeIf(id -> id == userId);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("user_id", userId);
        answer.addProperty("access_token", openSession(userId));
        return success(answer);
    }

    private synchronized JsonObject call(HttpExchange exchange, String path, Map<String, String> params) {
        String token = exchange.getRequestHeaders().getFirst("Authorization");
        Integer userId = token == null ? null : sessions.get(token);
        if (userId == null) {
            return failure("Token Failed");
        }
        JsonObject answer = new JsonObject();
        if (path.endsWith("user/profile")) {
            JsonObject user = find("users", "id", userId);
            for (String field : new String[]{"firstname", "lastname", "email", "phone"}) {
                answer.add(field, user.get(field));
            }
        } else if (path.endsWith("user/logout")) {
            sessions.remove(token);
        } else if (path.endsWith("user/comment")) {
            params.put("user_id", String.valueOf(userId));
            comments.add(params);
        } else if (path.endsWith("user/courses")) {
            answer = courses(token, userId);
        } else if (path.endsWith("user/modules")) {
            answer = modules(userId, Integer.parseInt(params.get("inscription_id")), params.get("time_stamp"));
        } else if (path.endsWith("course/content")) {
            JsonObject course = find("courses", "id", Integer.parseInt(params.get("formation_id")));
            if (course == null) {
                return failure("Unknown course");
            }
            answer.addProperty("download_url", "https://" + exchange.getRequestHeaders().getFirst("Host")
                    + "/content/" + course.get("code").getAsString() + ".zip");
        } else if (path.endsWith("user/tracking")) {
            for (JsonElement element : JsonParser.parseString(params.get("inscriptions")).getAsJsonArray()) {
                JsonObject summary = element.getAsJsonObject();
                for (JsonElement track : summary.getAsJsonArray("tracking")) {
                    tracks.put(userId + "/" + track.getAsJsonObject().get("module_id").getAsInt(), track.getAsJsonObject());
                }
                summary.remove("tracking");
                courseSummaries.put(summary.get("inscription_id").getAsInt(), summary);
            }
            answer.addProperty("last_sync", now());
        } else {
            return failure("Unknown call");
        }
        return success(answer);
    }

    private JsonObject courses(String token, int userId) {
        JsonObject toAdd = new JsonObject();
        JsonObject toModify = new JsonObject();
        JsonObject toDelete = new JsonObject();
        List<Integer> sent = sentInscriptions.computeIfAbsent(token, t -> new ArrayList<>());
        List<Integer> current = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("inscriptions")) {
            JsonObject inscription = element.getAsJsonObject();
            if (inscription.get("user_id").getAsInt() != userId) {
                continue;
            }
            int inscriptionId = inscription.get("id").getAsInt();
            JsonObject course = find("courses", "id", inscription.get("course_id").getAsInt());
            JsonObject summary = courseSummaries.get(inscriptionId);
            JsonObject row = new JsonObject();
            row.addProperty("inscription_id", inscriptionId);
            for (String field : new String[]{"id", "theme_id", "code", "locale", "short_title", "description", "last_update", "duration"}) {
                row.add(field, course.get(field));
            }
            row.addProperty("is_completed", summary != null && "completed".equals(summary.get("completion_status").getAsString()) ? 1 : 0);
            row.addProperty("size", archives.get(course.get("code").getAsString()).length);
            row.addProperty("image_url", "/images/" + course.get("image").getAsString());
            (sent.contains(inscriptionId) ? toModify : toAdd).add(String.valueOf(inscriptionId), row);
            current.add(inscriptionId);
        }
        for (Integer inscriptionId : sent) {
            if (!current.contains(inscriptionId)) {
                toDelete.addProperty(String.valueOf(inscriptionId), inscriptionId);
            }
        }
        sent.clear();
        sent.addAll(current);
        JsonObject answer = new JsonObject();
        answer.add("to_add", toAdd);
        answer.add("to_modify", toModify);
        answer.add("to_delete", toDelete);
        return answer;
    }

    private JsonObject modules(int userId, int inscriptionId, String timeStamp) {
        JsonObject inscription = find("inscriptions", "id", inscriptionId);
        JsonObject toAdd = new JsonObject();
        if (inscription != null && inscription.get("user_id").getAsInt() == userId) {
            JsonObject course = find("courses", "id", inscription.get("course_id").getAsInt());
            for (JsonElement element : course.getAsJsonArray("modules")) {
                JsonObject module = element.getAsJsonObject().deepCopy();
                if (timeStamp != null && !timeStamp.isEmpty() && module.get("last_update").getAsString().compareTo(timeStamp) <= 0) {
                    continue;
                }
                module.remove("last_update");
                module.add("standard_type", course.get("standard_type"));
                JsonObject track = tracks.get(userId + "/" + module.get("id").getAsInt());
                String[][] fields = {{"completion_status", "not attempted"}, {"success_status", "unknown"},
                        {"launch_data", ""}, {"credit", "credit"}, {"entry", "ab-initio"}, {"exit", ""},
                        {"total_time", "PT00H00M00S"}, {"session_time", "PT0H0M0S"}, {"suspend_data", ""},
                        {"last_access", ""}, {"score_min", ""}, {"score_max", ""}, {"score_raw", ""},
                        {"lesson_mode", "normal"}, {"lesson_location", ""}, {"start_date", ""}, {"end_date", ""},
                        {"results", ""}};
                for (String[] field : fields) {
                    module.addProperty(field[0], track != null && track.has(field[0]) ? track.get(field[0]).getAsString() : field[1]);
                }
                toAdd.add(module.get("id").getAsString(), module);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("toAdd", toAdd);
        answer.add("toModify", new JsonObject());
        answer.addProperty("last_update", now());
        return answer;
    }

    private JsonObject find(String table, String field, Object value) {
        for (JsonElement element : data.getAsJsonArray(table)) {
            JsonObject row = element.getAsJsonObject();
            if (row.get(field).getAsString().equals(String.valueOf(value))) {
                return row;
            }
        }
        return null;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static JsonObject success(JsonObject answer) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("success", "success");
        envelope.add("data", answer);
        return envelope;
    }

    private static JsonObject failure(String error) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("success", "failure");
        envelope.addProperty("error", error);
        return envelope;
    }

    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> params = new HashMap<>();
        for (String text : new String[]{query, body}) {
            if (text == null || text.isEmpty()) {
                continue;
            }
            for (String pair : text.split("&")) {
                String[] parts = pair.split("=", 2);
                params.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return params;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        // One request a connection: no idle connection is left that the server may close under a client.
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
