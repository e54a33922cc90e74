/*
 * Stand-in for the carrier's servers that the calling SDK talks to (they can't be had here): one
 * HTTPS server on this machine, started in-process by the tests and the README example, answering
 * from its own state and the request:
 *  - user validation (default, sun and clubsim variants): sessions the host app's sign-in issued;
 *  - user info: the SIP account of a user (by CN number), a new SIP password when asked;
 *  - geo-IP check: the country of the address the request comes from;
 *  - credit check: each account's credit, charged one price per period while a call runs;
 *  - BroadSoft XSI: push registrations (Basic auth with the account's BroadWorks password),
 *    their removal, and declining a pushed call;
 *  - remote log: every line the SDK sends.
 * start() points the SDK at it through the system properties sdk86easy.API_SERVER_URL,
 * sdk86easy.XSP_HOST_HTTPS, sdk86easy.validateUrl, sdk86easy.validateUrlSunmobile,
 * sdk86easy.validateUrlClubsim and sdk86easy.logUrl, and makes this JVM trust the server's
 * self-signed certificate (made once per JVM with the JDK keytool, for 127.0.0.1 in both its name and its address) as a device trusts its CAs.
 */
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class Servers {
    private static final String PASSWORD = "changeit";
    public static final String SIP_DOMAIN = "sipdomain.example";

    /** One subscriber: HK number, CN number (the SDK's user id), SIP and BroadWorks passwords, credit. */
    public static final class Account {
        public final String hkNumber, cnNumber, bwPassword;
        public volatile String sipPassword = UUID.randomUUID().toString();
        public volatile double credit;
        /** Seconds between two charges of a running call. */
        public volatile int creditDuration = 60;

        Account(String hkNumber, String cnNumber, double credit) {
            this.hkNumber = hkNumber;
            this.cnNumber = cnNumber;
            this.credit = credit;
            this.bwPassword = UUID.randomUUID().toString();
        }
    }

    public static final Map<String, Account> accounts = new ConcurrentHashMap<>();
    /** Validation: session id (or token) to the HK number it was issued for. */
    public static final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** Geo-IP: client address to {country code, country name}. */
    public static final Map<String, String[]> countries = new ConcurrentHashMap<>();
    /** XSI: registration id to push token; pushed calls that may be declined; declined ones. */
    public static final Map<String, String> pushRegistrations = new ConcurrentHashMap<>();
    public static final Set<String> calls = Collections.synchronizedSet(new HashSet<String>());
    public static final List<String> declinedCalls = Collections.synchronizedList(new ArrayList<String>());
    /** Remote log: each request's action and message. */
    public static final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    public static final double PRICE = 1.0;

    private static String base;

    /**
     * Starts the server once per class loader and returns its base URL; later calls only return it.
     */
    public static synchronized String start() throws Exception {
        if (base != null) return base;
        File keyStore = keyStore();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            store.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, PASSWORD.toCharArray());
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(store);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), trust.getTrustManagers(), null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", Servers::handle);
        server.start();
        base = "https://127.0.0.1:" + server.getAddress().getPort();

        // Trusted like a device's CAs: by HttpsURLConnection and by the Apache client.
        System.setProperty("javax.net.ssl.trustStore", keyStore.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());

        System.setProperty("sdk86easy.API_SERVER_URL", base + "/86easy/");
        System.setProperty("sdk86easy.XSP_HOST_HTTPS", base);
        System.setProperty("sdk86easy.validateUrl", base + "/cs/llv2/api/validate/");
        System.setProperty("sdk86easy.validateUrlSunmobile", base + "/86Easy/validateSession");
        System.setProperty("sdk86easy.validateUrlClubsim", base + "/api/86easy/verify-token");
        System.setProperty("sdk86easy.logUrl", base + "/86easy//siplog.html?hkNumber=<hkNum>&datetime=<dateTime>"
                + "&OSversion=<OS>&action=<action>&logMessage=<msg>");
        return base;
    }

    /**
     * A subscriber signs up with the host app: the account and the session it signed in with.
     */
    public static Account addUser(String hkNumber, String cnNumber, String sessionId, double credit) {
        Account account = new Account(hkNumber, cnNumber, credit);
        accounts.put(cnNumber, account);
        sessions.put(sessionId, hkNumber);
        return account;
    }

    private static File keyStore() throws Exception {
        String made = System.getProperty("servers.keyStore");
        if (made != null) return new File(made);
        File file = new File(System.getProperty("java.io.tmpdir"), "servers-" + UUID.randomUUID() + ".p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=127.0.0.1",
                "-ext", "SAN=ip:127.0.0.1", "-storetype", "PKCS12", "-keystore", file.getPath(),
                "-storepass", PASSWORD, "-keypass", PASSWORD).redirectErrorStream(true).start();
        String output = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (keytool.waitFor() != 0) throw new IllegalStateException("keytool: " + output);
        file.deleteOnExit();
        System.setProperty("servers.keyStore", file.getPath());
        return file;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> form = parse(exchange.getRequestURI().getRawQuery());
            String body = read(exchange.getRequestBody());
            if (body.contains("=") && !body.startsWith("<")) form.putAll(parse(body));
            if (path.startsWith("/com.broadsoft.xsi-actions/v2.0/user/")) {
                xsi(exchange, path, form, body);
            } else if (path.endsWith("/siplog.html")) {
                log.add(form.get("action") + ": " + form.get("logMessage"));
                reply(exchange, 200, null);
            } else if (path.equals("/86easy/userinfo")) {
                reply(exchange, 200, userInfo(form.get("userId"), Boolean.parseBoolean(form.get("changePW"))));
            } else if (path.equals("/86easy/checkip")) {
                String ip = exchange.getRemoteAddress().getAddress().getHostAddress();
                String[] country = countries.containsKey(ip) ? countries.get(ip) : new String[]{"", ""};
                reply(exchange, 200, json("code", "0", "description", "OK", "ip", ip, "countryCode", country[0], "countryName", country[1]));
            } else if (path.equals("/86easy/checkcredit")) {
                reply(exchange, 200, credit(form));
            } else if (path.equals("/cs/llv2/api/validate/")) {
                boolean valid = form.get("hkNumber") != null && form.get("hkNumber").equals(sessions.get(form.get("sessionId")));
                reply(exchange, 200, valid ? json("code", "0", "result", "success", "description", "Session valid", "data", form.get("hkNumber"), "errorCode", "")
                        : json("code", "1", "result", "fail", "description", "Session not valid", "data", "", "errorCode", "E01"));
            } else if (path.equals("/86Easy/validateSession")) {
                boolean valid = form.get("hkNumber") != null && form.get("hkNumber").equals(sessions.get(form.get("sessionId")));
                reply(exchange, 200, json("code", valid ? "0" : "1", "message", valid ? "Session valid" : "Session not valid"));
            } else if (path.equals("/api/86easy/verify-token")) {
                String hkNumber = sessions.get(String.valueOf(form.get("token")));
                reply(exchange, hkNumber != null ? 200 : 401, json("isOk", hkNumber != null, "description",
                        hkNumber != null ? "Token valid" : "Token not valid", "clubid", hkNumber == null ? "" : hkNumber));
            } else {
                reply(exchange, 404, null);
            }
        } catch (RuntimeException | JSONException e) {
            reply(exchange, 500, e.toString());
        }
    }

    private static String userInfo(String userId, boolean changePW) throws JSONException {
        Account account = userId == null ? null : accounts.get(userId);
        if (account == null) return json("code", "101", "description", "User " + userId + " not found");
        if (changePW) account.sipPassword = UUID.randomUUID().toString();
        return json("code", "0", "description", "OK", "userName", account.cnNumber, "sipAuthenUser", account.cnNumber,
                "sipPassword", account.sipPassword, "sipDomain", SIP_DOMAIN, "bwPassword", account.bwPassword,
                "sbcIP", "127.0.0.1", "sbcPort", "5060", "tunnelIP", "127.0.0.1", "tunnelPort", "443",
                "tunnelIP1", "127.0.0.1", "tunnelPort1", "443", "tunnelIP2", "127.0.0.1", "tunnelPort2", "8443",
                "echoServerIP", "127.0.0.1", "echoServerPort", "7", "creditDuration", String.valueOf(account.creditDuration), "creditStartupDuration", "10");
    }

    private static String credit(Map<String, String> form) throws JSONException {
        Account account = null;
        for (Account candidate : accounts.values()) {
            if (candidate.hkNumber.equals(form.get("hkNumber"))) account = candidate;
        }
        if (account == null) return json("code", "501", "description", "Account not found");
        synchronized (account) {
            if ("1".equals(form.get("checkType"))) account.credit = Math.max(0, account.credit - PRICE);
            return json("code", "0", "description", "OK", "allow", account.credit >= PRICE ? "Y" : "N",
                    "credit", account.credit, "price", PRICE);
        }
    }

    /**
     * /com.broadsoft.xsi-actions/v2.0/user/{user}@{domain}/profile/pushnotificationregistrations[/new]
     * and /calls/{callId}, each with Basic auth as {user}@{domain}:{BroadWorks password}.
     */
    private static void xsi(HttpExchange exchange, String path, Map<String, String> form, String body) throws IOException {
        Matcher m = Pattern.compile("/user/([^/@]+)@([^/]+)(/.*)").matcher(path);
        Account account = m.find() ? accounts.get(m.group(1)) : null;
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String expected = account == null ? null : "Basic " + Base64.getEncoder().encodeToString(
                (m.group(1) + "@" + m.group(2) + ":" + account.bwPassword).getBytes(StandardCharsets.UTF_8));
        if (expected == null || !expected.equals(auth)) {
            reply(exchange, 401, null);
            return;
        }
        String action = m.group(3), method = exchange.getRequestMethod();
        if (method.equals("POST") && action.equals("/profile/pushnotificationregistrations/new")) {
            pushRegistrations.put(tag(body, "registrationId"), tag(body, "token"));
            reply(exchange, 201, null);
        } else if (method.equals("DELETE") && action.equals("/profile/pushnotificationregistrations")) {
            reply(exchange, pushRegistrations.remove(String.valueOf(form.get("registrationId"))) != null ? 200 : 404, null);
        } else if (method.equals("DELETE") && action.startsWith("/calls/")) {
            String callId = action.substring(7);
            boolean known = calls.remove(callId);
            if (known && "true".equals(form.get("decline"))) declinedCalls.add(callId);
            reply(exchange, known ? 200 : 404, null);
        } else {
            reply(exchange, 404, null);
        }
    }

    private static String tag(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">([^<]*)</" + name + ">").matcher(xml);
        return m.find() ? m.group(1) : "";
    }

    private static String json(Object... namesAndValues) throws JSONException {
        JSONObject json = new JSONObject();
        for (int i = 0; i < namesAndValues.length; i += 2) json.put((String) namesAndValues[i], namesAndValues[i + 1]);
        return json.toString();
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> values = new HashMap<>();
        if (query == null) return values;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return values;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }
}
