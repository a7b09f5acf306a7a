/*
 * Stand-in for the taxi service behind Constants.SERVER_URL (the account, geodata and dispatch API
 * that client/JsonClient calls) and for the order nodes users/<user id>/<order uid> of the Firebase
 * realtime database, which the Firebase stand-in reads as GET /firebase/users/<user id>/<order uid>.
 * A small HTTP server on 127.0.0.1 with its state in memory; static data from data.json (class-path
 * resource /taxiservice/data.json). What the real service does on its own (the SMS with the
 * one-time password, the dispatcher finding a car, the driver's progress) is offered as plain Java
 * methods for a run or a test.
 *
 * Authorization header: "Basic " + base64(<phone digits> + ":" + <SHA-512 hex of the password> + ":"
 * + <cash|card|bonus>), see authorization(). The calls that send it are refused unless it names a
 * user and one of that user's password hashes; the pay type comes from it or the Card header.
 *
 * Every reply is HTTP 200 with a body: JsonClient's shared DefaultHttpClient breaks for good when a
 * body is left unread, and it leaves it unread on 201 (archive delete, blacklist) and on any status
 * other than 200 (promo code).
 */
package taxiservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

public class TaxiService implements HttpHandler {

    private static TaxiService shared;

    private final HttpServer server;
    private final JSONObject data;
    private final Map<String, JSONObject> users = new LinkedHashMap<>();
    private final Map<String, JSONObject> orders = new LinkedHashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, Integer> passwordRequests = new HashMap<>();
    private final Map<String, JSONObject> requests = new HashMap<>();
    private final Random random = new Random();
    private String lastOrderUid;
    private int nextId = 100;
    private double costMultiplier = 1;

    private TaxiService(int port) throws Exception {
        data = new JSONObject(read(TaxiService.class.getResourceAsStream("/taxiservice/data.json")));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "taxi-service");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    public static TaxiService start(int port) {
        return call(() -> new TaxiService(port));
    }

    public static void main(String[] args) {
        TaxiService service = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Taxi service stand-in: " + service.url());
    }

