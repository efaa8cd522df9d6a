/*
 * Stand-in of the app's HTTP backend, which can't be had here. It is a small working replacement
 * written from what the app sends and reads: an HTTPS server (the JDK's) on 127.0.0.1:443 that
 * answers the form POSTs under /index.php/<Controller>/<endpoint> (Valleyshop, Api, Store and Shop
 * are one backend) and the images under /Images/. Its data is loaded from stubs/backend/data.json
 * and changed by the requests, as the real backend's database would be.
 *
 * The app's hosts reach it through the test JVM's settings (surefire's argLine): a hosts file that
 * maps them to 127.0.0.1 and a trust store that holds the certificate made at build time.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Backend {
    /** One request as it arrived: the endpoint's name and its form fields. */
    public static final class Call {
        public final String endpoint;
        public final Map<String, String> params;

        Call(String endpoint, Map<String, String> params) {
            this.endpoint = endpoint;
            this.params = params;
        }
    }

    private static HttpsServer server;
    private static JSONObject db;
    private static final List<Call> calls = Collections.synchronizedList(new ArrayList<>());
    private static final List<String> failing = Collections.synchronizedList(new ArrayList<>());

    private Backend() {
    }

    /** Starts the server once per JVM, and loads the data file afresh at each call. */
    public static synchronized void start() throws Exception {
        reset();
        if (server != null) return;
        char[] password = "stubpass".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub-key.jks"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", Backend::handle);
        https.start();
        server = https;
    }

    /** Loads the data file again and forgets the recorded calls. */
    public static synchronized void reset() throws IOException, JSONException {
        String path = System.getProperty("stub.data", "stubs/backend/data.json");
        db = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
        calls.clear();
        failing.clear();
    }

    /** Makes an endpoint answer with a server error until the next reset, as a broken backend would. */
    public static void fail(String endpoint) {
        failing.add(endpoint);
    }

    /** The data as it stands now; tests may read it and change it. */
    public static JSONObject data() {
        return db;
    }

    /** The calls received so far to one endpoint, oldest first. */
    public static List<Call> calls(String endpoint) {
        List<Call> found = new ArrayList<>();
        synchronized (calls) {
            for (Call call : calls) if (call.endpoint.equals(endpoint)) found.add(call);
        }
        return found;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        byte[] body;
        String type = "text/plain; charset=utf-8";
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/Images/")) {
                body = png();
                type = "image/png";
            } else {
                String endpoint = path.substring(path.lastIndexOf('/') + 1);
                Map<String, String> params = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                calls.add(new Call(endpoint, params));
                if (failing.contains(endpoint)) throw new IOException("failing on purpose: " + endpoint);
                if (endpoint.equals("orders")) {
                    body = ordersWorkbook(params);
                    type = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
                } else {
                    synchronized (Backend.class) {
                        body = answer(endpoint, params).getBytes(StandardCharsets.UTF_8);
                    }
                }
            }
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, body.length);
        } catch (UnknownEndpoint e) {
            body = e.getMessage().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(404, body.length);
        } catch (Exception e) {
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(500, body.length);
        }
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> form(String body) {
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private static final class UnknownEndpoint extends Exception {
        UnknownEndpoint(String endpoint) {
            super("unknown endpoint " + endpoint);
        }
    }

    private static String answer(String endpoint, Map<String, String> p) throws Exception {
        switch (endpoint) {
            case "sessionClient":
                append("sessions", new JSONObject().put("client_id", num(p, "CLIENT_ID")).put("value", p.get("VALUE"))
                        .put("state", p.get("STATE")).put("created_at", now()));
                return "SUCCESS";
            case "checkNewVersion":
                return older(p.get("VERSION"), db.getJSONObject("company").getString("version")) ? "false" : "true";
            case "settingClient":
                return update(client(num(p, "CLIENT_ID")), "cl_language", p.get("LANGUAGE"));
            case "updateToken":
                return update(client(num(p, "CLIENT_ID")), "cl_token", p.get("TOKEN"));
            case "updateProfile":
                return update(client(num(p, "CLIENT_ID")), "cl_name", p.get("CLIENT_NAME"));
            case "verificationPhone":
                return verificationPhone(p.get("PHONE_NUMBER"));
            case "selectInfoAccount": {
                JSONObject client = clientByPhone(p.get("PHONE_NUMBER"));
                return client == null ? "no_data" : list(Collections.singletonList(copy(client).put("client", client.get("cl_name"))));
            }
            case "selectInfoAccount2": {
                JSONObject client = client(num(p, "CLIENT_ID"));
                return client == null ? "no_data" : list(Collections.singletonList(client));
            }
            case "selectCompanyInfo":
                return list(Collections.singletonList(db.getJSONObject("company")));
            case "selectCategory":
                return list(rows("families"));
            case "selectProduct2": {
                int family = num(p, "FAMILY_ID"), level = num(p, "CL_LEVEL");
                List<JSONObject> found = new ArrayList<>();
                for (JSONObject product : rows("products")) {
                    if ((family == 0 || product.getInt("family_id") == family) && product.getInt("level") == level
                            && product.getInt("visibility") == 1 && product.getInt("pd") == 0) found.add(productRow(product));
                }
                return list(found);
            }
            case "selectProductId": {
                JSONObject product = find("products", "product_id", num(p, "PRODUCT_ID"));
                return product == null ? "no_data" : list(Collections.singletonList(productRow(product)));
            }
            case "selectSubProduct2": {
                List<JSONObject> found = new ArrayList<>();
                for (JSONObject product : rows("products")) {
                    if (product.getString("sub_product_id").equals(String.valueOf(num(p, "PRODUCT_ID")))) found.add(productRow(product));
                }
                return list(found);
            }
            case "selectImage": {
                List<JSONObject> found = new ArrayList<>();
                for (JSONObject image : rows("images")) if (image.getInt("product_id") == num(p, "PRODUCT_ID")) found.add(image);
                return list(found);
            }
            case "viewProduct":
                append("views", new JSONObject().put("client_id", num(p, "CLIENT_ID")).put("product_id", num(p, "PRODUCT_ID")));
                return "SUCCESS";
            case "selectSearchProduct2":
                return search(p.get("KEY"));
            case "sortASC":
            case "sortDESC": {
                List<JSONObject> found = new ArrayList<>();
                for (JSONObject product : rows("products")) {
                    if (product.getString("sub_product_id").equals("null")) found.add(productRow(product));
                }
                found.sort((a, b) -> Double.compare(a.optDouble("price"), b.optDouble("price")));
                if (endpoint.equals("sortDESC")) Collections.reverse(found);
                return list(found);
            }
            case "selectCurrentCommandId":
                return String.valueOf(currentCommand(num(p, "CLIENT_ID")).getInt("command_id"));
            case "insertProductCart":
                return insertProductCart(p);
            case "selectQuantityProduct": {
                JSONObject line = line(command(num(p, "LAST_COMMAND_ID"), num(p, "CLIENT_ID")), num(p, "PRODUCT_ID"));
                return line == null ? "" : String.valueOf(line.getInt("quantity"));
            }
            case "updateQuantityProduct": {
                JSONObject line = line(command(num(p, "LAST_COMMAND_ID"), num(p, "CLIENT_ID")), num(p, "PRODUCT_ID"));
                int quantity = num(p, "QUANTITY");
                if (line == null || quantity < 1) return "FAILURE";
                line.put("quantity", quantity);
                return "SUCCESS";
            }
            case "deleteProductCart":
                return deleteProductCart(num(p, "CART_ID"));
            case "selectCart":
                return list(lines(command(num(p, "COMMAND_ID"), num(p, "CLIENT_ID"))));
            case "selectListCommand":
                return list(lines(find("commands", "command_id", num(p, "COMMAND_ID"))));
            case "SumCommand": {
                List<JSONObject> lines = lines(find("commands", "command_id", num(p, "COMMAND_ID")));
                if (lines.isEmpty()) return "NULL";
                double sum = 0;
                for (JSONObject line : lines) sum += line.getDouble("price_total");
                return String.valueOf(sum);
            }
            case "insertCommend2":
                return insertCommand(p);
            case "selectOrder2": {
                int state = num(p, "STATE");
                List<JSONObject> found = new ArrayList<>();
                for (JSONObject command : rows("commands")) {
                    if (command.getInt("client_id") == num(p, "CLIENT_ID") && command.getInt("active") == 0
                            && (state == 0 || command.getInt("state") == state)) {
                        found.add(0, copy(command).put("cr", command.getString("created_at")).put("updated_at", command.getString("created_at")));
                    }
                }
                return list(found);
            }
            case "stateCommand": {
                JSONObject command = find("commands", "command_id", num(p, "COMMAND_ID"));
                int state = num(p, "STATE");
                // A client may only cancel an order that is still waiting.
                if (command == null || command.getInt("active") != 0 || state != -1 || command.getInt("state") != 1) return "FAILURE";
                command.put("state", -1);
                return "SUCCESS";
            }
            case "selectListWilaya":
                return list(rows("wilayas"));
            case "selectListBaladiya": {
                JSONObject wilaya = find("wilayas", "code", num(p, "WILAYA_CODE"));
                List<JSONObject> found = new ArrayList<>();
                if (wilaya != null) {
                    JSONArray names = wilaya.getJSONArray("baladiyas");
                    for (int i = 0; i < names.length(); i++) found.add(new JSONObject().put("baladiya_fr", names.getString(i)));
                }
                return list(found);
            }
            case "insertReport":
                if (p.getOrDefault("REPORT", "").trim().isEmpty()) return "FAILURE";
                append("reports", new JSONObject().put("client_id", num(p, "CLIENT_ID")).put("report", p.get("REPORT")).put("created_at", now()));
                return "SUCCESS";
            case "selectFAQ": {
                List<JSONObject> found = new ArrayList<>();
                for (JSONObject faq : rows("faq")) found.add(copy(faq).put("faq_deleted", 0).put("updated_at", "null").put("created_at", "null"));
                return list(found);
            }
            case "selectTransaction": {
                List<JSONObject> found = new ArrayList<>();
                for (JSONObject request : rows("requests")) {
                    if (request.getInt("client_id") == num(p, "CLIENT_ID")) {
                        found.add(0, copy(request).put("updated_at", request.getString("created_at")).put("cr", request.getString("created_at")));
                    }
                }
                return list(found);
            }
            case "insertRequestPayment":
                return insertRequestPayment(p);
            case "selectAllRequest": {
                List<JSONObject> found = new ArrayList<>();
                for (JSONObject request : rows("requests")) if (request.getInt("client_id") == num(p, "CLIENT_ID")) found.add(request);
                return list(found);
            }
            case "updateStateRequest":
                return update(find("requests", "request_id", num(p, "REQUEST_ID")), "seen", 1);
            case "selectNotificationBox": {
                // TYPE 0 is the whole box, TYPE 1 only what the client has not seen yet.
                boolean unseen = num(p, "TYPE") == 1;
                List<JSONObject> found = new ArrayList<>();
                for (JSONObject note : rows("notification_box")) {
                    if (note.getInt("client_id") == num(p, "CLIENT_ID") && (!unseen || note.getInt("seen") == 0)) {
                        found.add(0, copy(note).put("updated_at", note.getString("created_at")));
                    }
                }
                return list(found);
            }
            case "updateSeenNotification":
                for (JSONObject note : rows("notification_box")) if (note.getInt("client_id") == num(p, "CLIENT_ID")) note.put("seen", 1);
                return "SUCCESS";
            case "selectAllNotification":
                return selectAllNotification(num(p, "CLIENT_ID"));
            case "updateStateNotification":
                return update(find("notifications", "notification_id", num(p, "NOTIFICATION_ID")), "st", num(p, "STATE"));
            default:
                throw new UnknownEndpoint(endpoint);
        }
    }

    private static String verificationPhone(String phone) throws JSONException {
        if (clientByPhone(phone) != null) return "EXIST";
        // A new client is named by the number until the profile gives a name.
        JSONObject client = new JSONObject().put("client_id", nextId("clients", "client_id")).put("cl_name", phone.trim())
                .put("cl_mob", phone.replaceFirst("^0+", "")).put("cl_level", 1).put("cl_balance", 0).put("cl_block", 0)
                .put("cl_type", 1).put("cl_mode_payment", 0).put("cl_logo", "cl_logo").put("cl_address", "null")
                .put("cl_latitude", "null").put("cl_longitude", "null").put("cl_ccp", "null").put("cl_email", "null")
                .put("cl_job", "null").put("cl_code", "null").put("cl_order_delivered", 0).put("cl_payed", 0).put("cl_credit", 0);
        append("clients", client);
        return "SUCCESS";
    }

    private static String search(String key) throws JSONException {
        String wanted = key == null ? "" : key.trim().toLowerCase();
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject product : rows("products")) {
            if (product.getString("name").toLowerCase().contains(wanted)
                    || product.getString("reference").toLowerCase().contains(wanted)) found.add(productRow(product));
        }
        return list(found);
    }

    private static String insertProductCart(Map<String, String> p) throws JSONException {
        JSONObject command = command(num(p, "LAST_COMMAND_ID"), num(p, "CLIENT_ID"));
        JSONObject product = find("products", "product_id", num(p, "PRODUCT_ID"));
        int quantity = num(p, "QUANTITY");
        if (command == null || command.getInt("active") != 1 || product == null || quantity < 1 || quantity > product.getInt("stock")) {
            return "FAILURE";
        }
        JSONObject line = line(command, product.getInt("product_id"));
        if (line != null) {
            line.put("quantity", quantity);
            return "UPDATED";
        }
        command.getJSONArray("lines").put(new JSONObject().put("cart_id", nextCartId()).put("product_id", product.getInt("product_id"))
                .put("quantity", quantity));
        return "SUCCESS";
    }

    private static String deleteProductCart(int cartId) throws JSONException {
        for (JSONObject command : rows("commands")) {
            JSONArray lines = command.getJSONArray("lines");
            for (int i = 0; i < lines.length(); i++) {
                if (lines.getJSONObject(i).getInt("cart_id") == cartId && command.getInt("active") == 1) {
                    lines.remove(i);
                    return "SUCCESS";
                }
            }
        }
        return "FAILURE";
    }

    private static String insertCommand(Map<String, String> p) throws JSONException {
        JSONObject command = command(num(p, "LAST_COMMAND_ID"), num(p, "CLIENT_ID"));
        if (command == null || command.getInt("active") != 1 || command.getJSONArray("lines").length() == 0) return "FAILURE";
        String at = now();
        command.put("active", 0).put("state", 1).put("client_name", p.get("CLIENT_NAME"))
                .put("client_mobile", num(p, "CLIENT_MOB")).put("client_mobile_2", p.get("CLIENT_MOB_2"))
                .put("code_wilaya", p.get("WILAYA_CODE")).put("client_wilaya", p.get("CLIENT_WILAYA"))
                .put("client_commune", p.get("CLIENT_COMMUNE")).put("comment", p.getOrDefault("CLIENT_COMMENT", "").isEmpty() ? "NULL" : p.get("CLIENT_COMMENT"))
                .put("client_address", p.get("CLIENT_ADDRESS")).put("latitude", decimal(p, "LATITUDE_ADDRESS"))
                .put("longitude", decimal(p, "LONGITUDE_ADDRESS")).put("delivery_id", num(p, "DELIVERY_ID"))
                .put("delivery_cost", decimal(p, "PRICE_DELIVERY")).put("client_commission", decimal(p, "COMMISSION"))
                .put("total", p.get("TOTAL")).put("product", p.get("PRODUCT")).put("message", "null")
                .put("sended_at", at).put("created_at", at);
        append("notifications", new JSONObject().put("notification_id", nextId("notifications", "notification_id"))
                .put("command_id", command.getInt("command_id")).put("st", 1));
        currentCommand(command.getInt("client_id"));
        return "SUCCESS";
    }

    private static String insertRequestPayment(Map<String, String> p) throws JSONException {
        if (client(num(p, "CLIENT_ID")) == null) return "FAILURE";
        int mode = num(p, "MODE_PAYMENT");
        append("requests", new JSONObject().put("request_id", nextId("requests", "request_id")).put("client_id", num(p, "CLIENT_ID"))
                .put("value", decimal(p, "CLIENT_BALANCE")).put("mode_payment", mode)
                .put("ccp_account", mode == 1 ? p.get("CCP") : "null").put("name_ccp", p.get("NAME_CCP"))
                .put("address", mode == 2 ? p.get("CLIENT_ADDRESS") : "null").put("latitude", p.get("LATITUDE_ADDRESS"))
                .put("longitude", p.get("LONGITUDE_ADDRESS")).put("payed", 0).put("seen", 0).put("note", "null").put("created_at", now()));
        return "SUCCESS";
    }

    /** One row per order notification: the states the order has reached and the last one notified (st). */
    private static String selectAllNotification(int clientId) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject note : rows("notifications")) {
            JSONObject command = find("commands", "command_id", note.getInt("command_id"));
            if (command == null || command.getInt("client_id") != clientId) continue;
            int state = command.getInt("state");
            found.add(new JSONObject().put("notification_id", note.getInt("notification_id")).put("command_id", command.getInt("command_id"))
                    .put("state_0", state == 0 ? 1 : 0).put("state_2", state >= 2 ? 1 : 0).put("state_3", state >= 3 ? 1 : 0)
                    .put("state_4", state >= 4 ? 1 : 0).put("message", command.getString("message")).put("st", note.getInt("st"))
                    .put("state", state).put("client_commission", command.get("client_commission")));
        }
        return list(found);
    }

    private static byte[] ordersWorkbook(Map<String, String> p) throws IOException, JSONException {
        try (XSSFWorkbook workbook = new XSSFWorkbook(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            Sheet sheet = workbook.createSheet("Mes Commandes");
            String[] titles = {"N°", "Client", "Mobile", "Wilaya", "Commune", "Total", "Commission", "État", "Date"};
            Row head = sheet.createRow(0);
            for (int i = 0; i < titles.length; i++) head.createCell(i).setCellValue(titles[i]);
            int r = 1;
            for (JSONObject command : rows("commands")) {
                if (command.getInt("client_id") != num(p, "CLIENT_ID") || command.getInt("active") != 0) continue;
                Row row = sheet.createRow(r++);
                row.createCell(0).setCellValue(command.getInt("command_id") * 2513);
                row.createCell(1).setCellValue(command.getString("client_name"));
                row.createCell(2).setCellValue("0" + command.get("client_mobile"));
                row.createCell(3).setCellValue(command.getString("client_wilaya"));
                row.createCell(4).setCellValue(command.getString("client_commune"));
                row.createCell(5).setCellValue(Double.parseDouble(command.getString("total")));
                row.createCell(6).setCellValue(command.getDouble("client_commission"));
                row.createCell(7).setCellValue(command.getInt("state"));
                row.createCell(8).setCellValue(command.getString("created_at"));
            }
            workbook.write(out);
            return out.toByteArray();
        }
    }

    private static byte[] png() throws IOException {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 16; x++) for (int y = 0; y < 16; y++) image.setRGB(x, y, 0x9E9E9E);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    // ---- rows ----

    /** A product as the app reads it: its family's name, its stock and its number of models added. */
    private static JSONObject productRow(JSONObject product) throws JSONException {
        int models = 0;
        for (JSONObject other : rows("products")) {
            if (other.getString("sub_product_id").equals(String.valueOf(product.getInt("product_id")))) models++;
        }
        JSONObject family = find("families", "family_id", product.getInt("family_id"));
        return copy(product).put("family", family == null ? "null" : family.getString("family")).put("state_stock", product.getInt("stock"))
                .put("nbr_sub_product", models).put("updated_at", "2026-12-01 00:00:00").put("created_at", "2026-12-01 00:00:00");
    }

    /** A command's lines joined with their products, with the totals the app shows. */
    private static List<JSONObject> lines(JSONObject command) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        if (command == null) return found;
        JSONArray lines = command.getJSONArray("lines");
        for (int i = 0; i < lines.length(); i++) {
            JSONObject line = lines.getJSONObject(i);
            JSONObject row = productRow(find("products", "product_id", line.getInt("product_id")));
            int quantity = line.getInt("quantity");
            row.put("cart_id", line.getInt("cart_id")).put("command_id", command.getInt("command_id"))
                    .put("client_id", command.getInt("client_id")).put("quantity", quantity)
                    .put("price_total", row.getDouble("price") * quantity).put("sub_commission", row.getDouble("commission") * quantity);
            found.add(row);
        }
        return found;
    }

    private static JSONObject currentCommand(int clientId) throws JSONException {
        for (JSONObject command : rows("commands")) {
            if (command.getInt("client_id") == clientId && command.getInt("active") == 1) return command;
        }
        JSONObject command = new JSONObject().put("command_id", nextId("commands", "command_id")).put("client_id", clientId)
                .put("active", 1).put("state", 1).put("lines", new JSONArray());
        append("commands", command);
        return command;
    }

    private static JSONObject command(int commandId, int clientId) throws JSONException {
        JSONObject command = find("commands", "command_id", commandId);
        return command != null && command.getInt("client_id") == clientId ? command : null;
    }

    private static JSONObject line(JSONObject command, int productId) throws JSONException {
        if (command == null) return null;
        JSONArray lines = command.getJSONArray("lines");
        for (int i = 0; i < lines.length(); i++) if (lines.getJSONObject(i).getInt("product_id") == productId) return lines.getJSONObject(i);
        return null;
    }

    private static int nextCartId() throws JSONException {
        int max = 0;
        for (JSONObject command : rows("commands")) {
            JSONArray lines = command.getJSONArray("lines");
            for (int i = 0; i < lines.length(); i++) max = Math.max(max, lines.getJSONObject(i).getInt("cart_id"));
        }
        return max + 1;
    }

    private static JSONObject client(int clientId) throws JSONException {
        return find("clients", "client_id", clientId);
    }

    private static JSONObject clientByPhone(String phone) throws JSONException {
        String wanted = phone == null ? "" : phone.trim().replaceFirst("^0+", "");
        for (JSONObject client : rows("clients")) if (!wanted.isEmpty() && client.getString("cl_mob").equals(wanted)) return client;
        return null;
    }

    private static String update(JSONObject row, String field, Object value) throws JSONException {
        if (row == null) return "FAILURE";
        row.put(field, value);
        return "SUCCESS";
    }

    // ---- plumbing ----

    private static List<JSONObject> rows(String table) throws JSONException {
        if (!db.has(table)) db.put(table, new JSONArray());
        JSONArray array = db.getJSONArray(table);
        List<JSONObject> rows = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) rows.add(array.getJSONObject(i));
        return rows;
    }

    private static JSONObject find(String table, String key, int value) throws JSONException {
        for (JSONObject row : rows(table)) if (row.getInt(key) == value) return row;
        return null;
    }

    private static void append(String table, JSONObject row) throws JSONException {
        rows(table);
        db.getJSONArray(table).put(row);
    }

    private static int nextId(String table, String key) throws JSONException {
        int max = 0;
        for (JSONObject row : rows(table)) max = Math.max(max, row.getInt(key));
        return max + 1;
    }

    private static JSONObject copy(JSONObject row) throws JSONException {
        return new JSONObject(row.toString());
    }

    /** The list answer the app reads: [{"all_data":[...]}], or the text no_data. */
    private static String list(List<JSONObject> rows) throws JSONException {
        if (rows.isEmpty()) return "no_data";
        JSONArray data = new JSONArray();
        for (JSONObject row : rows) data.put(row);
        return new JSONArray().put(new JSONObject().put("all_data", data)).toString();
    }

    private static int num(Map<String, String> p, String key) {
        try {
            return Integer.parseInt(p.getOrDefault(key, "").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static double decimal(Map<String, String> p, String key) {
        try {
            return Double.parseDouble(p.getOrDefault(key, "").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static boolean older(String version, String current) {
        String[] a = String.valueOf(version).split("\\."), b = current.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length && a[i].matches("\\d+") ? Integer.parseInt(a[i]) : 0;
            int y = i < b.length ? Integer.parseInt(b[i]) : 0;
            if (x != y) return x < y;
        }
        return false;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
