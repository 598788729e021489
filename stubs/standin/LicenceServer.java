// Stand-in for a script project's licence server: it always refuses.
package standin;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

/**
 * Stand-in for a script project's own host (the project json's "host" with its "apis"): the licence
 * server and its order endpoint (the real ones cannot be had here). A test project names the paths
 * by api type ("/bind", "/checkBind", "/getToken", "/createOrder", "/config") and its host
 * "http://127.0.0.1:" + port, or reaches it through app.config.RemoteHosts.
 *
 * The licence server always refuses: bind (card code), checkBind and getToken answer
 * {"code":1,"success":false}. createOrder creates an order that is never paid (billing). Every
 * config answers the project config given to the constructor (payList and the like; no ad unless
 * the run puts one in). Every other path answers "not found". The last request body is kept for
 * lastBody(path).
 */
public class LicenceServer extends NanoHTTPD {
    private static final String JSON = "application/json; charset=utf-8";

    private final Map<String, String> bodies = new HashMap<>();
    private final JsonObject config;
    private long nextOrderNo = 1;

    public LicenceServer(int port) {
        this(port, new JsonObject());
    }

    public LicenceServer(int port, JsonObject config) {
        super("127.0.0.1", port);
        this.config = config;
    }

    /** The body of the last request to this path, or null. */
    public synchronized String lastBody(String path) {
        return bodies.get(path);
    }

    @Override
    public synchronized Response serve(IHTTPSession session) {
        String path = session.getUri();
        Map<String, String> files = new HashMap<>();
        try {
            session.parseBody(files);
        } catch (IOException | ResponseException e) {
            return reply(Response.Status.BAD_REQUEST, refusal("请求无效"));
        }
        bodies.put(path, files.getOrDefault("postData", ""));
        switch (path) {
            case "/bind":
                return reply(Response.Status.OK, refusal("激活码无效"));
            case "/checkBind":
            case "/getToken":
                return reply(Response.Status.OK, refusal("设备未激活"));
            case "/createOrder":
                JsonObject data = new JsonObject();
                String orderNo = "LO" + (nextOrderNo++);
                data.addProperty("order_no", orderNo);
                data.addProperty("params", "out_trade_no=" + orderNo);
                data.addProperty("url", "https://qr.alipay.example/" + orderNo);
                JsonObject order = new JsonObject();
                order.addProperty("code", 0);
                order.addProperty("success", true);
                order.addProperty("msg", "成功");
                order.add("data", data);
                return reply(Response.Status.OK, order);
            case "/config":
                JsonObject answer = new JsonObject();
                answer.addProperty("code", 0);
                answer.add("data", config);
                return reply(Response.Status.OK, answer);
            default:
                return reply(Response.Status.NOT_FOUND, refusal("not found"));
        }
    }

    private static JsonObject refusal(String message) {
        JsonObject json = new JsonObject();
        json.addProperty("code", 1);
        json.addProperty("success", false);
        json.addProperty("msg", message);
        return json;
    }

    private Response reply(Response.Status status, JsonObject json) {
        return newFixedLengthResponse(status, JSON, json.toString());
    }
}
