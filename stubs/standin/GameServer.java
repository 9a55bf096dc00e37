// Stand-in for the game's server (the real one is not on these machines): a small HTTP server on
// 127.0.0.1 that keeps accounts in memory and answers the SDK's login, register, SMS, password
// reset, phone binding and real-name requests. SMS codes are printed to System.out.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

public class GameServer {
    private static final String WRONG_CODE = "Wrong verification code";
    private static final String NO_PHONE_ACCOUNT = "No account is bound to this phone";
    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private static class User {
        String id, name, password, token, phone = "", wxCode, realName, idCard;
        String plain; // server-made password, kept so later logins can hand it back; null once reset
    }

    private final HttpServer http;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private int nextId = 10001;
    private String actions = "";

    private GameServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
    }

    public static GameServer start(int port) throws IOException {
        GameServer server = new GameServer(port);
        server.http.start();
        return server;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    public synchronized void setActions(String spec) {
        actions = spec == null ? "" : spec;
    }

    public synchronized String lastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    public static void main(String[] args) throws IOException {
        int port = 8765;
        String spec = "";
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals("--port")) {
                port = Integer.parseInt(args[++i]);
            } else if (args[i].equals("--actions")) {
                spec = args[++i];
            }
        }
        GameServer server = start(port);
        server.setActions(spec);
        System.out.println(server.url());
    }

    private void handle(HttpExchange ex) throws IOException {
        JsonObject answer;
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            answer = answer(ex.getRequestURI().getPath(), parseForm(body));
        } catch (RuntimeException e) {
            answer = error("Server error: " + e);
        }
        byte[] bytes = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized JsonObject answer(String path, Map<String, String> p) {
        switch (path) {
            case "/login": return login(p);
            case "/register": return register(p);
            case "/sms": return sms(p.get("phone"), p.get("purpose"));
            case "/reset": return reset(p.get("phone"), p.get("code"), p.get("password"));
            case "/bind": return bind(p);
            case "/realname": return realName(p);
            default: return error("Unknown path " + path);
        }
    }

    private JsonObject login(Map<String, String> p) {
        String type = p.get("type");
        if ("token".equals(type)) {
            User u = users.get(p.get("uid"));
            if (u == null) {
                return error("Unknown user");
            }
            if (!u.token.equals(p.get("token"))) {
                JsonObject o = status("relogin");
                o.addProperty("errmsg", "Login expired, please log in again");
                return o;
            }
            return loggedIn(u, false);
        }
        if (!p.get("account").isEmpty() && !p.get("password").isEmpty()) {
            User u = byName(p.get("account"));
            if (u == null || !u.password.equals(p.get("password"))) {
                return error("Wrong account or password");
            }
            return loggedIn(u, false);
        }
        if ("visitor".equals(type)) {
            User u = newUser(null, null);
            u.name = "visitor" + u.id;
            return loggedIn(u, true);
        }
        if ("weixin".equals(type)) {
            String code = p.get("code");
            if (code.isEmpty()) {
                return error("Missing weixin code");
            }
            User u = find(x -> code.equals(x.wxCode));
            if (u != null) {
                return loggedIn(u, false);
            }
            u = newUser(null, null);
            u.name = "wx" + u.id;
            u.wxCode = code;
            return loggedIn(u, true);
        }
        if ("phone".equals(type)) {
            String phone = p.get("phone");
            if (!codeMatches(phone, p.get("code"))) {
                return error(WRONG_CODE);
            }
            smsCodes.remove(phone);
            User u = byPhone(phone);
            if (u != null) {
                return loggedIn(u, false);
            }
            u = newUser(phone, null);
            u.phone = phone;
            return loggedIn(u, true);
        }
        return error("Unknown login type");
    }

    private JsonObject register(Map<String, String> p) {
        String name = p.get("account"), password = p.get("password");
        if (name.isEmpty() || password.isEmpty()) {
            return error("Account and password are required");
        }
        if (byName(name) != null) {
            return error("Account already exists");
        }
        return loggedIn(newUser(name, password), true);
    }

    private JsonObject sms(String phone, String purpose) {
        if (!phone.matches("1\\d{10}")) {
            return error("Invalid phone number");
        }
        if ("reset".equals(purpose) && byPhone(phone) == null) {
            return error(NO_PHONE_ACCOUNT);
        }
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        System.out.println("SMS code for " + phone + ": " + code);
        return status("ok");
    }

    private JsonObject reset(String phone, String code, String password) {
        if (!codeMatches(phone, code)) {
            return error(WRONG_CODE);
        }
        User u = byPhone(phone);
        if (u == null) {
            return error(NO_PHONE_ACCOUNT);
        }
        u.password = password;
        u.plain = null;
        smsCodes.remove(phone);
        JsonObject user = new JsonObject();
        user.addProperty("name", u.name);
        JsonObject o = status("ok");
        o.add("user", user);
        return o;
    }

    private JsonObject bind(Map<String, String> p) {
        User u = signedIn(p);
        if (u == null) {
            return error("Login expired, please log in again");
        }
        String phone = p.get("phone");
        if (!codeMatches(phone, p.get("code"))) {
            return error(WRONG_CODE);
        }
        User owner = byPhone(phone);
        if (owner != null && owner != u) {
            return error("Phone already bound");
        }
        u.phone = phone;
        smsCodes.remove(phone);
        return status("ok");
    }

    private JsonObject realName(Map<String, String> p) {
        User u = signedIn(p);
        if (u == null) {
            return error("Login expired, please log in again");
        }
        if (p.get("name").isEmpty() || p.get("idcard").isEmpty()) {
            return error("Name and ID card number are required");
        }
        u.realName = p.get("name");
        u.idCard = p.get("idcard");
        return status("ok");
    }

    /** Creates a user; a null password means the server makes one up (kept in plain form too). */
    private User newUser(String name, String password) {
        User u = new User();
        u.id = String.valueOf(nextId++);
        u.name = name;
        if (password == null) {
            u.plain = randomString(8);
            password = md5Hex(u.plain);
        }
        u.password = password;
        users.put(u.id, u);
        return u;
    }

    private JsonObject loggedIn(User u, boolean created) {
        u.token = randomString(32);
        JsonObject user = new JsonObject();
        user.addProperty("id", u.id);
        user.addProperty("name", u.name);
        user.addProperty("password", u.plain != null ? u.plain : u.password);
        user.addProperty("token", u.token);
        user.addProperty("created", created ? "1" : "0");
        user.addProperty("phone", u.phone);
        JsonArray list = new JsonArray();
        for (String item : actions.split(",")) {
            String[] parts = item.trim().split(":");
            String type = parts[0].trim();
            if (type.isEmpty() || type.equals("mobile") && !u.phone.isEmpty()
                    || type.equals("real_name") && u.realName != null) {
                continue;
            }
            JsonObject action = new JsonObject();
            action.addProperty("type", type);
            action.addProperty("force", parts.length > 1 ? parts[1].trim() : "0");
            list.add(action);
        }
        JsonObject o = status("ok");
        o.add("user", user);
        o.add("actions", list);
        return o;
    }

    private User signedIn(Map<String, String> p) {
        User u = users.get(p.get("uid"));
        return u != null && u.token != null && u.token.equals(p.get("token")) ? u : null;
    }

    private boolean codeMatches(String phone, String code) {
        return !code.isEmpty() && code.equals(smsCodes.get(phone));
    }

    private User find(Predicate<User> test) {
        for (User u : users.values()) {
            if (test.test(u)) {
                return u;
            }
        }
        return null;
    }

    private User byName(String name) {
        return find(u -> u.name.equals(name));
    }

    private User byPhone(String phone) {
        return phone.isEmpty() ? null : find(u -> phone.equals(u.phone));
    }

    private String randomString(int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return sb.toString();
    }

    private static String md5Hex(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Parses a form body; a missing parameter reads as "". */
    private static Map<String, String> parseForm(String body) {
        Map<String, String> map = new HashMap<String, String>() {
            @Override
            public String get(Object key) {
                String v = super.get(key);
                return v == null ? "" : v;
            }
        };
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            String[] kv = pair.split("=", 2);
            map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return map;
    }

    private static JsonObject status(String status) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("errmsg", "");
        return o;
    }

    private static JsonObject error(String message) {
        JsonObject o = status("error");
        o.addProperty("errmsg", message);
        return o;
    }
}
