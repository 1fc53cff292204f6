// Stand-in backend for tests (not part of the app): an HTTPS server (TLS set up as in the build notes) that plays
// the app's own REST backend (api/...), its plain sign-in (auth/info, auth/spc, auth/azure) and an OpenID Connect
// issuer for the Okta SDK.
// Data: stubs/server/data.json (+ stubs/server/files). Started by the tests (start()) or alone (main).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import org.apache.pdfbox.pdfwriter.compress.CompressParameters;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

public final class StandInServer {
    private static StandInServer running;
    private static final String COOKIE = "SBSESSION";
    private static final SecureRandom RANDOM = new SecureRandom();

    private final Path dataFile;
    private final SSLServerSocket listener;
    private final ExecutorService pool;
    private final Object lock = new Object();
    private Store store;
    private final Map<String, String> sessions = new ConcurrentHashMap<>();   // cookie value -> user uid
    private final Map<String, String> tokens = new ConcurrentHashMap<>();     // access token -> user uid
    private final Map<String, String[]> refresh = new ConcurrentHashMap<>();  // refresh token -> {user uid, client id, scope}
    private final Map<String, Map<String, String>> codes = new ConcurrentHashMap<>(); // code -> authorize request + user
    private final List<String> log = new CopyOnWriteArrayList<>();

    private StandInServer() throws Exception {
        dataFile = Paths.get(System.getProperty("portal.data", "stubs/server/data.json"));
        store = new Store(dataFile);
        SSLContext tls = tls(System.getProperty("portal.keystore", "target/tls/server.p12"), "changeit");
        listener = (SSLServerSocket) tls.getServerSocketFactory().createServerSocket();
        listener.setReuseAddress(true);
        listener.bind(new InetSocketAddress(InetAddress.getByName(System.getProperty("portal.ip", "127.0.0.1")), Integer.getInteger("portal.port", 443)), 50);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        pool.execute(this::acceptLoop);
    }

    /** One server per JVM: started on the first call, returned as it is on later calls. */
    public static synchronized StandInServer start() {
        if (running == null) {
            try {
                running = new StandInServer();
            } catch (Exception e) {
                throw new IllegalStateException("stand-in server did not start", e);
            }
        }
        return running;
    }

    public static void main(String[] args) throws Exception {
        StandInServer s = start();
        System.out.println("stand-in server listening on https://" + s.listener.getInetAddress().getHostAddress() + ":" + s.listener.getLocalPort()
                + "/ (data " + s.dataFile.toAbsolutePath() + ")");
        Thread.currentThread().join();
    }

