// Test-only replacement of the shop's API server: HTTP plumbing, envelope, routing, auth and test hooks.
package apiserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The shop's REST server on the JDK's HTTP server. Every answer is {"err_code","err_msg","result"}, computed
 * from the in-memory {@link State}. Requests are served one at a time under the state's lock.
 */
public class ApiServer {
    /** err_code: a refused request (wrong password, bad code, short balance...). */
    static final int FAIL = 1;
    /** err_code: the request needs a logged-in member. */
    static final int LOGIN = 401;
    /** err_code: the coupon does not apply (the order screens reset it). */
    static final int COUPON = 10000;
    /** err_code: the access token has expired (TokenInterceptor refreshes and retries). */
    static final int EXPIRED = 20001;

    private static final byte[] PIXEL = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

    private final HttpServer http;
    private final ExecutorService pool;
    private final State state;
    private final List<Route> routes = new ArrayList<>();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    /** Path prefixes whose next request fails with an HTTP status (a server fault), set by {@link #failNext}. */
    private final Map<String, Integer> faults = new HashMap<>();

    private ApiServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        state = new State(baseUrl());
        AccountRoutes.register(this, state);
        HomeRoutes.register(this, state);
        CartRoutes.register(this, state);
        MineRoutes.register(this, state);
        FlashRoutes.register(this, state);
        RewardRoutes.register(this, state);
    }

    /** Starts a server on the loopback address; port 0 takes a free port. */
    public static ApiServer start(int port) {
        try {
            ApiServer s = new ApiServer(port);
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the API server", e);
        }
    }

    public static void main(String[] args) {
        ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("API server at " + s.baseUrl());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + port() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    // ---- test hooks ----

    /** The last SMS code sent to this mobile, or null. */
    public String smsCode(String mobile) {
        synchronized (state) {
            return state.lastSms.get(mobile);
        }
    }

    /** Makes the codes last sent to this mobile this one instead (say, one with a leading zero). */
    public void setSmsCode(String mobile, String code) {
        synchronized (state) {
            state.smsCodes.replaceAll((k, v) -> k.endsWith(":" + mobile) ? code : v);
            state.lastSms.put(mobile, code);
        }
    }

    /** Makes this access token expired, so the next request with it answers 20001. */
    public void expireAccessToken(String token) {
        synchronized (state) {
            State.Token t = state.accessTokens.get(token);
            if (t != null) t.expireAt = state.now() - 1000;
        }
    }

    public void setBalance(String mobile, double balance) {
        synchronized (state) {
            state.memberByMobile(mobile).balance = balance;
        }
    }

    /** Hands the member a red packet, as the shop's back office does; answers its id. */
    public int giveCoupon(String mobile, double denomination, double minMoney, int days) {
        synchronized (state) {
            return state.addCoupon(state.memberByMobile(mobile), denomination, minMoney, (int) denomination + "元红包",
                    "满" + (int) minMoney + "梦想币可用", days).id;
        }
    }

    /** Sets a seed.json "params" value (e.g. app_launch_mode) and answers the one it replaces. */
    public String setParam(String name, String value) {
        synchronized (state) {
            String old = state.paramS(name);
            state.params.addProperty(name, value);
            return old;
        }
    }

    /**
     * Makes the next request whose path (no leading slash) starts with this prefix fail with this
     * HTTP status and no envelope, as a broken server or gateway answers.
     */
    public void failNext(String pathPrefix, int status) {
        synchronized (faults) {
            faults.put(pathPrefix, status);
        }
    }

    /** The state itself; lock on it while touching it from a test. */
    public State state() {
        return state;
    }

    // ---- routing ----

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    private static final class Route {
        final String method;
        final String[] segs;
        final Handler h;
        final int literals;

        Route(String method, String pattern, Handler h) {
            this.method = method;
            this.segs = pattern.split("/");
            this.h = h;
            int n = 0;
            for (String s : segs) if (!s.startsWith("{")) n++;
            literals = n;
        }

        Map<String, String> match(String method, String[] path) {
            if (!this.method.equals(method) || path.length != segs.length) return null;
            Map<String, String> vars = new HashMap<>();
            for (int i = 0; i < segs.length; i++) {
                if (segs[i].startsWith("{")) vars.put(segs[i].substring(1, segs[i].length() - 1), path[i]);
                else if (!segs[i].equals(path[i])) return null;
            }
            return vars;
        }
    }

    void get(String pattern, Handler h) {
        routes.add(new Route("GET", pattern, h));
    }

    void post(String pattern, Handler h) {
        routes.add(new Route("POST", pattern, h));
    }

    /** A refused request: its code and message go into the envelope. */
    static final class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    static ApiError fail(String msg) {
        return new ApiError(FAIL, msg);
    }

    /** An uploaded part of a multipart request. */
    static final class Part {
        String name, filename, contentType;
        byte[] data;
    }

    /** One request: path variables, query, form fields, uploaded files and the caller's token. */
    final class Req {
        final Map<String, String> vars;
        final Map<String, String> params = new HashMap<>();
        final List<Part> files = new ArrayList<>();
        final String token;

        Req(Map<String, String> vars, Map<String, String> query, Map<String, String> form) {
            this.vars = vars;
            params.putAll(query);
            params.putAll(form);
            token = query.get("access_token");
        }

        String str(String name) {
            String v = vars.get(name);
            return v != null ? v : params.get(name);
        }

        String need(String name, String what) {
            String v = str(name);
            if (v == null || v.trim().isEmpty()) throw fail(what);
            return v;
        }

        int i(String name, int def) {
            String v = str(name);
            if (v == null || v.isEmpty()) return def;
            try {
                return (int) Double.parseDouble(v);
            } catch (NumberFormatException e) {
                throw fail("参数错误: " + name);
            }
        }

        double d(String name, double def) {
            String v = str(name);
            if (v == null || v.isEmpty()) return def;
            try {
                return Double.parseDouble(v);
            } catch (NumberFormatException e) {
                throw fail("参数错误: " + name);
            }
        }

        /** The logged-in member; answers "please log in" or 20001 (expired) otherwise. */
        State.Member member() {
            State.Member m = optMember();
            if (m == null) throw new ApiError(LOGIN, "请先登录");
            return m;
        }

        /** The member of a valid token, null without one; an expired token still answers 20001. */
        State.Member optMember() {
            if (token == null || token.isEmpty()) return null;
            State.Token t = state.accessTokens.get(token);
            if (t == null) return null;
            if (t.expireAt <= state.now()) throw new ApiError(EXPIRED, "登录已过期");
            return state.members.get(t.memberId);
        }

        /** A page of the list with the request's page and page_size (default 10). */
        Map<String, Object> page(List<?> all) {
            int page = Math.max(1, i("page", 1));
            int size = i("page_size", 10);
            if (size <= 0) size = 10;
            int from = Math.min(all.size(), (page - 1) * size);
            int to = Math.min(all.size(), from + size);
            return obj("data", new ArrayList<>(all.subList(from, to)), "page", page, "total", all.size(),
                    "total_pages", (all.size() + size - 1) / size);
        }
    }

    /** An ordered JSON object from name/value pairs. */
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath().replaceAll("^/+|/+$", "");
            if (ex.getRequestMethod().equals("GET") && path.startsWith("files/")) {
                serveFile(ex, URLDecoder.decode(path.substring(6), "UTF-8"));
                return;
            }
            byte[] body = readAll(ex.getRequestBody());
            Integer fault = null;
            synchronized (faults) {
                for (String prefix : faults.keySet()) {
                    if (path.startsWith(prefix)) {
                        fault = faults.remove(prefix);
                        break;
                    }
                }
            }
            if (fault != null) {
                send(ex, fault, "text/plain; charset=utf-8", "fault".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            Map<String, String> form = new HashMap<>();
            List<Part> parts = new ArrayList<>();
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseQuery(new String(body, StandardCharsets.UTF_8), form);
            } else if (type != null && type.startsWith("multipart/")) {
                parseMultipart(body, type, form, parts);
            }
            Map<String, String> query = new HashMap<>();
            parseQuery(ex.getRequestURI().getRawQuery(), query);
            String[] segs = path.split("/");
            for (int i = 0; i < segs.length; i++) segs[i] = URLDecoder.decode(segs[i], "UTF-8");
            Map<String, Object> answer = obj("err_code", 0, "err_msg", "", "result", null);
            synchronized (state) {
                try {
                    state.tick();
                    Route best = null;
                    Map<String, String> vars = null;
                    for (Route r : routes) {
                        Map<String, String> v = r.match(ex.getRequestMethod(), segs);
                        if (v != null && (best == null || r.literals > best.literals)) {
                            best = r;
                            vars = v;
                        }
                    }
                    if (best == null) throw new ApiError(404, "接口不存在: " + ex.getRequestMethod() + " /" + path);
                    Req req = new Req(vars, query, form);
                    req.files.addAll(parts);
                    answer.put("result", best.h.handle(req));
                } catch (ApiError e) {
                    answer.put("err_code", e.code);
                    answer.put("err_msg", e.getMessage());
                }
            }
            send(ex, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            String json = gson.toJson(obj("err_code", 500, "err_msg", "服务器错误: " + e));
            send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        byte[] data;
        String type;
        synchronized (state) {
            data = state.files.get(name);
            type = state.fileTypes.get(name);
        }
        if (data == null && name.startsWith("seed-")) {
            data = PIXEL;
            type = "image/png";
        }
        if (data == null) {
            send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, type != null ? type : "application/octet-stream", data);
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** Decodes name=value pairs; the first value of a repeated name wins. */
    private static void parseQuery(String raw, Map<String, String> into) throws IOException {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            into.putIfAbsent(k, v);
        }
    }

    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    /** Splits a multipart body: parts with a file name become files, the others form fields. */
    private static void parseMultipart(byte[] body, String type, Map<String, String> form, List<Part> parts) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        if (!bm.find()) return;
        byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the boundary
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, start);
            if (headerEnd < 0 || next < 0) break;
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] data = java.util.Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, next - 2));
            Part p = new Part();
            for (String line : headers.split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    Matcher n = NAME.matcher(line);
                    if (n.find()) p.name = n.group(1);
                    Matcher f = FILENAME.matcher(line);
                    if (f.find()) p.filename = f.group(1);
                } else if (lower.startsWith("content-type:")) {
                    p.contentType = line.substring(13).trim();
                }
            }
            p.data = data;
            if (p.filename != null) parts.add(p);
            else if (p.name != null) form.putIfAbsent(p.name, new String(data, StandardCharsets.UTF_8));
            pos = next;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}
