// Stand-in for the app's backend, which is not here: a small working replacement on localhost, plain
// JDK. It offers the release described in data/release.properties, serves the files of data/ (apk,
// posters, images, the main page), stores uploaded pictures, keeps the devices' online state, the QQ
// users and the WeChat codes taken, and prints one line per request.
// Start: java -cp target/classes server.Backend [data folder]
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

public class Backend {
    public static final int PORT = 8765;
    /** The lines printed, one per request. */
    public static final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    private static HttpServer server;

    private final File data;
    private final File uploads;
    private final Map<String, String> devices = new ConcurrentHashMap<String, String>();
    private final Map<String, String> users = new ConcurrentHashMap<String, String>();
    private final Set<String> usedCodes = ConcurrentHashMap.newKeySet();

    private Backend(File data) throws IOException {
        this.data = data;
        this.uploads = Files.createTempDirectory("fashweky-uploads").toFile();
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? args[0] : "stubs/server/data");
    }

    /** Starts the backend once for this class loader. */
    public static synchronized void start(String dataDir) throws IOException {
        if (server != null) {
            return;
        }
        Backend backend = new Backend(new File(dataDir));
        server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
        server.createContext("/", backend::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("backend: http://localhost:" + PORT + "/ serving " + dataDir);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String host = "http://" + ex.getRequestHeaders().getFirst("Host");
            Map<String, byte[]> form = form(ex);
            switch (path) {
                case "/checkupdate": {
                    Properties release = new Properties();
                    try (InputStreamReader in = new InputStreamReader(new FileInputStream(new File(data, "release.properties")), StandardCharsets.UTF_8)) {
                        release.load(in);
                    }
                    String version = text(form, "version");
                    String result = "\"\"";
                    if (newer(release.getProperty("version"), version)) {
                        result = "{\"downUrl\":" + quote(host + "/files/" + release.getProperty("apk"))
                                + ",\"version\":" + quote(release.getProperty("version"))
                                + ",\"updateContent\":" + quote(release.getProperty("updateContent")) + "}";
                    }
                    answer(ex, 200, "callback({\"success\":true,\"result\":" + result + "})",
                            "checkupdate version=" + version + " " + text(form, "mobileos.systemName") + " -> " + result);
                    break;
                }
                case "/posterimage": {
                    String[] posters = new File(data, "poster").list();
                    String result = "\"\"";
                    if (posters != null && posters.length > 0) {
                        Arrays.sort(posters);
                        result = "{\"imgUrl\":" + quote(host + "/files/poster/" + posters[0]) + "}";
                    }
                    answer(ex, 200, "callback({\"success\":true,\"result\":" + result + "})", "posterimage -> " + result);
                    break;
                }
                case "/online":
                case "/offline":
                    devices.put(text(form, "imei"), path.substring(1));
                    answer(ex, 200, "callback({\"success\":true,\"result\":\"1\"})", path.substring(1) + " imei=" + text(form, "imei"));
                    break;
                case "/login/qq": {
                    String openId = text(form, "openId");
                    if (openId.isEmpty()) {
                        refuse(ex, "缺少openId", "login/qq refused: no openId");
                    } else {
                        String was = users.put(openId, text(form, "nickName"));
                        answer(ex, 200, "callback({\"success\":true,\"result\":\"1\"})", "login/qq " + (was == null ? "registered" : "updated")
                                + " openId=" + openId + " nickName=" + text(form, "nickName") + " sex=" + text(form, "sex") + " imei=" + text(form, "imei"));
                    }
                    break;
                }
                case "/login/wx": {
                    String code = text(form, "code");
                    if (code.isEmpty() || !usedCodes.add(code)) {
                        refuse(ex, "无效的code", "login/wx refused: code=" + code);
                    } else {
                        answer(ex, 200, "callback({\"success\":true,\"result\":\"1\"})", "login/wx code=" + code + " imei=" + text(form, "imei"));
                    }
                    break;
                }
                case "/uploadimage": {
                    byte[] file = form.get("file");
                    if (file == null || file.length == 0) {
                        answer(ex, 200, "{\"success\":false,\"result\":{\"errors\":\"缺少图片\"}}", "uploadimage refused: no file");
                    } else {
                        String name = UUID.randomUUID() + ".jpg";
                        Files.write(new File(uploads, name).toPath(), file);
                        String url = host + "/uploads/" + name;
                        answer(ex, 200, "{\"success\":true,\"result\":" + quote(url) + "}", "uploadimage " + file.length + " bytes -> " + url);
                    }
                    break;
                }
                default: {
                    File f = path.startsWith("/files/") ? new File(data, path.substring(7))
                            : path.startsWith("/uploads/") ? new File(uploads, path.substring(9)) : null;
                    if (f != null && f.isFile()) {
                        ex.getResponseHeaders().set("Content-Type", Objects.requireNonNullElse(URLConnection.guessContentTypeFromName(f.getName()), "application/octet-stream"));
                        answer(ex, 200, Files.readAllBytes(f.toPath()), "GET " + path + " " + f.length() + " bytes");
                    } else {
                        answer(ex, 404, new byte[0], "GET " + path + " 404");
                    }
                }
            }
        } finally {
            ex.close();
        }
    }

    private void refuse(HttpExchange ex, String errors, String line) throws IOException {
        answer(ex, 200, "callback({\"success\":false,\"result\":{\"errors\":" + quote(errors) + "}})", line);
    }

    private static void answer(HttpExchange ex, int status, String body, String line) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        answer(ex, status, body.getBytes(StandardCharsets.UTF_8), line);
    }

    private static void answer(HttpExchange ex, int status, byte[] body, String line) throws IOException {
        System.out.println("backend: " + line);
        log.add(line);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** The parts of a multipart/form-data body by name. */
    private static Map<String, byte[]> form(HttpExchange ex) throws IOException {
        Map<String, byte[]> parts = new HashMap<String, byte[]>();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        int b = type.indexOf("boundary=");
        if (b < 0) {
            return parts;
        }
        for (String part : body.split(Pattern.quote("--" + type.substring(b + 9).split(";")[0].trim()))) {
            int head = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (head > name && name > -1) {
                String value = part.substring(head + 4, part.length() - 2);
                parts.put(part.substring(name + 6, part.indexOf('"', name + 6)), value.getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        return parts;
    }

    private static String text(Map<String, byte[]> form, String name) {
        return form.containsKey(name) ? new String(form.get(name), StandardCharsets.UTF_8) : "";
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
    }

    /** Whether the dotted version offered is higher than the one installed. */
    static boolean newer(String offered, String installed) {
        String[] o = offered.split("\\.");
        String[] i = installed.split("\\.");
        for (int k = 0; k < Math.max(o.length, i.length); k++) {
            int a = k < o.length ? number(o[k]) : 0;
            int c = k < i.length ? number(i[k]) : 0;
            if (a != c) {
                return a > c;
            }
        }
        return false;
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
