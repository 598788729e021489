/*
 * Tests the images and colors modules by running scripts on pictures that the test writes into the
 * storage folder or shows on the device screen, then checking the console output. The search test
 * uses seeded noise with a red block at a known place. The text test draws two lines with native
 * graphics. The capture test shows a solid colour through ScreenProjection, checks that capture
 * fails before the drawer grants it, and checks that it works afterwards. Only the capture test
 * sets capture, so tearDown stops the media projection and destroys the service only in that test.
 */
package top.ralravex.script.js;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import standin.ScreenProjection;
import top.ralravex.script.AppTestRunner;
import top.ralravex.script.MyApplication;
import top.ralravex.script.func.ScriptUtils;
import top.ralravex.script.project.Project;
import top.ralravex.script.service.MediaProjectionService;
import top.ralravex.script.service.ProjectionShadows;

/**
 * images and colors from a script on images the test makes: an image in an image, a colour, text
 * (the recognizer stand-in hands on to Tesseract); and the screen, once capture is granted (the
 * device's projection is standin.ScreenProjection).
 */
@RunWith(AppTestRunner.class)
public class ImagesTest {
    private Activity main;
    /**
     * Null in every test but the capture one; tearDown checks it before any cleanup of the
     * projection.
     */
    private ServiceController<MediaProjectionService> capture;

    @Before
    public void setUp() throws Exception {
        main = ScriptRun.startApp();
    }

    @After
    public void tearDown() throws Exception {
        ScriptRun.stopAll();
        if (capture != null) {
            MyApplication app = (MyApplication) main.getApplication();
            // The projection is null if the grant never completed, so it is stopped only when
            // present.
            if (app.getMediaProjection() != null) {
                app.getMediaProjection().stop();
            }
            capture.destroy();
        }
        Project.clear();
    }

    /** A 120x80 noise image with a pure red 6x4 block at (10, 5); returns it. */
    private static Bitmap screen() {
        // Seed 7 gives the same noise on every run, so the match positions and counts the test
        // expects stay fixed.
        Random random = new Random(7);
        int[] pixels = new int[120 * 80];
        for (int i = 0; i < pixels.length; i++) {
            // v is in 0..199, so noise pixels are rgb(v, v/2, 200 - v): red stays below 255, and
            // pure red occurs only in the block.
            int v = random.nextInt(200);
            pixels[i] = Color.rgb(v, v / 2, 200 - v);
        }
        // Rows 5..8 and columns 10..15 give 4 × 6 = 24 red pixels, the count both colour searches
        // must report, with the top-left corner at {10, 5}.
        for (int y = 5; y < 9; y++) for (int x = 10; x < 16; x++) pixels[y * 120 + x] = Color.RED;
        return Bitmap.createBitmap(pixels, 120, 80, Bitmap.Config.ARGB_8888);
    }

