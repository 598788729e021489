/*
 * Checks that a notice row in the setting list opens HtmlActivity and shows its file rendered from
 * HTML. The test writes a project with a setting bottom menu and one notice row, then writes the
 * referenced file under the scripts folder. It switches ScriptActivity to the setting menu, clicks
 * the first row, and builds HtmlActivity from the intent that click recorded. tearDown clears the
 * Project.
 */
package top.ralravex.script.scriptActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

import top.ralravex.script.AppTestRunner;
import top.ralravex.script.R;
import top.ralravex.script.ScriptActivity;
import top.ralravex.script.TestApp;
import top.ralravex.script.func.ScriptUtils;
import top.ralravex.script.project.Project;
import top.ralravex.script.service.FloatService;
import top.ralravex.script.service.SocketServerService;

/** A notice row of the project's setting page shows its script file as HTML. */
@RunWith(AppTestRunner.class)
public class HtmlActivityTest {
    @After
    public void tearDown() {
        Project.clear();
    }

    @Test
    public void noticeRowShowsItsFileAsHtml() throws Exception {
        TestApp.bindServicesForReal(SocketServerService.class, FloatService.class);
        TestApp.writeProject("{\"name\":\"Demo\",\"host\":\"http://project.example\",\"showAd\":false,"
                + "\"bottomMenus\":[{\"title\":\"首页\",\"type\":\"home\"},{\"title\":\"设置\",\"type\":\"setting\"}],"
                + "\"settingLists\":[{\"title\":\"使用须知\",\"type\":\"notice\",\"file\":\"doc/notice.html\"}]}");
        File doc = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(ScriptUtils.folderName), "doc");
        // The project's file path is relative to the scripts folder, so the doc subfolder must
        // exist before the file is written.
        doc.mkdirs();
        Files.write(new File(doc, "notice.html").toPath(), "<h3>规则</h3><p>每天<b>一次</b></p>".getBytes("UTF-8"));

        Activity script = Robolectric.buildActivity(ScriptActivity.class, TestApp.launch("ScriptActivity")).setup().get();
        ShadowLooper.idleMainLooper();
        ((BottomNavigationView) script.findViewById(R.id.script_bottom_navigation)).setSelectedItemId(1);
        ShadowLooper.idleMainLooper();
        RecyclerView rows = script.findViewById(R.id.home_setting_recycler);
        // The RecyclerView has no size in a test until it is measured and laid out. Without that
        // step, no view holder exists at position 0 to click.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1000);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = shadowOf(script).getNextStartedActivity();

        Activity html = Robolectric.buildActivity(HtmlActivity.class, intent).setup().get();
        assertEquals("使用须知", ((Toolbar) html.findViewById(R.id.toolbar)).getTitle().toString());
        // The heading and paragraph become text separated by a blank line and the bold tags are
        // dropped, so only the text and line breaks are compared, after trimming.
        assertEquals("规则\n\n每天一次", ((TextView) html.findViewById(R.id.tv_content)).getText().toString().trim());
    }
}
