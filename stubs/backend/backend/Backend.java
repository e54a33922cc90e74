/*
 * Stand-in for the ClubSIM backend (the real server can't be had here): a small HTTP server on the
 * port and path of the app's R.string.domain. Actions are answered by one class per group of
 * actions (StartActions, AccountActions, ...), registered with the dispatcher below, all sharing
 * one State. It also serves the banner images and the web pages the app loads.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Backend {
    /** Answers one action: the JSON reply to a request. */
    public interface Action {
        JSONObject answer(Request request) throws Exception;
    }

    /** Answers one action with a web page (HTML) instead of JSON. */
    public interface Page {
        String html(Request request);
    }

    public final State state;
    final Map<String, Action> actions = new HashMap<>();
    final Map<String, Page> pages = new HashMap<>();
    private final HttpServer server;
    final String base;

    /** Serves domain's path for the actions, e.g. http://localhost:8765/clubsim/app. */
    public Backend(String domain, State state) throws IOException {
        this.state = state;
        URI uri = URI.create(domain);
        base = uri.getScheme() + "://" + uri.getHost() + ":" + uri.getPort();
        server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.createContext(uri.getPath(), exchange -> {
            Request request = request(exchange);
            if (pages.containsKey(request.get("action"))) {
                send(exchange, 200, "text/html", pages.get(request.get("action")).html(request).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Action action = actions.get(request.get("action"));
            answer(exchange, action != null ? action : unknown -> fail("9998", "Unknown action " + unknown.get("action")), request);
        });
        new StartActions(this);
        new AccountActions(this);
        new ProfileActions(this);
        new Pages(this);
        new MoreActions(this);
        new CnyActions(this);
        new StoreActions(this);
        new Billing(this);
        new ActivationActions(this);
        new PromotionActions(this);
        new DocumentActions(this);
        new LianLianActions(this);
    }

    public void register(String action, Action answer) {
        actions.put(action, answer);
    }

    public void registerPage(String action, Page page) {
        pages.put(action, page);
    }

    /** Serves path (and everything below it) with the handler. */
    public void serve(String path, com.sun.net.httpserver.HttpHandler handler) {
        server.createContext(path, handler);
    }

    public Backend start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    Request request(HttpExchange exchange) throws IOException {
        String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        return new Request(base, exchange.getRequestURI().getRawQuery(), form);
    }

    /** Sends the action's JSON reply to the request (a failure when it throws). */
    static void answer(HttpExchange exchange, Action action, Request request) throws IOException {
        JSONObject reply;
        try {
            reply = action.answer(request);
        } catch (Exception e) {
            reply = fail("9998", e.toString());
        }
        send(exchange, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type + (type.startsWith("image") ? "" : "; charset=utf-8"));
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The app reads result, code and description from every reply. */
    public static JSONObject reply(String result, String code, String description) {
        JSONObject json = new JSONObject();
        try {
            json.put("result", result).put("code", code).put("description", description);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    public static JSONObject success() {
        return reply("success", "0000", "");
    }

    public static JSONObject fail(String code, String description) {
        return reply("fail", code, description);
    }
}