    /** Data re-seeded from data.json; sessions, tokens, codes and the request log dropped. */
    public void reset() {
        synchronized (lock) {
            try {
                store = new Store(dataFile);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            sessions.clear();
            tokens.clear();
            refresh.clear();
            codes.clear();
            log.clear();
        }
    }

    /** The envelope the API gives for the item at that self path ("/tenant/..."), or null. */
    public JsonObject item(String selfPath) {
        synchronized (lock) {
            Store.Res r = store.resolve(strip(selfPath));
            return r == null || r.item == null ? null : store.envelope(r.item, strip(selfPath), null, 0, null);
        }
    }

    /** The envelopes of a collection ("/tenant/projects/p1/issues"); empty when there is none. */
    public List<JsonObject> list(String collectionPath) {
        synchronized (lock) {
            List<JsonObject> out = new ArrayList<>();
            String p = strip(collectionPath);
            Store.Res r = store.resolve(p);
            if (r == null || r.item != null || r.list == null) return out;
            for (Store.Node n : store.collection(r)) out.add(store.envelope(n, r.flat ? n.path : p + "/" + n.uid(), null, 0, r.flat ? null : r.owner));
            return out;
        }
    }

    /** "METHOD /path?query" (decoded) of every request since the last reset. */
    public List<String> requests() { return new ArrayList<>(log); }

    /** The bytes stored at a file path (vault or temp), or null. */
    public byte[] file(String vaultPath) {
        synchronized (lock) {
            byte[] b = store.files.get(vaultPath);
            return b == null ? null : b.clone();
        }
    }

    private static String strip(String p) {
        String s = p.startsWith("/api/") ? p.substring(4) : p;
        return s.startsWith("/") ? s : "/" + s;
    }

    static SSLContext tls(String p12, String password) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(p12)) {
            ks.load(in, password.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("PKIX");
        kmf.init(ks, password.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    // ================================================================== HTTP

    /** One request as the router sees it (also used for each batch entry). */
    static final class Req {
        String method, path, host;
        Map<String, String> query = new LinkedHashMap<>();
        Headers headers = new Headers();
        byte[] body = new byte[0];

        JsonElement json() {
            String s = new String(body, StandardCharsets.UTF_8).trim();
            return s.isEmpty() ? new JsonObject() : JsonParser.parseString(s);
        }
    }

    /** A reply: status, content type, bytes, extra headers. */
    static final class Reply {
        final int status;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }

        JsonElement json() {
            if (body == null || body.length == 0 || !type.startsWith("application/json")) return JsonNull.INSTANCE;
            return JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
        }
    }

    static Reply json(int status, JsonElement e) {
        return new Reply(status, "application/json; charset=utf-8", e.toString().getBytes(StandardCharsets.UTF_8));
    }

    static Reply error(int status, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", status);
        o.addProperty("description", msg);
        o.addProperty("errorDesc", msg);
        return json(status, o);
    }

    static Reply html(int status, String body) {
        return new Reply(status, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Portal</title></head><body>"
                + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    static Reply redirect(String location) {
        Reply r = new Reply(302, "text/plain", new byte[0]);
        r.headers.put("Location", location);
        return r;
    }

    static Reply noContent() { return new Reply(204, "text/plain", new byte[0]); }

    // The JDK's own HttpServer answers 400 to the request targets OkHttp sends for this app (raw "{" "}" in the
    // query fail java.net.URI), so HTTP/1.1 is read here, over the same TLS setup, one thread per connection.
    private void acceptLoop() {
        while (!listener.isClosed()) {
            try {
                Socket s = listener.accept();
                pool.execute(() -> serve(s));
            } catch (IOException e) {
                if (listener.isClosed()) return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            s.setSoTimeout(300_000);
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = new BufferedOutputStream(s.getOutputStream());
            while (true) {
                String line = readLine(in);
                if (line == null) return;
                if (line.isEmpty()) continue;
                String[] rl = line.split(" ");
                if (rl.length < 2) return;
                Req q = new Req();
                q.method = rl[0].toUpperCase();
                boolean http10 = rl.length > 2 && rl[2].equals("HTTP/1.0");
                for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) {
                    int c = h.indexOf(':');
                    if (c > 0) q.headers.add(h.substring(0, c).trim(), h.substring(c + 1).trim());
                }
                if ("100-continue".equalsIgnoreCase(q.headers.getFirst("Expect"))) {
                    out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    out.flush();
                }
                q.body = readBody(in, q.headers);
                String target = rl[1].replaceFirst("^https?://[^/]+", "");
                int qm = target.indexOf('?');
                String rawQuery = qm < 0 ? null : target.substring(qm + 1);
                q.path = decode(qm < 0 ? target : target.substring(0, qm));
                q.query = parseQuery(rawQuery);
                String h = q.headers.getFirst("Host");
                q.host = h == null ? "" : h.replaceAll(":\\d+$", "").toLowerCase();
                log.add(q.method + " " + q.path + (rawQuery == null ? "" : "?" + decode(rawQuery)));
                Reply reply;
                try {
                    reply = route(q);
                } catch (Store.Fail f) {
                    reply = error(f.status, f.getMessage());
                } catch (RuntimeException e) {
                    reply = error(400, "Bad request: " + e);
                }
                boolean close = http10 || "close".equalsIgnoreCase(q.headers.getFirst("Connection"));
                boolean noBody = reply.status == 204 || reply.status == 304 || q.method.equals("HEAD");
                StringBuilder head = new StringBuilder("HTTP/1.1 ").append(reply.status).append(' ').append(reason(reply.status)).append("\r\n");
                head.append("Content-Type: ").append(reply.type).append("\r\n");
                if (!noBody || q.method.equals("HEAD")) head.append("Content-Length: ").append(reply.body.length).append("\r\n");
                for (Map.Entry<String, String> e : reply.headers.entrySet()) head.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
                head.append("Connection: ").append(close ? "close" : "keep-alive").append("\r\n\r\n");
                out.write(head.toString().getBytes(StandardCharsets.UTF_8));
                if (!noBody) out.write(reply.body);
                out.flush();
                if (close) return;
            }
        } catch (IOException | RuntimeException e) {
            // connection ends (peer closed, TLS failure, idle timeout)
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0) {
            if (c == '\n') break;
            if (c != '\r') b.write(c);
            if (b.size() > 65536) throw new IOException("line too long");
        }
        if (c < 0 && b.size() == 0) return null;
        return b.toString(StandardCharsets.UTF_8);
    }

    private static byte[] readBody(InputStream in, Headers h) throws IOException {
        if ("chunked".equalsIgnoreCase(h.getFirst("Transfer-Encoding"))) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            while (true) {
                String size = readLine(in);
                if (size == null) throw new IOException("truncated chunk");
                int n = Integer.parseInt(size.split(";")[0].trim(), 16);
                if (n == 0) {
                    for (String t = readLine(in); t != null && !t.isEmpty(); t = readLine(in)) { /* trailers */ }
                    return b.toByteArray();
                }
                b.write(in.readNBytes(n));
                readLine(in);
            }
        }
        String len = h.getFirst("Content-Length");
        if (len == null) return new byte[0];
        byte[] body = in.readNBytes(Integer.parseInt(len.trim()));
        if (body.length < Integer.parseInt(len.trim())) throw new IOException("truncated body");
        return body;
    }

    private static String reason(int status) {
        switch (status) {
            case 200: return "OK";
            case 204: return "No Content";
            case 207: return "Multi-Status";
            case 302: return "Found";
            case 400: return "Bad Request";
            case 401: return "Unauthorized";
            case 403: return "Forbidden";
            case 404: return "Not Found";
            case 405: return "Method Not Allowed";
            case 409: return "Conflict";
            default: return "Status";
        }
    }

    /** Percent-decoding that leaves "+" and malformed escapes alone. */
    static String decode(String s) {
        if (s == null || s.indexOf('%') < 0) return s;
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length() && Character.digit(s.charAt(i + 1), 16) >= 0 && Character.digit(s.charAt(i + 2), 16) >= 0) {
                b.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                byte[] x = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
                b.write(x, 0, x.length);
            }
        }
        return b.toString(StandardCharsets.UTF_8);
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String kv : raw.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            m.put(decode(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : decode(kv.substring(i + 1)));
        }
        return m;
    }

    static Map<String, String> form(byte[] body) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String kv : new String(body, StandardCharsets.UTF_8).split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(java.net.URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
                    java.net.URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    private Reply route(Req q) {
        String p = q.path;
        if (p.equals("/") || p.equals("/index.html")) {
            String user = sessionUser(q);
            return html(200, "<h1>Portal</h1><p>" + (user == null ? "Not signed in. <a href=\"/auth/spc\">Sign in</a>" : "Signed in as " + esc(user)) + "</p>");
        }
        if (p.equals("/auth/info")) return authInfo(q);
        if (p.equals("/auth/spc") || p.equals("/auth/azure")) return signIn(q);
        if (p.startsWith("/mobile/")) return html(200, "<h1>" + esc(p.substring(8)) + "</h1><p>" + esc(String.valueOf(q.query)) + "</p>");
        JsonObject issuer = issuerFor(q);
        if (issuer != null) return okta(q, issuer);
        if (p.startsWith("/api/") || p.equals("/api")) {
            String user = sessionUser(q);
            if (user == null) user = tokenUser(q);
            if (user == null) return error(401, "Not signed in");
            synchronized (lock) {
                Store.Ctx c = ctx(user, q);
                if (c.user == null) return error(401, "Unknown user");
                q.path = p.substring(4);
                return api(q, c);
            }
        }
        return error(404, "Not found: " + p);
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ================================================================== sign-in

    private JsonObject hostConfig(String host) {
        synchronized (lock) {
            JsonObject h = store.hosts.has(host) ? store.hosts.getAsJsonObject(host) : null;
            return h != null ? h : new JsonObject();
        }
    }

    private Reply authInfo(Req q) {
        JsonObject h = hostConfig(q.host);
        JsonObject o = new JsonObject();
        o.addProperty("issuer", h.has("issuer") ? h.get("issuer").getAsString() : "");
        o.addProperty("application", h.has("application") ? h.get("application").getAsString() : "");
        o.addProperty("type", h.has("type") ? h.get("type").getAsString() : "web");
        return json(200, o);
    }

    private String checkPassword(String login, String password) {
        synchronized (lock) {
            JsonObject a = store.accounts.has(login) ? store.accounts.getAsJsonObject(login) : null;
            if (a == null || password == null || !password.equals(a.get("password").getAsString())) return null;
            return a.get("uid").getAsString();
        }
    }

    private static String form(String action, String error, Map<String, String> hidden) {
        StringBuilder b = new StringBuilder("<h1>Sign in</h1>");
        if (error != null) b.append("<p class=\"error\">").append(esc(error)).append("</p>");
        b.append("<form method=\"post\" action=\"").append(esc(action)).append("\">");
        for (Map.Entry<String, String> e : hidden.entrySet())
            b.append("<input type=\"hidden\" name=\"").append(esc(e.getKey())).append("\" value=\"").append(esc(e.getValue())).append("\">");
        b.append("<label>User <input name=\"username\"></label><label>Password <input type=\"password\" name=\"password\"></label>")
                .append("<button type=\"submit\">Sign in</button></form>");
        return b.toString();
    }

    private Reply signIn(Req q) {
        if (!q.method.equals("POST")) return html(200, form(q.path, null, Map.of()));
        Map<String, String> f = form(q.body);
        String uid = checkPassword(f.get("username"), f.get("password"));
        if (uid == null) return html(401, form(q.path, "Unknown user or wrong password", Map.of()));
        Reply r = redirect("https://" + q.host + "/");
        r.headers.put("Set-Cookie", newSession(uid));
        return r;
    }

    private String newSession(String uid) {
        String id = randomId();
        sessions.put(id, uid);
        return COOKIE + "=" + id + "; Path=/; Secure; HttpOnly";
    }

    static String randomId() {
        byte[] b = new byte[18];
        RANDOM.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    private String sessionUser(Req q) {
        List<String> cookies = q.headers.get("Cookie");
        if (cookies == null) return null;
        for (String line : cookies)
            for (String c : line.split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(COOKIE) && sessions.containsKey(kv[1])) return sessions.get(kv[1]);
            }
        return null;
    }

    private String tokenUser(Req q) {
        String a = q.headers.getFirst("Authorization");
        if (a == null || !a.regionMatches(true, 0, "Bearer ", 0, 7)) return null;
        return tokens.get(a.substring(7).trim());
    }

    // ================================================================== OpenID Connect issuer (Okta SDK)

    private JsonObject issuerFor(Req q) {
        synchronized (lock) {
            for (Map.Entry<String, JsonElement> e : store.hosts.entrySet()) {
                JsonObject h = e.getValue().getAsJsonObject();
                if (!h.has("issuer") || h.get("issuer").getAsString().isEmpty()) continue;
                URI u = URI.create(h.get("issuer").getAsString());
                if (u.getHost().equalsIgnoreCase(q.host) && q.path.startsWith(u.getPath() + "/")) return h;
            }
            return null;
        }
    }

    private Reply okta(Req q, JsonObject h) {
        String iss = h.get("issuer").getAsString();
        String client = h.get("application").getAsString();
        String sub = q.path.substring(URI.create(iss).getPath().length());
        Map<String, String> f = new LinkedHashMap<>(q.query);
        if (q.method.equals("POST")) f.putAll(form(q.body));
        switch (sub) {
            case "/.well-known/openid-configuration": {
                JsonObject d = new JsonObject();
                d.addProperty("issuer", iss);
                for (String[] e : new String[][] {{"authorization_endpoint", "/v1/authorize"}, {"token_endpoint", "/v1/token"},
                        {"userinfo_endpoint", "/v1/userinfo"}, {"jwks_uri", "/v1/keys"}, {"registration_endpoint", "/v1/clients"},
                        {"introspection_endpoint", "/v1/introspect"}, {"revocation_endpoint", "/v1/revoke"},
                        {"end_session_endpoint", "/v1/logout"}})
                    d.addProperty(e[0], iss + e[1]);
                d.add("response_types_supported", strings("code"));
                d.add("grant_types_supported", strings("authorization_code", "refresh_token"));
                d.add("subject_types_supported", strings("public"));
                d.add("id_token_signing_alg_values_supported", strings("RS256"));
                d.add("scopes_supported", strings("openid", "profile", "email", "offline_access"));
                // Only public clients are advertised, so the token endpoint takes no client secret
                // or other client authentication. Okta also offers methods such as
                // client_secret_basic for confidential apps. registration_endpoint is listed above
                // but has no case in the switch below, so a call to it gets 404.
                d.add("token_endpoint_auth_methods_supported", strings("none"));
                d.add("code_challenge_methods_supported", strings("S256", "plain"));
                return json(200, d);
            }
            case "/v1/authorize": {
                // Only client_id and the presence of redirect_uri are checked. response_type,
                // scope and whether redirect_uri is registered for the app are not checked, unlike
                // Okta, which rejects a redirect_uri that is not listed for the application.
                if (!client.equals(f.get("client_id"))) return error(400, "unknown client_id");
                if (f.get("redirect_uri") == null) return error(400, "redirect_uri missing");
                String uid = sessionUser(q);
                String setCookie = null;
                if (q.method.equals("POST") && f.containsKey("username")) {
                    uid = checkPassword(f.get("username"), f.get("password"));
                    if (uid == null) return html(401, form(q.path + "?" + queryString(q.query), "Unknown user or wrong password", Map.of()));
                    setCookie = newSession(uid);
                }
                if (uid == null) return html(200, form(q.path + "?" + queryString(q.query), null, Map.of()));
                String code = randomId();
                Map<String, String> rec = new LinkedHashMap<>(f);
                rec.remove("password");
                rec.put("user", uid);
                codes.put(code, rec);
                Reply r = redirect(f.get("redirect_uri") + (f.get("redirect_uri").contains("?") ? "&" : "?") + "code=" + enc(code)
                        + (f.get("state") != null ? "&state=" + enc(f.get("state")) : ""));
                if (setCookie != null) r.headers.put("Set-Cookie", setCookie);
                return r;
            }
            case "/v1/token": {
                String grant = f.get("grant_type");
                // A nonce sent to the token endpoint is used whenever the authorize request
                // carried none. In OpenID Connect the nonce comes only from the authorize request.
                String user, scope, nonce = f.get("nonce");
                if ("authorization_code".equals(grant)) {
                    Map<String, String> rec = f.get("code") == null ? null : codes.remove(f.get("code"));
                    if (rec == null) return oauthError("invalid_grant", "unknown or used code");
                    if (!client.equals(f.get("client_id")) || !rec.get("redirect_uri").equals(f.get("redirect_uri")))
                        return oauthError("invalid_grant", "client or redirect_uri differ from the authorize request");
                    String challenge = rec.get("code_challenge"), verifier = f.get("code_verifier");
                    if (challenge != null) {
                        String expect = "plain".equals(rec.get("code_challenge_method")) ? verifier : s256(verifier);
                        if (!challenge.equals(expect)) return oauthError("invalid_grant", "PKCE verification failed");
                    }
                    user = rec.get("user");
                    scope = rec.getOrDefault("scope", "openid");
                    if (rec.get("nonce") != null) nonce = rec.get("nonce");
                } else if ("refresh_token".equals(grant)) {
                    String[] rt = f.get("refresh_token") == null ? null : refresh.get(f.get("refresh_token"));
                    if (rt == null || !rt[1].equals(f.get("client_id"))) return oauthError("invalid_grant", "unknown refresh token");
                    user = rt[0];
                    scope = rt[2];
                } else {
                    return oauthError("unsupported_grant_type", String.valueOf(grant));
                }
                JsonObject t = new JsonObject();
                String at = randomId();
                tokens.put(at, user);
                t.addProperty("token_type", "Bearer");
                // expires_in is reported, but nothing here expires the token. It stays in tokens
                // until revoke or reset, while Okta refuses an access token once its lifetime has
                // passed.
                t.addProperty("expires_in", 3600);
                t.addProperty("access_token", at);
                t.addProperty("scope", scope);
                // A refresh grant hands back the refresh token it was given and leaves the old
                // access tokens of that user valid.
                String rtk = "refresh_token".equals(grant) ? f.get("refresh_token") : randomId();
                refresh.put(rtk, new String[] {user, client, scope});
                t.addProperty("refresh_token", rtk);
                t.addProperty("id_token", idToken(iss, client, user, nonce));
                return json(200, t);
            }
            case "/v1/revoke": {
                String tk = f.get("token");
                if (tk == null || !client.equals(f.get("client_id"))) return oauthError("invalid_request", "token and client_id needed");
                tokens.remove(tk);
                refresh.remove(tk);
                return json(200, new JsonObject());
            }
            // Introspection here checks neither client_id nor any client credentials, unlike
            // revoke above, and it ignores token_type_hint. Okta requires the caller to identify
            // itself as a client. A refresh token is reported active with the user of its record.
            case "/v1/introspect": {
                String tk = f.get("token");
                JsonObject o = new JsonObject();
                String u = tk == null ? null : tokens.containsKey(tk) ? tokens.get(tk) : refresh.containsKey(tk) ? refresh.get(tk)[0] : null;
                o.addProperty("active", u != null);
                if (u != null) { o.addProperty("sub", u); o.addProperty("client_id", client); }
                return json(200, o);
            }
            case "/v1/userinfo": {
                String u = tokenUser(q);
                if (u == null) return oauthError(401, "invalid_token", "no valid access token");
                return json(200, claims(u));
            }
            case "/v1/logout": {
                // Logout ends every session of the cookie's user and needs no id_token_hint. It
                // then redirects to whatever post_logout_redirect_uri is given. Okta requires
                // id_token_hint and only redirects to a URI registered for the app.
                String u = sessionUser(q);
                sessions.values().removeIf(x -> x.equals(u));
                String back = f.get("post_logout_redirect_uri");
                if (back == null) return html(200, "<p>Signed out.</p>");
                Reply r = redirect(back + (f.get("state") != null ? (back.contains("?") ? "&" : "?") + "state=" + enc(f.get("state")) : ""));
                r.headers.put("Set-Cookie", COOKIE + "=; Path=/; Max-Age=0; Secure; HttpOnly");
                return r;
            }
            case "/v1/keys": {
                JsonObject o = new JsonObject();
                // The key set is always empty, so an ID token from this issuer can never be
                // verified against it. A real Okta issuer publishes its RS256 public keys here.
                o.add("keys", new JsonArray());
                return json(200, o);
            }
            default:
                return error(404, "Not found: " + q.path);
        }
    }

    private static JsonArray strings(String... s) {
        JsonArray a = new JsonArray();
        for (String x : s) a.add(x);
        return a;
    }

    static String enc(String s) { return URLEncoder.encode(s, StandardCharsets.UTF_8); }

    private static String queryString(Map<String, String> m) {
        StringBuilder b = new StringBuilder();
        for (Map.Entry<String, String> e : m.entrySet()) b.append(b.length() == 0 ? "" : "&").append(enc(e.getKey())).append('=').append(enc(e.getValue()));
        return b.toString();
    }

    private static Reply oauthError(String code, String desc) { return oauthError(400, code, desc); }

    private static Reply oauthError(int status, String code, String desc) {
        JsonObject o = new JsonObject();
        o.addProperty("error", code);
        o.addProperty("error_description", desc);
        return json(status, o);
    }

    static String s256(String verifier) {
        try {
            byte[] h = MessageDigest.getInstance("SHA-256").digest(String.valueOf(verifier).getBytes(StandardCharsets.US_ASCII));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(h);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private JsonObject claims(String uid) {
        synchronized (lock) {
            JsonObject c = new JsonObject();
            c.addProperty("sub", uid);
            Store.Node u = store.byUid(uid);
            if (u != null) {
                c.addProperty("name", u.get("name"));
                c.addProperty("preferred_username", u.get("email"));
                c.addProperty("email", u.get("email"));
            }
            return c;
        }
    }

    /** An ID token as the SDK reads it: RS256 header, iss, aud, iat, exp, nonce; the signature is not checked. */
    private String idToken(String iss, String client, String uid, String nonce) {
        long now = System.currentTimeMillis() / 1000;
        JsonObject c = claims(uid);
        c.addProperty("iss", iss);
        c.addProperty("aud", client);
        c.addProperty("iat", now);
        c.addProperty("auth_time", now);
        c.addProperty("exp", now + 3600);
        c.add("amr", strings("pwd"));
        if (nonce != null) c.addProperty("nonce", nonce);
        Base64.Encoder b = Base64.getUrlEncoder().withoutPadding();
        // The third JWT part is 64 random bytes, not an RS256 signature over header and payload,
        // so it differs on every call even for equal claims. The kid in the header matches no
        // published key.
        byte[] sig = new byte[64];
        RANDOM.nextBytes(sig);
        return b.encodeToString("{\"alg\":\"RS256\",\"kid\":\"stand-in\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b.encodeToString(c.toString().getBytes(StandardCharsets.UTF_8)) + "." + b.encodeToString(sig);
    }

    // ================================================================== API

    private Store.Ctx ctx(String uid, Req q) {
        Store.Ctx c = new Store.Ctx();
        c.user = store.byUid(uid);
        if (c.user == null || !c.user.type().equals("users")) { c.user = null; return c; }
        String header = q.headers.getFirst("active-role");
        List<Store.Node> roles = store.related(c.user, "roles");
        List<Store.Node> active = store.related(c.user, "activerole");
        for (Store.Node r : roles) if (r.uid().equals(header)) c.role = r;
        if (c.role == null && !active.isEmpty()) c.role = active.get(0);
        c.project = c.role == null ? null : store.byUid(c.role.get("project_uid"));
        if (c.project == null && !active.isEmpty()) c.project = store.byUid(active.get(0).get("project_uid"));
        String ignore = q.query.get("ignoreAction");
        c.rollUp = ignore == null || !ignore.contains(Store.ROLLUP);
        return c;
    }

    /** /user, /project and /role stand for the signed-in user, the active project and the active role. */
    private static String expand(String path, Store.Ctx c) {
        String p = path.replaceAll("/{2,}", "/");
        if (!p.startsWith("/")) p = "/" + p;
        if (p.length() > 1 && p.endsWith("/")) p = p.substring(0, p.length() - 1);
        String[][] al = {{"/user", c.user == null ? null : c.user.path}, {"/project", c.project == null ? null : c.project.path},
                {"/role", c.role == null ? null : c.role.path}};
        for (String[] a : al)
            if (a[1] != null && (p.equals(a[0]) || p.startsWith(a[0] + "/"))) return a[1] + p.substring(a[0].length());
        return p;
    }

    private static final Pattern UPLOAD_COMPLETE = Pattern.compile("/uploaddownloadservices/uploadComplete/(.+)");
    private static final Pattern MARKUP_LIST = Pattern.compile("/services/renditions/markups/document/([^/]+)/markupslist/([^/]+)");
    private static final Pattern MARKUP_DELETE = Pattern.compile("/services/renditions/markups/delete/document/([^/]+)");
    private static final Pattern MARKUP_CONTENT = Pattern.compile("/services/renditions/markups/document/([^/]+)");
    private static final Pattern PUBLISH = Pattern.compile(".*/markups/([^/]+)");

    /** The API below /api (path without the prefix); runs with the lock held. */
    private Reply api(Req q, Store.Ctx c) {
        String p = q.path.replaceAll("/{2,}", "/");
        String m = q.method;
        Matcher x;
        if (p.equals("/batch") && m.equals("POST")) return batch(q, c);
        if (p.startsWith("/meta/")) return meta(p.substring(6));
        // ---- files
        if (p.equals("/fileservices/getPathToUpload")) {
            JsonObject o = new JsonObject();
            o.addProperty("filePath", "/temp/" + randomId());
            return json(200, o);
        }
        if (p.equals("/uploaddownloadservices/multiUpload") && m.equals("POST")) return upload(q);
        if ((x = UPLOAD_COMPLETE.matcher(p)).matches() && m.equals("POST")) {
            String path = q.query.get("filePath") + "/" + x.group(1);
            if (!store.files.containsKey(path)) return error(404, "Nothing uploaded at " + path);
            JsonObject o = new JsonObject();
            o.addProperty("filePath", path);
            return json(200, o);
        }
        if (p.equals("/fileservices/moveFileToVault") && m.equals("POST")) {
            JsonObject b = q.json().getAsJsonObject();
            String from = Query.str(b.get("filePath"));
            if (from == null || !from.startsWith("/temp/") || !store.files.containsKey(from)) return error(404, "No temp file " + from);
            String name = from.substring(from.lastIndexOf('/') + 1);
            String dir = "/vault/" + Query.str(b.get("tenantUID")) + "/" + (Query.present(b.get("projectUID")) ? Query.str(b.get("projectUID")) : "tenant") + "/";
            String to = dir + name;
            for (int i = 2; store.files.containsKey(to); i++) to = dir + i + "-" + name;
            store.files.put(to, store.files.remove(from));
            JsonObject o = new JsonObject();
            o.addProperty("filePath", to);
            return json(200, o);
        }
        if (p.equals("/uploaddownloadservices/deleteFromTemp") && m.equals("DELETE")) {
            String fp = q.query.get("filePath");
            if (fp != null && fp.startsWith("/temp/")) store.files.keySet().removeIf(k -> k.equals(fp) || k.startsWith(fp + "/"));
            return json(200, new JsonObject());
        }
        if (p.equals("/fileservices/downloadfile") && m.equals("GET")) {
            byte[] b = store.files.get(q.query.get("filePath"));
            if (b == null) return error(404, "No file " + q.query.get("filePath"));
            String name = q.query.getOrDefault("fileName", q.query.get("filePath").replaceAll(".*/", ""));
            Reply r = new Reply(200, mime(q.query.get("filePath")), b);
            r.headers.put("Content-Disposition", "attachment; filename=\"" + name.replace("\"", "") + "\"");
            return r;
        }
        if (p.equals("/services/renditions/fetch") && m.equals("GET")) {
            String fp = q.query.get("filePath");
            if (fp == null || !store.files.containsKey(fp)) return error(404, "No file " + fp);
            JsonObject o = new JsonObject();
            try {
                o.addProperty("filePath", rendition(fp));
            } catch (IOException | IllegalArgumentException e) {
                return error(422, "No PDF rendition of " + fp + ": " + e.getMessage());
            }
            return json(200, o);
        }
        // ---- markups
        if ((x = MARKUP_LIST.matcher(p)).matches() && m.equals("GET")) {
            JsonArray a = new JsonArray();
            for (JsonObject k : store.markups)
                if (x.group(1).equals(Query.str(k.get("documentUID"))) && (c.user.uid().equals(Query.str(k.get("userUID"))) || k.get("isPublic").getAsBoolean()))
                    a.add(k.deepCopy());
            JsonObject o = new JsonObject();
            o.add("markUpDetails", a);
            return json(200, o);
        }
        if (p.equals("/services/renditions/markups/save") && m.equals("POST")) return saveMarkup(q.json().getAsJsonObject(), c, null);
        if (p.equals("/services/renditions/markups/update") && m.equals("PUT")) {
            JsonObject b = q.json().getAsJsonObject();
            JsonObject k = markup(Query.str(b.get("markupUID")));
            if (k == null) return error(404, "No markup " + Query.str(b.get("markupUID")));
            return saveMarkup(b, c, k);
        }
        if ((x = MARKUP_DELETE.matcher(p)).matches() && m.equals("DELETE")) {
            String doc = x.group(1), which = q.query.get("markupName");
            boolean removed = store.markups.removeIf(k -> doc.equals(Query.str(k.get("documentUID")))
                    && c.user.uid().equals(Query.str(k.get("userUID")))
                    && (Query.str(k.get("markupUID")).equals(which) || Query.str(k.get("markUpName")).equals(which)));
            return removed ? noContent() : error(404, "No markup " + which);
        }
        if ((x = MARKUP_CONTENT.matcher(p)).matches() && m.equals("GET")) {
            for (JsonObject k : store.markups)
                if (x.group(1).equals(Query.str(k.get("documentUID"))) && Query.str(k.get("markUpName")).equals(q.query.get("markUpName")))
                    return new Reply(200, "application/json; charset=utf-8", Query.str(k.get("markUp")).getBytes(StandardCharsets.UTF_8));
            return error(404, "No markup " + q.query.get("markUpName"));
        }
        if ((x = PUBLISH.matcher(p)).matches() && m.equals("PUT") && markup(x.group(1)) != null) {
            JsonObject k = markup(x.group(1));
            JsonElement pub = q.json().getAsJsonObject().get("is_public");
            k.addProperty("isPublic", pub == null || pub.getAsBoolean());
            k.addProperty("lastModifiedDate", String.valueOf(System.currentTimeMillis()));
            JsonObject o = new JsonObject();
            o.addProperty("message", "Markup published");
            return json(200, o);
        }
        // ---- milestone
        if (p.equals("/services/schedule/planitem/managemilestoneprogressanddates") && m.equals("PUT")) {
            Store.Node project = store.byUid(q.query.get("projectUID"));
            if (project == null || !project.type().equals("projects")) return error(404, "No project " + q.query.get("projectUID"));
            return json(200, store.milestones(q.json().getAsJsonArray(), project, c, option("tenant/projects/planitems", "wp_type", "StartMilestone"),
                    option("tenant/projects/planitems", "wp_type", "FinishMilestone")));
        }
        return generic(q, c);
    }

    private Reply meta(String key) {
        String k = key.replaceAll("/+$", "");
        if (k.startsWith("project/")) k = "tenant/projects/" + k.substring(8);
        JsonElement e = store.meta.get(k);
        return e == null ? error(404, "No meta for " + key) : json(200, e.deepCopy());
    }

    /** uid of the option with that id in any property set of a meta entry. */
    private String option(String metaKey, String property, String id) {
        JsonElement sets = store.meta.getAsJsonObject(metaKey).get("property_sets");
        for (Map.Entry<String, JsonElement> s : sets.getAsJsonObject().entrySet()) {
            JsonObject ps = s.getValue().getAsJsonObject();
            if (!ps.has(property)) continue;
            for (JsonElement o : ps.getAsJsonObject(property).getAsJsonArray("options"))
                if (id.equalsIgnoreCase(o.getAsJsonObject().get("id").getAsString())) return o.getAsJsonObject().get("uid").getAsString();
        }
        return null;
    }

    private static String mime(String path) {
        String p = path.toLowerCase();
        if (p.endsWith(".pdf")) return "application/pdf";
        if (p.endsWith(".png")) return "image/png";
        if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return "image/jpeg";
        if (p.endsWith(".txt")) return "text/plain";
        return "application/octet-stream";
    }

    /** The path of a PDF rendition of a stored file: a PDF as it is, an image as one page that shows it. */
    private String rendition(String fp) throws IOException {
        if (mime(fp).equals("application/pdf")) return fp;
        try (PDDocument pdf = new PDDocument()) {
            PDImageXObject image = PDImageXObject.createFromByteArray(pdf, store.files.get(fp), fp);
            PDPage page = new PDPage(new PDRectangle(image.getWidth(), image.getHeight()));
            pdf.addPage(page);
            try (PDPageContentStream content = new PDPageContentStream(pdf, page)) {
                content.drawImage(image, 0, 0);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            pdf.save(out, CompressParameters.NO_COMPRESSION);
            String to = "/renditions" + fp + ".pdf";
            store.files.put(to, out.toByteArray());
            return to;
        }
    }

    private JsonObject markup(String uid) {
        for (JsonObject k : store.markups) if (Query.str(k.get("markupUID")).equals(uid)) return k;
        return null;
    }

    private Reply saveMarkup(JsonObject b, Store.Ctx c, JsonObject existing) {
        String doc = Query.str(b.get("fileUID")), name = Query.str(b.get("markUpName"));
        if (doc == null || name == null || name.isBlank()) return error(400, "fileUID and markUpName are required");
        for (JsonObject k : store.markups)
            if (k != existing && doc.equals(Query.str(k.get("documentUID"))) && name.equalsIgnoreCase(Query.str(k.get("markUpName")))
                    && c.user.uid().equals(Query.str(k.get("userUID"))))
                return error(400, "A markup named " + name + " already exists for this document");
        JsonObject k = existing != null ? existing : new JsonObject();
        if (existing == null) {
            k.addProperty("markupUID", java.util.UUID.randomUUID().toString());
            k.addProperty("documentUID", doc);
            k.addProperty("isPublic", false);
            k.addProperty("userUID", c.user.uid());
            k.addProperty("userName", c.user.get("name"));
            store.markups.add(k);
        }
        k.addProperty("markUpName", name);
        k.addProperty("markUp", Query.str(b.get("markUp")));
        k.addProperty("projectUID", Query.str(b.get("projectUID")));
        k.addProperty("fileSelfLink", Query.str(b.get("fileSelfLink")));
        k.addProperty("documentName", Query.str(b.get("documentName")));
        k.addProperty("markUpUrl", "/api/services/renditions/markups/document/" + doc + "?markUpName=" + enc(name));
        // Epoch milliseconds as a string, as the markup list reads it (OpenMarkUpAdapter.getDateTime).
        k.addProperty("lastModifiedDate", String.valueOf(System.currentTimeMillis()));
        JsonObject o = new JsonObject();
        o.addProperty("message", existing == null ? "Markup saved" : "Markup updated");
        o.addProperty("markupUID", Query.str(k.get("markupUID")));
        return json(200, o);
    }

    /** multipart/form-data: parts file (with filename), filePath, fileName, chunkID; chunks are appended. */
    private Reply upload(Req q) {
        String ct = q.headers.getFirst("Content-Type");
        Matcher bm = ct == null ? null : Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ct);
        if (bm == null || !bm.find()) return error(400, "multipart body expected");
        Map<String, byte[]> parts = new LinkedHashMap<>();
        String fileName = null;
        byte[] body = q.body;
        byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, headEnd);
            if (headEnd < 0 || next < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
            Matcher nm = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            Matcher fm = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            String name = nm.find() ? nm.group(1) : "";
            if (fm.find() && content.length > 0) { fileName = fm.group(1); name = "file"; }
            parts.put(name, content);
            pos = next;
        }
        String dir = parts.containsKey("filePath") ? new String(parts.get("filePath"), StandardCharsets.UTF_8) : null;
        String name = parts.containsKey("fileName") ? new String(parts.get("fileName"), StandardCharsets.UTF_8) : fileName;
        if (dir == null || !dir.startsWith("/temp/") || name == null || !parts.containsKey("file")) return error(400, "file, filePath and fileName are required");
        String key = dir + "/" + name;
        byte[] old = store.files.getOrDefault(key, new byte[0]);
        boolean first = !parts.containsKey("chunkID") || "1".equals(new String(parts.get("chunkID"), StandardCharsets.UTF_8).trim());
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        if (!first) all.writeBytes(old);
        all.writeBytes(parts.get("file"));
        store.files.put(key, all.toByteArray());
        JsonObject o = new JsonObject();
        o.addProperty("message", "uploaded");
        o.addProperty("size", all.size());
        return json(200, o);
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        if (from < 0) return -1;
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static final Pattern REF = Pattern.compile("\\{\\{([^.{}]+)\\.([^{}]+)\\}\\}");

    /** Each entry goes through the same router against the same data; {{id.body...}} refer to earlier entries. */
    private Reply batch(Req q, Store.Ctx c) {
        JsonElement in = q.json();
        if (!in.isJsonArray()) return error(400, "a JSON array of requests is expected");
        Map<String, JsonObject> done = new LinkedHashMap<>();
        JsonArray out = new JsonArray();
        for (JsonElement e : in.getAsJsonArray()) {
            JsonObject entry = e.getAsJsonObject();
            String sent = Query.str(entry.get("path"));
            JsonObject res = new JsonObject();
            res.addProperty("path", sent);
            Reply r;
            try {
                Req sub = new Req();
                sub.method = entry.has("method") ? entry.get("method").getAsString().toUpperCase() : "GET";
                sub.headers = q.headers;
                sub.host = q.host;
                String path = substitute(sent, done);
                int qm = path.indexOf('?');
                sub.query = parseQuery(qm < 0 ? null : path.substring(qm + 1));
                path = qm < 0 ? path : path.substring(0, qm);
                path = path.replaceAll("^/+", "");
                if (path.startsWith("api/")) path = path.substring(3);
                sub.path = decode("/" + path);
                JsonElement body = entry.get("body");
                sub.body = body == null || body.isJsonNull() ? new byte[0] : substitute(body.toString(), done).getBytes(StandardCharsets.UTF_8);
                r = sub.path.equals("/batch") ? error(400, "nested batch") : api(sub, c);
            } catch (Store.Fail f) {
                r = error(f.status, f.getMessage());
            } catch (RuntimeException x) {
                r = error(400, "Bad request: " + x);
            }
            res.addProperty("status", r.status);
            res.add("body", r.json());
            out.add(res);
            if (entry.has("id")) done.put(entry.get("id").getAsString(), res);
        }
        return json(207, out);
    }

    private static String substitute(String s, Map<String, JsonObject> done) {
        if (s == null) return "";
        Matcher m = REF.matcher(s);
        StringBuilder b = new StringBuilder();
        while (m.find()) {
            JsonElement cur = done.get(m.group(1));
            for (String k : m.group(2).split("\\.")) cur = cur != null && cur.isJsonObject() ? cur.getAsJsonObject().get(k) : null;
            m.appendReplacement(b, Matcher.quoteReplacement(cur != null && cur.isJsonPrimitive() ? cur.getAsString() : m.group()));
        }
        m.appendTail(b);
        return b.toString();
    }

    /** The generic tree: GET items and collections, POST adds, PUT merges or links, DELETE removes or unlinks. */
    private Reply generic(Req q, Store.Ctx c) {
        String trav = expand(q.path, new Store.Ctx());
        Store.Res r = store.resolve(expand(q.path, c));
        if (r == null) return error(404, "Not found: " + q.path);
        JsonObject orch = Query.parseObject(q.query.get("orchestrate"));
        switch (q.method) {
            case "GET": {
                if (r.linkTarget != null) return error(405, "GET on a link path");
                if (r.item != null) return json(200, store.envelope(r.item, trav, orch, r.item.type().equals("tenant") ? 1 : 0, r.owner));
                String treeRel = orch.has("tree") ? r.rel : null;
                List<Store.Node> l = store.filter(store.collection(r), orch.get("filter"), treeRel);
                l = store.filter(l, Query.parse(q.query.get("filter")), null);
                l = Query.sort(l, Query.parse(q.query.get("sort")));
                JsonArray a = new JsonArray();
                for (Store.Node n : l) a.add(store.envelope(n, r.flat ? n.path : trav + "/" + n.uid(), orch, 0, r.flat ? null : r.owner));
                return json(200, a);
            }
            case "POST": {
                if (r.item != null || r.linkTarget != null || r.owner == null || Store.TO_ONE.contains(r.rel)) return error(405, "POST needs a collection path");
                JsonElement b = q.json();
                if (!b.isJsonObject()) return error(400, "a JSON object is expected");
                Store.Node n = store.create(r.owner, r.rel, b.getAsJsonObject(), c);
                return json(200, store.envelope(n, trav + "/" + n.uid(), orch, 0, null));
            }
            case "PUT": {
                if (r.linkTarget != null) {
                    Store.Res t = store.resolve(expand(r.linkTarget, c));
                    if (t == null || t.item == null) return error(404, "Not found: " + r.linkTarget);
                    if (r.rel.equals("activerole") && !store.related(r.owner, "roles").contains(t.item)) return error(403, "Not a role of this user");
                    store.link(r.owner, r.rel, t.item, null);
                    return json(200, store.envelope(t.item, r.linkTarget, orch, 0, null));
                }
                if (r.item == null) return error(405, "PUT needs an item path");
                if (r.item.type().equals("tenant")) return error(405, "PUT on the tenant is not served");
                JsonElement b = q.json();
                if (!b.isJsonObject()) return error(400, "a JSON object is expected");
                store.update(r.item, b.getAsJsonObject(), c);
                return json(200, store.envelope(r.item, trav, orch, 0, r.owner));
            }
            case "DELETE": {
                if (r.linkTarget != null) {
                    Store.Res t = store.resolve(expand(r.linkTarget, c));
                    if (t == null || t.item == null) return error(404, "Not found: " + r.linkTarget);
                    store.unlink(r.owner, r.rel, t.item);
                    return noContent();
                }
                if (r.item == null || r.item.type().equals("tenant")) return error(405, "DELETE needs an item path");
                if (!r.flat && store.owner(r.item) != r.owner && !Store.TO_ONE.contains(r.rel)) store.unlink(r.owner, r.rel, r.item);
                else store.delete(r.item);
                return noContent();
            }
            default:
                return error(405, q.method + " is not served");
        }
    }
}
