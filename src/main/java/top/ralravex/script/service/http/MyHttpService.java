package top.ralravex.script.service.http;

import android.content.Context;

import com.google.gson.Gson;

import fi.iki.elonen.NanoHTTPD;
import top.ralravex.script.func.UiNodeFinder;
import top.ralravex.script.struct.INodeInfo;

/**
 * The node viewer's HTTP server (HttpServerService): GET /nodes gives the accessibility nodes of
 * every window as JSON (what RalravexScript hands scripts).
 */
public class MyHttpService extends NanoHTTPD {
    private final Context context;

    public MyHttpService(int port, Context context) {
        super(port);
        this.context = context;
    }

    @Override
    public Response serve(IHTTPSession session) {
        String uri = session.getUri();
        if ("/nodes".equals(uri)) {
            INodeInfo[] nodes = UiNodeFinder.collectNodeInfos(1, null, 1);
            if (nodes == null) {
                return newFixedLengthResponse(Response.Status.SERVICE_UNAVAILABLE, MIME_PLAINTEXT, "无障碍服务未开启");
            }
            return newFixedLengthResponse(Response.Status.OK, "application/json", new Gson().toJson(nodes));
        }
        return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not Found");
    }
}
