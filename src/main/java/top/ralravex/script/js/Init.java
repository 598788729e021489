/*
 * Builds the JavaScript environment of one script thread on the scope Engines created. The
 * constructor sets the wrap factory on cx, then adds console, the timers, the host classes, each
 * module under its global name, UiSelector, Hid and finally require. eventLoopManager is public
 * because Engines runs it after the script body. Audio, socket.io, notification and
 * foreground-service objects are kept in fields so that close(), which Engines calls in its
 * finally block after Context.exit, can stop what they started.
 */
package top.ralravex.script.js;

import android.app.Activity;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.commonjs.module.RequireBuilder;
import org.mozilla.javascript.commonjs.module.provider.ModuleSource;
import org.mozilla.javascript.commonjs.module.provider.ModuleSourceProviderBase;
import org.mozilla.javascript.commonjs.module.provider.SoftCachingModuleScriptProvider;

import engine.Script2;
import eventloop.EventLoopManager;
import top.ralravex.script.database.BaseLogDatabase;
import top.ralravex.script.entry.LogEntry;
import top.ralravex.script.func.ScriptFiles;
import top.ralravex.script.js.factory.CustomWrapperFactory;
import top.ralravex.script.js.floatDialogs.FloatDialogs;
import top.ralravex.script.js.hid.Hid;
import top.ralravex.script.js.rhino.Extends.LogService;
import top.ralravex.script.js.socket.WebSocket;
import top.ralravex.script.js.socket.WebSocketServer;
import top.ralravex.script.js.system.System;
import top.ralravex.script.js.timer.Timer;
import top.ralravex.script.js.uiSelector.UiSelector;
import top.ralravex.script.service.ConsoleCode;
import top.ralravex.script.service.FloatService;
import top.ralravex.script.service.QueueService;

/**
 * Fills a script's scope: every JS module under its global name, console, the timers, the host
 * classes and require (modules read through ScriptFiles). close() releases what they hold once the
 * script is done.
 */
public class Init {

    /**
     * Timer hands its callbacks to this manager, Engines runs it once the script body has
     * returned, and close() stops it.
     */
    public final EventLoopManager eventLoopManager = new EventLoopManager();

    /**
     * One LogService per script; putConsole opens it, every console call writes through it, and
     * close() closes it.
     */
    private final LogService logService = new LogService();

    /**
     * Kept only so that close() can release them; close() checks each one for null before using
     * it.
     */
    private Audio audio;

    private SocketIoClient socketIo;

    private NotificationBridge notificationBridge;

    private ForegroundServiceBridge foregroundService;

