package top.ralravex.script.js;

import static org.junit.Assert.assertFalse;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowLooper;

import top.ralravex.script.MainActivity;
import top.ralravex.script.TestApp;
import top.ralravex.script.func.ScriptThreads;
import top.ralravex.script.func.ScriptUtils;
import top.ralravex.script.service.FloatService;
import top.ralravex.script.service.SocketServerService;

/** Runs scripts as the app does: a file in the storage folder, started by Engines.execScript. */
final class ScriptRun {
    private ScriptRun() {
    }

    /** Starts the app to its main screen (the storage folder is set on the way) and returns it. */
    static Activity startApp() throws Exception {
        // A new process has no float service yet; the one of an earlier test would keep the field.
        if (FloatService.floatService != null) {
            FloatService.floatService.onDestroy();
        }
        // Animations off (as in the developer options): the float button spins while a script
        // runs, and each frame would move the looper's clock on.
        ValueAnimator.setDurationScale(0f);
        TestApp.bindServicesForReal(SocketServerService.class, FloatService.class);
        Intent next = TestApp.launch(null);
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        return main;
    }

    static File write(String name, String body) throws Exception {
        File file = new File(ScriptUtils.getStorageDir(), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), body.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** Writes the script, runs it as a card does and waits until its thread is done. */
    static void run(android.content.Context context, String name, String body) throws Exception {
        awaitScripts(start(context, name, body));
    }

    /** Writes and starts the script; returns the threads that ran before, for awaitScripts. */
    static Set<Thread> start(android.content.Context context, String name, String body) throws Exception {
        write(name, body);
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        new Engines(context).execScript(new File(name), true);
        return before;
    }

    /** Waits for the script threads started since before. */
    static void awaitScripts(Set<Thread> before) throws InterruptedException {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(t) && isScriptThread(t)) {
                long end = System.currentTimeMillis() + 20000;
                while (t.isAlive() && System.currentTimeMillis() < end) {
                    ShadowLooper.idleMainLooper();
                    t.join(10);
                }
                assertFalse("script still runs: " + java.util.Arrays.toString(t.getStackTrace()), t.isAlive());
            }
        }
        ShadowLooper.idleMainLooper();
    }

    private static boolean isScriptThread(Thread t) throws InterruptedException {
        // Until the thread is inside its runnable, its stack holds at most Thread.run.
        StackTraceElement[] stack = t.getStackTrace();
        for (int i = 0; i < 100 && t.isAlive() && stack.length < 2; i++) {
            Thread.sleep(10);
            stack = t.getStackTrace();
        }
        for (StackTraceElement e : stack) {
            // Engines runs each script in a new thread through a ScriptTask.
            if (e.getClassName().equals(ScriptTask.class.getName())) {
                return true;
            }
        }
        return false;
    }

    /** What console.log wrote to the console log file. */
    static String console() throws Exception {
        File file = new File(ScriptUtils.getStorageDir(), "log/console.log");
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
    }

    /** The overlay window (float button, log window, float dialog) holding a view of this id. */
    static View window(int id) {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (view.findViewById(id) != null) {
                return view;
            }
        }
        return null;
    }

    /** The overlay window that is a text view showing this text (a float toast). */
    static View windowWithText(String text) {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
                return view;
            }
        }
        return null;
    }

    static boolean consoleHas(String text) {
        try {
            return console().contains(text);
        } catch (Exception e) {
            return false;
        }
    }

    /** Waits (idling the main looper) until the condition holds or 10 s pass. */
    static boolean await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        return true;
    }

    /** Stops whatever scripts still run (the float button's stop). */
    static void stopAll() {
        ScriptThreads.runMatchingScripts(true);
    }
}
