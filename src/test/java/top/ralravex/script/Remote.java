package top.ralravex.script;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

import android.content.Context;

import java.util.HashMap;

import app.auth.AccountApi;
import app.auth.LoginResult;
import app.config.RemoteHosts;
import app.coroutine.AccountUtils;
import standin.AccountServer;
import fi.iki.elonen.NanoHTTPD;

/** Stand-in servers on a free loopback port, reached through RemoteHosts, and waits on the app's threads. */
public final class Remote {
    private Remote() {
    }

    /** Starts the server and points every host the app names at it. */
    public static <T extends NanoHTTPD> T start(T server) throws Exception {
        server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        System.setProperty(RemoteHosts.PROPERTY, "http://127.0.0.1:" + server.getListeningPort());
        return server;
    }

    public static void stop(NanoHTTPD server) {
        System.clearProperty(RemoteHosts.PROPERTY);
        if (server != null) {
            server.stop();
        }
    }

    /** A user who registered earlier: registers on the stand-in and keeps the session, as the login dialog does. */
    public static void signIn(Context context, AccountServer server, String email) {
        HashMap<String, String> params = new HashMap<>();
        params.put("email", email);
        AccountApi.sendRequest("https://accounts.example/api/script/auth/register/send-code", params);
        params.put("password", "secret123");
        params.put("code", server.codeFor(email));
        LoginResult result = AccountApi.login("https://home.app.example/api/app/auth/register", params);
        if (!result.success) {
            throw new AssertionError(result.message);
        }
        AccountUtils.saveAccount(context, result.session);
    }

    /** Runs the main looper until the condition holds (background work posts back to it). */
    public static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
    }
}