    public Init(ScriptableObject scope, android.content.Context ctx, Context cx, Script2 host) {
        // This must come before any put: Context.javaToJS wraps through the wrap factory of the
        // current Context, so modules put earlier would not be wrapped by CustomWrapperFactory.
        cx.setWrapFactory(new CustomWrapperFactory(host, ctx));

        // console first: ConsoleExtend adds the log window methods only to an existing console.
        putConsole(scope, ctx);
        ConsoleExtend.addLogWindowMethodsToConsole(ctx, scope, LogWindowManager.getInstance(ctx));

        // The Timer object is not stored; what it sets up lives on the scope and in
        // eventLoopManager, which is why the same manager is passed in.
        new Timer(ctx, cx, scope, eventLoopManager);

        // All three share one try, so if one class fails to define, the ones after it are skipped
        // too; the script still runs, just without them.
        try {
            ScriptableObject.defineClass(scope, WebSocket.class);
            ScriptableObject.defineClass(scope, WebSocketServer.class);
            ScriptableObject.defineClass(scope, View.class);
        } catch (Exception e) {
            Log.e("error", "注册类失败：" + e.getMessage());
        }

        // Dialogs and permission requests need an Activity; a script started from the float
        // button gets the activity FloatService was bound from.
        android.content.Context activity = ctx;
        // The fallback applies only when ctx is not an Activity and FloatService is running and
        // has an activity; in every other case activity stays ctx.
        if (!(ctx instanceof Activity) && FloatService.floatService != null && FloatService.floatService.getActivity() != null) {
            activity = FloatService.floatService.getActivity();
        }

        // Only dialogs, access and keyboards get the resolved activity; every other module gets
        // ctx.
        put(scope, "http", new Http(ctx, cx));
        put(scope, "storage", new Storage(ctx, cx));
        put(scope, "images", new Images(ctx));
        put(scope, "colors", new Colors(ctx));
        put(scope, "dialogs", new Dialogs(activity, scope));
        put(scope, "floatDialogs", new FloatDialogs(ctx, scope));
        put(scope, "app", new App(ctx));
        put(scope, "access", new Access(activity));
        put(scope, "threads", new Threads(ctx, cx, scope, host));
        put(scope, "env", new Env(ctx));
        put(scope, "security", new Security(ctx));
        put(scope, "mediaStore", new MediaStore(ctx));
        // audio, socketIo, foregroundService and notificationBridge are assigned to their fields
        // before put, so close() can reach the same instances the script sees.
        audio = new Audio(ctx);
        put(scope, "audio", audio);
        put(scope, "deviceApp", new DeviceApp(ctx));
        put(scope, "deviceHardware", new DeviceHardware(ctx));
        put(scope, "deviceKiosk", new DeviceKiosk(ctx));
        put(scope, "devicePolicy", new DevicePolicy(ctx));
        put(scope, "ralravexScript", new RalravexScript(ctx, cx, scope));
        put(scope, "ralravexScriptJson", new RalravexScriptJson(ctx, cx));
        put(scope, "system", new System(ctx));
        put(scope, "keyboards", new KeyBoards(activity));
        socketIo = new SocketIoClient(scope);
        put(scope, "socketIo", socketIo);
        foregroundService = new ForegroundServiceBridge(ctx, scope);
        put(scope, "foregroundService", foregroundService);
        notificationBridge = new NotificationBridge(scope);
        put(scope, "notification", notificationBridge);

        // UiSelector() gives a new selector for each search.
        ScriptableObject.putProperty(scope, "UiSelector", new BaseFunction() {
            @Override
            public Object call(Context cx, Scriptable callScope, Scriptable thisObj, Object[] args) {
                // Without an argument simpleMode is false; args[0] is read with JavaScript
                // truthiness, so UiSelector(1) or UiSelector("x") turns it on and UiSelector(0)
                // does not. The selector is bound to the captured Init scope, not to callScope.
                boolean simpleMode = args.length > 0 && Context.toBoolean(args[0]);
                return Context.javaToJS(new UiSelector(simpleMode, scope), scope);
            }
        });

        try {
            // If Hid fails to load, the failure is logged at debug level only and the script runs
            // without it.
            Hid.init(ctx, cx, scope);
        } catch (Exception e) {
            Log.d("debug", "Hid未加载：" + e.getMessage());
        }

        installRequire(scope, ctx, cx);
    }

    private static void put(ScriptableObject scope, String name, Object module) {
        // javaToJS wraps the Java object so that scripts can call its public methods, and it uses
        // scope as the wrapper's parent scope.
        ScriptableObject.putProperty(scope, name, Context.javaToJS(module, scope));
    }

