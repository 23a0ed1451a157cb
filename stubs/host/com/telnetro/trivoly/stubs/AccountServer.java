/*
 * Stand-in for the account web service, which these machines can't reach: a plain JDK HTTP server
 * on 127.0.0.1 answering AuthApi's two form posts (/webservice/trivoly_api.php?action=registerUser
 * and ?action=loginUser) with ApiResponse JSON. Accounts are kept in memory. start() points the
 * app at it by setting ApiModule.baseUrl (the app reads it when it first builds its Retrofit).
 */
package com.telnetro.trivoly.stubs;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.telnetro.trivoly.di2.ApiModule;
import com.telnetro.trivoly.settings.ApiResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Accounts live only in memory for the server's lifetime. A second registerUser for the same email
 * answers code 101 and keeps the first password, since putIfAbsent leaves it. loginUser compares
 * the stored password string exactly. A request that is not a POST gets 405 with an empty body. An
 * unknown action gets 404 with code 0. The query and the form are URL-decoded, and a repeated key
 * keeps its last value.
 */
public class AccountServer {
    public static final int CODE_MISSING_FIELDS = 100;
    public static final int CODE_EMAIL_TAKEN = 101;
    public static final int CODE_INVALID_USER = 102;

    /** email -> password as the app sends it (already encoded by the app). */
    private final Map<String, String> passwords = new ConcurrentHashMap<>();
    private final Map<String, String[]> names = new ConcurrentHashMap<>();
    private final Gson gson = new Gson();
    private final HttpServer server;

    private AccountServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/webservice/trivoly_api.php", this::handle);
        server.start();
    }

    /** Starts a server on a free port and points the app at it. */
    public static AccountServer start() throws IOException {
        return start(0);
    }

    /** Port 0 chooses a free port. */
    public static AccountServer start(int port) throws IOException {
        AccountServer accountServer = new AccountServer(port);
        ApiModule.baseUrl = accountServer.url();
        return accountServer;
    }

    public void stop() {
        server.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public boolean hasAccount(String email) {
        return passwords.containsKey(email);
    }

    /** An account that already exists; the password as the app sends it. */
    public void addAccount(String email, String password) {
        passwords.put(email, password);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                send(exchange, 405, null);
                return;
            }
            Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
            Map<String, String> form = parse(read(exchange.getRequestBody()));
            String action = query.get("action");
            if ("registerUser".equals(action)) {
                send(exchange, 200, register(form));
            } else if ("loginUser".equals(action)) {
                send(exchange, 200, login(form));
            } else {
                send(exchange, 404, error(0, "Unknown action: " + action));
            }
        } finally {
            exchange.close();
        }
    }

    private ApiResponse register(Map<String, String> form) {
        String first = form.get("firstName"), last = form.get("lastName");
        String email = form.get("email"), password = form.get("password");
        if (isEmpty(first) || isEmpty(last) || isEmpty(email) || isEmpty(password)) {
            return error(CODE_MISSING_FIELDS, "First name, last name, email and password are required");
        }
        if (passwords.putIfAbsent(email, password) != null) {
            return error(CODE_EMAIL_TAKEN, "An account with this email address already exists");
        }
        names.put(email, new String[]{first, last});
        return success();
    }

    private ApiResponse login(Map<String, String> form) {
        String email = form.get("email"), password = form.get("password");
        if (isEmpty(email) || isEmpty(password)) {
            return error(CODE_MISSING_FIELDS, "Email and password are required");
        }
        String stored = passwords.get(email);
        if (stored == null || !stored.equals(password)) {
            return error(CODE_INVALID_USER, "Invalid email or password");
        }
        return success();
    }

    private static ApiResponse success() {
        ApiResponse response = new ApiResponse();
        response.status = "success";
        return response;
    }

    private static ApiResponse error(int code, String message) {
        ApiResponse response = new ApiResponse();
        response.status = "error";
        response.code = code;
        response.errorMessage = message;
        return response;
    }

    private void send(HttpExchange exchange, int status, ApiResponse body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> parse(String encoded) throws UnsupportedEncodingException {
        Map<String, String> values = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return values;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            values.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return values;
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /** Runs the server on the given port (default 8080, the app's default address) until killed. */
    public static void main(String[] args) throws IOException {
        AccountServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Account server at " + server.url());
    }
}