    private static void save(Bitmap bitmap, String name) throws Exception {
        // The picture goes to the storage folder, which scripts reach through
        // ralravexScript.getProjectRoot() or by a bare name, as with colors.getMat('screen.png').
        try (FileOutputStream out = new FileOutputStream(new File(ScriptUtils.getStorageDir(), name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void scriptFindsAnImageAndAColour() throws Exception {
        save(screen(), "screen.png");
        // The icon, cut by the script, sits at the bottom right corner of the screen.
        ScriptRun.run(main, "find.js", "var root = ralravexScript.getProjectRoot() + '/';\n"
                + "try { images.crop(root + 'screen.png', 100, 0, 30, 10); } catch (e) { console.log('crop ' + e.message); }\n"
                + "var src = images.getMat(root + 'screen.png'), icon = images.getMat(images.crop(root + 'screen.png', 90, 60, 30, 20));\n"
                + "var one = images.findOne(src, icon, 0.9), all = images.find(src, icon, 0.9);\n"
                + "console.log('one ' + one + ' all ' + all.length + ' ' + all[0]);\n"
                + "var red = images.findColor(root + 'screen.png', 'rgba(255, 0, 0, 1)');\n"
                + "console.log('red ' + red.length + ' first ' + red[0]);\n"
                + "console.log('color ' + images.getColor(root + 'screen.png', 12, 6));\n"
                + "var hits = colors.find(colors.getMat('screen.png'), '#ff0000', null);\n"
                + "console.log('colors ' + hits.length + ' first ' + hits[0]);\n");
        String out = ScriptRun.console();
        // The debug log shows that OpenCV was initialised for the template search.
        assertTrue(ShadowLog.getLogsForTag("debug").stream().anyMatch(l -> l.msg.equals("OpenCV initLocal=true")));
        // A 30-wide crop at x = 100 would reach x = 130 on a 120-px picture, so the first crop
        // throws with the out-of-range message.
        assertTrue(out, out.contains("crop java.io.IOException: 裁剪区域超出图片范围！"));
        // The 30 × 20 icon cut at (90, 60) ends exactly at (120, 80). At threshold 0.9 both
        // findOne and find report it at its own place, and find reports it only once.
        assertTrue(out, out.contains("one {90.0, 60.0} all 1 {90.0, 60.0}"));
        assertTrue(out, out.contains("red 24 first {10.0, 5.0}"));
        // Pixel (12, 6) lies inside the red block, so getColor gives pure red, with the alpha
        // written to two decimals.
        assertTrue(out, out.contains("color rgba(255, 0, 0, 1.00)"));
        assertTrue(out, out.contains("colors 24 first {10.0, 5.0}"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void scriptReadsTextInAnImage() throws Exception {
        Bitmap image = Bitmap.createBitmap(400, 120, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(32);
        canvas.drawText("Hello World", 20, 50, paint);
        // The baselines at y = 50 and y = 100 give two lines, which getTextAndRegion returns from
        // top to bottom.
        canvas.drawText("Start 42", 20, 100, paint);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, png);
        Files.write(new File(ScriptUtils.getStorageDir(), "text.png").toPath(), png.toByteArray());
        ScriptRun.run(main, "ocr.js", "var path = ralravexScript.getProjectRoot() + '/text.png';\n"
                + "var lines = images.getTextAndRegion(path);\n"
                + "console.log('lines ' + lines.map(function (l) { return l.text; }).join('|'));\n"
                + "console.log('line ' + lines[0].hasOwnProperty('text') + ' ' + lines[0]);\n"
                + "console.log('at ' + images.findTextPosition(path, '42').join(' '));\n"
                // A region of 32 px or more is read alone; a smaller one keeps the words it touches.
                + "console.log('region ' + images.findTextInRegion(path, 0, 62, 400, 58).join(' '));\n"
                + "console.log('small ' + images.findTextInRegion(path, 100, 80, 20, 10).join(' '));\n");
        String out = ScriptRun.console();
        assertTrue(out, out.contains("lines Hello World|Start 42"));
        // Each line is a script object with a text property, not a Java object.
        assertTrue(out, out.contains("line true [object Object]"));
        // The bounds of '42' are matched within ranges: left 90..99, top 70..79, right 120..139,
        // bottom 100..109.
        assertTrue(out, out.matches("(?s).*at Rect\\(9\\d, 7\\d - 1[23]\\d, 10\\d\\).*"));
        // The region starts at y = 62 and is 58 high, so it takes in only the second line.
        assertTrue(out, out.contains("region Start 42"));
        // The 20 × 10 box at (100, 80) falls inside the bounds of '42' above, so only that word
        // comes back.
        assertTrue(out, out.contains("small 42"));
    }

    @Test
    @Config(shadows = {ProjectionShadows.Mirror.class, ProjectionShadows.Frame.class})
    public void scriptCapturesTheScreenOnceTheDrawerGrantsCapture() throws Exception {
        int width = main.getResources().getDisplayMetrics().widthPixels;
        int height = main.getResources().getDisplayMetrics().heightPixels;
        Bitmap shown = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // rgb(255, 128, 0); the later check accepts green of 127 or 128, one step either way after
        // the capture path.
        shown.eraseColor(Color.rgb(255, 128, 0));
        ScreenProjection.show(shown);
        // Capture is not granted yet, so the call throws and the script logs the message checked
        // below.
        ScriptRun.run(main, "before.js", "try { images.capture(); } catch (e) { console.log('before ' + e.message); }");

        // The returned controller for the capture service is kept so that tearDown can stop the
        // projection and destroy the service.
        capture = ProjectionShadows.grantFromDrawer(main);
        // Waits until the service holds a frame, so the next script's capture has an image to
        // return.
        assertTrue(ScriptRun.await(() -> MediaProjectionService.mediaProjectionService.getScreenImage(false) != null));

        ScriptRun.run(main, "shot.js", "console.log('granted ' + access.isMediaProjectionEnable());\n"
                + "console.log('shot ' + images.getColor(images.capture(), 5, 5));\n");
        String out = ScriptRun.console();
        assertTrue(out, out.contains("截图失败，请确认开始了图色查找权限"));
        assertTrue(out, out.contains("granted true"));
        // Pixel (5, 5) of the captured screen has the orange shown above.
        assertTrue(out, out.matches("(?s).*shot rgba\\(255, 12[78], 0, 1.00\\).*"));
    }
}
