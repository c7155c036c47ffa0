package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in for the merchant-funding portal at LogInActivity.API_STRING, which can't be had here.
 * A plain HTTP server on loopback that answers the app's requests from the accounts, payment
 * schedules and gifts in stubs/portal/portal.txt, keeping what is posted in memory.
 * Start: java stubs/portal/PortalServer.java PORT   (from the project root)
 *
 * The rules, written once:
 * - progress is the paid share of an account's scheduled payments, in whole percent;
 * - status is "Paid" while no payment is unpaid or returned, else "Unpaid";
 * - an account is eligible for new funds ("green") once its progress reaches ELIGIBLE_PROGRESS;
 *   "red" is how far it is on its way there, in percent.
 */
public class PortalServer {

    static final int ELIGIBLE_PROGRESS = 50;
    static final String DATA = "stubs/portal/portal.txt";
    static final String IMAGES = "stubs/portal/images";
    static final String[] APPLICATION_KEYS = {"cname", "caddress", "ccity", "cstate", "czip", "cest",
            "cwebsite", "cphone", "taxid", "amount_needed", "date_needed", "credit_card", "revenue",
            "biz_type", "share_per", "full_name", "home_address", "user_city", "user_zip", "user_state",
            "res_type", "birth_date", "ssn", "home_phone", "terms", "user_cell", "user_email", "signature"};

