// A small replacement of the app's backend API for runs and tests: JDK HttpServer, in-memory state seeded from data.json.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Start with BackendServer.start(port) (0 picks a free loopback port) and point the app at url()
 * through the system property "zalravel.api.url". The data file is read from the system property
 * "zalravel.backend.data", by default stubs/backend/data.json; "{url}" in it stands for url().
 */
public class BackendServer implements HttpHandler {

    private static final long TOKEN_SECONDS = 14 * 24 * 3600;

    private final HttpServer http;
    private final JsonObject distributors;
    private final JsonArray products;
    private final Map<String, JsonObject> accounts = new HashMap<>();
    private final Map<Long, JsonObject> devices = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> orders = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        String text = new String(Files.readAllBytes(Paths.get(System.getProperty("zalravel.backend.data",
                "stubs/backend/data.json"))), StandardCharsets.UTF_8).replace("{url}", url());
        JsonObject data = new JsonParser().parse(text).getAsJsonObject();
        for (JsonElement a : data.getAsJsonArray("accounts")) {
            accounts.put(a.getAsJsonObject().get("Email").getAsString().toLowerCase(), a.getAsJsonObject());
        }
        for (JsonElement d : data.getAsJsonArray("devices")) {
            devices.put(d.getAsJsonObject().get("DeviceId").getAsLong(), d.getAsJsonObject());
        }
        products = data.getAsJsonArray("products");
        distributors = data.getAsJsonObject("distributors");
        for (Map.Entry<String, JsonElement> e : distributors.entrySet()) {
            JsonObject s = e.getValue().getAsJsonObject();
            for (JsonElement icon : s.getAsJsonArray("devicesIcons")) {
                files.put("/" + s.get("imagesFolder").getAsString() + icon.getAsString(), png(icon.getAsString()));
            }
        }
        http.createContext("/", this);
    }

    public static BackendServer start(int port) throws IOException {
        BackendServer server = new BackendServer(port);
        server.http.start();
        return server;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** The live state of a device (its JSON as served), or null; tests may read or change it. */
    public JsonObject device(long id) {
        return devices.get(id);
    }

    /** The live state of an account (incl. Password, CustomerId, SmsCode, PushToken), or null. */
    public JsonObject account(String email) {
        return accounts.get(email.toLowerCase());
    }

    /** The live app settings of a distributor (e.g. "barracuda"), or null. */
    public JsonObject settings(String clientId) {
        return distributors.getAsJsonObject(clientId);
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println(server.url());
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = readAll(ex.getRequestBody());
            String raw = ex.getRequestURI().getRawPath();
            if (ex.getRequestMethod().equals("GET") && files.containsKey(raw)) {
                byte[] bytes = files.get(raw);
                ex.getResponseHeaders().set("Content-Type", bytes[1] == 'P' ? "image/png" : "image/jpeg");
                ex.sendResponseHeaders(200, bytes.length);
                ex.getResponseBody().write(bytes);
                return;
            }
            Map<String, String> form = parse(ex.getRequestURI().getRawQuery());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                form.putAll(parse(new String(body, StandardCharsets.UTF_8)));
            }
            String[] p = raw.toLowerCase().replaceAll("/+$", "").substring(1).split("/");
            route(ex, ex.getRequestMethod() + " " + String.join("/", p), p, form, type, body);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, message("An error has occurred."));
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex, String route, String[] p, Map<String, String> form, String type, byte[] body)
            throws IOException {
        if (route.equals("POST token")) {
            JsonObject a = accounts.get(form.getOrDefault("username", "").toLowerCase());
            if (!"password".equals(form.get("grant_type")) || a == null
                    || !a.get("Password").getAsString().equals(form.get("password"))) {
                JsonObject err = new JsonObject();
                err.addProperty("error", "invalid_grant");
                err.addProperty("error_description", "The user name or password is incorrect.");
                send(ex, 400, err);
                return;
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            tokens.put(token, a.get("Email").getAsString().toLowerCase());
            JsonObject res = new JsonObject();
            res.addProperty("access_token", token);
            res.addProperty("token_type", "bearer");
            res.addProperty("expires_in", TOKEN_SECONDS);
            res.addProperty("userName", a.get("Email").getAsString());
            send(ex, 200, res);
        } else if (route.equals("POST api/account/register")) {
            register(ex, form);
        } else if (route.equals("POST api/account/recoverpassword")) {
            JsonObject a = accounts.get(form.getOrDefault("email", "").toLowerCase());
            if (a == null) {
                send(ex, 400, message("No account is registered with this email."));
                return;
            }
            a.addProperty("PasswordRecoveryRequested", now());
            send(ex, 200, null);
        } else if (p.length == 4 && route.startsWith("GET api/distributors/") && p[3].equals("appsettings")) {
            JsonElement s = distributors.get(p[2]);
            send(ex, s == null ? 404 : 200, s == null ? message("Unknown distributor.") : s);
        } else {
            String[] auth = String.valueOf(ex.getRequestHeaders().getFirst("Authorization")).split(" ");
            JsonObject a = auth.length == 2 && auth[0].equalsIgnoreCase("bearer") && tokens.containsKey(auth[1])
                    ? accounts.get(tokens.get(auth[1])) : null;
            if (a == null) {
                send(ex, 401, message("Authorization has been denied for this request."));
            } else if (p.length > 1 && p[1].equals("devices")) {
                devices(ex, route, p, form, type, body, a);
            } else {
                account(ex, route, p, form, a, auth[1]);
            }
        }
    }

    private void register(HttpExchange ex, Map<String, String> form) throws IOException {
        String email = form.getOrDefault("email", "").trim();
        String password = form.getOrDefault("password", "");
        JsonObject state = new JsonObject();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            state.add("model.Email", strings("The Email field is not a valid e-mail address."));
        } else if (accounts.containsKey(email.toLowerCase())) {
            state.add("model.Email", strings("Email '" + email + "' is already taken."));
        }
        if (password.length() < 8) {
            state.add("model.Password", strings("The Password must be at least 8 characters long."));
        }
        if (state.size() > 0) {
            sendModelState(ex, state);
            return;
        }
        long id = 1;
        for (JsonObject o : accounts.values()) {
            id = Math.max(id, o.get("CustomerId").getAsLong() + 1);
        }
        JsonObject a = new JsonObject();
        a.addProperty("CustomerId", id);
        a.addProperty("Email", email);
        a.addProperty("Password", password);
        a.addProperty("Name", form.getOrDefault("name", ""));
        a.addProperty("LastName", "");
        a.addProperty("EnableSmsNotifications", false);
        a.addProperty("Language", form.get("language"));
        accounts.put(email.toLowerCase(), a);
        send(ex, 200, null);
    }

    private void account(HttpExchange ex, String route, String[] p, Map<String, String> form, JsonObject a, String token)
            throws IOException {
        if (route.equals("POST api/account/logout")) {
            tokens.remove(token);
            send(ex, 200, null);
        } else if (route.equals("GET api/account/basicinfo")) {
            JsonObject res = new JsonObject();
            for (String key : new String[]{"Name", "LastName", "Email", "PhoneNumber", "CellPhoneNumber",
                    "EnableSmsNotifications"}) {
                res.add(key, a.get(key));
            }
            res.addProperty("FullName", (text(a, "Name") + " " + text(a, "LastName")).trim());
            send(ex, 200, res);
        } else if (route.equals("POST api/account/setpassword")) {
            String password = form.getOrDefault("newPassword", "");
            JsonObject state = new JsonObject();
            if (password.length() < 8) {
                state.add("model.NewPassword", strings("The New password must be at least 8 characters long."));
            }
            if (!password.equals(form.get("confirmPassword"))) {
                state.add("model.ConfirmPassword", strings("The new password and confirmation password do not match."));
            }
            if (state.size() > 0) {
                sendModelState(ex, state);
                return;
            }
            a.addProperty("Password", password);
            send(ex, 200, null);
        } else if (route.equals("POST api/customers")) {
            for (String key : new String[]{"name", "lastName", "phoneNumber", "cellPhoneNumber"}) {
                if (form.containsKey(key)) {
                    a.addProperty(Character.toUpperCase(key.charAt(0)) + key.substring(1), form.get(key));
                }
            }
            if (form.containsKey("enableSmsNotifications")) {
                a.addProperty("EnableSmsNotifications", Boolean.parseBoolean(form.get("enableSmsNotifications")));
            }
            send(ex, 200, null);
        } else if (route.equals("POST api/customers/sendsmsverification")) {
            String number = form.getOrDefault("phoneNumber", "").replaceAll("[\\s()-]", "");
            if (!number.matches("\\+?[1-9]\\d{7,14}")) {
                send(ex, 400, message("The phone number is not valid."));
                return;
            }
            String code = String.format("%04d", random.nextInt(10000));
            a.addProperty("SmsPhoneNumber", number);
            a.addProperty("SmsCode", code);
            JsonObject res = new JsonObject();
            res.addProperty("Code", code);
            send(ex, 200, res);
        } else if (route.equals("POST api/customers/pushnotificationendpoint")) {
            if (form.get("token") == null) {
                send(ex, 400, message("The token is required."));
                return;
            }
            a.addProperty("PushToken", form.get("token"));
            a.addProperty("PushPlatform", form.get("platform"));
            a.addProperty("PushDeviceType", form.get("deviceType"));
            send(ex, 200, null);
        } else if (p.length == 3 && route.startsWith("GET api/products/")) {
            JsonArray res = new JsonArray();
            for (JsonElement prod : products) {
                if (prod.getAsJsonObject().get("Platform").getAsString().equalsIgnoreCase(p[2])) {
                    res.add(prod);
                }
            }
            send(ex, 200, res);
        } else if (route.equals("POST api/store/buy")) {
            buy(ex, form, a);
        } else {
            send(ex, 404, message("No HTTP resource was found that matches the request URI."));
        }
    }

    private void devices(HttpExchange ex, String route, String[] p, Map<String, String> form, String type, byte[] body,
                         JsonObject a) throws IOException {
        long customer = a.get("CustomerId").getAsLong();
        if (route.equals("GET api/devices") && !form.containsKey("bluetoothID")) {
            JsonArray res = new JsonArray();
            for (JsonObject d : devices.values()) {
                if (d.get("CustomerId").getAsLong() == customer) {
                    res.add(fresh(d));
                }
            }
            send(ex, 200, res);
            return;
        }
        JsonObject d = null;
        if (route.equals("GET api/devices")) {
            for (JsonObject o : devices.values()) {
                if (text(o, "BluetoothID").equalsIgnoreCase(form.get("bluetoothID"))) {
                    d = o;
                }
            }
        } else if (route.equals("POST api/devices")) {
            d = devices.get(number(form.get("deviceId")));
        } else if (p.length >= 3) {
            d = devices.get(number(p[2]));
        }
        long owner = d == null ? 0 : d.get("CustomerId").getAsLong();
        String action = route.startsWith("POST ") && p.length == 4 ? p[3] : "";
        if (d == null) {
            send(ex, 404, message("The device does not exist."));
        } else if (owner != 0 && owner != customer) {
            send(ex, 403, message("The device belongs to another customer."));
        } else if (route.startsWith("GET ") && p.length < 4) {
            send(ex, 200, fresh(d));
        } else if (route.equals("POST api/devices")) {
            if (owner == 0) {
                d.addProperty("CustomerId", customer);
                d.addProperty("ActivationDate", now());
            }
            if (form.get("deviceName") != null) {
                d.addProperty("DeviceName", form.get("deviceName"));
            }
            if (form.get("iconUrl") != null) {
                d.addProperty("IconUrl", form.get("iconUrl"));
            }
            send(ex, 200, null);
        } else if (action.isEmpty()) {
            send(ex, 404, message("No HTTP resource was found that matches the request URI."));
        } else if (owner == 0) {
            send(ex, 403, message("The device is not assigned to this customer."));
        } else if (action.equals("unassign")) {
            d.addProperty("CustomerId", 0);
            d.remove("ActivationDate");
            send(ex, 200, null);
        } else if (action.equals("turnoff")) {
            d.addProperty("Status", "Rf_Off");
            d.addProperty("RfOffUntil", Instant.now().plus(Long.parseLong(form.getOrDefault("minutes", "60")),
                    ChronoUnit.MINUTES).truncatedTo(ChronoUnit.SECONDS).toString());
            send(ex, 200, null);
        } else if (action.equals("refreshlocation")) {
            d.addProperty("LastPositionRequest", now());
            d.addProperty("LastPositionRequestByUser", Boolean.parseBoolean(form.get("userRequest")));
            d.addProperty("Status", "Send");
            send(ex, 200, null);
        } else if (action.equals("bluetoothlocation")) {
            d.addProperty("LastLatitude", Double.parseDouble(form.get("latitude")));
            d.addProperty("LastLongitude", Double.parseDouble(form.get("longitude")));
            d.addProperty("LastAccuracy", Double.parseDouble(form.get("accuracy")));
            d.addProperty("LastPositionUpdate", now());
            d.addProperty("Status", "Normal");
            d.remove("RfOffUntil");
            send(ex, 200, null);
        } else if (action.equals("image")) {
            byte[] image = part(type, body, "image");
            if (image == null || image.length == 0) {
                send(ex, 400, message("The image is required."));
                return;
            }
            String path = "/uploads/device-" + d.get("DeviceId").getAsLong() + "-" + files.size() + ".jpg";
            files.put(path, image);
            d.addProperty("IconUrl", url() + path.substring(1));
            JsonObject res = new JsonObject();
            res.addProperty("imageUrl", url() + path.substring(1));
            send(ex, 200, res);
        } else {
            send(ex, 404, message("No HTTP resource was found that matches the request URI."));
        }
    }

    private void buy(HttpExchange ex, Map<String, String> form, JsonObject a) throws IOException {
        JsonObject product = null;
        for (JsonElement prod : products) {
            if (prod.getAsJsonObject().get("Id").getAsString().equals(form.get("tracePackInAppId"))) {
                product = prod.getAsJsonObject();
            }
        }
        JsonObject d = devices.get(number(form.get("deviceId")));
        if (product == null) {
            send(ex, 400, message("The product does not exist."));
        } else if (d == null || d.get("CustomerId").getAsLong() != a.get("CustomerId").getAsLong()) {
            send(ex, 400, message("The device does not exist or is not assigned to this customer."));
        } else {
            String orderId = form.getOrDefault("orderID", "");
            if (!orders.containsKey(orderId)) {
                Instant base = Instant.now();
                if (d.has("TracesExpirationDate") && !d.get("TracesExpirationDate").isJsonNull()) {
                    Instant current = Instant.parse(d.get("TracesExpirationDate").getAsString());
                    base = current.isAfter(base) ? current : base;
                }
                String expiry = base.plus(product.get("PlanDays").getAsLong(), ChronoUnit.DAYS)
                        .truncatedTo(ChronoUnit.SECONDS).toString();
                d.addProperty("TracesExpirationDate", expiry);
                d.addProperty("HasTraces", true);
                orders.put(orderId, expiry);
            }
            JsonObject res = new JsonObject();
            res.addProperty("ExpirationDate", orders.get(orderId));
            send(ex, 200, res);
        }
    }

    /** Ends a passed turn-off period before the device is served. */
    private JsonObject fresh(JsonObject d) {
        if (d.has("RfOffUntil") && Instant.parse(d.get("RfOffUntil").getAsString()).isBefore(Instant.now())) {
            d.addProperty("Status", "Normal");
            d.remove("RfOffUntil");
        }
        return d;
    }

    private static byte[] part(String type, byte[] body, String name) {
        if (type == null || !type.contains("boundary=")) {
            return null;
        }
        String boundary = "\r\n--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        String s = new String(body, StandardCharsets.ISO_8859_1);
        int at = s.indexOf("name=\"" + name + "\"");
        int start = at < 0 ? -1 : s.indexOf("\r\n\r\n", at);
        int end = start < 0 ? -1 : s.indexOf(boundary, start);
        return end < 0 ? null : s.substring(start + 4, end).getBytes(StandardCharsets.ISO_8859_1);
    }

    private static byte[] png(String name) throws IOException {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = image.getGraphics();
        g.setColor(new Color(name.hashCode() & 0xFFFFFF));
        g.fillRect(0, 0, 48, 48);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, JsonElement json) throws IOException {
        if (json == null) {
            ex.sendResponseHeaders(code, -1);
            return;
        }
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
    }

    private static void sendModelState(HttpExchange ex, JsonObject state) throws IOException {
        JsonObject err = message("The request is invalid.");
        err.add("ModelState", state);
        send(ex, 400, err);
    }

    private static JsonObject message(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("Message", text);
        return o;
    }

    private static JsonArray strings(String text) {
        JsonArray a = new JsonArray();
        a.add(text);
        return a;
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static long number(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String now() {
        return Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
    }

    private static Map<String, String> parse(String query) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
