// Stand-in for the docs and download host, on loopback.
package standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import fi.iki.elonen.NanoHTTPD;

/**
 * Stand-in for the docs and download host (doc.scripthub.example: the update check's
 * assets/apk/version.txt, the docs page), which cannot be had here. It serves the files found
 * under a folder, by path and with their type (a folder by its index.html), on a loopback port;
 * anything else is 404. Point the app at it with
 * app.config.RemoteHosts ("ralravex.server").
 */
public class DocsServer extends NanoHTTPD {
    private final File root;

    public DocsServer(File root, int port) {
        super("127.0.0.1", port);
        this.root = root;
    }

    @Override
    public Response serve(IHTTPSession session) {
        File file = new File(root, session.getUri());
        if (file.isDirectory()) {
            file = new File(file, "index.html");
        }
        if (!file.isFile() || !file.getAbsolutePath().startsWith(root.getAbsolutePath())) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "not found");
        }
        try {
            return newFixedLengthResponse(Response.Status.OK, getMimeTypeForFile(file.getName()), new FileInputStream(file), file.length());
        } catch (IOException e) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.getMessage());
        }
    }
}