    /**
     * console.log/info/debug/warn/error: each line goes to the log window, the IDE queue, the log
     * file and the log table (LogActivity).
     */
    private void putConsole(ScriptableObject scope, android.content.Context ctx) {
        // Every script's Init opens its own LogService, and all of them use the same relative path
        // log/console.log.
        logService.setFile("log/console.log");
        logService.init();
        NativeObject console = new NativeObject();
        String[] names = {"log", "info", "debug", "warn", "error"};
        for (String name : names) {
            // warn and error go to the queue as ConsoleCode.ERROR and the other three as CONSOLE;
            // entry.level keeps the exact method name.
            int code = name.equals("error") || name.equals("warn") ? ConsoleCode.ERROR : ConsoleCode.CONSOLE;
            console.put(name, console, new BaseFunction() {
                @Override
                public Object call(Context cx, Scriptable callScope, Scriptable thisObj, Object[] args) {
                    // The arguments are joined with single spaces after JavaScript string
                    // conversion, so console.log("a", 1, true) gives "a 1 true" and console.log()
                    // gives an empty line.
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < args.length; i++) {
                        if (i > 0) sb.append(' ');
                        sb.append(Context.toString(args[i]));
                    }
                    String msg = sb.toString();
                    LogWindowManager.getInstance(ctx).addLog(msg);
                    QueueService.queueOffer(ctx, code, msg);
                    logService.log(msg);
                    // Only the database write is guarded: if it fails, the error is logged and the
                    // call still returns undefined, while an exception in the steps above reaches
                    // the script.
                    try {
                        LogEntry entry = new LogEntry();
                        entry.timestamp = java.lang.System.currentTimeMillis();
                        entry.level = name;
                        entry.tag = "console";
                        entry.message = msg;
                        // id is left at 0, so the row gets a generated id.
                        BaseLogDatabase.getDatabase(ctx).getLogDao().insert(entry);
                    } catch (Exception e) {
                        Log.e("error", "日志写入数据库失败：" + e.getMessage());
                    }
                    return Undefined.instance;
                }
            });
        }
        ScriptableObject.putProperty(scope, "console", console);
    }

    /**
     * require(id): ids relative to the requiring module, others from the script folder; read
     * through ScriptFiles.openFileStream (storage for the official package, assets otherwise).
     */
    private static void installRequire(ScriptableObject scope, android.content.Context ctx, Context cx) {
        // Bare module ids are resolved against this base, the script folder.
        URI baseUri = ScriptFiles.toScriptUri("");
        ModuleSourceProviderBase provider = new ModuleSourceProviderBase() {
            @Override
            protected ModuleSource loadFromUri(URI uri, URI base, Object validator) throws IOException, URISyntaxException {
                // For a relative id the path is tried first with ".js" added (unless it already
                // ends in ".js") and then as given; for example ./util under /x tries /x/util.js
                // and then /x/util. If neither opens, null is returned, which tells the provider
                // the module was not found.
                String path = uri.getPath();
                if (path == null) return null;
                InputStream in = open(path.endsWith(".js") ? path : path + ".js");
                if (in == null) in = open(path);
                if (in == null) return null;
                return new ModuleSource(new InputStreamReader(in, StandardCharsets.UTF_8), null, uri, base, validator);
            }

            @Override
            protected ModuleSource loadFromPrivilegedLocations(String moduleId, Object validator) throws IOException, URISyntaxException {
                // Top-level ids arrive here and are resolved against the script folder, so
                // require("lib/a") loads lib/a.js from there.
                return loadFromUri(baseUri.resolve(moduleId), baseUri, validator);
            }

            // An IOException becomes null so that loadFromUri can go on to the next candidate
            // name.
            private InputStream open(String path) {
                try {
                    return ScriptFiles.openFileStream(ctx, path);
                } catch (IOException e) {
                    return null;
                }
            }
        };
        // SoftCachingModuleScriptProvider keeps compiled modules in a soft-reference cache, so a
        // module required twice is normally compiled once; install puts require on the global
        // scope.
        new RequireBuilder()
                .setModuleScriptProvider(new SoftCachingModuleScriptProvider(provider))
                .setSandboxed(true)
                .createRequire(cx, scope)
                .install(scope);
    }

    public void close() {
        // The event loop is stopped first so that no timer callback runs while the other resources
        // are being released.
        eventLoopManager.stop();
        // These two are static calls and are not tied to any field of this Init.
        WebSocket.closeAll();
        WebSocketServer.jsStaticFunction_stopAll();
        if (audio != null) {
            audio.release();
        }
        logService.close();
        if (socketIo != null) {
            socketIo.disconnect();
        }
        if (notificationBridge != null) {
            notificationBridge.stop();
        }
        if (foregroundService != null) {
            foregroundService.close();
        }
    }
}
