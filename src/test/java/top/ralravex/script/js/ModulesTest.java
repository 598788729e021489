/*
 * Tests the small script modules by starting the app over a project JSON, running a one-file
 * script, and checking the console log together with what Robolectric shadows recorded: started
 * intents, notifications, the clipboard, toasts, the soft keyboard, the media player and a fake
 * media provider. Each test starts the app fresh in setUp; tearDown stops any scripts still
 * running and clears the project state, so project data does not carry over between tests.
 */
package top.ralravex.script.js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import top.ralravex.script.AppTestRunner;
import top.ralravex.script.TestApp;
import top.ralravex.script.func.ScriptUtils;
import top.ralravex.script.project.Project;

/** The small modules a script calls: app, env, security, system, keyboards, audio, mediaStore, the project JSON. */
@RunWith(AppTestRunner.class)
public class ModulesTest {
    private Activity main;

    @Before
    public void setUp() throws Exception {
        // Written before the app starts, so scripts and Project.info read this name, host and
        // bottom menu.
        TestApp.writeProject("{\"name\":\"Demo\",\"host\":\"http://127.0.0.1:9\",\"showAd\":false,\"bottomMenus\":[{\"title\":\"首页\",\"type\":\"home\"}]}");
        main = ScriptRun.startApp();
    }

    @After
    public void tearDown() {
        ScriptRun.stopAll();
        Project.clear();
    }

