// Stand-in for the account and order server (sign-in and billing), on loopback.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import fi.iki.elonen.NanoHTTPD;

/**
 * Stand-in for the account and order server (sign-in and billing; the real server cannot be had
 * here). It answers the requests of app.auth.AccountApi/OrderApi and membership.PackageListLoader
 * on a loopback port: point the app at it with the system property of app.config.RemoteHosts
 * ("ralravex.server" = "http://127.0.0.1:" + port).
 *
 * Plain behaviour: register, login, password reset and "me" work on what was registered here (the
 * verification code a send-code request made is read with codeFor(email)); the pack list holds
 * one pack; an order is created but never paid, so no membership is ever granted
 * (membership_expires_at stays 0). Only a test may make an order paid, by overriding isPaid in a
 * subclass among the tests.
 */
public class AccountServer extends NanoHTTPD {
    private static final String JSON = "application/json; charset=utf-8";

    private final Gson gson = new Gson();
    private final Random random = new Random();
    private final Map<String, User> usersByEmail = new HashMap<>();
    private final Map<String, User> usersByToken = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, User> orders = new HashMap<>();
    private long nextUserId = 1;
    private long nextOrderNo = 1;

    private static final class User {
        long id;
        String email;
        String password;
        String name;
    }

    public AccountServer(int port) {
        super("127.0.0.1", port);
    }

    /** Billing answers unpaid: no order is ever paid here. */
    protected boolean isPaid(String orderNo) {
        return false;
    }

    /** The last verification code sent to this email by a send-code request, or null. */
    public synchronized String codeFor(String email) {
        return codes.get(email);
    }

    @Override
    public synchronized Response serve(IHTTPSession session) {
        String path = session.getUri();
        JsonObject body = new JsonObject();
        if (session.getMethod() == Method.POST) {
            Map<String, String> files = new HashMap<>();
            try {
                session.parseBody(files);
            } catch (IOException | ResponseException e) {
                return reply(fail("请求无效"));
            }
            String text = files.get("postData");
            if (text != null && !text.isEmpty()) {
                body = JsonParser.parseString(text).getAsJsonObject();
            }
        }
        switch (path) {
            case "/api/script/auth/register/send-code":
            case "/api/script/auth/password/send-code":
                return reply(sendCode(body));
            case "/api/app/auth/register":
                return reply(register(body));
            case "/api/script/auth/login":
                return reply(login(body));
            case "/api/script/auth/password/reset":
                return reply(resetPassword(body));
            case "/api/app/auth/me":
                return reply(me(session));
            case "/api/app/packages":
                return reply(packages());
            case "/api/app/orders":
            case "/api/app/orders/scan":
                return reply(order(session, path.endsWith("/scan")));
            default:
                return newFixedLengthResponse(Response.Status.NOT_FOUND, JSON, gson.toJson(fail("not found")));
        }
    }

    private JsonObject sendCode(JsonObject body) {
        String email = text(body, "email");
        if (email.isEmpty()) {
            return fail("请输入邮箱");
        }
        codes.put(email, String.format("%06d", random.nextInt(1000000)));
        return ok("验证码已发送");
    }

    private JsonObject register(JsonObject body) {
        String email = text(body, "email");
        String code = codes.get(email);
        if (code == null || !code.equals(text(body, "code"))) {
            return fail("验证码错误");
        }
        if (usersByEmail.containsKey(email)) {
            return fail("该邮箱已注册");
        }
        User user = new User();
        user.id = nextUserId++;
        user.email = email;
        user.password = text(body, "password");
        user.name = email;
        usersByEmail.put(email, user);
        codes.remove(email);
        return session(user, "注册成功");
    }

    private JsonObject login(JsonObject body) {
        User user = usersByEmail.get(text(body, "email"));
        if (user == null || !user.password.equals(text(body, "password"))) {
            return fail("邮箱或密码错误");
        }
        return session(user, "登录成功");
    }

    private JsonObject resetPassword(JsonObject body) {
        String email = text(body, "email");
        User user = usersByEmail.get(email);
        String code = codes.get(email);
        if (user == null || code == null || !code.equals(text(body, "code"))) {
            return fail("验证码错误");
        }
        user.password = text(body, "password");
        codes.remove(email);
        return ok("密码已重置");
    }

    private JsonObject me(IHTTPSession session) {
        User user = userOf(session);
        if (user == null) {
            return fail("登录已失效");
        }
        JsonObject reply = ok("成功");
        reply.add("data", userJson(user));
        return reply;
    }

    private JsonObject packages() {
        JsonObject pack = new JsonObject();
        pack.addProperty("id", 1);
        pack.addProperty("name", "月度会员");
        pack.addProperty("slogan", "");
        pack.addProperty("type", "month");
        pack.addProperty("membership_days", 30);
        pack.addProperty("bonus_days", 0);
        pack.addProperty("price", "9.90");
        JsonArray list = new JsonArray();
        list.add(pack);
        JsonObject reply = ok("成功");
        reply.add("data", list);
        return reply;
    }

    private JsonObject order(IHTTPSession session, boolean scan) {
        User user = userOf(session);
        if (user == null) {
            return fail("登录已失效");
        }
        String orderNo = "SO" + (nextOrderNo++);
        orders.put(orderNo, user);
        JsonObject data = new JsonObject();
        data.addProperty("order_no", orderNo);
        if (scan) {
            data.addProperty("qr_code", "https://qr.alipay.example/" + orderNo);
        } else {
            data.addProperty("params", "out_trade_no=" + orderNo);
        }
        JsonObject reply = ok("成功");
        reply.add("data", data);
        return reply;
    }

    private User userOf(IHTTPSession session) {
        String auth = session.getHeaders().get("authorization");
        if (auth == null || !auth.startsWith("Bearer ")) {
            return null;
        }
        return usersByToken.get(auth.substring("Bearer ".length()));
    }

    private JsonObject session(User user, String message) {
        String token = UUID.randomUUID().toString();
        usersByToken.put(token, user);
        JsonObject data = new JsonObject();
        data.addProperty("token", token);
        data.add("user", userJson(user));
        JsonObject reply = ok(message);
        reply.add("data", data);
        return reply;
    }

    private JsonObject userJson(User user) {
        long expiresAt = 0L;
        for (Map.Entry<String, User> order : orders.entrySet()) {
            if (order.getValue() == user && isPaid(order.getKey())) {
                expiresAt = System.currentTimeMillis() / 1000L + 30L * 24 * 3600;
            }
        }
        JsonObject json = new JsonObject();
        json.addProperty("id", user.id);
        json.addProperty("email", user.email);
        json.addProperty("name", user.name);
        json.addProperty("membership_expires_at", expiresAt);
        return json;
    }

    private static String text(JsonObject body, String key) {
        return body.has(key) && !body.get(key).isJsonNull() ? body.get(key).getAsString() : "";
    }

    private static JsonObject ok(String message) {
        JsonObject json = new JsonObject();
        json.addProperty("success", true);
        json.addProperty("msg", message);
        return json;
    }

    private static JsonObject fail(String message) {
        JsonObject json = new JsonObject();
        json.addProperty("success", false);
        json.addProperty("msg", message);
        return json;
    }

    private Response reply(JsonObject json) {
        return newFixedLengthResponse(Response.Status.OK, JSON, gson.toJson(json));
    }
}
