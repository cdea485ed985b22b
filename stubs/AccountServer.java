/*
 * Stand-in for the app's account server, which can't be had here: a small working server that
 * answers the four calls of SpecterXApi under /api/ as JSON, with accounts kept in memory.
 * Start it with `java stubs/AccountServer.java [port] [api-key]` (port 8080 and the app's
 * placeholder key by default) and point the app at it with -Dspecterx.api.url=http://127.0.0.1:PORT/api/.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AccountServer {
    public static final String DEFAULT_API_KEY = "YOUR_API_KEY";
    private static final String SERVER_NAME = "stand-in-1";

    private static final class Account {
        final String number, ip, privateKey, createdAt = Instant.now().toString();
        int balance;

        Account(String number, String ip, String privateKey) {
            this.number = number;
            this.ip = ip;
            this.privateKey = privateKey;
        }
    }

    // HttpServer's default executor handles one request at a time.
    private final Map<String, Account> accounts = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final String serverPublicKey = newKey();
    private final String apiKey;
    private final HttpServer http;
    private int nextHost = 2;

    private AccountServer(int port, String apiKey) throws IOException {
        this.apiKey = apiKey;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/api/", this::handle);
        http.start();
    }

    public static AccountServer start(int port, String apiKey) throws IOException {
        return new AccountServer(port, apiKey);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        AccountServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                args.length > 1 ? args[1] : DEFAULT_API_KEY);
        System.out.println("Account server stand-in on http://127.0.0.1:" + server.port() + "/api/");
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String path = exchange.getRequestURI().getPath().substring("/api/".length());
            String method = exchange.getRequestMethod();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (!apiKey.equals(exchange.getRequestHeaders().getFirst("X-API-Key"))) {
                send(exchange, 401, failure("Invalid API key"));
            } else if (path.equals("status.php") && method.equals("GET")) {
                send(exchange, 200, status(queryParameter(exchange.getRequestURI().getRawQuery(), "account")));
            } else if (!method.equals("POST")) {
                send(exchange, path.matches("register\\.php|login\\.php|add-time\\.php") ? 405 : 404, failure("Not found"));
            } else if (path.equals("register.php")) {
                send(exchange, 200, register());
            } else if (path.equals("login.php")) {
                send(exchange, 200, login(field(body, "account_number")));
            } else if (path.equals("add-time.php")) {
                send(exchange, 200, addTime(field(body, "account_number"), field(body, "minutes")));
            } else {
                send(exchange, 404, failure("Not found"));
            }
        }
    }

    private Map<String, Object> register() {
        String number;
        do {
            StringBuilder digits = new StringBuilder();
            for (int i = 0; i < 16; i++) {
                digits.append(random.nextInt(10));
            }
            number = digits.toString();
        } while (accounts.containsKey(number));
        int host = nextHost++;
        Account account = new Account(number, "10.66." + (host / 256) + "." + (host % 256), newKey());
        accounts.put(number, account);
        Map<String, Object> json = success(account);
        json.put("server", SERVER_NAME);
        json.put("assigned_ip", account.ip);
        json.put("config", config(account));
        return json;
    }

    private Map<String, Object> login(String number) {
        Account account = number == null ? null : accounts.get(number);
        if (account == null) {
            return failure("Account not found");
        }
        Map<String, Object> json = state(account);
        json.put("server", SERVER_NAME);
        json.put("config", config(account));
        return json;
    }

    private Map<String, Object> status(String number) {
        Account account = number == null ? null : accounts.get(number);
        if (account == null) {
            return failure("Account not found");
        }
        Map<String, Object> json = state(account);
        // The stand-in carries no traffic.
        json.put("total_traffic", 0);
        json.put("traffic_formatted", "0 B");
        json.put("created_at", account.createdAt);
        return json;
    }

    private Map<String, Object> addTime(String number, String minutesText) {
        Account account = number == null ? null : accounts.get(number);
        if (account == null) {
            return failure("Account not found");
        }
        int minutes;
        try {
            minutes = Integer.parseInt(minutesText);
        } catch (NumberFormatException e) {
            minutes = 0;
        }
        if (minutes <= 0) {
            return failure("Invalid minutes");
        }
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("success", true);
        json.put("account_number", account.number);
        json.put("time_added", minutes);
        json.put("previous_balance", account.balance);
        account.balance += minutes;
        json.put("new_balance", account.balance);
        json.put("new_balance_formatted", formatMinutes(account.balance));
        return json;
    }

    private static Map<String, Object> state(Account account) {
        Map<String, Object> json = success(account);
        json.put("status", account.balance > 0 ? "active" : "expired");
        json.put("time_formatted", formatMinutes(account.balance));
        json.put("assigned_ip", account.ip);
        return json;
    }

    private static Map<String, Object> success(Account account) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("success", true);
        json.put("account_number", account.number);
        json.put("time_balance", account.balance);
        return json;
    }

    private static Map<String, Object> failure(String error) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("success", false);
        json.put("error", error);
        return json;
    }

    private String config(Account account) {
        return "[Interface]\n"
                + "PrivateKey = " + account.privateKey + "\n"
                + "Address = " + account.ip + "/32\n"
                + "DNS = 10.66.0.1\n"
                + "\n"
                + "[Peer]\n"
                + "PublicKey = " + serverPublicKey + "\n"
                + "Endpoint = localhost:51820\n"
                + "AllowedIPs = 0.0.0.0/0\n";
    }

    private String newKey() {
        byte[] key = new byte[32];
        random.nextBytes(key);
        return Base64.getEncoder().encodeToString(key);
    }

    private static String formatMinutes(int minutes) {
        int days = minutes / 1440, hours = minutes % 1440 / 60, mins = minutes % 60;
        if (days > 0) {
            return days + "T " + hours + "Std " + mins + "Min";
        }
        return hours > 0 ? hours + "Std " + mins + "Min" : mins + "Min";
    }

    /** Reads a string or number field of a flat JSON object. */
    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + Pattern.quote(name) + "\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|(-?\\d+))")
                .matcher(json);
        return m.find() ? (m.group(1) != null ? m.group(1) : m.group(2)) : null;
    }

    private static String queryParameter(String query, String name) {
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] parts = pair.split("=", 2);
                if (parts[0].equals(name) && parts.length == 2) {
                    return java.net.URLDecoder.decode(parts[1], StandardCharsets.UTF_8);
                }
            }
        }
        return null;
    }

    private static void send(HttpExchange exchange, int code, Map<String, Object> json) throws IOException {
        StringBuilder out = new StringBuilder("{");
        for (Map.Entry<String, Object> entry : json.entrySet()) {
            if (out.length() > 1) {
                out.append(',');
            }
            out.append(quote(entry.getKey())).append(':');
            Object value = entry.getValue();
            out.append(value instanceof String ? quote((String) value) : String.valueOf(value));
        }
        byte[] bytes = out.append('}').toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream body = exchange.getResponseBody()) {
            body.write(bytes);
        }
    }

    private static String quote(String text) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            switch (c) {
                case '"' -> out.append("\\\"");
                case '\\' -> out.append("\\\\");
                case '\n' -> out.append("\\n");
                default -> out.append(c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
            }
        }
        return out.append('"').toString();
    }
}
