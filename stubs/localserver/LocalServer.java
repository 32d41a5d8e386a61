package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in, on this machine, for the servers the game calls: the game backend (BackendManager), the
 * asset-bundle server, the server clock, the app config and the recording upload. The backend and app
 * config are plain stand-ins (no test devices, no server-side config); the clock answers the time,
 * bundles are served with their size and MD5 from a folder (as zips, or as folders packed into one),
 * and uploads are kept in a folder (a recording's answer names the files it carried).
 * The backend's dynamic IAP offers are those of iap_pack.json in the bundle folder, whose files it serves.
 */
public class LocalServer {
    public HttpServer server;
    public File bundleDir;
    public File uploadDir;
    public File packDir;
    public String url;

    public static LocalServer start(int port, File bundleDir, File uploadDir) throws IOException {
        LocalServer local = new LocalServer();
        local.bundleDir = bundleDir;
        local.uploadDir = uploadDir;
        local.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        local.server.createContext("/", local::handle);
        local.server.start();
        local.url = "http://127.0.0.1:" + local.server.getAddress().getPort();
        return local;
    }

    // The setting that points the game at a server (the serverUrl property): every https request goes
    // there, keeping its path. The redirect is installed once per process; the setting can change.
    // The game casts an https connection to HttpsURLConnection, so the plain connection to this
    // machine is handed back as one.
    public static void redirectHttpsTo(String serverUrl) {
        System.setProperty("serverUrl", serverUrl);
        try {
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    URL target = new URL(System.getProperty("serverUrl"));
                    return new Redirected(url, (HttpURLConnection) new URL(target.getProtocol(), target.getHost(), target.getPort(), url.getFile()).openConnection());
                }
            });
        } catch (Error alreadyInstalled) {
        }
    }

    // An https connection whose requests go through the plain connection it holds: the members the
    // game and libGDX's Net call.
    static class Redirected extends HttpsURLConnection {
        final HttpURLConnection http;

        Redirected(URL url, HttpURLConnection http) {
            super(url);
            this.http = http;
        }

        public void setRequestMethod(String method) throws ProtocolException { http.setRequestMethod(method); }
        public void setDoInput(boolean doInput) { http.setDoInput(doInput); }
        public void setDoOutput(boolean doOutput) { http.setDoOutput(doOutput); }
        public void setConnectTimeout(int timeout) { http.setConnectTimeout(timeout); }
        public void setReadTimeout(int timeout) { http.setReadTimeout(timeout); }
        public void setRequestProperty(String key, String value) { http.setRequestProperty(key, value); }
        public void addRequestProperty(String key, String value) { http.addRequestProperty(key, value); }
        public OutputStream getOutputStream() throws IOException { return http.getOutputStream(); }
        public void connect() throws IOException { http.connect(); }
        public int getResponseCode() throws IOException { return http.getResponseCode(); }
        public InputStream getInputStream() throws IOException { return http.getInputStream(); }
        public InputStream getErrorStream() { return http.getErrorStream(); }
        public String getHeaderField(String name) { return http.getHeaderField(name); }
        public Map<String, List<String>> getHeaderFields() { return http.getHeaderFields(); }
        public void disconnect() { http.disconnect(); }
        public boolean usingProxy() { return false; }
        /**
         * No TLS takes place, so the cipher suite and server certificates answer null. A real
         * HttpsURLConnection names them once connected and throws IllegalStateException before
         * that.
         */
        public String getCipherSuite() { return null; }
        public Certificate[] getLocalCertificates() { return null; }
        public Certificate[] getServerCertificates() { return null; }
    }

    public void stop() {
        server.stop(0);
    }

    void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = readAll(exchange.getRequestBody());
        Map<String, String> form = parseForm(new String(body, StandardCharsets.UTF_8));
        if (exchange.getRequestURI().getRawQuery() != null) form.putAll(parseForm(exchange.getRequestURI().getRawQuery()));
        try {
            if (path.endsWith("/BackendManager.php")) {
                JSONObject response = new JSONObject();
                response.put("isTestDevice", false);
                response.put("remote_config", new JSONObject());
                if (form.containsKey("bundleName")) response.put("remote_asset", bundleChecksums(form.get("bundleName")));
                if (new File(bundleDir, "iap_pack.json").isFile()) response.put("iap_pack", offers());
                reply(exchange, 200, response.toString());
            } else if (path.endsWith("/currentTimeInMili.php") || path.endsWith("/serverTime/index.php")) {
                reply(exchange, 200, "" + System.currentTimeMillis());
            } else if (path.endsWith("/getAssetBundle.php")) {
                if (form.containsKey("getFilesizeOfBundles")) reply(exchange, 200, bundleSizes(form.get("bundleName")));
                else if (bundleFile(form.get("bundleName")).isFile()) reply(exchange, 200, bundleInfo(form.get("bundleName")));
                else reply(exchange, 404, "not found");
            } else if (path.startsWith("/bundles/")) {
                File file = new File(bundleDir, path.substring("/bundles/".length()));
                if (!file.isFile()) file = bundleFile(path.substring("/bundles/".length()));
                if (file.isFile()) reply(exchange, 200, Files.readAllBytes(file.toPath()));
                else reply(exchange, 404, "not found");
            } else if (path.contains("/AppInitializeConfig")) {
                reply(exchange, 200, new JSONObject().put("utcMillis", System.currentTimeMillis()).toString());
            } else if (path.endsWith("/recorder.php")) {
                uploadDir.mkdirs();
                Files.write(new File(uploadDir, System.currentTimeMillis() + ".bin").toPath(), body);
                // the recorder deletes the closed chunks that the server names as received
                JSONArray received = new JSONArray();
                Matcher names = Pattern.compile("filename=\"([^\"]+)\"").matcher(new String(body, StandardCharsets.ISO_8859_1));
                while (names.find()) received.put(names.group(1));
                reply(exchange, 200, new JSONObject().put("uploadedFiles", received).toString());
            } else if (path.endsWith("/sendMail.php")) {
                uploadDir.mkdirs();
                Files.write(new File(uploadDir, System.currentTimeMillis() + ".txt").toPath(), body);
                reply(exchange, 200, "ok");
            } else {
                reply(exchange, 404, "not found");
            }
        } catch (Exception e) {
            reply(exchange, 500, e.toString());
        }
    }

    // "a.zip|b.zip": the MD5 of each bundle, by the name asked for; "bundle not found" for one this server lacks.
    JSONObject bundleChecksums(String names) throws Exception {
        JSONObject sums = new JSONObject();
        for (String name : names.split("\\|")) {
            File zip = bundleFile(name);
            sums.put(name, zip.isFile() ? md5(zip) : "bundle not found");
        }
        return sums;
    }

    // The offers in the folder; a "url" that starts with / names a folder on this server.
    JSONObject offers() throws IOException {
        JSONObject pack = new JSONObject(Files.readString(new File(bundleDir, "iap_pack.json").toPath()));
        if (pack.optString("url").startsWith("/")) pack.put("url", url + pack.getString("url"));
        return pack;
    }

    String bundleSizes(String names) throws IOException {
        StringBuilder sizes = new StringBuilder();
        for (String name : names.split("\\|")) {
            File zip = bundleFile(name);
            sizes.append(sizes.length() > 0 ? "," : "").append(zip.isFile() ? "" + zip.length() : "not found");
        }
        return sizes.append(",").toString();
    }

    String bundleInfo(String name) throws Exception {
        File zip = bundleFile(name);
        return new JSONObject().put("url", url + "/bundles/" + zip.getName()).put("checksum", md5(zip)).put("filesize", zip.length()).toString();
    }

    // The bundle's zip in the folder; a bundle kept as a folder of that name is packed into a zip once,
    // its entries under the bundle's name (as the game extracts them) with fixed times, so its MD5 stays.
    File bundleFile(String name) throws IOException {
        String bundle = name.endsWith(".zip") ? name.substring(0, name.length() - 4) : name;
        File zip = new File(bundleDir, bundle + ".zip");
        File folder = new File(bundleDir, bundle);
        if (zip.isFile() || !folder.isDirectory()) return zip;
        if (packDir == null) packDir = Files.createTempDirectory("bundles").toFile();
        File packed = new File(packDir, bundle + ".zip");
        if (!packed.isFile()) {
            try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(packed))) {
                pack(folder, bundle + "/", out);
            }
        }
        return packed;
    }

    static void pack(File folder, String prefix, ZipOutputStream out) throws IOException {
        File[] files = folder.listFiles();
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                pack(file, prefix + file.getName() + "/", out);
                continue;
            }
            ZipEntry entry = new ZipEntry(prefix + file.getName());
            entry.setTime(0);
            out.putNextEntry(entry);
            out.write(Files.readAllBytes(file.toPath()));
            out.closeEntry();
        }
    }

    static String md5(File file) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    static Map<String, String> parseForm(String text) {
        Map<String, String> form = new HashMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return form;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    static void reply(HttpExchange exchange, int status, String text) throws IOException {
        reply(exchange, status, text.getBytes(StandardCharsets.UTF_8));
    }

    static void reply(HttpExchange exchange, int status, byte[] data) throws IOException {
        exchange.sendResponseHeaders(status, data.length);
        OutputStream out = exchange.getResponseBody();
        out.write(data);
        out.close();
    }
}
