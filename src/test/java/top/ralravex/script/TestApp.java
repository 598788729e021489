package top.ralravex.script;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import top.ralravex.script.func.ScriptUtils;
import top.ralravex.script.project.Project;

/** What the tests share: the app's start as Android does it, and the input a user would leave. */
public final class TestApp {
    private TestApp() {
    }

    /** Makes bindService hand out each service's real binder, as Android does. */
    public static void bindServicesForReal(Class<? extends Service>... services) {
        Application app = RuntimeEnvironment.getApplication();
        for (Class<? extends Service> service : services) {
            Intent intent = new Intent(app, service);
            IBinder binder = Robolectric.buildService(service, intent).create().get().onBind(intent);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, service), binder);
        }
    }

    /**
     * Waits (2 min at most) until no other test JVM on this machine uses a port the app's code
     * fixes (HTTP 8080, develop mode 8088), and holds it until the returned channel is closed.
     */
    public static java.nio.channels.FileChannel lockPort(int port) throws Exception {
        java.nio.file.Path file = java.nio.file.Paths.get(System.getProperty("java.io.tmpdir"), "ralravex-port-" + port + ".lock");
        java.nio.channels.FileChannel channel = java.nio.channels.FileChannel.open(file, java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.WRITE);
        for (int i = 0; i < 1200 && channel.tryLock() == null; i++) {
            Thread.sleep(100);
        }
        return channel;
    }

    /** Writes ralravexScript.json into the storage folder, where the runner package reads it. */
    public static void writeProject(String json) throws Exception {
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(ScriptUtils.folderName);
        dir.mkdirs();
        Files.write(new File(dir, "ralravexScript.json").toPath(), json.getBytes(StandardCharsets.UTF_8));
        Project.clear();
    }

    /** Starts the launcher activity from the package's launch intent; returns what it starts next. */
    @SuppressWarnings("unchecked")
    public static Intent launch(String gotoExtra) throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull("no launcher activity in the manifest", launch);
        if (gotoExtra != null) {
            launch.putExtra("goto", gotoExtra);
        }
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(launcher.getSimpleName() + " started nothing", next);
        return next;
    }

    /** Prints the activity's title and its visible views, with ids and texts. */
    public static void print(Activity activity) {
        StringBuilder out = new StringBuilder("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle() + "\n");
        describe(activity.getWindow().getDecorView(), activity.getResources(), 0, out);
        System.out.print(out);
    }

    /** The first visible TextView on the activity's screen showing exactly this text, or null. */
    public static TextView findText(Activity activity, String text) {
        return findText(activity.getWindow().getDecorView(), text);
    }

    public static TextView findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The view itself or its nearest parent that takes clicks. */
    public static View clickable(View view) {
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static void describe(View view, Resources res, int depth, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = "";
        if (view.getId() != View.NO_ID) {
            try {
                id = " #" + res.getResourceEntryName(view.getId());
            } catch (Resources.NotFoundException e) {
                id = "";
            }
        }
        String text = view instanceof TextView && ((TextView) view).getText().length() > 0 ? " \"" + ((TextView) view).getText() + "\"" : "";
        if (!id.isEmpty() || !text.isEmpty()) {
            out.append("  ".repeat(depth)).append(view.getClass().getSimpleName()).append(id).append(text).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), res, depth + 1, out);
            }
        }
    }
}