    final Map<String, String[]> accounts = new LinkedHashMap<>();
    final Map<String, Integer> points = new LinkedHashMap<>();
    final Map<String, List<String[]>> payments = new LinkedHashMap<>();
    final Map<String, String[]> gifts = new LinkedHashMap<>();
    public final List<Map<String, String>> applications = new ArrayList<>();
    public final Map<String, List<String>> uploads = new LinkedHashMap<>();
    public final List<Map<String, String>> fundRequests = new ArrayList<>();
    HttpServer server;

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
        System.out.println("Portal stand-in on http://127.0.0.1:" + args[0] + "/");
    }

    /** Starts on 127.0.0.1 at that port; 0 takes a free one. */
    public static PortalServer start(int port) throws IOException {
        PortalServer portal = new PortalServer();
        for (String line : Files.readAllLines(Paths.get(DATA), StandardCharsets.UTF_8)) {
            String[] f = line.split("\\|");
            if (f[0].equals("account")) {
                portal.accounts.put(f[1], f);
                portal.points.put(f[1], Integer.valueOf(f[4]));
                portal.payments.put(f[1], new ArrayList<String[]>());
            } else if (f[0].equals("payment")) {
                portal.payments.get(f[1]).add(f);
            } else if (f[0].equals("gift")) {
                portal.gifts.put(f[1], f);
            }
        }
        portal.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        portal.server.createContext("/", portal::handle);
        portal.server.start();
        return portal;
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
            String path = exchange.getRequestURI().getPath();
            boolean post = exchange.getRequestMethod().equals("POST");
            byte[] body = readAll(exchange.getRequestBody());
            if (path.equals("/test.php")) {
                send(exchange, 200, "text/html", "<html><body><h1>Chat</h1><p>An agent will be with you shortly.</p>"
                        + "<form><input name=\"text\"><button>Send</button></form></body></html>");
                return;
            }
            if (path.startsWith("/images/")) {
                String name = path.substring("/images/".length());
                Path picture = Paths.get(IMAGES, name);
                if (name.contains("/") || !Files.isRegularFile(picture)) {
                    throw new Refusal(404, "No such picture");
                }
                send(exchange, 200, "image/png", Files.readAllBytes(picture));
                return;
            }
            if (!"true".equals(query.get("api")) || !"faf".equals(query.get("source"))) {
                throw new Refusal(400, "Unknown client");
            }
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            Map<String, String> form = type.startsWith("application/x-www-form-urlencoded")
                    ? form(new String(body, StandardCharsets.UTF_8)) : new LinkedHashMap<String, String>();
            String user = query.get("username");
            Object answer;
            if (path.equals("/login.php") && post) {
                answer = login(form.get("username"), form.get("password"));
            } else if (path.equals("/forgot.php") && post) {
                answer = message("A reset link was sent to the email of " + account(form.get("username"))[1]);
            } else if (path.equals("/apply.php") && post) {
                answer = apply(form);
            } else if (path.equals("/upload.php") && post) {
                answer = upload(query.get("company"), type, body);
            } else if (path.equals("/dashboard.php") && post) {
                answer = dashboard(account(user)[1]);
            } else if (path.equals("/funds.php")) {
                answer = post ? requestFunds(account(user)[1], form) : funds(account(user)[1]);
            } else if (path.equals("/gifts.php")) {
                String host = exchange.getRequestHeaders().getFirst("Host");
                answer = post ? order(form) : gifts(account(user)[1], "http://" + host + "/images");
            } else {
                throw new Refusal(404, "No such page");
            }
            send(exchange, 200, "application/json", json(answer));
        } catch (Refusal refusal) {
            send(exchange, refusal.status, "application/json", json(message(refusal.getMessage())));
        }
    }

    Map<String, Object> login(String username, String password) throws Refusal {
        String[] account = accounts.get(String.valueOf(username));
        if (account == null || !account[2].equals(password)) {
            throw new Refusal(401, "Wrong username or password");
        }
        return message("Welcome, " + username);
    }

    Map<String, Object> apply(Map<String, String> form) throws Refusal {
        for (String key : APPLICATION_KEYS) {
            if (key.equals("cwebsite") ? form.get(key) == null : missing(form, key)) {
                throw new Refusal(400, "The application lacks " + key);
            }
        }
        try {
            byte[] png = Base64.getMimeDecoder().decode(form.get("signature"));
            if (ImageIO.read(new ByteArrayInputStream(png)) == null) {
                throw new IllegalArgumentException();
            }
        } catch (IOException | IllegalArgumentException e) {
            throw new Refusal(400, "The signature is not a PNG image");
        }
        applications.add(form);
        return message("Thank you, " + form.get("full_name") + ". The application of " + form.get("cname")
                + " was received.");
    }

    Map<String, Object> upload(String company, String type, byte[] body) throws Refusal {
        if (company == null || company.isEmpty()) {
            throw new Refusal(400, "The company name is missing");
        }
        int at = type.indexOf("boundary=");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String file = null;
        if (type.startsWith("multipart/form-data") && at >= 0) {
            String boundary = "--" + type.substring(at + 9).replace("\"", "");
            for (String part : text.split(boundary)) {
                int headerEnd = part.indexOf("\r\n\r\n");
                int name = part.indexOf("filename=\"");
                if (headerEnd > 0 && name >= 0 && name < headerEnd && part.substring(0, headerEnd).contains("name=\"images\"")
                        && part.length() > headerEnd + 6) {
                    file = part.substring(name + 10, part.indexOf('"', name + 10));
                }
            }
        }
        if (file == null || file.isEmpty()) {
            throw new Refusal(400, "No image was sent");
        }
        uploads.computeIfAbsent(company, k -> new ArrayList<String>()).add(file);
        return message("Received " + file + " for " + company.replace('_', ' '));
    }

    int progress(String user) {
        double total = 0, paid = 0;
        for (String[] row : payments.get(user)) {
            total += Double.parseDouble(row[3]);
            paid += row[4].equals("paid") ? Double.parseDouble(row[3]) : 0;
        }
        return total == 0 ? 100 : (int) Math.round(paid * 100 / total);
    }

    Map<String, Object> dashboard(String user) {
        double balance = 0;
        int remaining = 0;
        String next = "None";
        String status = "Paid";
        List<Object> stats = new ArrayList<>();
        for (String[] row : payments.get(user)) {
            if (!row[4].equals("paid")) {
                balance += Double.parseDouble(row[3]);
            }
            if (row[4].equals("unpaid") || row[4].equals("return")) {
                status = "Unpaid";
            }
            if (row[4].equals("pending")) {
                remaining++;
                next = next.equals("None") ? row[2] : next;
            }
            stats.add(map("date", row[2], "payment", row[3], "status", row[4]));
        }
        List<Object> similar = new ArrayList<>();
        for (String[] other : accounts.values()) {
            if (other[3].equals(accounts.get(user)[3]) && !other[1].equals(user)) {
                similar.add(map("username", other[1]));
            }
        }
        return map("progress", progress(user), "status", status, "remaining", remaining, "next", next,
                "points", points.get(user), "balance", String.format(Locale.US, "%.2f", balance),
                "stats", stats, "similar", similar);
    }

    Map<String, Object> funds(String user) {
        int progress = progress(user);
        return map("data", map("green", progress, "red", Math.min(100, progress * 100 / ELIGIBLE_PROGRESS),
                "color", progress >= ELIGIBLE_PROGRESS ? "green" : "red"));
    }

    Map<String, Object> requestFunds(String user, Map<String, String> form) throws Refusal {
        if (missing(form, "phone", "amount")) {
            throw new Refusal(400, "Amount and phone are required");
        }
        form.put("username", user);
        fundRequests.add(form);
        return message("Thank you. We will call " + form.get("phone") + " about $" + form.get("amount") + ".");
    }

    Map<String, Object> gifts(String user, String imageBase) {
        List<Object> list = new ArrayList<>();
        for (String[] gift : gifts.values()) {
            list.add(map("id", gift[1], "title", gift[2], "description", gift[3], "picture", gift[4],
                    "points", gift[5], "points_value", gift[6],
                    "percent", Math.min(100, points.get(user) * 100 / Integer.parseInt(gift[6]))));
        }
        return map("image", imageBase, "data", map("points", points.get(user), "gifts", list));
    }

    Map<String, Object> order(Map<String, String> form) throws Refusal {
        String user = account(form.get("username"))[1];
        String[] gift = gifts.get(String.valueOf(form.get("giftid")));
        if (gift == null) {
            throw new Refusal(404, "No such gift");
        }
        if (!gift[6].equals(form.get("points"))) {
            throw new Refusal(400, "The points do not match the cost of " + gift[2]);
        }
        if (missing(form, "name", "address")) {
            throw new Refusal(400, "Name and address are required");
        }
        int cost = Integer.parseInt(gift[6]);
        if (points.get(user) < cost) {
            throw new Refusal(409, "You have " + points.get(user) + " points; " + gift[2] + " costs " + cost + ".");
        }
        points.put(user, points.get(user) - cost);
        return message("Thank you, " + form.get("name") + ". " + gift[2] + " will be sent to " + form.get("address") + ".");
    }

    String[] account(String username) throws Refusal {
        String[] account = accounts.get(String.valueOf(username));
        if (account == null) {
            throw new Refusal(404, "No account named " + username);
        }
        return account;
    }

    /** True when any of those fields is absent or empty. */
    static boolean missing(Map<String, String> form, String... keys) {
        for (String key : keys) {
            if (form.get(key) == null || form.get(key).isEmpty()) {
                return true;
            }
        }
        return false;
    }

    static Map<String, Object> message(String text) {
        return map("message", text);
    }

    static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    static String json(Object value) {
        if (value instanceof Map) {
            StringBuilder out = new StringBuilder("{");
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                out.append(out.length() > 1 ? "," : "").append(json(entry.getKey())).append(':').append(json(entry.getValue()));
            }
            return out.append('}').toString();
        }
        if (value instanceof Collection) {
            StringBuilder out = new StringBuilder("[");
            for (Object item : (Collection<?>) value) {
                out.append(out.length() > 1 ? "," : "").append(json(item));
            }
            return out.append(']').toString();
        }
        if (value instanceof Number) {
            return value.toString();
        }
        StringBuilder out = new StringBuilder("\"");
        for (char c : String.valueOf(value).toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.append('"').toString();
    }

    static Map<String, String> form(String encoded) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                map.put(key, value);
            }
        }
        return map;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        send(exchange, status, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static class Refusal extends Exception {
        final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}
