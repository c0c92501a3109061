/*
 * Stand-in for the insurer's API, which can't be had here: a small HTTP server on 127.0.0.1 that
 * does the work of the five calls the app makes (login, password change, reset link request,
 * reset link check, password reset) over the accounts of stubs/accounts.properties, kept in
 * memory. The reset links it would mail are printed and kept per address (mailTo).
 */
package stubs;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Every request under /authentification/ goes to handle, which switches on the method plus the
 * rest of the path, takes parameters from the URL query and, for login only, the password from the
 * JSON body; the exchange is closed after each call. Three wrong passwords in a row lock an
 * address (the third gets 403), and only a password reset unlocks it. A login puts a random token
 * in the Authorization header, and a password change needs that token back. A reset token works
 * once: it is removed when the reset succeeds, while checking it removes nothing. Errors come back
 * as JSON with code, message and optional params.
 */
public class InsurerApiServer implements AutoCloseable {
    public static final String ACCOUNTS = "stubs/accounts.properties";
    private static final String RESET_LINK =
            "https://insure-portal.company.example/apps/responsive/#/espaceperso/reinitialisation-mot-de-passe/";
    private static final int MAX_FAILURES = 3;

    private final Map<String, String> passwords = new ConcurrentHashMap<>();
    private final Map<String, Integer> failures = new ConcurrentHashMap<>();
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final Map<String, String> resetTokens = new ConcurrentHashMap<>();
    private final Map<String, String> mails = new ConcurrentHashMap<>();
    private final HttpServer server;

    public InsurerApiServer() throws IOException {
        Properties accounts = new Properties();
        try (Reader reader = new FileReader(ACCOUNTS, StandardCharsets.UTF_8)) {
            accounts.load(reader);
        }
        accounts.forEach((email, password) -> passwords.put((String) email, (String) password));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/authentification/", this::handle);
        server.start();
    }

    /**
     * The base URL of the API, for the app's API URL setting.
     */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /**
     * The last reset link mailed to email, or null.
     */
    public String mailTo(String email) {
        return mails.get(email);
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String call = exchange.getRequestMethod() + " "
                + exchange.getRequestURI().getPath().substring("/authentification/".length());
        try {
            switch (call) {
                case "POST iwr":
                    login(exchange, query.get("email"), readPassword(exchange));
                    break;
                case "PUT modifier-mot-de-passe":
                    changePassword(exchange, query.get("ancien-mot-de-passe"), query.get("nouveau-mot-de-passe"));
                    break;
                case "PUT demande-lien-reinitialisation":
                    requestResetLink(exchange, query.get("email"));
                    break;
                case "GET verification-lien-reinit-mot-de-passe":
                    reply(exchange, 200, String.valueOf(resetTokens.containsKey(String.valueOf(query.get("lienReinitMDP")))));
                    break;
                case "PUT reinitialiser-mot-de-passe":
                    resetPassword(exchange, query.get("motDePasse"), query.get("lienReinitMDP"));
                    break;
                default:
                    error(exchange, 404, "E0404", "Service inconnu", null);
            }
        } finally {
            exchange.close();
        }
    }

    private void login(HttpExchange exchange, String email, String password) throws IOException {
        String expected = email == null ? null : passwords.get(email);
        if (expected == null) {
            error(exchange, 404, "E0000", "Identifiant inconnu", null);
        } else if (failures.getOrDefault(email, 0) >= MAX_FAILURES) {
            error(exchange, 403, "E0013", "Compte bloqué", null);
        } else if (!expected.equals(password)) {
            int count = failures.merge(email, 1, Integer::sum);
            if (count >= MAX_FAILURES) {
                error(exchange, 403, "E0013", "Compte bloqué", null);
            } else {
                error(exchange, 401, "E0001", "Mot de passe incorrect", Map.<String, Object>of("E0001", count));
            }
        } else {
            failures.remove(email);
            String token = UUID.randomUUID().toString();
            sessions.put(token, email);
            exchange.getResponseHeaders().set("Authorization", token);
            reply(exchange, 204, null);
        }
    }

    private void changePassword(HttpExchange exchange, String current, String next) throws IOException {
        String token = exchange.getRequestHeaders().getFirst("Authorization");
        String email = token == null ? null : sessions.get(token);
        if (email == null) {
            error(exchange, 401, "E0401", "Session expirée", null);
        } else if (!passwords.get(email).equals(current) || next == null || next.isEmpty()) {
            error(exchange, 400, "E0001", "Mot de passe incorrect", null);
        } else {
            passwords.put(email, next);
            reply(exchange, 204, null);
        }
    }

    private void requestResetLink(HttpExchange exchange, String email) throws IOException {
        if (email == null || !passwords.containsKey(email)) {
            error(exchange, 404, "E0000", "Aucun compte n'est associé à cette adresse e-mail.", null);
            return;
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        resetTokens.put(token, email);
        mails.put(email, RESET_LINK + token);
        System.out.println("[insurer API] mail to " + email + ": " + RESET_LINK + token);
        reply(exchange, 204, null);
    }

    private void resetPassword(HttpExchange exchange, String password, String token) throws IOException {
        String email = token == null ? null : resetTokens.get(token);
        if (email == null) {
            error(exchange, 400, "E0020", "Ce lien n'est plus valable.", null);
        } else if (password == null || password.isEmpty()) {
            error(exchange, 400, "E0021", "Mot de passe vide", null);
        } else {
            resetTokens.remove(token);
            passwords.put(email, password);
            failures.remove(email);
            reply(exchange, 204, null);
        }
    }

    private static String readPassword(HttpExchange exchange) throws IOException {
        try (Reader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            Map<?, ?> body = new Gson().fromJson(reader, Map.class);
            return body == null ? null : (String) body.get("password");
        }
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    query.put(decode(pair.substring(0, equals)), decode(pair.substring(equals + 1)));
                }
            }
        }
        return query;
    }

    private static String decode(String value) {
        return URLDecoder.decode(value, StandardCharsets.UTF_8);
    }

    private static void error(HttpExchange exchange, int status, String code, String message, Map<String, Object> params)
            throws IOException {
        Map<String, Object> body = new HashMap<>();
        body.put("code", code);
        body.put("message", message);
        if (params != null) {
            body.put("params", params);
        }
        reply(exchange, status, new Gson().toJson(body));
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        if (body == null) {
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