    /**
     * One instance per class loader, on a free port; sets taxi.server.url to it. Call it before any
     * app class is touched: Constants.SERVER_URL reads the property once, at class load. Under
     * Robolectric each sandbox class loader gets its own instance, and a test reads the one its
     * own sandbox talks to.
     */
    public static synchronized TaxiService shared() {
        if (shared == null) {
            final TaxiService[] started = new TaxiService[1];
            // Started from a daemon thread, so the server's threads are daemons too and never keep
            // a run's JVM alive.
            Thread thread = new Thread(() -> started[0] = start(0));
            thread.setDaemon(true);
            thread.start();
            try {
                thread.join();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            if (started[0] == null) {
                throw new IllegalStateException("taxi service did not start");
            }
            shared = started[0];
            System.setProperty("taxi.server.url", shared.url());
        }
        return shared;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The Authorization value for a user and pay type ("cash", "card" or "bonus"). */
    public static String authorization(String phone, String password, String kind) {
        String s = digits(phone) + ":" + sha512(password) + ":" + kind;
        return "Basic " + Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    // ---- what a run or a test does in place of the real world ----

    /** The one-time password last "sent by SMS" to the phone (with or without "+"), or null. */
    public synchronized String lastPassword(String phone) {
        return passwords.get(digits(phone));
    }

    /** Creates the account if needed and makes the password valid for it; returns the user id. */
    public synchronized String addUser(String phone, String password) {
        return call(() -> {
            JSONObject u = byPhone(digits(phone));
            if (u == null) {
                u = newUser(digits(phone));
            }
            u.getJSONArray("hashes").put(sha512(password));
            return u.getString("id");
        });
    }

    /** The user id of a phone, or null. */
    public synchronized String userId(String phone) {
        JSONObject u = byPhone(digits(phone));
        return u == null ? null : u.optString("id");
    }

    public synchronized String lastOrderUid() {
        return lastOrderUid;
    }

    /** The order as the service keeps it (route, flags, driver, state), or null. */
    public synchronized JSONObject order(String orderUid) {
        return orders.get(orderUid);
    }

    /** The last request to a path (no query): body keys plus _method, _query, _headers, _text. */
    public synchronized JSONObject lastRequest(String path) {
        return requests.get(path);
    }

    /** The dispatcher assigns the free driver of the order's city nearest to the start (not on the user's blacklist). */
    public synchronized void carFound(String orderUid) {
        run(() -> {
            JSONObject o = orders.get(orderUid);
            JSONArray blacklist = users.get(o.getString("user_id")).getJSONArray("blacklist");
            JSONObject from = o.getJSONArray("route").getJSONObject(0);
            JSONObject driver = nearestFree(o.getString("city_id"), from.optDouble("lat"), from.optDouble("lng"), blacklist);
            driver = driver != null ? driver : data.getJSONArray("drivers").getJSONObject(0);
            o.put("driver", driver);
            o.put("execution_status", "CarFound");
            o.put("driver_execution_status", 0);
            o.put("required_time_car", iso(System.currentTimeMillis() + minutes(driver, from.optDouble("lat"), from.optDouble("lng")) * 60000L));
        });
    }

    /**
     * The driver's status code as DriverExecutionStatus reads it: 1 late, 2 at the address, 3 takes
     * the passenger, 5 with the passenger (the order becomes Running), 7 closes the order.
     */
    public synchronized void driverStatus(String orderUid, int status) {
        run(() -> {
            JSONObject o = orders.get(orderUid);
            o.put("driver_execution_status", status);
            if (status == 5) {
                o.put("execution_status", "Running");
            }
        });
    }

    public synchronized void setCarPosition(String orderUid, double lat, double lng, long bearing) {
        run(() -> orders.get(orderUid).put("position", o("status", "gpsOk", "lat", lat, "lng", lng,
                "bearing", bearing, "time_positioned_utc", iso(System.currentTimeMillis()))));
    }

    /** The trip is over: close reason 0, into the archive; a bonus payment takes the points. */
    public synchronized void finishOrder(String orderUid) {
        run(() -> {
            JSONObject o = orders.get(orderUid);
            close(o, 0, "Executed");
            if (o.getString("pay").equals("bonus")) {
                JSONObject u = users.get(o.getString("user_id"));
                u.put("points", Math.max(0, u.getDouble("points") - total(o)));
            }
        });
    }

    /** No car was found: close reason 2. */
    public synchronized void noCar(String orderUid) {
        run(() -> close(orders.get(orderUid), 2, "Canceled"));
    }

    /** The dispatcher cancels the order: close reason 3 (the app shows its generic order error). */
    public synchronized void cancelByDispatcher(String orderUid) {
        run(() -> close(orders.get(orderUid), 3, "Canceled"));
    }

    /** A message from the service ("1" plain, "2" advert, ...); returns its id. */
    public synchronized String addMessage(String userId, String msgType, String text) {
        return call(() -> message(users.get(userId), msgType, text));
    }

    /** What the add-card page does when the user completes it. */
    public synchronized void addCard(String userId, String pan) {
        run(() -> {
            JSONArray cards = users.get(userId).getJSONArray("cards");
            cards.put(o("id", nextId++, "card_pan", pan, "card_type", pan.startsWith("4") ? "VISA" : "MASTERCARD",
                    "bank_name", "Test Bank", "is_active", 1, "current", cards.length() == 0 ? 1 : 0));
        });
    }

    /** A reply of the support (comment type 2) on an archived order. */
    public synchronized void addAdminComment(String archiveId, String text) {
        run(() -> {
            for (JSONObject o : orders.values()) {
                if (String.valueOf(o.getInt("id")).equals(archiveId)) {
                    o.getJSONArray("comments").put(o("id", nextId++, "type", 2, "comment", text, "dt", now()));
                }
            }
        });
    }

    /** Demand as the service sees it: quotes above 1 carry the float tariff (the rise as add_cost). */
    public synchronized void setCostMultiplier(double multiplier) {
        costMultiplier = multiplier;
    }

    // ---- HTTP ----

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String text = read(ex.getRequestBody());
        String path = ex.getRequestURI().getPath();
        Object reply;
        synchronized (this) {
            try {
                JSONObject body = text.trim().startsWith("{") ? new JSONObject(text) : new JSONObject();
                JSONObject query = query(ex.getRequestURI().getRawQuery());
                body.put("_method", ex.getRequestMethod());
                body.put("_query", query);
                body.put("_headers", o("Authorization", header(ex, "Authorization"), "City", header(ex, "City"),
                        "Card", header(ex, "Card"), "UserID", header(ex, "UserID")));
                if (!text.trim().startsWith("{")) {
                    body.put("_text", text);
                }
                requests.put(path, body);
                reply = answer(ex, path, query, body, text);
            } catch (Exception e) {
                e.printStackTrace();
                reply = err(-1, String.valueOf(e));
            }
        }
        String out = reply instanceof String ? (String) reply : json(reply);
        String type = !(reply instanceof String) ? "application/json" : out.startsWith("<") ? "text/html" : "text/plain";
        byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private Object answer(HttpExchange ex, String path, JSONObject q, JSONObject b, String text) throws Exception {
        if ((path.startsWith("/api/weborders") || path.startsWith("/api/geodata/") || path.startsWith("/api/drivers/")
                || path.equals("/api/route")) && authUser(ex) == null) {
            return err(-401, "Unauthorized");
        }
        switch (path) {
            case "/api/user": return login(b);
            case "/api/user/getpassword": return getPassword(b);
            case "/api/user/setavatar": return setAvatar(text);
            case "/api/city/all": return cities(b.optString("locale"));
            case "/api/city/nearest": return nearestCity(b.optDouble("lat"), b.optDouble("lng"));
            case "/api/country/all": return data.getJSONArray("countries");
            case "/api/languages": return data.getJSONArray("languages");
            case "/api/geodata/search": return geoSearch(number(q.opt("lat")), number(q.opt("lng")), (int) number(q.opt("r")));
            case "/api/geodata/geocoder": return geocoder(q.optString("name"), q.optString("house"));
            case "/api/autocomplete": return autocomplete(q.optString("address"), header(ex, "City"));
            case "/api/drivers/position": return nearestCars(number(q.opt("lat")), number(q.opt("lng")), number(q.opt("radius")));
            case "/api/drivers/nearest": return carTime(number(q.opt("lat")), number(q.opt("lng")), q.optString("lang"));
            case "/api/route": return routeJson(coordinates(q.optString("coordinates")));
            case "/api/weborders/cost": return quote(ex, b);
            case "/api/weborders": return createOrder(ex, b);
            case "/card/page": return html("<a id=\"add\" href=\"/card/page/done?user=" + q.optString("user")
                    + "\">Add card 4242 42** **** 4242</a>");
            case "/card/page/done":
                addCard(q.optString("user"), "4242 42** **** 4242");
                return html("<p id=\"done\">Card added</p>");
        }
        if (path.startsWith("/api/pages/promo")) {
            // The referral programme's info page in the language with the id after the path, or the default one.
            JSONObject pages = data.getJSONObject("promo_pages");
            String lang = path.substring("/api/pages/promo".length()).replace("/", "");
            return html("<p id=\"promo\">" + pages.optString(lang, pages.getString("")) + "</p>");
        }
        if (path.startsWith("/api/weborders/cancel/")) {
            return cancel(path.substring("/api/weborders/cancel/".length()));
        }
        if (path.startsWith("/api/weborders/drivercarposition/")) {
            JSONObject o = orders.get(path.substring("/api/weborders/drivercarposition/".length()));
            if (o == null || !o.has("position")) {
                return err(-1, "No car position");
            }
            JSONObject p = o.getJSONObject("position");
            return o("accuracy", "5", "altitude", 0, "bearing", p.getLong("bearing"), "lat", p.getDouble("lat"),
                    "lng", p.getDouble("lng"), "speed", 0, "status", p.getString("status"),
                    "time_positioned_utc", p.getString("time_positioned_utc"));
        }
        if (path.startsWith("/api/weborders/") && path.endsWith("/cost/additional")) {
            JSONObject o = orders.get(path.substring("/api/weborders/".length(), path.length() - "/cost/additional".length()));
            if (o == null) {
                return err(-1, "Order not found");
            }
            o.put("add_cost", amount(b.opt("amount")));
            return o("dispatching_order_uid", o.getString("uid"), "order_cost", total(o));
        }
        if (path.startsWith("/api/weborders/")) {
            JSONObject o = orders.get(path.substring("/api/weborders/".length()));
            return o == null ? err(-1, "Order not found") : orderStatus(o);
        }
        // Only a path of exactly two segments, users/<user id>/<order uid>, can give data here; a
        // shorter or longer path gives null, whereas Firebase answers a parent node such as
        // users/<user id> with the whole subtree beneath it.
        if (path.startsWith("/firebase/users/")) {
            String[] parts = path.substring("/firebase/users/".length()).replace(".json", "").split("/");
            JSONObject o = parts.length == 2 ? orders.get(parts[1]) : null;
            boolean found = o != null && o.getString("user_id").equals(parts[0]) && !o.optBoolean("node_deleted");
            return found ? node(o) : JSONObject.NULL;
        }
        JSONObject u = users.get(b.optString("id"));
        if (u == null || !contains(u.getJSONArray("hashes"), b.optString("password"))) {
            if (path.endsWith("/get") || path.equals("/api/driver/comments") || path.equals("/api/user/archive/lastaddresses")) {
                return new JSONArray();
            }
            return path.startsWith("/api/firebase/") || path.equals("/api/user/getavatar") ? "BAD AUTH" : err(-2, "BAD AUTH");
        }
        switch (path) {
            case "/api/user/getavatar": return u.optString("avatar", "EMPTY");
            case "/api/user/edit": return editProfile(u, b);
            case "/api/user/points": return o("points", fmt(u.getDouble("points")));
            case "/api/user/referral": return o("id", u.getString("id"), "name", u.getString("name"),
                    "points", fmt(u.getDouble("points")), "promo", u.getString("promo"), "referral", u.getJSONArray("referral"));
            case "/api/user/promo/add": return promo(u, b.optString("promo"));
            case "/api/user/messages/get": return messages(u, b.optString("advert"));
            case "/api/user/messages/read": return flagMessage(u, b.optString("msg_id"), "read");
            case "/api/user/messages/delivered": return flagMessage(u, b.optString("msg_id"), "delivered");
            case "/api/user/card/get": return u.getJSONArray("cards");
            case "/api/user/card/add": return o("url", url() + "/card/page?user=" + u.getString("id"));
            case "/api/user/card/setcurrent": return setCurrentCard(u, b.optString("card_id"));
            case "/api/user/card/delete": return deleteCard(u, b.optString("card_id"));
            case "/api/user/card/tips": {
                JSONObject o = userOrder(u, b.optString("dispatching_order_uid"));
                if (o == null) {
                    return err(-1, "Order not found");
                }
                o.put("tips", b.optString("tips"));
                return o("Id", 3);
            }
            case "/api/user/favorites/get": return favorites(u, b.optString("city_id"));
            case "/api/user/favorites/add": return saveFavorite(u, b, false);
            case "/api/user/favorites/edit": return saveFavorite(u, b, true);
            case "/api/user/favorites/delete": {
                JSONArray favorites = u.getJSONArray("favorites");
                int i = indexOf(favorites, "id", b.optString("favorite_id"));
                if (i < 0) {
                    return err(-1, "Address not found");
                }
                favorites.remove(i);
                return o("Id", 3);
            }
            case "/api/user/orders/get": return currentOrders(u, b.optString("d_order_uid"));
            case "/api/user/archive/get": return archive(u);
            case "/api/user/archive/delete": {
                JSONObject o = archived(u, b.optString("archive_id"));
                if (o == null) {
                    return err(-1, "Order not found");
                }
                o.put("archive_deleted", true);
                return o("Id", 3);
            }
            case "/api/user/archive/rating": return rate(u, b);
            case "/api/user/archive/lastaddresses": return lastAddresses(u);
            case "/api/user/comments/get": {
                JSONObject o = archived(u, b.optString("archive_id"));
                return o == null ? new JSONArray() : o.getJSONArray("comments");
            }
            case "/api/user/comments/add": {
                JSONObject o = archived(u, b.optString("archive_id"));
                if (o == null) {
                    return err(-1, "Order not found");
                }
                o.getJSONArray("comments").put(o("id", nextId++, "type", 1, "comment", b.optString("comment"), "dt", now()));
                return o("Id", 3);
            }
            case "/api/user/driverblacklist/add": {
                JSONArray blacklist = u.getJSONArray("blacklist");
                if (!contains(blacklist, b.optString("driver_id"))) {
                    blacklist.put(b.optString("driver_id"));
                }
                return o("Id", 1);
            }
            case "/api/user/driverblacklist/delete": {
                JSONArray blacklist = u.getJSONArray("blacklist");
                for (int i = 0; i < blacklist.length(); i++) {
                    if (blacklist.getString(i).equals(b.optString("driver_id"))) {
                        blacklist.remove(i);
                        return o("Id", 5);
                    }
                }
                return err(-111, "Driver is not on the blacklist");
            }
            case "/api/driver/rating": {
                JSONObject d = driver(b.optString("phone"));
                return o("rating", d == null ? 5 : d.getInt("rating"));
            }
            case "/api/driver/comments": {
                JSONObject d = driver(b.optString("phone"));
                JSONArray out = new JSONArray();
                for (int i = d == null ? -1 : d.getJSONArray("reviews").length() - 1; i >= 0; i--) {
                    out.put(d.getJSONArray("reviews").get(i));
                }
                return out;
            }
            case "/api/firebase/gettoken": return "token-" + u.getString("id");
            case "/api/firebase/orderdelete": {
                JSONObject o = userOrder(u, b.optString("d_order_uid"));
                if (o != null) {
                    o.put("node_deleted", true);
                }
                return "OK";
            }
        }
        return err(-404, "Unknown path " + path);
    }

    // ---- accounts ----

    private Object getPassword(JSONObject b) throws Exception {
        String phone = digits(b.optString("phone"));
        if (phone.length() < 10 || phone.length() > 15) {
            return err(-34, "Invalid phone number");
        }
        // Requests since the last successful sign-in of this phone.
        int count = passwordRequests.containsKey(phone) ? passwordRequests.get(phone) + 1 : 1;
        passwordRequests.put(phone, count);
        if (count > 5) {
            return err(-33, "Too many attempts");
        }
        String password = String.format("%04d", random.nextInt(10000));
        passwords.put(phone, password);
        JSONObject u = byPhone(phone);
        boolean isNew = u == null;
        if (isNew) {
            u = newUser(phone);
            if (!b.optString("promo").isEmpty()) {
                promo(u, b.optString("promo"));
            }
        }
        u.getJSONArray("hashes").put(sha512(password));
        return o("Id", isNew ? 2 : 1);
    }

    private Object login(JSONObject b) throws Exception {
        String phone = digits(b.optString("Phone"));
        JSONObject u = byPhone(phone);
        if (u == null || !contains(u.getJSONArray("hashes"), b.optString("Password"))) {
            return err(-4, "Wrong phone or password");
        }
        passwordRequests.remove(phone);
        if (b.has("gcm_token")) {
            u.put("gcm_token", b.optString("gcm_token"));
        }
        String orderId = "-1";
        for (JSONObject o : orders.values()) {
            if (o.getString("user_id").equals(u.getString("id")) && o.getInt("close_reason") == -1) {
                orderId = o.getString("uid");
            }
        }
        JSONObject city = city(u.getString("city"), null);
        return o("id", u.getString("id"), "name", u.getString("name"), "phone", "+" + phone, "lang", u.getInt("lang"),
                "city", u.getString("city"), "advert", u.getString("advert"), "points", u.getDouble("points"),
                "gcm_token", u.getString("gcm_token"), "card_count", u.getJSONArray("cards").length(),
                "pay_type", u.getString("pay_type"), "email", u.getString("email"), "feedback_msgid", 0,
                "dt_upd_streets", city.getString("dt_upd_streets"), "dt_upd_objects", city.getString("dt_upd_objects"),
                "has_avatar", u.has("avatar") ? 1 : 0, "order_id", orderId, "birthday", u.getString("birthday"));
    }

    private JSONObject newUser(String phone) throws Exception {
        String id = String.valueOf(nextId++);
        JSONObject country = null;
        JSONArray countries = data.getJSONArray("countries");
        for (int i = 0; i < countries.length(); i++) {
            if (phone.startsWith(digits(countries.getJSONObject(i).getString("phone_code")))) {
                country = countries.getJSONObject(i);
            }
        }
        JSONObject city = data.getJSONArray("cities").getJSONObject(0);
        JSONArray cities = data.getJSONArray("cities");
        for (int i = cities.length() - 1; i >= 0; i--) {
            if (country != null && cities.getJSONObject(i).getString("country_id").equals(country.getString("id"))) {
                city = cities.getJSONObject(i);
            }
        }
        JSONObject u = o("id", id, "phone", phone, "name", "", "lang", Integer.parseInt(city.getString("lang_id")),
                "city", city.getString("id"), "advert", "1", "points", 0.0, "gcm_token", "", "pay_type", "0",
                "email", "", "birthday", "", "promo", "TAXI" + id, "hashes", new JSONArray(),
                "referral", new JSONArray(), "favorites", new JSONArray(), "cards", new JSONArray(),
                "messages", new JSONArray(), "blacklist", new JSONArray());
        users.put(id, u);
        message(u, "1", "Вітаємо! Диспетчер: " + city.getString("disp_phone"));
        return u;
    }

    private Object editProfile(JSONObject u, JSONObject b) throws Exception {
        for (String key : new String[] {"name", "advert", "pay_type", "email", "birthday", "gcm_token"}) {
            if (b.has(key)) {
                u.put(key, b.getString(key));
            }
        }
        if (b.optString("lang").matches("\\d+")) {
            u.put("lang", Integer.parseInt(b.optString("lang")));
        }
        if (city(b.optString("city"), null).getString("id").equals(b.optString("city"))) {
            u.put("city", b.optString("city"));
        }
        return o("Id", 3);
    }

    private Object setAvatar(String text) throws Exception {
        String[] parts = text.split("<!>", 4);
        JSONObject u = users.get(parts[0]);
        if (parts.length < 4 || u == null || !contains(u.getJSONArray("hashes"), parts[1])) {
            return "BAD AUTH";
        }
        u.put("avatar", parts[2]);
        return "DONE";
    }

    private Object promo(JSONObject u, String code) throws Exception {
        if (u.optBoolean("used_promo")) {
            return err(-118, "Promo code already used");
        }
        for (JSONObject owner : users.values()) {
            if (owner != u && owner.getString("promo").equalsIgnoreCase(code.trim())) {
                double points = 10;
                JSONArray countries = data.getJSONArray("countries");
                for (int i = 0; i < countries.length(); i++) {
                    if (u.getString("phone").startsWith(digits(countries.getJSONObject(i).getString("phone_code")))) {
                        points = countries.getJSONObject(i).getInt("points_def");
                    }
                }
                u.put("points", u.getDouble("points") + points);
                owner.put("points", owner.getDouble("points") + points);
                owner.getJSONArray("referral").put(o("phone", "+" + u.getString("phone"), "points", fmt(points)));
                u.put("used_promo", true);
                return o("Id", 0, "Message", "Promo code accepted");
            }
        }
        return err(-1, "Promo code not found");
    }

    private String message(JSONObject u, String type, String text) throws Exception {
        String id = String.valueOf(nextId++);
        u.getJSONArray("messages").put(o("id", id, "msg_type", type, "text", text, "dt", now(),
                "read", false, "delivered", false));
        return id;
    }

    private Object messages(JSONObject u, String advert) throws Exception {
        JSONArray out = new JSONArray();
        JSONArray messages = u.getJSONArray("messages");
        for (int i = 0; i < messages.length(); i++) {
            JSONObject m = messages.getJSONObject(i);
            if (!(advert.equals("0") && m.getString("msg_type").equals("2"))) {
                out.put(o("id", m.getString("id"), "msg_type", m.getString("msg_type"), "text", m.getString("text"),
                        "dt", m.getString("dt")));
            }
        }
        return out;
    }

    private Object flagMessage(JSONObject u, String id, String flag) throws Exception {
        JSONArray messages = u.getJSONArray("messages");
        int i = indexOf(messages, "id", id);
        if (i < 0) {
            return err(-1, "Message not found");
        }
        messages.getJSONObject(i).put(flag, true);
        return o("Id", 3);
    }

    private Object setCurrentCard(JSONObject u, String cardId) throws Exception {
        JSONArray cards = u.getJSONArray("cards");
        if (indexOf(cards, "id", cardId) < 0) {
            return err(-1, "Card not found");
        }
        for (int i = 0; i < cards.length(); i++) {
            cards.getJSONObject(i).put("current", String.valueOf(cards.getJSONObject(i).get("id")).equals(cardId) ? 1 : 0);
        }
        return o("Id", 3);
    }

    private Object deleteCard(JSONObject u, String cardId) throws Exception {
        JSONArray cards = u.getJSONArray("cards");
        int i = indexOf(cards, "id", cardId);
        if (i < 0) {
            return err(-1, "Card not found");
        }
        boolean wasCurrent = cards.getJSONObject(i).getInt("current") == 1;
        cards.remove(i);
        if (wasCurrent && cards.length() > 0) {
            cards.getJSONObject(0).put("current", 1);
        }
        return o("Id", 3);
    }

    private Object favorites(JSONObject u, String cityId) throws Exception {
        JSONArray out = new JSONArray();
        JSONArray favorites = u.getJSONArray("favorites");
        for (int i = 0; i < favorites.length(); i++) {
            if (cityId.isEmpty() || favorites.getJSONObject(i).getString("city_id").equals(cityId)) {
                out.put(favorites.getJSONObject(i));
            }
        }
        return out;
    }

    private Object saveFavorite(JSONObject u, JSONObject b, boolean edit) throws Exception {
        JSONArray favorites = u.getJSONArray("favorites");
        JSONObject f = null;
        if (edit) {
            int i = indexOf(favorites, "id", b.optString("favorite_id"));
            if (i < 0) {
                return err(-1, "Address not found");
            }
            f = favorites.getJSONObject(i);
        } else {
            for (int i = 0; i < favorites.length(); i++) {
                JSONObject g = favorites.getJSONObject(i);
                boolean sameAddress = g.getString("street").equalsIgnoreCase(b.optString("street"))
                        && g.getString("house").equalsIgnoreCase(b.optString("house"));
                if (g.getString("city_id").equals(b.optString("city_id"))
                        && (sameAddress || g.getString("name").equalsIgnoreCase(b.optString("name")))) {
                    return err(-111, "Address already exists");
                }
            }
            f = o("id", String.valueOf(nextId++));
            favorites.put(f);
        }
        for (String key : new String[] {"name", "street", "house", "apart", "note", "type", "city_id"}) {
            f.put(key, b.optString(key));
        }
        f.put("lat", b.optDouble("lat", 0.0));
        f.put("lng", b.optDouble("lng", 0.0));
        f.put("is_home", b.optBoolean("is_home") ? 1 : 0);
        f.put("is_work", b.optBoolean("is_work") ? 1 : 0);
        return o("Id", edit ? 3 : 1);
    }

    // ---- orders ----

    private Object quote(HttpExchange ex, JSONObject b) throws Exception {
        JSONObject u = authUser(ex);
        JSONObject city = city(header(ex, "City"), u);
        JSONArray route = route(b.optJSONArray("route"), city);
        if (route == null) {
            return err(-3, "Invalid route.");
        }
        double add = amount(b.opt("add_cost"));
        double total = price(city, route, b) + add;
        double rise = Math.round(total * (costMultiplier - 1) * 10) / 10.0;
        return o("dispatching_order_uid", "quote-" + nextId++, "order_cost", total, "currency", city.getString("currency"),
                "discount_trip", false, "can_pay_bonuses", u.getDouble("points") >= total,
                "route_trip", json(routeJson(route)), "cost", total + rise, "add_cost", add + rise, "cost_max", (total + rise) * 2,
                "cost_min", total, "cost_multiplier", costMultiplier);
    }

    private Object createOrder(HttpExchange ex, JSONObject b) throws Exception {
        JSONObject u = authUser(ex);
        JSONObject city = city(header(ex, "City"), u);
        JSONArray route = route(b.optJSONArray("route"), city);
        if (route == null) {
            return err(-3, "Invalid route.");
        }
        JSONObject from = route.getJSONObject(0);
        JSONObject to = route.getJSONObject(route.length() - 1);
        boolean reservation = b.optBoolean("reservation");
        for (JSONObject o : orders.values()) {
            JSONArray r = o.getJSONArray("route");
            JSONObject oTo = r.getJSONObject(r.length() - 1);
            if (o.getString("user_id").equals(u.getString("id")) && o.getInt("close_reason") == -1
                    && reservation == o.getBoolean("reservation")
                    && (!reservation || o.getString("required_time").equals(b.optString("required_time")))
                    && address(r.getJSONObject(0)).equals(address(from)) && address(oTo).equals(address(to))) {
                return err(-21, "The same order is already in progress");
            }
        }
        String kind = authKind(ex);
        String pay = "1".equals(header(ex, "Card")) ? "card" : kind.equals("bonus") ? "bonus" : "cash";
        String uid = UUID.randomUUID().toString().replace("-", "");
        String requiredTime = reservation && !b.optString("required_time").isEmpty()
                ? b.optString("required_time") : iso(System.currentTimeMillis());
        JSONObject flags = new JSONObject();
        for (String key : new String[] {"minibus", "wagon", "premium", "baggage", "animal", "conditioner",
                "courier_delivery", "terminal", "receipt", "route_undefined"}) {
            flags.put(key, b.optBoolean(key));
        }
        JSONObject o = o("id", nextId++, "uid", uid, "user_id", u.getString("id"), "city_id", city.getString("id"),
                "create_date", now(), "reservation", reservation, "required_time", requiredTime, "route", route,
                "comment", b.optString("comment"), "entrance", b.optString("route_address_entrance_from"),
                "flags", flags, "pay", pay, "cost", price(city, route, b), "add_cost", amount(b.opt("add_cost")),
                "currency", city.getString("currency"), "close_reason", -1,
                "execution_status", reservation ? "WaitingCarSearch" : "SearchesForCar",
                "driver_execution_status", 0, "rating", 0, "comments", new JSONArray());
        orders.put(uid, o);
        lastOrderUid = uid;
        return o("dispatching_order_uid", uid, "discount_trip", false, "find_car_timeout", 600, "find_car_delay", 10,
                "order_cost", fmt(total(o)), "currency", city.getString("currency"),
                "route_address_from", point(from, true), "route_address_to", point(to, true), "required_time", requiredTime);
    }

    private Object cancel(String uid) throws Exception {
        JSONObject o = orders.get(uid);
        boolean ok = o != null && o.getInt("close_reason") == -1 && !o.has("driver");
        if (ok) {
            close(o, 1, "Canceled");
        }
        return o("order_client_cancel_result", ok ? 1 : 0, "dispatching_order_uid", uid);
    }

    private void close(JSONObject o, int reason, String status) throws Exception {
        o.put("close_reason", reason);
        o.put("execution_status", status);
    }

    private JSONObject orderStatus(JSONObject o) throws Exception {
        JSONObject d = o.optJSONObject("driver");
        JSONArray route = o.getJSONArray("route");
        JSONObject r = o("dispatching_order_uid", o.getString("uid"), "order_cost", fmt(total(o)),
                "currency", o.getString("currency"), "order_car_info", d == null ? JSONObject.NULL : d.getString("car"),
                "driver_phone", d == null ? JSONObject.NULL : d.getString("phone"),
                "required_time", o.getString("required_time"), "close_reason", o.getInt("close_reason"),
                "cancel_reason_comment", "", "order_is_archive", o.getInt("close_reason") != -1,
                "route_address_from", point(route.getJSONObject(0), false),
                "route_address_to", point(route.getJSONObject(route.length() - 1), false));
        JSONObject p = o.optJSONObject("position");
        if (p != null) {
            r.put("drivercar_position", o("lat", p.getDouble("lat"), "lng", p.getDouble("lng"),
                    "time_positioned_utc", p.getString("time_positioned_utc"), "altitude", "0", "accuracy", "5",
                    "bearing", p.getLong("bearing"), "speed", 0, "status", p.getString("status")));
        }
        return r;
    }

    /** The Firebase order node: the Java types the app casts to (see the file comment). */
    private JSONObject node(JSONObject o) throws Exception {
        JSONObject d = o.optJSONObject("driver");
        JSONArray route = o.getJSONArray("route");
        JSONObject from = route.getJSONObject(0);
        JSONObject n = o("dispatching_order_uid", o.getString("uid"), "execution_status", o.getString("execution_status"),
                "close_reason", o.getInt("close_reason"), "order_is_archive", o.getInt("close_reason") != -1,
                "order_cost", fmt(total(o)), "add_cost", fmt(o.getDouble("add_cost")), "currency", o.getString("currency"),
                "required_time", o.optString("required_time_car", o.getString("required_time")),
                "driver_execution_status", o.getInt("driver_execution_status"),
                "route_address_from", point(from, false), "route_address_from_coord", point(from, true),
                "route_address_to_coord", point(route.getJSONObject(route.length() - 1), true));
        if (d != null) {
            n.put("order_car_info", d.getString("car"));
            n.put("driver_phone", d.getString("phone"));
        }
        if (o.has("position")) {
            n.put("drivercar_position", o.getJSONObject("position"));
        }
        return n;
    }

    private Object currentOrders(JSONObject u, String uid) throws Exception {
        JSONArray out = new JSONArray();
        if (!uid.isEmpty()) {
            JSONObject o = userOrder(u, uid);
            out.put(o == null ? o("Message", "Order not found") : currentOrder(o));
            return out;
        }
        for (JSONObject o : orders.values()) {
            if (o.getString("user_id").equals(u.getString("id")) && o.getInt("close_reason") == -1) {
                out.put(currentOrder(o));
            }
        }
        return out;
    }

    private JSONObject currentOrder(JSONObject o) throws Exception {
        JSONObject d = o.optJSONObject("driver");
        JSONObject f = o.getJSONObject("flags");
        JSONArray route = o.getJSONArray("route");
        JSONObject from = route.getJSONObject(0);
        JSONObject to = route.length() > 1 ? route.getJSONObject(route.length() - 1) : new JSONObject();
        return o("id", o.getInt("id"), "d_order_uid", o.getString("uid"), "city_id", Integer.parseInt(o.getString("city_id")),
                "city", city(o.getString("city_id"), null).getString("name"), "create_date", o.getString("create_date"),
                "reservation", o.getBoolean("reservation") ? 1 : 0, "required_time", o.getString("required_time"),
                "order_cost", total(o), "order_car_info", d == null ? "" : d.getString("car"),
                "driver_phone", d == null ? "" : d.getString("phone"), "required_time_car", o.optString("required_time_car"),
                "driver_rating", d == null ? 0 : d.getInt("rating"), "from_address", from.getString("name"),
                "from_house", from.getString("number"), "from_entrance", o.getString("entrance"),
                "to_address", to.optString("name"), "to_house", to.optString("number"),
                "pay_bonus", o.getString("pay").equals("bonus") ? 1 : 0, "pay_card", o.getString("pay").equals("card") ? 1 : 0,
                "comment", o.getString("comment"), "execution_status", o.getString("execution_status"),
                "add_cost", o.getDouble("add_cost"), "lat", from.optDouble("lat", 0.0), "lng", from.optDouble("lng", 0.0),
                "minibus", flag(f, "minibus"), "wagon", flag(f, "wagon"), "premium", flag(f, "premium"),
                "baggage", flag(f, "baggage"), "animal", flag(f, "animal"), "counditioner", flag(f, "conditioner"),
                "courier_delivery", flag(f, "courier_delivery"), "terminal", flag(f, "terminal"),
                "receipt", flag(f, "receipt"), "route", routeNames(route));
    }

    private Object archive(JSONObject u) throws Exception {
        JSONArray out = new JSONArray();
        List<JSONObject> list = new ArrayList<>(orders.values());
        for (int i = list.size() - 1; i >= 0; i--) {
            JSONObject o = list.get(i);
            if (!o.getString("user_id").equals(u.getString("id")) || o.getInt("close_reason") == -1
                    || o.optBoolean("archive_deleted")) {
                continue;
            }
            JSONObject d = o.optJSONObject("driver");
            JSONArray route = o.getJSONArray("route");
            JSONObject from = route.getJSONObject(0);
            JSONObject to = route.length() > 1 ? route.getJSONObject(route.length() - 1) : new JSONObject();
            out.put(o("id", String.valueOf(o.getInt("id")), "city_id", o.getString("city_id"),
                    "city", city(o.getString("city_id"), null).getString("name"), "create_date", o.getString("create_date"),
                    "order_cost", fmt(total(o)), "order_car_info", d == null ? "" : d.getString("car"),
                    "driver_id", d == null ? "" : d.getString("id"), "driver_phone", d == null ? "" : d.getString("phone"),
                    "d_order_uid", o.getString("uid"), "rating", o.getInt("rating"), "driver_rating", d == null ? 0 : d.getInt("rating"),
                    "from_address", from.getString("name"), "from_house", from.getString("number"),
                    "from_entrance", o.getString("entrance"), "to_address", to.optString("name"), "to_house", to.optString("number"),
                    "pay_bonus", o.getString("pay").equals("bonus") ? 1 : 0, "pay_card", o.getString("pay").equals("card") ? 1 : 0,
                    "driver_in_blacklst", d != null && contains(u.getJSONArray("blacklist"), d.getString("id")) ? 1 : 0,
                    "from_lat", from.optDouble("lat", 0.0), "from_lng", from.optDouble("lng", 0.0),
                    "to_lat", to.optDouble("lat", 0.0), "to_lng", to.optDouble("lng", 0.0), "route", routeNames(route)));
        }
        return out;
    }

    private Object rate(JSONObject u, JSONObject b) throws Exception {
        JSONObject o = b.has("archive_id") ? archived(u, b.getString("archive_id")) : userOrder(u, b.optString("d_order_uid"));
        if (o == null) {
            return err(-1, "Order not found");
        }
        int rating = (int) Math.round(amount(b.opt("rating")));
        o.put("rating", rating);
        JSONObject d = o.optJSONObject("driver");
        if (d != null) {
            JSONArray reviews = d.getJSONArray("reviews");
            reviews.put(o("dt", now(), "comment", b.optString("comment"), "rating", rating));
            double sum = 0;
            for (int i = 0; i < reviews.length(); i++) {
                sum += reviews.getJSONObject(i).getInt("rating");
            }
            d.put("rating", (int) Math.round(sum / reviews.length()));
        }
        return o("Id", 4);
    }

    private Object lastAddresses(JSONObject u) throws Exception {
        JSONArray out = new JSONArray();
        List<String> seen = new ArrayList<>();
        List<JSONObject> list = new ArrayList<>(orders.values());
        for (int i = list.size() - 1; i >= 0 && out.length() < 10; i--) {
            JSONArray route = list.get(i).getJSONArray("route");
            for (int j = 0; j < route.length() && list.get(i).getString("user_id").equals(u.getString("id")); j++) {
                JSONObject p = route.getJSONObject(j);
                if (p.has("lat") && !seen.contains(address(p))) {
                    seen.add(address(p));
                    out.put(o("name", p.getString("name"), "house", p.getString("number"), "type", 1,
                            "lng", p.getDouble("lng"), "lat", p.getDouble("lat")));
                }
            }
        }
        return out;
    }

    private JSONObject userOrder(JSONObject u, String uid) throws Exception {
        JSONObject o = orders.get(uid);
        return o != null && o.getString("user_id").equals(u.getString("id")) ? o : null;
    }

    private JSONObject archived(JSONObject u, String archiveId) throws Exception {
        for (JSONObject o : orders.values()) {
            if (String.valueOf(o.getInt("id")).equals(archiveId) && o.getString("user_id").equals(u.getString("id"))) {
                return o;
            }
        }
        return null;
    }

    /** The user of a dispatch call: its Authorization's phone, with one of that user's password hashes. */
    private JSONObject authUser(HttpExchange ex) throws Exception {
        String[] auth = decodeAuthorization(header(ex, "Authorization"));
        JSONObject u = auth.length == 3 ? byPhone(auth[0]) : null;
        return u != null && contains(u.getJSONArray("hashes"), auth[1]) ? u : null;
    }

    private String authKind(HttpExchange ex) {
        return decodeAuthorization(header(ex, "Authorization"))[2];
    }

    private static String[] decodeAuthorization(String value) {
        try {
            if (value != null && value.startsWith("Basic ")) {
                return new String(Base64.getDecoder().decode(value.substring(6).trim()), StandardCharsets.UTF_8).split(":");
            }
        } catch (IllegalArgumentException e) {
            // not ours
        }
        return new String[0];
    }

    // ---- geography and prices ----

    private Object cities(String locale) throws Exception {
        JSONArray out = new JSONArray();
        JSONArray cities = data.getJSONArray("cities");
        for (int i = 0; i < cities.length(); i++) {
            out.put(cityJson(cities.getJSONObject(i), locale));
        }
        return out;
    }

    private JSONObject cityJson(JSONObject c, String locale) throws Exception {
        JSONObject r = new JSONObject(c.toString());
        r.remove("tariff");
        r.remove("names");
        r.put("name", c.getJSONObject("names").optString(locale, c.getString("name")));
        return r;
    }

    private Object nearestCity(double lat, double lng) throws Exception {
        JSONArray cities = data.getJSONArray("cities");
        JSONObject best = null;
        for (int i = 0; i < cities.length(); i++) {
            JSONObject c = cities.getJSONObject(i);
            if (distance(lat, lng, c) < 60000 && (best == null || distance(lat, lng, c) < distance(lat, lng, best))) {
                best = c;
            }
        }
        return best == null ? err(-1, "City not found") : cityJson(best, best.getString("locale"));
    }

    /** A city by id, else the user's city, else the first one. */
    private JSONObject city(String id, JSONObject u) throws Exception {
        JSONArray cities = data.getJSONArray("cities");
        for (int i = 0; i < cities.length(); i++) {
            if (cities.getJSONObject(i).getString("id").equals(id)) {
                return cities.getJSONObject(i);
            }
        }
        return u != null && !u.getString("city").equals(id) ? city(u.getString("city"), null) : cities.getJSONObject(0);
    }

    /** Houses within max(r, 1000) m, nearest first, grouped by street; places within 1500 m. */
    private Object geoSearch(double lat, double lng, int r) throws Exception {
        List<Object[]> hits = new ArrayList<>();
        JSONArray streets = data.getJSONArray("streets");
        for (int i = 0; i < streets.length(); i++) {
            JSONArray houses = streets.getJSONObject(i).getJSONArray("houses");
            for (int j = 0; j < houses.length(); j++) {
                double m = distance(lat, lng, houses.getJSONObject(j));
                if (m <= Math.max(r, 1000)) {
                    hits.add(new Object[] {m, streets.getJSONObject(i), houses.getJSONObject(j)});
                }
            }
        }
        hits.sort((x, y) -> Double.compare((Double) x[0], (Double) y[0]));
        Map<JSONObject, JSONArray> grouped = new LinkedHashMap<>();
        for (Object[] hit : hits.subList(0, Math.min(10, hits.size()))) {
            if (!grouped.containsKey(hit[1])) {
                grouped.put((JSONObject) hit[1], new JSONArray());
            }
            grouped.get(hit[1]).put(hit[2]);
        }
        JSONArray outStreets = new JSONArray();
        for (Map.Entry<JSONObject, JSONArray> e : grouped.entrySet()) {
            outStreets.put(o("name", e.getKey().getString("name"), "old_name", e.getKey().getString("old_name"),
                    "houses", e.getValue()));
        }
        JSONArray outPlaces = new JSONArray();
        JSONArray places = data.getJSONArray("places");
        for (int i = 0; i < places.length(); i++) {
            JSONObject p = places.getJSONObject(i);
            if (distance(lat, lng, p) <= 1500) {
                outPlaces.put(o("name", p.getString("name"), "lat", p.getDouble("lat"), "lng", p.getDouble("lng"),
                        "locale", p.getString("locale")));
            }
        }
        return o("geo_streets", o("geo_street", outStreets), "geo_objects", o("geo_object", outPlaces));
    }

    private Object geocoder(String name, String house) throws Exception {
        double[] at = geocode(name, house, null);
        return at == null ? err(-1, "Address not found") : o("name", name, "house", house, "lat", at[0], "lng", at[1]);
    }

    private Object autocomplete(String typed, String cityId) throws Exception {
        JSONArray out = new JSONArray();
        // A trailing house number is not part of the street name.
        String word = typed.trim().replaceAll("[\\s,]+\\d+\\S*$", "").toLowerCase();
        if (word.isEmpty()) {
            return out;
        }
        boolean anyCity = !city(cityId, null).getString("id").equals(cityId);
        JSONArray streets = data.getJSONArray("streets");
        for (int i = 0; i < streets.length(); i++) {
            JSONObject s = streets.getJSONObject(i);
            if ((anyCity || s.getString("city_id").equals(cityId)) && (s.getString("name").toLowerCase().contains(word)
                    || s.getString("old_name").toLowerCase().contains(word))) {
                JSONObject first = s.getJSONArray("houses").getJSONObject(0);
                out.put(o("type", 1, "name", s.getString("name"), "place_id", "street-" + i, "lat", first.getDouble("lat"),
                        "lng", first.getDouble("lng"), "houses", s.getJSONArray("houses")));
            }
        }
        JSONArray places = data.getJSONArray("places");
        for (int i = 0; i < places.length(); i++) {
            JSONObject p = places.getJSONObject(i);
            if ((anyCity || p.getString("city_id").equals(cityId)) && p.getString("name").toLowerCase().contains(word)) {
                out.put(o("type", 2, "name", p.getString("name"), "place_id", "place-" + i, "lat", p.getDouble("lat"),
                        "lng", p.getDouble("lng")));
            }
        }
        return out;
    }

    /** Coordinates of a street (and house) or place by name, the city's first; null if unknown. */
    private double[] geocode(String name, String house, String cityId) throws Exception {
        double[] found = null;
        JSONArray streets = data.getJSONArray("streets");
        for (int i = streets.length() - 1; i >= 0; i--) {
            JSONObject s = streets.getJSONObject(i);
            if (s.getString("name").equalsIgnoreCase(name.trim()) || s.getString("old_name").equalsIgnoreCase(name.trim())) {
                JSONArray houses = s.getJSONArray("houses");
                JSONObject h = houses.getJSONObject(0);
                for (int j = 0; j < houses.length(); j++) {
                    if (houses.getJSONObject(j).getString("house").equalsIgnoreCase(house.trim())) {
                        h = houses.getJSONObject(j);
                    }
                }
                if (found == null || s.getString("city_id").equals(cityId)) {
                    found = new double[] {h.getDouble("lat"), h.getDouble("lng")};
                }
            }
        }
        JSONArray places = data.getJSONArray("places");
        for (int i = 0; i < places.length() && found == null; i++) {
            if (places.getJSONObject(i).getString("name").equalsIgnoreCase(name.trim())) {
                found = new double[] {places.getJSONObject(i).getDouble("lat"), places.getJSONObject(i).getDouble("lng")};
            }
        }
        return found;
    }

    /** The request's route with coordinates filled in where known; null if it has no start. */
    private JSONArray route(JSONArray in, JSONObject city) throws Exception {
        if (in == null || in.length() == 0 || in.getJSONObject(0).optString("name").isEmpty()) {
            return null;
        }
        JSONArray out = new JSONArray();
        for (int i = 0; i < in.length(); i++) {
            JSONObject p = in.getJSONObject(i);
            if (p.optString("name").isEmpty()) {
                continue;
            }
            JSONObject q = o("name", p.getString("name"), "number", p.optString("number"));
            double[] at = p.has("lat") && p.has("lng") ? new double[] {p.getDouble("lat"), p.getDouble("lng")}
                    : geocode(p.getString("name"), p.optString("number"), city.getString("id"));
            if (at != null) {
                q.put("lat", at[0]);
                q.put("lng", at[1]);
            }
            out.put(q);
        }
        return out;
    }

    /** Tariff of the city: minimum, or start fee plus road kilometres (1.2 x straight line), plus options. */
    private double price(JSONObject city, JSONArray route, JSONObject b) throws Exception {
        JSONObject tariff = city.getJSONObject("tariff");
        double km = 0;
        JSONObject prev = null;
        for (int i = 0; i < route.length(); i++) {
            JSONObject p = route.getJSONObject(i);
            if (p.has("lat")) {
                if (prev != null) {
                    km += distance(prev.getDouble("lat"), prev.getDouble("lng"), p) / 1000 * 1.2;
                }
                prev = p;
            }
        }
        double price = b.optBoolean("route_undefined") ? tariff.getDouble("min")
                : Math.max(tariff.getDouble("min"), tariff.getDouble("base") + tariff.getDouble("per_km") * km);
        JSONObject options = tariff.getJSONObject("options");
        for (Iterator<String> it = options.keys(); it.hasNext(); ) {
            String key = it.next();
            if (b.optBoolean(key)) {
                price += options.getDouble(key);
            }
        }
        return Math.round(price * 10) / 10.0;
    }

    /** {"route": [[{lat, lng}, ...], ...]}: one straight six-point leg between consecutive stops. */
    private static JSONObject routeJson(JSONArray points) throws Exception {
        JSONArray legs = new JSONArray();
        JSONObject prev = null;
        for (int i = 0; i < points.length(); i++) {
            JSONObject p = points.getJSONObject(i);
            if (!p.has("lat")) {
                continue;
            }
            if (prev != null) {
                JSONArray leg = new JSONArray();
                for (int k = 0; k <= 5; k++) {
                    double t = k / 5.0;
                    leg.put(o("lat", prev.getDouble("lat") + (p.getDouble("lat") - prev.getDouble("lat")) * t,
                            "lng", prev.getDouble("lng") + (p.getDouble("lng") - prev.getDouble("lng")) * t));
                }
                legs.put(leg);
            }
            prev = p;
        }
        return o("route", legs);
    }

    /** "lng,lat;lng,lat;..." as route points. */
    private static JSONArray coordinates(String text) {
        JSONArray points = new JSONArray();
        for (String pair : text.split(";")) {
            String[] ll = pair.split(",");
            if (ll.length == 2) {
                points.put(o("lat", number(ll[1]), "lng", number(ll[0])));
            }
        }
        return points;
    }

    /** The drivers of the point's city (the nearest-city answer) within the radius in km, free and busy, where they stand. */
    private Object nearestCars(double lat, double lng, double radius) throws Exception {
        String cityId = ((JSONObject) nearestCity(lat, lng)).optString("id");
        JSONArray out = new JSONArray();
        JSONArray drivers = data.getJSONArray("drivers");
        for (int i = 0; i < drivers.length(); i++) {
            JSONObject driver = drivers.getJSONObject(i);
            if (driver.getString("city_id").equals(cityId) && distance(lat, lng, driver) <= radius * 1000) {
                out.put(o("drivercar_position", o("lat", driver.getDouble("lat"), "lng", driver.getDouble("lng"),
                        "time_positioned_utc", iso(System.currentTimeMillis()), "bearing", driver.getInt("bearing"), "speed", 0, "status", "gpsOk"),
                        "car", o("types", driver.getJSONArray("types"), "options", driver.getJSONArray("options")),
                        "state", driver.getString("state")));
            }
        }
        return out;
    }

    /** Minutes for the nearest free driver of the point's city to reach it; -1 when there is none. */
    private Object carTime(double lat, double lng, String lang) throws Exception {
        JSONObject driver = nearestFree(((JSONObject) nearestCity(lat, lng)).optString("id"), lat, lng, new JSONArray());
        if (driver == null) {
            return o("time", -1, "text", "");
        }
        long min = minutes(driver, lat, lng);
        return o("time", min, "text", min + " " + (lang.equals("1") ? "хв" : lang.equals("2") ? "мин" : "min"));
    }

    /** The free driver of the city nearest to the point, leaving out the ids listed; or null. */
    private JSONObject nearestFree(String cityId, double lat, double lng, JSONArray except) throws Exception {
        JSONArray drivers = data.getJSONArray("drivers");
        JSONObject best = null;
        for (int i = 0; i < drivers.length(); i++) {
            JSONObject d = drivers.getJSONObject(i);
            if (d.getString("city_id").equals(cityId) && d.getString("state").equals("Free") && !contains(except, d.getString("id"))
                    && (best == null || distance(lat, lng, d) < distance(lat, lng, best))) {
                best = d;
            }
        }
        return best;
    }

    /** Whole minutes to drive the straight line from the driver to the point at 24 km/h (400 m a minute), at least 1. */
    private static long minutes(JSONObject driver, double lat, double lng) throws Exception {
        return Math.max(1, (long) Math.ceil(distance(lat, lng, driver) / 400));
    }

    private JSONObject driver(String phone) throws Exception {
        JSONArray drivers = data.getJSONArray("drivers");
        for (int i = 0; i < drivers.length(); i++) {
            if (digits(drivers.getJSONObject(i).getString("phone")).equals(digits(phone))) {
                return drivers.getJSONObject(i);
            }
        }
        return null;
    }

    // ---- small helpers ----

    private JSONObject byPhone(String phone) {
        for (JSONObject u : users.values()) {
            if (u.optString("phone").equals(phone)) {
                return u;
            }
        }
        return null;
    }

    private static double total(JSONObject o) throws Exception {
        return o.getDouble("cost") + o.getDouble("add_cost");
    }

    private static JSONObject point(JSONObject p, boolean withCoordinates) {
        JSONObject r = o("name", p.optString("name"), "number", p.optString("number"));
        return withCoordinates ? set(set(r, "lat", p.optDouble("lat", 0.0)), "lng", p.optDouble("lng", 0.0)) : r;
    }

    private static String address(JSONObject p) {
        return (p.optString("name") + "|" + p.optString("number")).toLowerCase();
    }

    private static JSONArray routeNames(JSONArray route) throws Exception {
        JSONArray out = new JSONArray();
        for (int i = 0; i < route.length(); i++) {
            out.put(point(route.getJSONObject(i), false));
        }
        return out;
    }

    private static int flag(JSONObject flags, String key) {
        return flags.optBoolean(key) ? 1 : 0;
    }

    private static boolean contains(JSONArray array, String value) {
        for (int i = 0; i < array.length(); i++) {
            if (array.optString(i).equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static int indexOf(JSONArray array, String key, String value) {
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null && String.valueOf(item.opt(key)).equals(value)) {
                return i;
            }
        }
        return -1;
    }

    private static double distance(double lat, double lng, JSONObject p) throws Exception {
        double dLat = Math.toRadians(p.getDouble("lat") - lat);
        double dLng = Math.toRadians(p.getDouble("lng") - lng);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat))
                * Math.cos(Math.toRadians(p.getDouble("lat"))) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    private static double number(Object value) {
        try {
            return value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    /** A sum sent as a number or as text; 0 when missing or not a number. */
    private static double amount(Object value) {
        double d = number(value);
        return Double.isNaN(d) ? 0 : d;
    }

    /** 120.0 as "120", 3.5 as "3.5". */
    private static String fmt(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }

    private static String digits(String s) {
        return s == null ? "" : s.replaceAll("\\D", "");
    }

    private static String header(HttpExchange ex, String name) {
        return ex.getRequestHeaders().getFirst(name);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String iso(long time) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date(time));
    }

    private static String html(String body) {
        return "<!DOCTYPE html><html><body>" + body + "</body></html>";
    }

    private static JSONObject err(int id, String message) {
        return o("Message", message, "Id", id);
    }

    private static JSONObject o(Object... keysAndValues) {
        JSONObject r = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            set(r, (String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return r;
    }

    private static JSONObject set(JSONObject r, String key, Object value) {
        try {
            return r.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static JSONObject query(String raw) {
        JSONObject q = new JSONObject();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int i = pair.indexOf('=');
            set(q, decode(i < 0 ? pair : pair.substring(0, i)), decode(i < 0 ? "" : pair.substring(i + 1)));
        }
        return q;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static String sha512(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-512").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** JSON text in which every double keeps its decimal point (50.0, not 50) and longs stay whole. */
    private static String json(Object value) {
        StringBuilder sb = new StringBuilder();
        write(sb, value);
        return sb.toString();
    }

    private static void write(StringBuilder sb, Object v) {
        if (v instanceof JSONObject) {
            sb.append('{');
            for (Iterator<String> it = ((JSONObject) v).keys(); it.hasNext(); ) {
                String key = it.next();
                sb.append(JSONObject.quote(key)).append(':');
                write(sb, ((JSONObject) v).opt(key));
                sb.append(it.hasNext() ? "," : "");
            }
            sb.append('}');
        } else if (v instanceof JSONArray) {
            sb.append('[');
            for (int i = 0; i < ((JSONArray) v).length(); i++) {
                sb.append(i > 0 ? "," : "");
                write(sb, ((JSONArray) v).opt(i));
            }
            sb.append(']');
        } else if (v instanceof String) {
            sb.append(JSONObject.quote((String) v));
        } else if (v instanceof Double || v instanceof Float) {
            sb.append(Double.toString(((Number) v).doubleValue()));
        } else {
            sb.append(v == null || v == JSONObject.NULL ? "null" : v.toString());
        }
    }

    private interface Step {
        void run() throws Exception;
    }

    private static void run(Step step) {
        call(() -> {
            step.run();
            return null;
        });
    }

    private static <T> T call(Callable<T> callable) {
        try {
            return callable.call();
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
