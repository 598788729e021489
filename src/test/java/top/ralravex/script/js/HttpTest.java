/*
 * Tests the http module a script sees by running scripts against a loopback HttpServer that has
 * one context per path, each answering with a fixed status and body. setUp starts the app, then
 * the server, and records the base URL. Each test splices that URL into its script as a JS string
 * literal and reads what the script printed from the console log once ScriptRun.run has waited for
 * the script thread. tearDown stops the server, then any scripts still running, then clears the
 * project.
 */
package top.ralravex.script.js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import top.ralravex.script.AppTestRunner;
import top.ralravex.script.project.Project;

/** http: a script's requests against a server on loopback. */
@RunWith(AppTestRunner.class)
public class HttpTest {
    private Activity main;
    /**
     * A new server is made for each test on a port chosen at bind time, so base changes from run
     * to run.
     */
    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        main = ScriptRun.startApp();
        // Port 0 takes any free port, and a backlog of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Echoes the X-Token request header, which shows that a script's header map reaches the
        // request: sending {'X-Token': 'abc'} gives 'hello abc'.
        server.createContext("/hello", ex -> reply(ex, 200, "hello " + ex.getRequestHeaders().getFirst("X-Token")));
        // Answers with the method and the raw body, which shows how an object argument was
        // encoded: {a: 1, b: 'x'} comes back as POST {"a":1,"b":"x"}.
        server.createContext("/echo", ex -> reply(ex, 200, ex.getRequestMethod() + " " + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        // The 404 here and the 500 of /broken drive the failure paths: get gives null, postStream
        // calls its error callback, and postFile calls fail.
        server.createContext("/missing", ex -> reply(ex, 404, "no"));
        server.createContext("/file", ex -> reply(ex, 200, "file body"));
        // Three lines, each ending in a newline, so onLine should run three times and last with
        // 'end'.
        server.createContext("/stream", ex -> reply(ex, 200, "one\ntwo\nend\n"));
        server.createContext("/broken", ex -> reply(ex, 500, "boom"));
        server.start();
        // Read after start, because only then is the bound port known.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * Sends the status and the fixed body length before the body; the try-with-resources closes
     * the response stream, which ends the exchange even if write throws.
     */
    private static void reply(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    @After
    public void tearDown() {
        // stop(0) closes the server at once, without waiting for open exchanges.
        server.stop(0);
        ScriptRun.stopAll();
        Project.clear();
    }

    @Test
    public void requestsOfAScript() throws Exception {
        // The last script line posts from a thread made by threads.create and joins it, so the
        // module is also checked off the script's own thread.
        ScriptRun.run(main, "main.js", "var base = '" + base + "';\n"
                + "console.log('get ' + http.get(base + '/hello', {'X-Token': 'abc'}));\n"
                + "console.log('post ' + http.post(base + '/echo', {a: 1, b: 'x'}));\n"
                + "console.log('missing ' + http.get(base + '/missing'));\n"
                + "console.log('saved ' + http.download(base + '/file', env.getFilesDir() + '/d/f.txt'));\n"
                + "var t = threads.create(function () { console.log('thread post ' + http.post(base + '/echo', {t: 2})); }); t.start(); t.join();\n");
        String out = ScriptRun.console();
        assertTrue(out, out.contains("get hello abc"));
        assertTrue(out, out.contains("post POST {\"a\":1,\"b\":\"x\"}"));
        // A 404 makes http.get give null rather than throw, so the script goes on to its later
        // lines.
        assertTrue(out, out.contains("missing null"));
        assertTrue(out, out.contains("thread post POST {\"t\":2}"));
        File saved = new File(main.getFilesDir(), "d/f.txt");
        // download returns the target path and creates the missing d folder under the files dir.
        assertTrue(out, out.contains("saved " + saved.getAbsolutePath()));
        assertEquals("file body", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void streamCallsOnLineEachLineAndOnEndOnlyOnFailure() throws Exception {
        // pending starts at 2, one for each stream. The /stream call lowers it on the line 'end',
        // and each error callback lowers it, so the interval logs only after both have ended.
        ScriptRun.run(main, "main.js", "var base = '" + base + "'; var lines = [], errors = [], pending = 2;\n"
                + "http.postStream(base + '/stream', {q: 1}, function (l) { lines.push(l); if (l == 'end') pending--; }, function (e) { errors.push(e); pending--; });\n"
                + "http.postStream(base + '/broken', {q: 2}, function (l) { lines.push(l); }, function (e) { errors.push(e); pending--; });\n"
                + "var id = setInterval(function () { if (pending == 0) { clearInterval(id); console.log('lines ' + lines.join(',') + ' errors ' + errors.join(',')); } }, 20);\n");
        String out = ScriptRun.console();
        // No line of the 500 body reaches onLine, because ' errors' follows 'end' directly. Only
        // the 'HTTP 500: ' prefix of the error text is checked.
        assertTrue(out, out.contains("lines one,two,end errors HTTP 500: "));
    }

    @Test
    public void anUploadTheServerRefusesCallsFail() throws Exception {
        // done is set in either callback; the interval polls it every 20 ms and clears itself once
        // a callback has run.
        ScriptRun.run(main, "main.js", "var base = '" + base + "', done = false;\n"
                + "var file = new java.io.File(env.getFilesDir(), 'up.txt'); var w = new java.io.FileWriter(file); w.write('x'); w.close();\n"
                + "http.postFile(base + '/missing', [file], {}, new Packages.top.ralravex.script.js.interfaces.HttpCallback({"
                + "success: function (r) { console.log('sent ' + r.code()); done = true; }, fail: function (e) { console.log('failed ' + e); done = true; }}));\n"
                + "var id = setInterval(function () { if (done) clearInterval(id); }, 20);\n");
        String out = ScriptRun.console();
        // The upload to /missing gets a 404, which goes to fail with a message starting
        // 'Unexpected code', not to success.
        assertTrue(out, out.contains("failed Unexpected code"));
    }
}
