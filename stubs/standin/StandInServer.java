/*
 * Stand-in for the vendor's servers (account server, login proxy, pay proxy) and for 360's open
 * API user lookup (https://openapi.360.cn/user/me.json). Nothing here is the vendor's code; it
 * answers the requests the SDK sends, as described in shared/protocol.md, on 127.0.0.1.
 *
 * Ports: 1910 account server (sdk.debug.example), 3091 pay proxy (payproxy.debug.example),
 * 1806 login proxy (oauthlogin.debug.example), 443 HTTPS 360 open API (openapi.360.cn).
 * State lives in memory, in the class loader that called start().
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

/**
 * Starts the stand-in servers and offers read-outs of their state for tests and the example.
 * Every handler runs under {@link #LOCK}, so the state needs no other synchronisation.
 */
public final class StandInServer {

    static final Object LOCK = new Object();
    static final SecureRandom RANDOM = new SecureRandom();
    private static final String GUARD = "standin.started";

    /** From /assets/ct108sdkconfig.json (the channel named by "using"). */
    static String appKey;
    static String loginProxyName;
    static String payProxyName;
    static String partnerAppId;

    private static boolean started;

    private StandInServer() {
    }

    /**
     * Binds the servers once per JVM: a second call, or a call from another class loader (the
     * System property guard), does nothing.
     */
    public static synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        synchronized (System.getProperties()) {
            if (System.getProperty(GUARD) != null) {
                log("already started in this JVM (" + System.getProperty(GUARD) + "), not binding again");
                return;
            }
            System.setProperty(GUARD, String.valueOf(StandInServer.class.getClassLoader()));
        }
        readConfig();
        // Threads inherit the daemon flag of the thread that creates them, so the servers'
        // dispatcher threads are made from a daemon thread.
        Thread binder = new Thread(new Runnable() {
            @Override
            public void run() {
                bindAll();
            }
        }, "standin-start");
        binder.setDaemon(true);
        binder.start();
        try {
            binder.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static void bindAll() {
        ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "standin-http");
                t.setDaemon(true);
                return t;
            }
        });
        InetAddress lo = InetAddress.getLoopbackAddress();
        bind(lo, 1910, pool, "account server", new Route() {
            @Override
            public Reply answer(Req req) throws Exception {
                return AccountHandler.handle(req);
            }
        });
        bind(lo, 3091, pool, "pay proxy", new Route() {
            @Override
            public Reply answer(Req req) throws Exception {
                return PayAndLoginProxy.handlePay(req);
            }
        });
        bind(lo, 1806, pool, "login proxy", new Route() {
            @Override
            public Reply answer(Req req) throws Exception {
                return PayAndLoginProxy.handleLogin(req);
            }
        });
        String store = System.getProperty("standin.keystore");
        String pass = System.getProperty("standin.storepass");
        if (store == null || pass == null) {
            log("standin.keystore/standin.storepass not set: HTTPS 443 (openapi.360.cn) not started");
            return;
        }
        try {
            HttpsServer https = HttpsServer.create(new InetSocketAddress(lo, 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext(store, pass.toCharArray())));
            https.createContext("/", handler(new Route() {
                @Override
                public Reply answer(Req req) throws Exception {
                    if (!req.key.equals("/user/me.json")) {
                        return Reply.notFound();
                    }
                    JSONObject me = QihooAccounts.meJson(req.param("access_token"));
                    return Reply.json(me, me.has("id") ? "id " + me.optString("id") : "bad token");
                }
            }));
            https.setExecutor(pool);
            https.start();
            log("openapi.360.cn on https://127.0.0.1:443");
        } catch (Exception e) {
            log("HTTPS 443 not started: " + e);
        }
    }

    /**
     * The JDK's HttpServer answers 400 to a request target that starts with "//" before any
     * handler runs, and the SDK sends such targets (BaseUrlAddress + "/User/BindMobile",
     * PAY_HOST + "/thirdpay/returntrade.aspx"). So the public port is a small front: it rewrites
     * the leading slashes of the request line (the original target goes on in X-Standin-Target),
     * asks for Connection: close, and pipes the connection to the HttpServer on an inner port.
     */
    private static void bind(InetAddress lo, int port, final ExecutorService pool, String what, Route route) {
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress(lo, 0), 0);
            server.createContext("/", handler(route));
            server.setExecutor(pool);
            final ServerSocket front = new ServerSocket(port, 50, lo);
            final int inner = server.getAddress().getPort();
            server.start();
            Thread acceptor = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        try {
                            final Socket client = front.accept();
                            pool.execute(new Runnable() {
                                @Override
                                public void run() {
                                    relay(client, inner, pool);
                                }
                            });
                        } catch (IOException e) {
                            log("accept failed: " + e);
                        }
                    }
                }
            }, "standin-front-" + port);
            acceptor.setDaemon(true);
            acceptor.start();
            log(what + " on http://127.0.0.1:" + port);
        } catch (IOException e) {
            log(what + " not started on port " + port + ": " + e);
        }
    }

    private static void relay(Socket client, int inner, ExecutorService pool) {
        Socket server = null;
        try {
            final InputStream in = new BufferedInputStream(client.getInputStream());
            StringBuilder head = new StringBuilder();
            while (head.length() < 4 || !head.substring(head.length() - 4).equals("\r\n\r\n")) {
                int c = in.read();
                if (c < 0 || head.length() > 65536) {
                    return;
                }
                head.append((char) c); // ISO-8859-1
            }
            String[] lines = head.toString().split("\r\n");
            String[] first = lines[0].split(" ");
            StringBuilder out = new StringBuilder();
            if (first.length == 3 && first[1].startsWith("//")) {
                out.append(first[0]).append(' ').append(first[1].replaceFirst("^/+", "/")).append(' ').append(first[2]);
                out.append("\r\nX-Standin-Target: ").append(first[1]);
            } else {
                out.append(lines[0]);
            }
            for (int i = 1; i < lines.length; i++) {
                if (!lines[i].toLowerCase(java.util.Locale.ROOT).startsWith("connection:")) {
                    out.append("\r\n").append(lines[i]);
                }
            }
            out.append("\r\nConnection: close\r\n\r\n");
            server = new Socket(InetAddress.getLoopbackAddress(), inner);
            final OutputStream toServer = server.getOutputStream();
            toServer.write(out.toString().getBytes("ISO-8859-1"));
            toServer.flush();
            pool.execute(new Runnable() {
                @Override
                public void run() {
                    pipe(in, toServer);
                }
            });
            pipe(server.getInputStream(), client.getOutputStream());
        } catch (IOException e) {
            // the client or the inner server went away
        } finally {
            close(server);
            close(client);
        }
    }

    private static void pipe(InputStream from, OutputStream to) {
        byte[] buf = new byte[8192];
        try {
            int n;
            while ((n = from.read(buf)) > 0) {
                to.write(buf, 0, n);
                to.flush();
            }
        } catch (IOException e) {
            // closed
        }
    }

    private static void close(Socket s) {
        try {
            if (s != null) {
                s.close();
            }
        } catch (IOException e) {
            // already closed
        }
    }

    private static SSLContext sslContext(String store, char[] pass) throws Exception {
        KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
        FileInputStream in = new FileInputStream(store);
        try {
            ks.load(in, pass);
        } finally {
            in.close();
        }
        KeyManagerFactory kmf;
        SSLContext ctx;
        // The JDK's own provider: a test runtime may put another provider first.
        try {
            kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            ctx = SSLContext.getInstance("TLS", "SunJSSE");
        } catch (Exception e) {
            kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            ctx = SSLContext.getInstance("TLS");
        }
        kmf.init(ks, pass);
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private static void readConfig() {
        InputStream in = StandInServer.class.getResourceAsStream("/assets/ct108sdkconfig.json");
        if (in == null) {
            throw new IllegalStateException("[standin] /assets/ct108sdkconfig.json is not on the class path");
        }
        try {
            JSONObject channels = new JSONObject(new String(readAll(in), "UTF-8")).getJSONObject("channels");
            JSONObject channel = channels.getJSONObject(channels.getString("using"));
            appKey = channel.getString("appkey");
            loginProxyName = channel.optString("loginproxyname", "");
            payProxyName = channel.optString("payproxyname", "");
            partnerAppId = channel.optString("appid", "");
        } catch (Exception e) {
            throw new IllegalStateException("[standin] cannot read ct108sdkconfig.json: " + e, e);
        }
    }

    // ------------------------------------------------------------------------------------------
    // Read-outs for tests and the example.

    /** A copy of a user's record at the time of the call. */
    public static final class UserRecord {
        public final int id;
        public final String name;
        /** The bound mobile, or null. */
        public final String mobile;
        /** 0 or 1; a sex never chosen reads 0. */
        public final int sex;
        /** 0 normal, 64 channel (360) user. */
        public final int type;
        /** The 360 user id of a channel user, else null. */
        public final String qid;
        public final boolean oneKey;
        public final boolean renamedOnce;
        public final int failedLogins;
        public final boolean needsActivation;
        /** The RecommenderID sent at registration, or null. */
        public final String recommender;
        private final String password;

        UserRecord(AccountHandler.User u) {
            id = u.id;
            name = u.name;
            mobile = u.mobile;
            sex = u.sex == 1 ? 1 : 0;
            type = u.type;
            qid = u.qid;
            oneKey = u.oneKey;
            renamedOnce = u.renamedOnce;
            failedLogins = u.failedLogins;
            needsActivation = u.activationKey != null;
            recommender = u.recommender;
            password = u.password;
        }

        /** True when the given plain password is this user's password. */
        public boolean passwordIs(String plain) {
            return password.equals(plain);
        }

        @Override
        public String toString() {
            return "User{" + id + ", " + name + ", mobile=" + mobile + ", sex=" + sex + ", type=" + type + "}";
        }
    }

    /** A copy of an order at the time of the call. */
    public static final class OrderRecord {
        public final String orderNo;
        /** 0 created (no pay result yet), else client_pay_status of the last E24: 1 paid, 2 failed, 4 cancelled. */
        public final int status;
        /** call_back_data of the last E24 (URL-decoded), or null. */
        public final String callBackData;
        /** Every query parameter of the creation request (URL-decoded), sign included. */
        public final Map<String, String> params;
        /** The ext_info that was answered (res_client_* values). */
        public final Map<String, String> extInfo;

        OrderRecord(PayAndLoginProxy.Order o) {
            orderNo = o.orderNo;
            status = o.status;
            callBackData = o.callBackData;
            params = Collections.unmodifiableMap(new LinkedHashMap<String, String>(o.params));
            extInfo = Collections.unmodifiableMap(new LinkedHashMap<String, String>(o.extInfo));
        }

        @Override
        public String toString() {
            return "Order{" + orderNo + ", status=" + status + ", " + extInfo + "}";
        }
    }

    /** The last SMS code issued to this mobile (any purpose), or null. */
    public static String lastSmsCode(String mobile) {
        synchronized (LOCK) {
            return AccountHandler.lastSms.get(mobile);
        }
    }

    /** The text of a pending image code, or null if unknown or already used. */
    public static String imageCodeText(String codeId) {
        synchronized (LOCK) {
            return ImageCodes.textOf(codeId);
        }
    }

    /** The CodeID of the last image code issued (E20 or E21), or null. */
    public static String lastImageCodeId() {
        synchronized (LOCK) {
            return ImageCodes.lastId;
        }
    }

    /** The text of the last image code issued, or null. */
    public static String lastImageCodeText() {
        synchronized (LOCK) {
            return ImageCodes.lastText;
        }
    }

    /** The user with this name (ignoring case) or, failing that, this bound mobile; or null. */
    public static UserRecord user(String nameOrMobile) {
        synchronized (LOCK) {
            AccountHandler.User u = AccountHandler.byNameOrMobile(nameOrMobile);
            return u == null ? null : new UserRecord(u);
        }
    }

    /** Flags (or unflags) a user so that a correct login is answered 20114 "账号需要激活". */
    public static void setNeedsActivation(String name, boolean needed) {
        synchronized (LOCK) {
            AccountHandler.User u = AccountHandler.byName(name);
            if (u == null) {
                throw new IllegalArgumentException("no user " + name);
            }
            u.activationKey = needed ? token(16) : null;
        }
    }

    /** The order with this order_no, or null. */
    public static OrderRecord order(String orderNo) {
        synchronized (LOCK) {
            PayAndLoginProxy.Order o = PayAndLoginProxy.orders.get(orderNo);
            return o == null ? null : new OrderRecord(o);
        }
    }

    /** The order_no of the last order created, or null. */
    public static String lastOrderNo() {
        synchronized (LOCK) {
            return PayAndLoginProxy.lastOrderNo;
        }
    }

    // ------------------------------------------------------------------------------------------
    // Crypto and signs, as JniHelper does them with the channel appkey.

    /** "###x###" -> AES-decrypted x; any other text is returned as it is; null stays null. */
    static String plain(String value) {
        if (value == null || value.length() < 6 || !value.startsWith("###") || !value.endsWith("###")) {
            return value;
        }
        try {
            byte[] raw = Base64.getMimeDecoder().decode(value.substring(3, value.length() - 3));
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(appKey.getBytes("UTF-8"), "AES"));
            return new String(c.doFinal(raw), "UTF-8");
        } catch (Exception e) {
            return null; // not made with our key
        }
    }

    /** "###" + AES(plain) + "###", the form Utility.getSignData turns back into plain text. */
    static String signed(String plain) {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(appKey.getBytes("UTF-8"), "AES"));
            return "###" + Base64.getEncoder().encodeToString(c.doFinal(plain.getBytes("UTF-8"))) + "###";
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lower-case hex MD5 of s + appkey; both the JVM's default charset (as Utils.MD5) and UTF-8 are accepted. */
    static boolean signMatches(String s, String sign) {
        if (sign == null) {
            return false;
        }
        String text = s + appKey;
        return sign.equalsIgnoreCase(md5(text.getBytes(Charset.defaultCharset())))
                || sign.equalsIgnoreCase(md5(text.getBytes(Charset.forName("UTF-8"))));
    }

    static String md5(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Checks the pay sign of a raw query "...&sign=S": S must be MD5(params + key) with params
     * made from the rest exactly as Utility.makePaySign makes them.
     */
    static boolean paySignOk(String rawQuery) {
        int at = rawQuery == null ? -1 : rawQuery.lastIndexOf("&sign=");
        if (at < 0) {
            return false;
        }
        String sign = rawQuery.substring(at + 6);
        String[] qs;
        try {
            qs = URI.create("http://standin/?" + rawQuery.substring(0, at)).getRawQuery().split("&");
        } catch (IllegalArgumentException e) {
            return false;
        }
        Arrays.sort(qs);
        String params = "";
        for (int i = 0; i < qs.length; i++) {
            String[] tmp = qs[i].split("=", 2);
            if (tmp.length < 2 || tmp[1] == null || tmp[1].equals("")) {
                continue;
            }
            try {
                params += tmp[0] + "=" + URLDecoder.decode(tmp[1], "utf-8") + "&";
            } catch (Exception e) {
                params += tmp[0] + "=" + tmp[1] + "&";
            }
        }
        if (params.endsWith("&")) {
            params = params.substring(0, params.length() - 1);
        }
        return signMatches(params, sign);
    }

    /** n random characters of [0-9A-Za-z]. */
    static String token(int n) {
        String chars = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return sb.toString();
    }

    static String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append((char) ('0' + RANDOM.nextInt(10)));
        }
        return sb.toString();
    }

    static void log(String line) {
        System.out.println("[standin] " + line);
    }

    // ------------------------------------------------------------------------------------------
    // HTTP plumbing.

    interface Route {
        Reply answer(Req req) throws Exception;
    }

    /** One request: the path with runs of '/' collapsed, its lower-case routing key, the query, the body. */
    static final class Req {
        final String method;
        final String rawTarget;
        final String path;
        final String key;
        final String rawQuery;
        final String body;
        final Map<String, String> cookies = new HashMap<String, String>();
        private final Map<String, String> params = new LinkedHashMap<String, String>();
        private final Map<String, String> rawParams = new LinkedHashMap<String, String>();

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            // The target as sent ("//User/BindMobile" comes through the front's header); the
            // URI's toString() keeps it as sent too, so "//x" is never read as an authority.
            String target = ex.getRequestHeaders().getFirst("X-Standin-Target");
            if (target == null || !target.startsWith("//")) {
                target = ex.getRequestURI().toString();
            }
            if (target.matches("^[A-Za-z][A-Za-z0-9+.-]*://.*")) {
                int slash = target.indexOf('/', target.indexOf("://") + 3);
                target = slash < 0 ? "/" : target.substring(slash);
            }
            rawTarget = target;
            int q = target.indexOf('?');
            rawQuery = q < 0 ? "" : target.substring(q + 1);
            path = (q < 0 ? target : target.substring(0, q)).replaceAll("/{2,}", "/");
            key = path.toLowerCase(java.util.Locale.ROOT);
            for (String pair : rawQuery.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                rawParams.put(k, v);
                try {
                    params.put(k, URLDecoder.decode(v, "UTF-8"));
                } catch (IllegalArgumentException e) {
                    params.put(k, v);
                }
            }
            List<String> cookieHeaders = ex.getRequestHeaders().get("Cookie");
            if (cookieHeaders != null) {
                for (String header : cookieHeaders) {
                    for (String c : header.split(";")) {
                        int eq = c.indexOf('=');
                        if (eq > 0) {
                            cookies.put(c.substring(0, eq).trim(), c.substring(eq + 1).trim());
                        }
                    }
                }
            }
            body = new String(readAll(ex.getRequestBody()), "UTF-8");
        }

        /** A query value, URL-decoded once. */
        String param(String name) {
            return params.get(name);
        }

        /** A query value as sent (the login proxy's query is not encoded by the client). */
        String rawParam(String name) {
            return rawParams.get(name);
        }

        Map<String, String> params() {
            return params;
        }

        /** The body as a JSON object; an empty body is an empty object. */
        JSONObject json() throws org.json.JSONException {
            return body.trim().isEmpty() ? new JSONObject() : new JSONObject(body);
        }
    }

    static final class Reply {
        int code = 200;
        String type = "application/json; charset=utf-8";
        String body;
        String note;
        final List<String[]> headers = new ArrayList<String[]>();

        static Reply json(JSONObject o, String note) {
            Reply r = new Reply();
            r.body = o.toString();
            r.note = note;
            return r;
        }

        static Reply html(String html, String note) {
            Reply r = new Reply();
            r.type = "text/html; charset=utf-8";
            r.body = html;
            r.note = note;
            return r;
        }

        static Reply notFound() {
            Reply r = new Reply();
            r.code = 404;
            r.body = "{\"StatusCode\":404,\"Message\":\"no such page\"}";
            r.note = "404 no such page";
            return r;
        }
    }

    private static HttpHandler handler(final Route route) {
        return new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                String line = ex.getRequestMethod() + " " + ex.getRequestURI();
                Reply reply;
                try {
                    Req req = new Req(ex);
                    line = req.method + " " + req.rawTarget.replaceAll("\\?.*", "");
                    synchronized (LOCK) {
                        reply = route.answer(req);
                    }
                } catch (Exception e) {
                    reply = new Reply();
                    reply.code = 500;
                    reply.body = "{\"StatusCode\":500,\"Message\":\"server error\"}";
                    reply.note = "500 " + e;
                    e.printStackTrace();
                }
                byte[] bytes = reply.body.getBytes("UTF-8");
                ex.getResponseHeaders().set("Content-Type", reply.type);
                // One request per connection (the front of 1910/3091 relays one request only).
                ex.getResponseHeaders().set("Connection", "close");
                for (String[] h : reply.headers) {
                    ex.getResponseHeaders().add(h[0], h[1]);
                }
                ex.sendResponseHeaders(reply.code, bytes.length);
                OutputStream out = ex.getResponseBody();
                out.write(bytes);
                out.close();
                log(line + " -> " + reply.note);
            }
        };
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
