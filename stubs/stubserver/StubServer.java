/*
 * Stand-in for the SDK server and the game login server, one small HTTP server on 127.0.0.1:18089.
 * SDK server (POST, form field "data" holding the request JSON), replies {"status":200,"uid":...,"access_token":...}
 * or {"status":<error>,"message":...}:
 *   /sdk/login          guest (register_type 1, one uid per device_id) and Facebook/Google (3/4, one uid per access_id)
 *   /sdk/account_login  mail + password: registers a new mail, checks the password after (401)
 *   /sdk/auto_login     uid + access_token must match (402)
 *   /sdk/logout         uid + access_token must match (402); the token is dropped
 * Game login server (GET /game/login?openid&token&sign): sign = md5(openid|token|key), token checked at the SDK
 * server; replies {"errcode":0,"openid":...} or {"errcode":1|2,"errmessage":...}.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class StubServer {
    public static final int PORT = 18089;
    private static HttpServer server;

    private final String signKey;
    private final Map<String, String> uidByLogin = new HashMap<>();
    private final Map<String, String> passwordByMail = new HashMap<>();
    private final Map<String, String> tokenByUid = new HashMap<>();
    private int nextUid = 10001;

    private StubServer(String signKey) {
        this.signKey = signKey;
    }

    /** Starts the server once; signKey is the game's badao_singkey. */
    public static synchronized void start(String signKey) throws IOException {
        if (server != null) {
            return;
        }
        StubServer stub = new StubServer(signKey);
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        } catch (BindException alreadyRunning) {
            return;
        }
        server.createContext("/sdk/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String endpoint = exchange.getRequestURI().getPath().substring("/sdk/".length());
            reply(exchange, () -> stub.sdk(endpoint, new JSONObject(form(body).getOrDefault("data", "{}"))));
        });
        server.createContext("/game/login", exchange ->
                reply(exchange, () -> stub.gameLogin(form(exchange.getRequestURI().getRawQuery()))));
        server.start();
    }

    private synchronized JSONObject sdk(String endpoint, JSONObject request) throws JSONException {
        String uid = request.optString("uid");
        String token = request.optString("access_token");
        switch (endpoint) {
            case "login": {
                int type = request.optInt("register_type");
                String id = request.optString(type == 1 ? "device_id" : "access_id");
                if (id.isEmpty()) {
                    return error(400, "no device or access id");
                }
                return session(uidFor(type + ":" + id));
            }
            case "account_login": {
                String mail = request.optString("mail");
                String password = request.optString("password");
                if (mail.isEmpty() || password.isEmpty()) {
                    return error(400, "mail and password are required");
                }
                String known = passwordByMail.putIfAbsent(mail, password);
                if (known != null && !known.equals(password)) {
                    return error(401, "wrong password");
                }
                return session(uidFor("mail:" + mail));
            }
            case "auto_login":
                return token.equals(tokenByUid.get(uid)) ? ok().put("uid", uid).put("access_token", token)
                        : error(402, "session expired");
            case "logout":
                if (!token.equals(tokenByUid.get(uid))) {
                    return error(402, "session expired");
                }
                tokenByUid.remove(uid);
                return ok();
            default:
                return error(404, "unknown endpoint " + endpoint);
        }
    }

    private synchronized JSONObject gameLogin(Map<String, String> query) throws JSONException {
        String openid = query.getOrDefault("openid", "");
        String token = query.getOrDefault("token", "");
        JSONObject reply = new JSONObject();
        if (!md5(openid + "|" + token + "|" + signKey).equals(query.get("sign"))) {
            return reply.put("errcode", 1).put("errmessage", "sign mismatch");
        }
        if (!token.equals(tokenByUid.get(openid))) {
            return reply.put("errcode", 2).put("errmessage", "token not valid");
        }
        return reply.put("errcode", 0).put("openid", openid);
    }

    private String uidFor(String login) {
        return uidByLogin.computeIfAbsent(login, key -> "u" + nextUid++);
    }

    private JSONObject session(String uid) throws JSONException {
        String token = UUID.randomUUID().toString();
        tokenByUid.put(uid, token);
        return ok().put("uid", uid).put("access_token", token);
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("status", 200);
    }

    private static JSONObject error(int status, String message) throws JSONException {
        return new JSONObject().put("status", status).put("message", message);
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> values = new HashMap<>();
        if (encoded != null) {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return values;
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private interface Answer {
        JSONObject get() throws JSONException;
    }

    private static void reply(HttpExchange exchange, Answer answer) throws IOException {
        String body;
        try {
            body = answer.get().toString();
        } catch (JSONException e) {
            body = "{\"status\":400,\"message\":\"malformed request\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
