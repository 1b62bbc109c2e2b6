/*
 * Stand-in, for runs and tests on this machine, for the chat app's outside services:
 * - the app's backend: the *.jsp endpoints (users, profile pictures, settings, sending a push),
 * - the Firebase Realtime Database's REST paths (PUT and GET /<path>.json),
 * - the app config JSON that Firebase Remote Config's my_config names (/config.json),
 * - a tiny IP-location lookup answering as ipstack does (/ipstack/<ip>),
 * - the push queue of Firebase Cloud Messaging (/pushes?user_id=..., emptied by the host's part).
 * JDK only, listens on 127.0.0.1 only and keeps all its data in memory while it runs.
 * Run: java stubs/server/StubServer.java [port, default 8080] [admin_ids, comma-separated]
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StubServer {

    // What check_user.jsp answers in USER_INFO (the first eight are what the app reads).
    static final String[] INFO_KEYS = {"country", "gender", "dob", "mobile_no", "name", "user_id", "auth_id", "is_verified",
            "age", "lat_lng", "address", "last_time", "notification_status", "token"};
    /**
     * Columns of each get_users row, in this order; profile_pic has no field of its own and is
     * copied from the user's ppmt.
     */
    static final String[] LIST_KEYS = {"user_id", "name", "gender", "dob", "country", "last_time", "profile_pic", "is_verified"};
    /**
     * Picture fields every user holds, blanked by newUser; get_pp_info and get_my_pp_info answer
     * exactly these.
     */
    static final String[] PP_KEYS = {"ppm", "ppmt", "pp1", "pp1t", "pp2", "pp2t", "pp3", "pp3t"};
    // The update_*.jsp endpoints and the user fields each stores (update_dob_gender's date_of_birth becomes dob).
    static final Map<String, String[]> UPDATES = Map.of(
            "update_ppm", new String[]{"ppm", "ppmt"},
            "update_pp1", new String[]{"pp1", "pp1t"},
            "update_pp2", new String[]{"pp2", "pp2t"},
            "update_pp3", new String[]{"pp3", "pp3t"},
            "update_dob_gender", new String[]{"gender", "age"},
            "update_location", new String[]{"lat_lng", "address"},
            "update_me", new String[]{},
            "update_fcm", new String[]{"token"},
            "update_notification_status", new String[]{"notification_status"});

    // network, prefix length, city, region_name, country_name, zip, continent_name, latitude, longitude
    static final String[][] PLACES = {
            {"127.0.0.0", "8", "Pune", "Maharashtra", "India", "411001", "Asia", "18.5204", "73.8567"},
            {"10.0.0.0", "8", "Mumbai", "Maharashtra", "India", "400001", "Asia", "19.0760", "72.8777"},
            {"172.16.0.0", "12", "Bengaluru", "Karnataka", "India", "560001", "Asia", "12.9716", "77.5946"},
            {"192.168.0.0", "16", "Chennai", "Tamil Nadu", "India", "600001", "Asia", "13.0827", "80.2707"},
            {"203.0.113.0", "24", "New Delhi", "Delhi", "India", "110001", "Asia", "28.6139", "77.2090"},
    };

    /**
     * Set from the first argument, then overwritten with the bound port, so an argument of 0
     * leaves the port the system chose; config() puts it into the URLs it serves.
     */
    static int port;
    static List<String> adminIds = new ArrayList<>();
    /**
     * Keyed by auth_id and kept in insertion order, so get_users lists users in the order they
     * were created; lookups by user_id go through byUserId's linear scan.
     */
    static final Map<String, Map<String, String>> users = new LinkedHashMap<>();       // by auth_id
    /**
     * Each recipient's queue is removed whole by /pushes, so a push is handed out once and a
     * second poll gets an empty LIST.
     */
    static final Map<String, List<Map<String, String>>> pushes = new HashMap<>();       // by recipient user_id
    /**
     * Null until the first PUT; a PUT at the root may leave it a list or a plain value rather than
     * a map.
     */
    static Object database;                                                             // the Realtime Database's root
    /**
     * Last user_id given out; create_user keeps ids strictly increasing from it.
     */
    static long lastUserId;

    public static void main(String[] args) throws IOException {
        // A non-numeric argument throws NumberFormatException here and the server never starts.
        port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        if (args.length > 1) {
            for (String id : args[1].split(",")) {
                // Blank entries are skipped, so "5,,6" gives two admins.
                if (id.trim().isEmpty()) continue;
                adminIds.add(id.trim());
                // Each admin is a user the server holds from the start, so pushes to it are queued.
                newUser("admin-" + id.trim(), id.trim(), "0").put("name", "Admin");
            }
        }
        // Bound to the loopback address only; backlog 0 asks for the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        port = server.getAddress().getPort();
        // One context for "/" sends every path to handle, which does its own routing.
        server.createContext("/", StubServer::handle);
        server.start();
        System.out.println("StubServer listening on 127.0.0.1:" + port);
    }

    /**
     * user_id and auth_id go in first so putIfAbsent keeps them while INFO_KEYS fills the rest
     * with ""; the later puts then overwrite is_verified, notification_status and last_time. An
     * existing user under the same authId is replaced.
     */
    static Map<String, String> newUser(String authId, String userId, String now) {
        Map<String, String> user = new LinkedHashMap<>();
        user.put("user_id", userId);
        user.put("auth_id", authId);
        for (String key : INFO_KEYS) user.putIfAbsent(key, "");
        for (String key : PP_KEYS) user.put(key, "");
        user.put("is_verified", "0");
        user.put("notification_status", "1");
        user.put("last_time", now);
        users.put(authId, user);
        return user;
    }

    /**
     * Synchronized because every map and field here is static and unsynchronized, so requests run
     * one at a time. Routes are tried in order: .jsp, /config.json, /ipstack/, /pushes, then any
     * other GET or PUT on .json goes to the database.
     */
    static synchronized void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        String body;
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
            Object answer = null;
            if (path.endsWith(".jsp")) {
                // Strips the leading slash and ".jsp": "/check_user.jsp" gives "check_user";
                // "/a/b.jsp" gives "a/b", which matches no endpoint and ends as 404.
                answer = jsp(path.substring(1, path.length() - 4), q);
            } else if (path.equals("/config.json")) {
                answer = config();
            } else if (path.startsWith("/ipstack/")) {
                answer = ipstack(path.substring("/ipstack/".length()));
            } else if (path.equals("/pushes")) {
                List<Map<String, String>> queue = pushes.remove(q.getOrDefault("user_id", ""));
                answer = status("0", "Pushes taken", "LIST", queue == null ? new ArrayList<>() : queue);
            }
            // answer stays null for unknown routes and for .jsp names jsp does not know.
            if (answer != null) {
                body = write(answer);
            } else if (path.endsWith(".json") && (method.equals("GET") || method.equals("PUT"))) {
                String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                // "/chats/1.json" reaches the database as "/chats/1".
                body = database(method, path.substring(0, path.length() - ".json".length()), text);
            } else {
                code = 404;
                body = write(status("1", "Not found: " + method + " " + path));
            }
        } catch (IllegalArgumentException e) {
            code = 400;
            // String.valueOf turns a null message into the text "null" instead of throwing.
            body = "{\"error\":" + write(String.valueOf(e.getMessage())) + "}";
        } catch (Exception e) {
            code = 500;
            body = "{\"error\":" + write(String.valueOf(e)) + "}";
        }
        send(exchange, code, body);
    }

    static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        // The length passed is the UTF-8 byte count, not the character count, so non-ASCII text is
        // not cut off.
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        // Splitting happens before decoding, so an encoded %26 stays inside its value; a repeated
        // key keeps the last value and a key without '=' gets "".
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String key = i < 0 ? pair : pair.substring(0, i);
            String value = i < 0 ? "" : pair.substring(i + 1);
            q.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return q;
    }

    // ---------- the app's backend ----------

    static Map<String, Object> jsp(String name, Map<String, String> q) {
        String now = String.valueOf(System.currentTimeMillis());
        // update_dob_gender and update_notification_status name the auth_id "uid"
        String authId = q.containsKey("auth_id") ? q.get("auth_id") : q.getOrDefault("uid", "");
        Map<String, String> me = users.get(authId);
        // Runs before the switch, so any .jsp call by a known user, even to an unknown endpoint,
        // refreshes that user's last_time.
        if (me != null) me.put("last_time", now);
        Map<String, Object> r;
        switch (name) {
            case "check_user":
                if (authId.isEmpty()) return status("2", "auth_id missing");
                // STATUS codes used here: "0" success, "2" missing input, "4" user not found, "7"
                // recipient has notifications off.
                r = status("0", me == null ? "New user" : "Old user", "USER_STATUS", me == null ? "NEW" : "OLD");
                if (me != null) r.put("USER_INFO", pick(me, INFO_KEYS));
                return r;
            case "create_user":
                if (blank(q.get("name")) || blank(q.get("auth_id"))) return status("2", "name and auth_id are needed");
                if (me == null) {
                    // Taking the larger of the clock and last+1 keeps ids unique within a
                    // millisecond: last 1000 and clock 1000 gives 1001.
                    lastUserId = Math.max(System.currentTimeMillis(), lastUserId + 1);
                    me = newUser(authId, String.valueOf(lastUserId), now);
                }
                // For a returning auth_id the user_id is kept and only the fields sent are
                // overwritten, because store copies only keys present in the query.
                store(q, me, "country", "dob", "gender", "mobile_no", "name", "lat_lng", "address");
                return status("0", "User created", "user_id", me.get("user_id"));
            case "get_users":
                if (me == null) return status("4", "User not found");
                List<Map<String, String>> list = new ArrayList<>();
                // Lists every user, the caller and the admins included.
                for (Map<String, String> user : users.values()) {
                    // Works on a copy so adding profile_pic does not put an extra field into the
                    // stored user.
                    Map<String, String> row = new LinkedHashMap<>(user);
                    row.put("profile_pic", user.get("ppmt"));
                    list.add(pick(row, LIST_KEYS));
                }
                return status("0", "Users", "LIST", list);
            case "get_my_pp_info":
            case "get_pp_info":
                // get_pp_info looks up the query's user_id, get_my_pp_info uses the caller; a
                // missing user_id matches nobody and gives "4".
                Map<String, String> owner = name.equals("get_pp_info") ? byUserId(q.get("user_id")) : me;
                if (owner == null) return status("4", "User not found");
                return status("0", "Profile pictures", "USER_PP_INFO", pick(owner, PP_KEYS));
            case "send_noti":
                if (me == null) return status("4", "Sender not found");
                Map<String, String> to = byUserId(q.get("user_id"));
                if (to == null) return status("4", "Recipient not found");
                // Only the exact value "0" blocks; any other notification_status lets the push
                // through.
                if ("0".equals(to.get("notification_status"))) return status("7", "Recipient has notifications off");
                Map<String, String> data = new LinkedHashMap<>();
                data.put("uid", me.get("user_id"));
                data.put("name", q.getOrDefault("from_name", ""));
                data.put("message", q.getOrDefault("msg", ""));
                data.put("unix_time", now);
                data.put("viewType", q.getOrDefault("viewType", ""));
                data.put("type", q.getOrDefault("type", ""));
                data.put("country", me.get("country"));
                // Queued under the recipient's user_id, which /pushes later takes by user_id.
                pushes.computeIfAbsent(to.get("user_id"), k -> new ArrayList<>()).add(data);
                return status("0", "Notification queued");
            default:
                // Unknown names give null, which handle answers with 404.
                if (!UPDATES.containsKey(name)) return null;
                if (me == null) return status("4", "User not found");
                store(q, me, UPDATES.get(name));
                // Copied only when date_of_birth was sent; the store call above never touches dob.
                if (name.equals("update_dob_gender") && q.containsKey("date_of_birth")) me.put("dob", q.get("date_of_birth"));
                return status("0", "Updated");
        }
    }

    /**
     * Extra arguments are read as key/value pairs: status("0", "x", "LIST", list) adds LIST; an
     * odd last element is ignored, and a non-String key throws ClassCastException, which handle
     * answers with 500.
     */
    static Map<String, Object> status(String status, String msg, Object... more) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("STATUS", status);
        r.put("MSG", msg);
        for (int i = 0; i + 1 < more.length; i += 2) r.put((String) more[i], more[i + 1]);
        return r;
    }

    /**
     * Keys come out in the array's order, with "" for any field the user map lacks.
     */
    static Map<String, String> pick(Map<String, String> from, String[] keys) {
        Map<String, String> r = new LinkedHashMap<>();
        for (String key : keys) r.put(key, from.getOrDefault(key, ""));
        return r;
    }

    static void store(Map<String, String> q, Map<String, String> user, String... keys) {
        for (String key : keys) {
            if (q.containsKey(key)) user.put(key, q.get(key));
        }
    }

    static Map<String, String> byUserId(String userId) {
        for (Map<String, String> user : users.values()) {
            if (user.get("user_id").equals(userId)) return user;
        }
        return null;
    }

    static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    // ---------- app config and IP location ----------

    // The JSON AppConfig reads with Gson; base_url is the host:port the app puts in its URLs.
    static Object config() {
        // The text is parsed back into maps so handle can write it like any other answer; its
        // numbers become BigDecimal, so target 1 is written as 1.
        return new Parser(String.format("{\"app_2\":\"app.chat.s2s\","
                + "\"supported_version\":{\"android\":{\"target\":1,\"min\":1}},"
                + "\"config\":{\"features\":{\"InterstitialAd\":{\"show\":true},\"BannerAd\":{\"show\":true}},"
                + "\"app_base\":{\"base_url\":\"127.0.0.1:%d\",\"ipstack_url\":\"http://127.0.0.1:%d/ipstack/127.0.0.1\","
                + "\"admin_ids\":%s}}}", port, port, write(adminIds))).parseAll();
    }

    static Map<String, Object> ipstack(String ip) {
        long address = ipv4(ip);
        for (String[] place : PLACES) {
            int bits = Integer.parseInt(place[1]);
            long mask = bits == 0 ? 0 : (0xFFFFFFFFL << (32 - bits)) & 0xFFFFFFFFL;
            // address >= 0 skips text ipv4 rejected; rows are tried in order and the first match
            // answers.
            if (address >= 0 && (address & mask) == ipv4(place[0])) {
                Map<String, Object> r = new LinkedHashMap<>();
                r.put("city", place[2]);
                r.put("region_name", place[3]);
                r.put("country_name", place[4]);
                r.put("zip", place[5]);
                r.put("continent_name", place[6]);
                // BigDecimal makes write emit 18.5204 as a JSON number, not a quoted string.
                r.put("latitude", new BigDecimal(place[7]));
                r.put("longitude", new BigDecimal(place[8]));
                return r;
            }
        }
        // Any address no row covers, or text that is not IPv4, gets this single field.
        return Map.of("success", false);
    }

    // The address as a number, -1 when it is not a dotted IPv4 address.
    static long ipv4(String ip) {
        // The -1 limit keeps trailing empty parts, so "1.2.3." gives four parts and fails on the
        // empty one instead of passing as three.
        String[] parts = ip.split("\\.", -1);
        if (parts.length != 4) return -1;
        long address = 0;
        for (String part : parts) {
            if (!part.matches("\\d{1,3}") || Integer.parseInt(part) > 255) return -1;
            address = address * 256 + Integer.parseInt(part);
        }
        return address;
    }

    // ---------- Realtime Database REST ----------

    // GET answers the value at the path (null when absent); PUT stores the body there and answers it.
    @SuppressWarnings("unchecked")
    static String database(String method, String path, String text) {
        List<String> keys = new ArrayList<>();
        // Empty segments are dropped, so "/a//b" equals "/a/b" and "" or "/" means the root.
        for (String key : path.split("/")) {
            if (!key.isEmpty()) keys.add(key);
        }
        if (method.equals("GET")) {
            Object node = database;
            // A missing key or a non-map value on the way gives null, which is written as "null".
            for (String key : keys) node = node instanceof Map ? ((Map<String, Object>) node).get(key) : null;
            return write(node);
        }
        // The body is parsed before anything changes, so invalid JSON answers 400 and leaves the
        // database as it was.
        Object value = new Parser(text).parseAll();
        // A root PUT replaces the whole tree, with any value, null included.
        if (keys.isEmpty()) {
            database = value;
            return write(value);
        }
        // A non-map root, including an empty one, is replaced by an empty map before a path under
        // it is written.
        if (!(database instanceof Map)) database = new LinkedHashMap<String, Object>();
        Map<String, Object> node = (Map<String, Object>) database;
        for (String key : keys.subList(0, keys.size() - 1)) {
            // A missing or non-map value on the way is replaced by an empty map, discarding what
            // was there.
            if (!(node.get(key) instanceof Map)) node.put(key, new LinkedHashMap<String, Object>());
            node = (Map<String, Object>) node.get(key);
        }
        String last = keys.get(keys.size() - 1);
        // A null body deletes the key; the parent maps stay even when left empty.
        if (value == null) node.remove(last);
        else node.put(last, value);
        return write(value);
    }

    // ---------- JSON ----------

    static String write(Object value) {
        StringBuilder sb = new StringBuilder();
        write(value, sb);
        return sb.toString();
    }

    /**
     * Map keys are written as strings via String.valueOf; anything not a map, list, number or
     * boolean is written as a quoted string of its toString.
     */
    static void write(Object value, StringBuilder sb) {
        if (value == null) {
            sb.append("null");
        } else if (value instanceof Map) {
            sb.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                sb.append(sep);
                write(String.valueOf(e.getKey()), sb);
                sb.append(':');
                write(e.getValue(), sb);
                sep = ",";
            }
            sb.append('}');
        } else if (value instanceof List) {
            sb.append('[');
            String sep = "";
            for (Object item : (List<?>) value) {
                sb.append(sep);
                write(item, sb);
                sep = ",";
            }
            sb.append(']');
        } else if (value instanceof BigDecimal) {
            // toPlainString keeps numbers out of exponent form, so 1E+3 is written as 1000.
            sb.append(((BigDecimal) value).toPlainString());
        } else if (value instanceof Number || value instanceof Boolean) {
            sb.append(value);
        } else {
            sb.append('"');
            for (char c : value.toString().toCharArray()) {
                if (c == '"' || c == '\\') sb.append('\\').append(c);
                else if (c == '\n') sb.append("\\n");
                else if (c == '\r') sb.append("\\r");
                else if (c == '\t') sb.append("\\t");
                else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                else sb.append(c);
            }
            sb.append('"');
        }
    }

    // A small JSON reader for PUT bodies: objects, arrays, strings, numbers, true, false, null.
    static class Parser {
        final String s;
        /**
         * Cursor into s; each parse call leaves it just past the value it read.
         */
        int i;

        Parser(String s) {
            this.s = s;
        }

        Object parseAll() {
            Object value = parse();
            skip();
            // Rejects trailing text: "1 2" fails at character 2.
            if (i != s.length()) throw error();
            return value;
        }

        Object parse() {
            skip();
            if (i >= s.length()) throw error();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                i++;
                skip();
                if (peek('}')) return map;
                do {
                    skip();
                    if (!peek('"')) throw error();
                    // peek consumed the opening quote, so stepping back lets parse read the key as
                    // a string.
                    i--;
                    String key = (String) parse();
                    skip();
                    if (!peek(':')) throw error();
                    // A repeated key keeps its later value.
                    map.put(key, parse());
                    skip();
                } while (peek(','));
                if (!peek('}')) throw error();
                return map;
            }
            if (c == '[') {
                List<Object> list = new ArrayList<>();
                i++;
                skip();
                if (peek(']')) return list;
                do {
                    list.add(parse());
                    skip();
                } while (peek(','));
                if (!peek(']')) throw error();
                return list;
            }
            if (c == '"') {
                StringBuilder sb = new StringBuilder();
                i++;
                while (i < s.length() && s.charAt(i) != '"') {
                    char ch = s.charAt(i++);
                    if (ch == '\\' && i < s.length()) {
                        char e = s.charAt(i++);
                        // An escape with fewer than four characters left takes the else branch and
                        // gives a plain 'u'; non-hex digits throw NumberFormatException, which
                        // handle answers with 400.
                        if (e == 'u' && i + 4 <= s.length()) {
                            ch = (char) Integer.parseInt(s.substring(i, i + 4), 16);
                            i += 4;
                        } else {
                            // Any other escaped character stands for itself, so \" gives " and \/
                            // gives /.
                            ch = e == 'n' ? '\n' : e == 't' ? '\t' : e == 'r' ? '\r' : e == 'b' ? '\b' : e == 'f' ? '\f' : e;
                        }
                    }
                    sb.append(ch);
                }
                // An unterminated string runs to the end of the text and fails here.
                if (!peek('"')) throw error();
                return sb.toString();
            }
            for (String word : new String[]{"true", "false", "null"}) {
                // Matched as a prefix, so "trueX" reads true and parseAll then fails at X.
                if (s.startsWith(word, i)) {
                    i += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            try {
                return new BigDecimal(s.substring(start, i));
            } catch (NumberFormatException e) {
                throw error();
            }
        }

        /**
         * Advances past c only when it matches, so callers can test for an optional character.
         */
        boolean peek(char c) {
            if (i < s.length() && s.charAt(i) == c) {
                i++;
                return true;
            }
            return false;
        }

        void skip() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }

        /**
         * Returned, not thrown, so callers write "throw error()"; i is the position reached when
         * parsing failed.
         */
        IllegalArgumentException error() {
            return new IllegalArgumentException("Invalid data; couldn't parse JSON at character " + i);
        }
    }
}
