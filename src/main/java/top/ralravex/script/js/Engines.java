package top.ralravex.script.js;

import android.util.Log;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.commonjs.module.ModuleScope;

import app.script.ui.CrashLogHandler;
import engine.Script2;
import top.ralravex.script.func.ScriptFiles;
import top.ralravex.script.func.ScriptThreads;
import top.ralravex.script.service.ConsoleCode;
import top.ralravex.script.service.FloatService;
import top.ralravex.script.service.QueueService;

/**
 * Starts scripts. Each script runs on its own thread in its own Rhino Context, with a scope that
 * Init fills, and stays registered in ScriptThreads until its code and its timers are done.
 */
public class Engines {
    private final android.content.Context context;

    // A root script drives the float button state; a child script is attached to the script whose
    // thread started it.
    private boolean isRoot = true;
    private String parentThreadName;

    public Engines(android.content.Context context) {
        this.context = context;
    }

    /**
     * Runs the script file; a relative path is read from the script folder (ScriptFiles).
     */
    public void execScript(File file, boolean isRoot) {
        this.isRoot = isRoot;
        this.parentThreadName = Thread.currentThread().getName();
        String path = file.getPath();
        start(file.getName(), path, null);
    }

    /**
     * Runs a script given as text (pushed from the IDE); fileName names it and places its module.
     */
    public void executeScriptStr(String fileName, String body) {
        this.isRoot = true;
        this.parentThreadName = Thread.currentThread().getName();
        start(fileName, fileName, body);
    }

    private void start(String name, String path, String source) {
        Thread thread = new Thread(new ScriptTask(this, name, path, source, null, 2));
        thread.setUncaughtExceptionHandler(new CrashLogHandler(context, 1));
        thread.start();
    }

    /**
     * The body of a script thread (ScriptTask's default mode). source null reads the script from
     * path. Every script gets a scope of its own: no caller hands one in.
     */
    public static void runScript(Engines engines, String name, String path, String source, Scriptable parentScope) {
        android.content.Context context = engines.context;
        Script2 script = new Script2();
        if (engines.isRoot) {
            ScriptThreads.rootScripts.add(script);
            if (FloatService.floatService != null) {
                FloatService.floatService.startScript();
            } else {
                FloatService.isRunning = 1;
            }
        } else {
            ScriptThreads.childScripts.add(script);
            ScriptThreads.addScriptToThread(engines.parentThreadName, script);
        }

        Init init = null;
        Context cx = Context.enter();
        try {
            cx.setInterpretedMode(true);
            ScriptableObject scope = cx.initStandardObjects();
            script.scope = scope;
            init = new Init(scope, context, cx, script);
            script.eventLoop = init.eventLoopManager;

            String parent = new File(path).getParent();
            URI uri = ScriptFiles.toScriptUri(path);
            URI parentUri = ScriptFiles.toScriptUri(parent);
            ModuleScope moduleScope = new ModuleScope(scope, uri, parentUri);

            if (source != null) {
                cx.evaluateString(moduleScope, source, name, 1, null);
            } else {
                try (Reader reader = new InputStreamReader(ScriptFiles.openScriptStream(context, path), StandardCharsets.UTF_8)) {
                    cx.evaluateReader(moduleScope, reader, name, 1, null);
                }
            }
            // setTimeout and setInterval callbacks run here until no timer is left.
            init.eventLoopManager.run(cx);
        } catch (Throwable e) {
            if (Thread.currentThread().isInterrupted() || e instanceof InterruptedException || e.getCause() instanceof InterruptedException) {
                QueueService.queueOffer(context, ConsoleCode.CONSOLE, "脚本" + name + "已停止");
            } else {
                Log.e("error", "执行文件" + name + "报错", e);
                QueueService.queueOffer(context, ConsoleCode.ERROR, "执行文件" + name + "报错：" + e.getMessage());
            }
        } finally {
            Script2.release(script.scope);
            ScriptThreads.rootScripts.remove(script);
            ScriptThreads.childScripts.remove(script);
            Context.exit();
            if (init != null) {
                init.close();
            }
            if (engines.isRoot) {
                if (FloatService.floatService != null) {
                    FloatService.floatService.stopRotationAnimator(true);
                } else {
                    FloatService.isRunning = 0;
                }
            }
        }
    }
}
