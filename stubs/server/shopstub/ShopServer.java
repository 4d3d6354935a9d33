// A small working stand-in for the shop's server, which can't be had, used by the tests and the start command.
package shopstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers the app's POST /index.php/Valleycom/&lt;endpoint&gt; requests (form-encoded, on shop.example and
 * api.example) from tables kept in memory, and GET /Images/&lt;name&gt;.png with a placeholder picture.
 * A command whose state is -2 is a client's open cart; every other command is an order.
 */
public final class ShopServer {
    private static final String PREFIX = "/index.php/Valleycom/";
    private static final int PAGE = 8;
    private static final int OPEN_CART = -2;
    private static final String XLSX = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";

    private static final String[] PRODUCT = {"product_id", "family_id", "marker_id", "sub_product_id", "name",
            "reference", "marker", "family", "price", "image", "image_1", "image_2", "image_3", "detail", "detail_1",
            "detail_2", "detail_3", "commission", "delivery_1", "delivery_2", "fb_link", "state_stock",
            "nbr_sub_product", "updated_at", "created_at", "pd", "level", "visibility"};
    private static final String[] CART = {"cart_id", "command_id", "client_id", "product_id", "family_id",
            "marker_id", "name", "reference", "marker", "family", "detail", "price", "image", "state_stock",
            "quantity", "price_total", "updated_at", "created_at", "sub_commission"};
    private static final String[] ORDER = {"command_id", "client_id", "active", "state", "client_commission",
            "total", "note", "message", "client_name", "client_mobile", "delivery_cost", "client_address",
            "latitude", "longitude", "sended_at", "client_mobile_2", "code_wilaya", "client_wilaya",
            "client_commune", "updated_at", "cr", "tracking_number"};
    private static final String[] STEP = {"date_status", "tracking", "status", "reason", "wilaya_id",
            "commune_id", "wilaya_name", "commune_name"};
    private static final String[] TRANSACTION = {"request_id", "client_id", "value", "mode_payment",
            "ccp_account", "address", "latitude", "longitude", "payed", "note", "updated_at", "cr"};
    private static final String[] BOX = {"notification_box_id", "client_id", "notification_title",
            "notification", "seen", "type", "updated_at", "created_at"};
    private static final String[] COMPANY = {"email", "about", "formation_url", "mob", "tel", "fax", "mob_name",
            "tel_name", "fax_name", "delivery", "latitude", "longitude", "wb", "fb", "yt", "in"};

    /** Order states -1..4 as the workbook names them. */
    private static final String[] STATES = {"Annulee", "Refusee", "En attente", "Confirmee", "En livraison", "Livree"};

    private static final Map<String, List<JSONObject>> TABLES = new HashMap<>();
    private static JSONObject settings = new JSONObject();
    private static HttpsServer server;
    private static byte[] png;

    private ShopServer() {
    }

