// Stand-in for a socket.io server, on loopback.
package standin;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import fi.iki.elonen.NanoHTTPD;

/**
 * Stand-in for a socket.io server (the servers scripts talk to cannot be had here), for runs of
 * the js socket.io module (socketIo): socket.io 4 over engine.io 4 long polling on a loopback port,
 * no upgrade. Plain echo behaviour: every event a client emits is sent back to it under the same
 * name with the same arguments, and acknowledged with those arguments when the client asks for an
 * ack. Point a script at "http://127.0.0.1:" + getListeningPort().
 */
public class SocketIoServer extends NanoHTTPD {
    private static final char SEPARATOR = 0x1e;
    private static final long PING_INTERVAL = 25000;

    private final Map<String, BlockingQueue<String>> clients = new ConcurrentHashMap<>();

    public SocketIoServer(int port) {
        super("127.0.0.1", port);
    }

    @Override
    public Response serve(IHTTPSession session) {
        if (!session.getUri().startsWith("/socket.io")) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "");
        }
        String sid = session.getParms().get("sid");
        if (sid == null) {
            // Handshake: a new engine.io session.
            sid = UUID.randomUUID().toString();
            clients.put(sid, new LinkedBlockingQueue<>());
            return text("0{\"sid\":\"" + sid + "\",\"upgrades\":[],\"pingInterval\":" + PING_INTERVAL
                    + ",\"pingTimeout\":20000,\"maxPayload\":1000000}");
        }
        BlockingQueue<String> queue = clients.get(sid);
        if (queue == null) {
            return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, "unknown sid");
        }
        if (session.getMethod() == Method.POST) {
            for (String packet : readBody(session).split(String.valueOf(SEPARATOR))) {
                receive(sid, queue, packet);
            }
            return text("ok");
        }
        // Long poll: whatever is queued, or a ping once the interval has passed.
        try {
            String first = queue.poll(PING_INTERVAL, TimeUnit.MILLISECONDS);
            if (first == null) {
                return text("2");
            }
            StringBuilder payload = new StringBuilder(first);
            for (String next; (next = queue.poll()) != null; ) {
                payload.append(SEPARATOR).append(next);
            }
            return text(payload.toString());
        } catch (InterruptedException e) {
            return text("6");
        }
    }

    private void receive(String sid, BlockingQueue<String> queue, String packet) {
        if (packet.isEmpty()) {
            return;
        }
        char engineType = packet.charAt(0);
        if (engineType == '1') {
            clients.remove(sid);
            return;
        }
        if (engineType != '4' || packet.length() < 2) {
            return; // pong and noop need no answer
        }
        String message = packet.substring(1);
        char type = message.charAt(0);
        if (type == '0') {
            queue.offer("40{\"sid\":\"" + UUID.randomUUID() + "\"}");
        } else if (type == '1') {
            clients.remove(sid);
        } else if (type == '2') {
            // 2[ackId]["event",args...]
            int start = message.indexOf('[');
            String ackId = message.substring(1, start);
            String data = message.substring(start);
            queue.offer("42" + data);
            if (!ackId.isEmpty()) {
                int comma = data.indexOf(',');
                queue.offer("43" + ackId + (comma < 0 ? "[]" : "[" + data.substring(comma + 1)));
            }
        }
    }

    private static String readBody(IHTTPSession session) {
        Map<String, String> files = new ConcurrentHashMap<>();
        try {
            session.parseBody(files);
        } catch (Exception e) {
            return "";
        }
        String body = files.get("postData");
        return body != null ? body : "";
    }

    private static Response text(String body) {
        Response response = newFixedLengthResponse(Response.Status.OK, "text/plain; charset=UTF-8", body);
        response.addHeader("Access-Control-Allow-Origin", "*");
        return response;
    }
}
