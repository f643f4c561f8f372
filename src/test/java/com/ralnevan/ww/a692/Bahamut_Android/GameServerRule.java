/*
 * Runs a local HTTP server on localhost port 18080 from before() to after(), so each test can
 * script what the game server answers. Tests put a Reply per exact path into replies and, if
 * needed, a Set-Cookie value per path into cookies. handle records every request in requests,
 * looks up both maps, and answers with an empty 404 for paths that have no reply. request(prefix)
 * lets a test find a recorded request afterwards. The collections are concurrent because handle
 * runs on the server's pool threads while the test thread reads and changes them.
 */
package com.ralnevan.ww.a692.Bahamut_Android;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.rules.ExternalResource;

/** A game server on the address the app is set to, answering what each test sets per path. */
public class GameServerRule extends ExternalResource {
    /**
     * Builds a response body from the raw query (null when the URL has none) and the UTF-8 request
     * body. An exception thrown here leaves handle before any response headers are sent.
     */
    public interface Reply {
        String body(String query, String requestBody);
    }

    public final Map<String, Reply> replies = new ConcurrentHashMap<String, Reply>();
    /** Each request as "METHOD path?query body". */
    public final List<String> requests = new CopyOnWriteArrayList<String>();
    /**
     * Each value is sent verbatim as a Set-Cookie header on every response to that exact path,
     * whether or not a reply is registered.
     */
    public final Map<String, String> cookies = new ConcurrentHashMap<String, String>();
    private HttpServer server;

    /**
     * The body ignores the query and the request body. A later call for the same path replaces the
     * earlier reply, which lets a test override what login() set. It returns this so calls can be
     * chained.
     */
    public GameServerRule reply(String path, final String body) {
        replies.put(path, new Reply() {
            public String body(String query, String requestBody) {
                return body;
            }
        });
        return this;
    }

    /** The replies of a login that succeeds, for a player with user data. */
    public GameServerRule login() {
        // The sid cookie carries the same value as the session_id in the create_session reply
        // below.
        cookies.put("/api/create_session", "sid=s1; Path=/");
        return reply("/api/request_token", "{\"oauth_token\":\"t1\"}")
            .reply("/api/create_session", "{\"success\":true,\"session_id\":\"s1\",\"has_user_data\":true,\"menu_version\":2}");
    }

    @Override
    protected void before() throws IOException {
        // The fixed port 18080 is the one the tests' URLs name. A backlog of 0 leaves the system
        // default, and creation fails with an IOException if the port is still bound.
        server = HttpServer.create(new InetSocketAddress("localhost", 18080), 0);
        server.createContext("/", this::handle);
        // A cached pool keeps serving other requests while a Reply blocks, as one waiting on a
        // latch does.
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        // Example: a GET of /bank/balance?os=Android is recorded as "GET /bank/balance?os=Android
        // " with a trailing space, because the body is empty.
        requests.add(exchange.getRequestMethod() + " " + path + (query == null ? "" : "?" + query) + " " + body);
        Reply reply = replies.get(path);
        byte[] out = (reply == null ? "" : reply.body(query, body)).getBytes(StandardCharsets.UTF_8);
        if (cookies.containsKey(path)) {
            exchange.getResponseHeaders().add("Set-Cookie", cookies.get(path));
        }
        // A length of -1 tells HttpServer that no body follows, so empty replies and 404s send no
        // content.
        exchange.sendResponseHeaders(reply == null ? 404 : 200, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /**
     * Returns the earliest recorded request that starts with prefix, or null if there is none.
     */
    public String request(String prefix) {
        for (String r : requests) {
            if (r.startsWith(prefix)) {
                return r;
            }
        }
        return null;
    }

    @Override
    protected void after() {
        // Zero delay stops the server at once, and the port closes. StartTest also calls this
        // directly so that the server is down while the app starts.
        server.stop(0);
    }
}