    /** Loads the seed and serves HTTPS on port 443 of the address shop.example resolves to; later calls do nothing. */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        load();
        try {
            server = serve();
        } catch (Exception e) {
            throw new IllegalStateException("cannot serve https://shop.example:443", e);
        }
    }

    private static HttpsServer serve() throws Exception {
        png = png(16, 0x3f, 0x82, 0xc4);
        KeyStore keys = KeyStore.getInstance("PKCS12");
        char[] password = "changeit".toCharArray();
        try (InputStream in = new FileInputStream(System.getProperty("shop.keystore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        managers.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(managers.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("shop.example"), 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.setExecutor(Executors.newFixedThreadPool(4, task -> {
            Thread thread = new Thread(task, "shop-server");
            thread.setDaemon(true);
            return thread;
        }));
        https.createContext("/", ShopServer::handle);
        https.start();
        return https;
    }

    /** Puts every table and setting back to the seed. */
    public static synchronized void reset() {
        load();
    }

    /** The live rows of a table (an empty one is made for an unknown name). */
    public static synchronized List<JSONObject> table(String name) {
        return TABLES.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** A scalar setting; "company" gives the company row, "company.mob" one of its fields. */
    public static synchronized Object setting(String key) {
        int dot = key.indexOf('.');
        JSONObject holder = dot < 0 ? settings : settings.optJSONObject(key.substring(0, dot));
        return holder == null ? null : holder.opt(key.substring(dot + 1));
    }

    public static synchronized void setting(String key, Object value) {
        int dot = key.indexOf('.');
        JSONObject holder = dot < 0 ? settings : settings.optJSONObject(key.substring(0, dot));
        put(holder, key.substring(dot + 1), value);
    }

    private static void load() {
        try {
            String text = new String(Files.readAllBytes(Paths.get(System.getProperty("shop.seed", "stubs/server/seed.json"))), StandardCharsets.UTF_8);
            JSONObject seed = new JSONObject(text);
            settings = seed.getJSONObject("settings");
            JSONObject tables = seed.getJSONObject("tables");
            for (List<JSONObject> rows : TABLES.values()) {
                rows.clear();
            }
            for (Iterator<String> names = tables.keys(); names.hasNext(); ) {
                String name = names.next();
                JSONArray rows = tables.getJSONArray(name);
                List<JSONObject> table = table(name);
                for (int i = 0; i < rows.length(); i++) {
                    table.add(rows.getJSONObject(i));
                }
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot read the seed", e);
        }
    }

    /* ------------------------------------------------------------------ HTTP */

    private static void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/Images/") && path.endsWith(".png")) {
                send(exchange, 200, "image/png", png);
                return;
            }
            Object reply = null;
            if (path.startsWith(PREFIX)) {
                Map<String, String> params = form(exchange.getRequestURI().getRawQuery());
                params.putAll(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
                try {
                    reply = answer(path.substring(PREFIX.length()), params);
                } catch (RuntimeException | JSONException | IOException e) {
                    send(exchange, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                    return;
                }
            }
            if (reply == null) {
                send(exchange, 404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
            } else if (reply instanceof byte[]) {
                send(exchange, 200, XLSX, (byte[]) reply);
            } else {
                send(exchange, 200, "text/html; charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
    }

    private static Map<String, String> form(String text) {
        Map<String, String> params = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return params;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    /* ------------------------------------------------------------------ endpoints */

    /** The reply of an endpoint: a String, a JSON value, the bytes of a workbook, or null for an unknown endpoint. */
    private static synchronized Object answer(String endpoint, Map<String, String> p) throws JSONException, IOException {
        String clientId = p.getOrDefault("CLIENT_ID", "");
        JSONObject client = find("clients", "client_id", clientId);
        switch (endpoint) {
            case "verificationPhone2": {
                String email = p.getOrDefault("EMAIL", "").trim();
                JSONObject found = first("clients", r -> r.optString("cl_email").equalsIgnoreCase(email));
                if (found == null) {
                    return new JSONObject().put("message", "NO_EXIST");
                }
                put(found, "cl_token", p.getOrDefault("TOKEN", ""));
                put(found, "cl_phone_model", p.getOrDefault("PHONE_MODEL", ""));
                return found.optInt("cl_valid") == 1
                        ? new JSONObject().put("message", "SUCCESS_VALID").put("CLIENT_ID", found.optString("client_id"))
                        : new JSONObject().put("message", "SUCCESS_NO_VALID").put("CLIENT_ID", found.optInt("client_id"));
            }
            case "updateProfile":
                return update(client, "cl_name", p.get("CLIENT_NAME"), "cl_mob", p.get("CLIENT_MOB"), "cl_valid", 1);
            case "updateProfileAfter":
                return update(client, "cl_name", p.get("CLIENT_NAME"), "cl_email", p.get("EMAIL"),
                        "cl_address", p.get("ADDRESS"), "cl_job", p.get("JOP"), "cl_ccp", p.get("CCP"));
            case "settingClient":
                update(client, "cl_language", p.get("LANGUAGE"));
                return "SUCCESS";
            case "updateToken":
                update(client, "cl_token", p.get("TOKEN"));
                return "SUCCESS";
            case "selectInfoAccount": {
                if (client == null) {
                    return "no_data";
                }
                JSONObject row = pick(client, "client_id", "cl_name", "cl_logo", "cl_mob", "cl_type", "cl_block",
                        "cl_mode_payment", "cl_address", "cl_latitude", "cl_longitude", "cl_ccp");
                put(row, "client", "null".equals(client.optString("cl_name")) ? client.optString("cl_email") : client.optString("cl_name"));
                put(row, "commission", commission(clientId));
                copy(client, row, "cl_balance_new", "cl_balance", "cl_code", "cl_level");
                put(row, "cl_order_delivered", where("commands", r -> same(r, "client_id", clientId) && r.optInt("state") == 4).size());
                return list(List.of(row));
            }
            case "selectInfoAccount2": {
                if (client == null) {
                    return "no_data";
                }
                JSONObject row = pick(client, "cl_logo", "cl_name", "cl_email", "cl_address", "cl_job", "cl_ccp",
                        "cl_latitude", "cl_longitude");
                put(row, "commission", commission(clientId));
                copy(client, row, "cl_balance_new", "cl_balance");
                double payed = 0;
                for (JSONObject r : where("requests", r -> same(r, "client_id", clientId) && r.optInt("payed") == 1)) {
                    payed += r.optDouble("value", 0);
                }
                put(row, "cl_payed", number(payed));
                copy(client, row, "cl_credit");
                return list(List.of(row));
            }
            case "checkNewVersion":
                return compareVersions(p.getOrDefault("VERSION", "0"), String.valueOf(setting("version"))) < 0 ? "false" : "true";
            case "selectCompanyInfo":
                return list(List.of(pick(settings.optJSONObject("company"), COMPANY)));
            case "selectCategory":
                return list(table("families"));

            case "selectProduct": {
                int family = integer(p.get("FAMILY_ID"));
                int level = integer(p.get("CL_LEVEL"));
                return list(page(products(r -> r.optInt("pd") == 0 && r.optInt("visibility") == 1 && r.optInt("level") == level
                        && (family == 0 || r.optInt("family_id") == family)), p.get("LIMIT")));
            }
            case "selectSearchProduct2": {
                String key = p.getOrDefault("KEY", "").toLowerCase();
                return list(products(r -> r.optString("name").toLowerCase().contains(key)));
            }
            case "sortASC":
            case "sortDESC": {
                int level = integer(p.get("CL_LEVEL"));
                List<JSONObject> rows = products(r -> r.optInt("level") == level);
                Comparator<JSONObject> byName = Comparator.comparing(r -> r.optString("name").toLowerCase());
                rows.sort(endpoint.equals("sortASC") ? byName : byName.reversed());
                return list(rows);
            }
            case "selectProductId":
                return list(products(r -> same(r, "product_id", p.get("PRODUCT_ID"))));

            case "selectCart":
            case "selectListCommand":
                return list(cart(p.get("COMMAND_ID")));
            case "insertProductCart": {
                JSONObject product = find("products", "product_id", p.get("PRODUCT_ID"));
                JSONObject open = openCart(clientId);
                int quantity = integer(p.get("QUANTITY"));
                if (product == null || open == null || !same(open, "command_id", p.get("COMMAND_ID")) || quantity == Integer.MIN_VALUE) {
                    return "FAILURE";
                }
                JSONObject row = first("carts", r -> same(r, "command_id", p.get("COMMAND_ID")) && same(r, "product_id", p.get("PRODUCT_ID")));
                if (row == null) {
                    row = new JSONObject().put("cart_id", nextId("carts", "cart_id")).put("command_id", open.optInt("command_id"))
                            .put("client_id", integer(clientId)).put("product_id", product.optInt("product_id"))
                            .put("quantity", 0).put("created_at", now());
                    table("carts").add(row);
                }
                row.put("quantity", row.optInt("quantity") + quantity).put("updated_at", now());
                return "SUCCESS";
            }
            case "deleteProductCart":
                return table("carts").removeIf(r -> same(r, "cart_id", p.get("CART_ID"))) ? "SUCCESS" : "FAILURE";
            case "selectCurrentCommandId": {
                JSONObject open = openCart(clientId);
                if (client == null) {
                    return "0";
                }
                return String.valueOf(open != null ? open.optInt("command_id") : newCart(integer(clientId)));
            }
            case "insertCommend2": {
                JSONObject open = openCart(clientId);
                List<JSONObject> rows = cart(p.get("COMMAND_ID"));
                if (open == null || !same(open, "command_id", p.get("COMMAND_ID")) || rows.isEmpty()) {
                    return "FAILURE";
                }
                double total = 0;
                double commission = 0;
                for (JSONObject row : rows) {
                    total += row.optDouble("price_total", 0);
                    commission += row.optDouble("sub_commission", 0);
                }
                String wilaya = p.getOrDefault("CLIENT_WILAYA", "null");
                Matcher code = Pattern.compile("^\\s*(\\d+)").matcher(wilaya);
                open.put("state", 1).put("active", 0).put("client_commission", number(commission))
                        .put("total", String.valueOf(number(total))).put("note", "null").put("message", "null")
                        .put("comment", p.getOrDefault("CLIENT_COMMENT", "null"))
                        .put("client_name", p.getOrDefault("CLIENT_NAME", "null"))
                        .put("client_mobile", Math.max(integer(p.get("CLIENT_MOB")), 0)).put("delivery_cost", 0)
                        .put("client_address", p.getOrDefault("CLIENT_ADDRESS", "null"))
                        .put("latitude", client == null ? 0 : client.optDouble("cl_latitude", 0))
                        .put("longitude", client == null ? 0 : client.optDouble("cl_longitude", 0))
                        .put("sended_at", now()).put("cr", now()).put("client_mobile_2", "null")
                        .put("code_wilaya", code.find() ? code.group(1) : "null").put("client_wilaya", wilaya)
                        .put("client_commune", p.getOrDefault("CLIENT_COMMUNE", "null")).put("updated_at", now())
                        .put("tracking_number", "null");
                newCart(integer(clientId));
                return "SUCCESS";
            }
            case "selectOrder": {
                int state = integer(p.get("STATE"));
                List<JSONObject> orders = orders(clientId);
                orders.removeIf(r -> state != 0 && r.optInt("state") != state);
                return list(page(orders, p.get("LIMIT")));
            }
            case "stateCommand": {
                JSONObject order = first("commands", r -> same(r, "command_id", p.get("COMMAND_ID")) && r.optInt("state") != OPEN_CART);
                int state = integer(p.get("STATE"));
                if (order == null || order.optInt("state") == state) {
                    return "FAILURE";
                }
                order.put("state", state).put("updated_at", now());
                return "SUCCESS";
            }
            case "ParcelTracking": {
                List<JSONObject> steps = new ArrayList<>();
                for (JSONObject r : where("tracking", r -> same(r, "tracking", p.get("TRACKING_ID")))) {
                    steps.add(pick(r, STEP));
                }
                return new JSONObject().put("data", new JSONArray(steps));
            }
            case "orders":
                return workbook(orders(clientId));

            case "selectNotificationBox": {
                List<JSONObject> rows = new ArrayList<>();
                for (JSONObject r : where("notification_box", r -> same(r, "client_id", clientId) && same(r, "type", p.get("TYPE")))) {
                    rows.add(0, pick(r, BOX));
                }
                return list(rows);
            }
            case "updateSeenNotification":
                return change("notification_box", "notification_box_id", p.get("NOTIFICATION_ID"), "seen", 1);
            case "selectAllNotification": {
                List<JSONObject> rows = new ArrayList<>();
                for (JSONObject n : where("notifications", r -> same(r, "client_id", clientId))) {
                    JSONObject order = find("commands", "command_id", n.optString("command_id"));
                    int state = order == null ? -1 : order.optInt("state");
                    rows.add(new JSONObject().put("notification_id", n.optInt("notification_id"))
                            .put("command_id", n.optInt("command_id")).put("state_0", state == 0 ? 1 : 0)
                            .put("state_2", state >= 2 ? 1 : 0).put("state_3", state >= 3 ? 1 : 0)
                            .put("state_4", state >= 4 ? 1 : 0).put("message", n.optString("message", "null"))
                            .put("st", n.optInt("st")).put("state", state)
                            .put("client_commission", order == null ? 0 : order.opt("client_commission")));
                }
                return list(rows);
            }
            case "updateStateNotification":
                return change("notifications", "notification_id", p.get("NOTIFICATION_ID"), "st", integer(p.get("STATE")));

            case "selectAllRequest": {
                List<JSONObject> rows = new ArrayList<>();
                for (JSONObject r : where("requests", r -> same(r, "client_id", clientId))) {
                    rows.add(pick(r, "request_id", "payed", "seen", "note"));
                }
                return list(rows);
            }
            case "updateStateRequest":
                return change("requests", "request_id", p.get("REQUEST_ID"), "seen", 1);
            case "selectTransaction": {
                List<JSONObject> rows = new ArrayList<>();
                for (JSONObject r : where("requests", r -> same(r, "client_id", clientId))) {
                    rows.add(0, pick(r, TRANSACTION));
                }
                return list(rows);
            }
            case "insertRequestPayment": {
                if (client == null) {
                    return "FAILURE";
                }
                table("requests").add(new JSONObject().put("request_id", nextId("requests", "request_id"))
                        .put("client_id", integer(clientId)).put("value", number(decimal(p.get("CLIENT_BALANCE"))))
                        .put("mode_payment", Math.max(integer(p.get("MODE_PAYMENT")), 0))
                        .put("ccp_account", p.getOrDefault("CCP", "null")).put("name_ccp", p.getOrDefault("NAME_CCP", "null"))
                        .put("address", p.getOrDefault("CLIENT_ADDRESS", "null"))
                        .put("latitude", p.getOrDefault("LATITUDE_ADDRESS", "null"))
                        .put("longitude", p.getOrDefault("LONGITUDE_ADDRESS", "null"))
                        .put("payed", 0).put("seen", 0).put("note", "null").put("updated_at", now()).put("cr", now()));
                return "SUCCESS";
            }
            case "selectFAQ":
                return list(page(new ArrayList<>(table("faq")), p.get("LIMIT")));
            case "insertReport": {
                String report = p.getOrDefault("REPORT", "").trim();
                if (report.isEmpty()) {
                    return "FAILURE";
                }
                table("reports").add(new JSONObject().put("report_id", nextId("reports", "report_id"))
                        .put("client_id", integer(clientId)).put("type", p.getOrDefault("TYPE", "null"))
                        .put("report", report).put("created_at", now()));
                return "SUCCESS";
            }

            case "applyCodeInvitation": {
                String code = p.getOrDefault("INVITATION_CODE", "").trim();
                JSONObject owner = first("clients", r -> r.optString("cl_code").equals(code));
                if (client == null || owner == null || owner == client
                        || first("invitations", r -> same(r, "client_invited", clientId)) != null) {
                    return "FAILURE";
                }
                table("invitations").add(new JSONObject().put("client_invited_id", nextId("invitations", "client_invited_id"))
                        .put("client_id", owner.optInt("client_id")).put("client_invited", integer(clientId))
                        .put("commission", "NULL").put("updated_at", now()).put("created_at", now()));
                return "SUCCESS";
            }
            case "selectClientInvited": {
                List<JSONObject> rows = new ArrayList<>();
                for (JSONObject r : where("invitations", r -> same(r, "client_id", clientId))) {
                    JSONObject invited = find("clients", "client_id", r.optString("client_invited"));
                    JSONObject row = pick(r, "client_invited_id", "client_invited");
                    put(row, "cl_name", invited == null ? "null" : invited.optString("cl_name"));
                    put(row, "cl_logo", invited == null ? "null" : invited.optString("cl_logo"));
                    copy(r, row, "commission", "updated_at", "created_at");
                    rows.add(row);
                }
                return list(rows);
            }
            case "selectInfoInvitation": {
                JSONObject applied = first("invitations", r -> same(r, "client_invited", clientId));
                JSONObject owner = applied == null ? null : find("clients", "client_id", applied.optString("client_id"));
                return list(List.of(new JSONObject().put("cl_code", owner == null ? "NULL" : owner.optString("cl_code"))
                        .put("total_commission", commission(clientId))));
            }
            default:
                return null;
        }
    }

    /* ------------------------------------------------------------------ helpers over the tables */

    private static List<JSONObject> where(String table, Predicate<JSONObject> test) {
        return table(table).stream().filter(test).collect(Collectors.toCollection(ArrayList::new));
    }

    private static JSONObject first(String table, Predicate<JSONObject> test) {
        return table(table).stream().filter(test).findFirst().orElse(null);
    }

    private static JSONObject find(String table, String key, String value) {
        return first(table, r -> same(r, key, value));
    }

    /** Compares a column with a request parameter as text (ids are numbers in the rows, text in the request). */
    private static boolean same(JSONObject row, String key, String value) {
        return value != null && row.has(key) && String.valueOf(row.opt(key)).equals(value.trim());
    }

    private static int nextId(String table, String key) {
        return table(table).stream().mapToInt(r -> r.optInt(key)).max().orElse(0) + 1;
    }

    private static String list(List<JSONObject> rows) throws JSONException {
        if (rows.isEmpty()) {
            return "no_data";
        }
        return new JSONArray().put(new JSONObject().put("all_data", new JSONArray(rows))).toString();
    }

    private static List<JSONObject> page(List<JSONObject> rows, String limit) {
        int from = Math.max(integer(limit), 0);
        return from >= rows.size() ? new ArrayList<>() : rows.subList(from, Math.min(from + PAGE, rows.size()));
    }

    private static JSONObject pick(JSONObject source, String... keys) {
        JSONObject row = new JSONObject();
        copy(source, row, keys);
        return row;
    }

    /** Copies fields; a missing one becomes the string "null", as the server's database answers it. */
    private static void copy(JSONObject from, JSONObject to, String... keys) {
        for (String key : keys) {
            put(to, key, from == null || from.isNull(key) ? "null" : from.opt(key));
        }
    }

    private static void put(JSONObject row, String key, Object value) {
        try {
            row.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(key, e);
        }
    }

    /** Sets pairs of (column, value) on a client: SUCCESS, or FAILURE for an unknown client. */
    private static String update(JSONObject client, Object... pairs) {
        if (client == null) {
            return "FAILURE";
        }
        for (int i = 0; i < pairs.length; i += 2) {
            put(client, (String) pairs[i], pairs[i + 1] == null ? "null" : pairs[i + 1]);
        }
        return "SUCCESS";
    }

    private static String change(String table, String key, String id, String column, Object value) {
        JSONObject row = find(table, key, id);
        if (row == null) {
            return "FAILURE";
        }
        put(row, column, value);
        return "SUCCESS";
    }

    /** Products as the app reads them: the family's name and the number of sub products added. */
    private static List<JSONObject> products(Predicate<JSONObject> test) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject r : where("products", test)) {
            rows.add(product(r));
        }
        rows.sort(Comparator.comparingInt(r -> r.optInt("product_id")));
        return rows;
    }

    private static JSONObject product(JSONObject r) {
        JSONObject family = find("families", "family_id", r.optString("family_id"));
        JSONObject row = pick(r, PRODUCT);
        put(row, "family", family == null ? "null" : family.optString("family"));
        put(row, "nbr_sub_product", where("products", s -> same(s, "sub_product_id", r.optString("product_id"))).size());
        return row;
    }

    /** The rows of a command joined with their products, with price_total and sub_commission. */
    private static List<JSONObject> cart(String commandId) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject r : where("carts", c -> same(c, "command_id", commandId))) {
            JSONObject source = find("products", "product_id", r.optString("product_id"));
            JSONObject product = source == null ? new JSONObject() : product(source);
            JSONObject row = new JSONObject();
            for (String key : CART) {
                copy(r.has(key) ? r : product, row, key);
            }
            int quantity = r.optInt("quantity");
            put(row, "price_total", number(product.optDouble("price", 0) * quantity));
            put(row, "sub_commission", number(product.optDouble("commission", 0) * quantity));
            rows.add(row);
        }
        return rows;
    }

    private static JSONObject openCart(String clientId) {
        return first("commands", r -> same(r, "client_id", clientId) && r.optInt("state") == OPEN_CART);
    }

    private static int newCart(int clientId) {
        int id = nextId("commands", "command_id");
        try {
            table("commands").add(new JSONObject().put("command_id", id).put("client_id", clientId).put("active", 0)
                    .put("state", OPEN_CART).put("updated_at", now()).put("cr", now()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return id;
    }

    /** The client's orders (open carts left out), newest first. */
    private static List<JSONObject> orders(String clientId) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject r : where("commands", c -> same(c, "client_id", clientId) && c.optInt("state") != OPEN_CART)) {
            rows.add(pick(r, ORDER));
        }
        rows.sort(Comparator.comparingInt((JSONObject r) -> r.optInt("command_id")).reversed());
        return rows;
    }

    /** "NULL" when nobody who applied the client's invitation code has earned a commission yet, else their sum. */
    private static Object commission(String clientId) {
        double sum = 0;
        boolean any = false;
        for (JSONObject r : where("invitations", r -> same(r, "client_id", clientId))) {
            if (r.opt("commission") instanceof Number) {
                sum += r.optDouble("commission");
                any = true;
            }
        }
        return any ? number(sum) : "NULL";
    }

    /* ------------------------------------------------------------------ values */

    private static int integer(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return Integer.MIN_VALUE;
        }
    }

    private static double decimal(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** A whole amount as a long (written without ".0"), anything else as a double. */
    private static Number number(double value) {
        return value == Math.rint(value) ? (Number) (long) value : (Number) value;
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.trim().split("\\.");
        String[] y = b.trim().split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int left = i < x.length ? Math.max(integer(x[i]), 0) : 0;
            int right = i < y.length ? Math.max(integer(y[i]), 0) : 0;
            if (left != right) {
                return Integer.compare(left, right);
            }
        }
        return 0;
    }

    /* ------------------------------------------------------------------ files */

    /** The client's orders as an .xlsx workbook. */
    private static byte[] workbook(List<JSONObject> orders) throws IOException {
        String[] head = {"Commande", "Date", "Client", "Mobile", "Wilaya", "Commune", "Adresse", "Total", "Commission", "Etat"};
        String[] keys = {"command_id", "cr", "client_name", "client_mobile", "client_wilaya", "client_commune",
                "client_address", "total", "client_commission", "state"};
        // POI logs through log4j-api, which complains on stderr when it finds no logging implementation.
        System.getProperties().putIfAbsent("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        try (XSSFWorkbook book = new XSSFWorkbook(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            Sheet sheet = book.createSheet("Commandes");
            Row title = sheet.createRow(0);
            for (int i = 0; i < head.length; i++) {
                title.createCell(i).setCellValue(head[i]);
            }
            for (int n = 0; n < orders.size(); n++) {
                JSONObject order = orders.get(n);
                Row row = sheet.createRow(n + 1);
                for (int i = 0; i < keys.length - 1; i++) {
                    Object value = keys[i].equals("total") ? decimal(order.optString("total"))
                            : keys[i].equals("client_mobile") ? "0" + order.opt("client_mobile") : order.opt(keys[i]);
                    if (value instanceof Number) {
                        row.createCell(i).setCellValue(((Number) value).doubleValue());
                    } else {
                        row.createCell(i).setCellValue(String.valueOf(value));
                    }
                }
                int state = order.optInt("state");
                row.createCell(keys.length - 1).setCellValue(state >= -1 && state <= 4 ? STATES[state + 1] : String.valueOf(state));
            }
            book.write(out);
            return out.toByteArray();
        }
    }

    /** A plain square PNG of one colour, written by hand (no java.awt). */
    private static byte[] png(int size, int red, int green, int blue) throws IOException {
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflate = new DeflaterOutputStream(pixels)) {
            for (int y = 0; y < size; y++) {
                deflate.write(0);
                for (int x = 0; x < size; x++) {
                    deflate.write(new byte[]{(byte) red, (byte) green, (byte) blue});
                }
            }
        }
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream ihdr = new DataOutputStream(header);
        ihdr.writeInt(size);
        ihdr.writeInt(size);
        ihdr.write(new byte[]{8, 2, 0, 0, 0});
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(file);
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return file.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.writeInt(data.length);
        out.write(name);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }
}