    @Test
    public void appOpensAndNotifies() throws Exception {
        // The notification permission is granted on the application before the script runs, so
        // notifySuccess can post a notification that is read back below.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        ScriptRun.run(main, "main.js", "console.log('app ' + app.currentPackageName() + ' ' + app.currentVersionName() + ' ' + app.isAppInstalled('no.such.app'));"
                + "app.openUrl('http://127.0.0.1/page'); app.notifySuccess('完成', '脚本结束');");
        // consoleHas gives false if the log cannot be read; the whole console text is the failure
        // message.
        assertTrue(ScriptRun.console(), ScriptRun.consoleHas("app com.android.ralravex.script 1.0 false"));
        // With the activity as context, openUrl starts an ACTION_VIEW intent, which is recorded on
        // the activity's shadow.
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1/page", view.getDataString());
        // The first notification posted holds the title and text that notifySuccess was given.
        Notification n = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("完成", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("脚本结束", n.extras.getString(Notification.EXTRA_TEXT));

        // A script the float button or the IDE started runs on a service's context: the page opens in a new task.
        ScriptRun.run(main.getApplication(), "main.js", "app.openUrl('http://127.0.0.1/other'); console.log('opened');");
        assertTrue(ScriptRun.console(), ScriptRun.consoleHas("opened"));
        Intent fromService = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals("http://127.0.0.1/other", fromService.getDataString());
        // FLAG_ACTIVITY_NEW_TASK must be set when an activity is started from a context that is
        // not an activity.
        assertTrue((fromService.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void envSecurityAndSystem() throws Exception {
        // Both paths come from the same app, so they must match what the activity reports for the
        // same calls.
        ScriptRun.run(main, "main.js", "console.log('env ' + env.getFilesDir() + ' ' + env.getExternalFilesDir('x'));"
                + "console.log('sec ' + security.md5('abc') + ' ' + security.Sha1('abc') + ' ' + security.base64_decode(security.base64_encode('你好')));"
                + "system.setClipboard('剪贴'); system.toast('提示');");
        String out = ScriptRun.console();
        assertTrue(out, out.contains("env " + main.getFilesDir() + " " + main.getExternalFilesDir("x")));
        // The MD5 and SHA-1 digests of 'abc', in lowercase hex; the base64 round trip keeps
        // non-ASCII text intact.
        assertTrue(out, out.contains("sec 900150983cd24fb0d6963f7d28e17f72 a9993e364706816aba3e25717850c26c9cd0d89d 你好"));
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("剪贴", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("提示", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void keyboardsShowAndHideTheSoftKeyboard() throws Exception {
        InputMethodManager imm = (InputMethodManager) main.getSystemService(Context.INPUT_METHOD_SERVICE);
        ScriptRun.run(main, "show.js", "keyboards.show();");
        // show and hide are checked through the input method manager's shadow state after each
        // script ends.
        assertTrue(shadowOf(imm).isSoftInputVisible());
        ScriptRun.run(main, "hide.js", "keyboards.hide();");
        assertTrue(!shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void audioPlaysAFileOfTheProject() throws Exception {
        // The file holds no real audio; ShadowMediaPlayer is given a 3000 ms duration and no
        // preparation delay for its path, so load and getDuration succeed.
        File sound = ScriptRun.write("sound/ding.mp3", "not really mp3");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        ScriptRun.run(main, "main.js", "console.log('loaded ' + audio.load('project://sound/ding.mp3') + ' ' + audio.getDuration());"
                + "audio.play(); console.log('playing ' + audio.isPlaying() + ' ' + audio.getCurrentSource());"
                + "console.log('missing ' + audio.load('sound/none.mp3') + ' ' + audio.isLoaded());");
        String out = ScriptRun.console();
        assertTrue(out, out.contains("loaded true 3000"));
        assertTrue(out, out.contains("playing true " + sound.getAbsolutePath()));
        assertTrue(out, out.contains("missing false false"));
    }

    @Test
    public void mediaStoreSavesAnImageToTheGallery() throws Exception {
        MediaProviderFake media = Robolectric.setupContentProvider(MediaProviderFake.class, "media");
        // Robolectric's file descriptors need java.io opened to it; the item's bytes go through streams instead.
        Uri item = Uri.parse("content://media/external/images/media/1");
        ShadowContentResolver resolver = shadowOf(main.getContentResolver());
        resolver.registerOutputStreamSupplier(item, () -> {
            try {
                return new FileOutputStream(media.file(1));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        resolver.registerInputStreamSupplier(item, () -> {
            try {
                return new FileInputStream(media.file(1));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        File png = new File(ScriptUtils.getStorageDir(), "shot.png");
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The png path goes into the script as a quoted JS literal; readFromUri's length must
        // equal the png file's byte count.
        ScriptRun.run(main, "main.js", "var uri = mediaStore.saveImage('" + png + "', '截图.png', 'Pictures/Demo');"
                + "var list = mediaStore.getImages();"
                + "console.log('saved ' + uri + ' ' + list.length + ' ' + list[0].name + ' ' + mediaStore.readFromUri(uri).length);");
        String out = ScriptRun.console();
        assertTrue(out, out.contains("saved content://media/external/images/media/1 1 截图.png " + png.length()));
        // After writing, saveImage has set IS_PENDING back to 0 and stored the relative path it
        // was given.
        assertEquals(0, (int) media.rows.get(1L).getAsInteger(android.provider.MediaStore.Images.Media.IS_PENDING));
        assertEquals("Pictures/Demo", media.rows.get(1L).getAsString(android.provider.MediaStore.Images.Media.RELATIVE_PATH));
        // The bytes in the gallery item are identical to the source png, so the copy went through
        // the output stream supplier.
        assertTrue(java.util.Arrays.equals(Files.readAllBytes(png.toPath()), Files.readAllBytes(media.file(1).toPath())));
    }

    @Test
    public void projectJsonIsReadAndItsGroupsReplaced() throws Exception {
        // toJson exposes the project JSON that setUp wrote, and setRalravexScriptJsonGroup
        // replaces the groups that Project.info reads afterwards.
        ScriptRun.run(main, "main.js", "var j = ralravexScriptJson.toJson(); console.log('project ' + j.name + ' ' + j.bottomMenus[0].title);"
                + "ralravexScriptJson.setRalravexScriptJsonGroup('{\"groups\":[{\"title\":\"新分组\",\"methods\":[]}]}');");
        assertTrue(ScriptRun.console(), ScriptRun.consoleHas("project Demo 首页"));
        assertEquals("新分组", Project.info(main).getGroups().get(0).getTitle());
    }
}
