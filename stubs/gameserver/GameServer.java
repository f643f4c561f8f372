/*
 * Stand-in for the game's server, which is not rebuilt here: a plain HTTP server on this machine that
 * answers what the app asks for (login, splash, pages, menu, transactions, app log) and the platform
 * SDK stand-in's bank/balance.
 * Run by itself: java -cp target/classes gameserver.GameServer [--port 18080] [--no-user-data] [--balance 300]
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class GameServer {
    private final HttpServer server;
    private final boolean hasUserData;
    private int balance;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final Set<String> transactions = ConcurrentHashMap.newKeySet();

    public GameServer(int port, boolean hasUserData, int balance) throws IOException {
        this.hasUserData = hasUserData;
        this.balance = balance;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
    }

    public GameServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> p = params(ex.getRequestURI().getRawQuery());
        p.putAll(params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        System.out.println("game server: " + ex.getRequestMethod() + " " + path);
        if (path.equals("/api/request_token")) {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (auth == null || !auth.startsWith("GAuth ")) {
                send(ex, 401, "application/json", "{\"error\":\"GAuth header missing\"}");
                return;
            }
            String token = UUID.randomUUID().toString();
            tokens.add(token);
            json(ex, "{\"oauth_token\":\"" + token + "\"}");
        } else if (path.equals("/api/create_session")) {
            String verifier = p.get("verifier");
            if (!tokens.remove(String.valueOf(p.get("oauth_token"))) || verifier == null || verifier.isEmpty()) {
                json(ex, "{\"success\":false}");
                return;
            }
            String sid = UUID.randomUUID().toString().replace("-", "");
            ex.getResponseHeaders().add("Set-Cookie", "sid=" + sid + "; Path=/");
            json(ex, "{\"success\":true,\"session_id\":\"" + sid + "\",\"has_user_data\":" + hasUserData + ",\"menu_version\":1}");
        } else if (path.equals("/api/loading")) {
            json(ex, "{\"body\":{\"data\":{\"image_uri\":\"images/splash.png\"}}}");
        } else if (path.equals("/images/splash.png")) {
            send(ex, 200, "image/png", Files.readAllBytes(Paths.get("stubs", "splash.png")));
        } else if (path.equals("/api/transaction/create")) {
            String id = "tx" + UUID.randomUUID().toString().substring(0, 8);
            transactions.add(id);
            json(ex, "{\"success\":true,\"transactionId\":\"" + id + "\"}");
        } else if (path.startsWith("/api/transaction/close/")) {
            boolean known = transactions.remove(path.substring("/api/transaction/close/".length()));
            json(ex, known ? "{\"success\":true}" : "{\"success\":false,\"errorCode\":404,\"errorMessage\":\"no such transaction\"}");
        } else if (path.equals("/api/app_log/write")) {
            System.out.println("game server: app log " + p);
            json(ex, "{\"success\":true}");
        } else if (path.equals("/bank/balance")) {
            json(ex, "{\"success\":true,\"balance\":" + balance + ",\"currency\":\"MobaCoin\",\"currency_icon\":\"images/coin.png\"}");
        } else if (path.equals("/menu")) {
            html(ex, "Menu", "<a href=\"/rob_logout\">Logout</a> <a href=\"/change_bgm_on\">Music on</a> "
                + "<a href=\"/change_bgm_off\">Music off</a> <a href=\"/mypage\">My page</a>");
        } else {
            html(ex, path, "<p>" + path + "</p>");
        }
    }

    private static Map<String, String> params(String encoded) {
        Map<String, String> map = new HashMap<String, String>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return map;
    }

    private static void json(HttpExchange ex, String body) throws IOException {
        send(ex, 200, "application/json", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void html(HttpExchange ex, String title, String body) throws IOException {
        send(ex, 200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><title>" + title
            + "</title></head><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = 18080;
        boolean hasUserData = true;
        int balance = 300;
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--port")) {
                port = Integer.parseInt(args[++i]);
            } else if (args[i].equals("--no-user-data")) {
                hasUserData = false;
            } else if (args[i].equals("--balance")) {
                balance = Integer.parseInt(args[++i]);
            }
        }
        new GameServer(port, hasUserData, balance).start();
        System.out.println("game server stand-in on http://localhost:" + port + "/");
    }
}
