/*
 * Drives StatisticsActivity the way a user reaches it: ScriptActivity is launched, its bottom
 * navigation switches to the setting tab, and a row of the project's setting list is tapped,
 * giving the intent the statistics page is built from. Each test first writes the row's jsFile
 * into the app's external script folder, defining ralravexStatistics.dataList to return the cards.
 * The page then fills its container with cards and draws the checked card's data in the line chart
 * chart_1. setUp binds the two services for real, writes the project JSON and zeroes the stored
 * time for stat.js, and tearDown clears the Project.
 */
package top.ralravex.script.scriptActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import top.ralravex.script.AppTestRunner;
import top.ralravex.script.R;
import top.ralravex.script.Remote;
import top.ralravex.script.ScriptActivity;
import top.ralravex.script.TestApp;
import top.ralravex.script.func.KeyValueStore;
import top.ralravex.script.func.ScriptUtils;
import top.ralravex.script.project.Project;
import top.ralravex.script.service.FloatService;
import top.ralravex.script.service.SocketServerService;

/** The statistics page of a setting-list row: the row's script gives the cards and the chart. */
@RunWith(AppTestRunner.class)
public class StatisticsActivityTest {
    /**
     * Two bottom menus make index 1 of the bottom navigation the setting page. Both settingLists
     * rows are of type statistics and differ only in title and jsFile, which lets the last test
     * tell their pages apart.
     */
    private static final String PROJECT = "{\"name\":\"Demo\",\"host\":\"http://project.example\",\"showAd\":false,"
            + "\"bottomMenus\":[{\"title\":\"首页\",\"type\":\"home\"},{\"title\":\"设置\",\"type\":\"setting\"}],"
            + "\"settingLists\":[{\"title\":\"收益统计\",\"type\":\"statistics\",\"jsFile\":\"stat.js\"},"
            + "{\"title\":\"支出统计\",\"type\":\"statistics\",\"jsFile\":\"cost.js\"}]}";

    private File dir;

    @Before
    public void setUp() throws Exception {
        TestApp.bindServicesForReal(SocketServerService.class, FloatService.class);
        TestApp.writeProject(PROJECT);
        // script() writes each row's jsFile into this folder.
        dir = RuntimeEnvironment.getApplication().getExternalFilesDir(ScriptUtils.folderName);
        // No cached result from an earlier run.
        new KeyValueStore(RuntimeEnvironment.getApplication()).putLong("statisticsData:time:stat.js", 0);
    }

    @After
    public void tearDown() {
        Project.clear();
    }

    /**
     * The cards text becomes the body of a JS function, so it is read as script rather than JSON,
     * and unquoted keys and single quotes work. For example, "[{title:'x'}]" becomes "var
     * ralravexStatistics = { dataList: function () { return [{title:'x'}]; } };".
     */
    private void script(String file, String cards) throws Exception {
        Files.write(new File(dir, file).toPath(),
                ("var ralravexStatistics = { dataList: function () { return " + cards + "; } };").getBytes("UTF-8"));
    }

    /** Taps a statistics row on the project's setting page; the intent it sends. */
    private Intent openFromSettingPage(int row) throws Exception {
        Activity script = Robolectric.buildActivity(ScriptActivity.class, TestApp.launch("ScriptActivity")).setup().get();
        ShadowLooper.idleMainLooper();
        ((BottomNavigationView) script.findViewById(R.id.script_bottom_navigation)).setSelectedItemId(1);
        // Lets the tab switch finish before the setting list is looked up.
        ShadowLooper.idleMainLooper();
        RecyclerView rows = script.findViewById(R.id.home_setting_recycler);
        // A RecyclerView makes no view holders until it is measured and laid out, so without these
        // two calls findViewHolderForAdapterPosition returns null. 1080x1000 leaves room for both
        // rows.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1000);
        rows.findViewHolderForAdapterPosition(row).itemView.performClick();
        // Robolectric records the activity the click starts instead of launching it, so the intent
        // is returned for showCards to build.
        return shadowOf(script).getNextStartedActivity();
    }

    private static Activity showCards(Intent intent) throws Exception {
        Activity statistics = Robolectric.buildActivity(StatisticsActivity.class, intent).setup().get();
        ViewGroup container = statistics.findViewById(R.id.container);
        // The cards exist only after the row's script has run, not when setup() returns, so this
        // waits until the container has a child.
        Remote.waitUntil("the cards", () -> container.getChildCount() > 0);
        return statistics;
    }

    private static List<Entry> chart(Activity statistics) {
        LineChart chart = statistics.findViewById(R.id.chart_1);
        // Only the first data set is read, and it holds the charted card's points in order.
        return ((LineDataSet) chart.getData().getDataSets().get(0)).getEntries();
    }

    @Test
    public void rendersTheScriptsCardsAndChartsTheCheckedOne() throws Exception {
        // The first card comes checked, so its two pairs are charted first. Each card has weight
        // 12.
        script("stat.js", "[{title:'今日',value:3,weight:12,checked:true,data:[['周一',1],['周二',2.5]]},"
                + "{title:'本周',value:7.9,weight:12,data:[['一周',5]]}]");
        Activity statistics = showCards(openFromSettingPage(0));
        assertEquals("收益统计", ((Toolbar) statistics.findViewById(R.id.log_toolbar)).getTitle().toString());
        // two 12-wide cards share one row; values show as whole numbers
        assertEquals(1, ((ViewGroup) statistics.findViewById(R.id.container)).getChildCount());
        assertNotNull(TestApp.findText(statistics, "今日"));
        assertNotNull(TestApp.findText(statistics, "3"));
        // 7.9 must show as "7", so the shown value is cut down rather than rounded.
        assertNotNull(TestApp.findText(statistics, "7"));
        // Index 1 is the second pair, ['周二',2.5]. The pairs' labels become the x axis values in
        // the same order.
        assertEquals(2.5f, chart(statistics).get(1).getY(), 0f);
        LineChart chart = statistics.findViewById(R.id.chart_1);
        assertArrayEquals(new String[]{"周一", "周二"}, ((IndexAxisValueFormatter) chart.getXAxis().getValueFormatter()).getValues());

        // A tap on the other card charts its data.
        ((View) TestApp.findText(statistics, "本周").getParent().getParent()).performClick();
        // The one pair of the tapped card replaces the two points of the first card.
        assertEquals(1, chart(statistics).size());
        assertEquals(5f, chart(statistics).get(0).getY(), 0f);
    }

    @Test
    public void aResultIsReusedForTwentySecondsAndNoCheckedCardStillCharts() throws Exception {
        // Weight 24 fills a whole row, and no card is checked.
        script("stat.js", "[{title:'今日',value:1,weight:24,data:[['周一',4]]}]");
        // The same intent is reused so that the second page is the same row, opened within the 20
        // s window.
        Intent intent = openFromSettingPage(0);
        showCards(intent);

        // Within 20 s the page shows the stored result, not a new run of the script.
        script("stat.js", "[{title:'已变',value:2,weight:24,data:[]}]");
        // The rewritten script is on disk, so finding the old title proves the stored result was
        // shown.
        Activity again = showCards(intent);
        assertNotNull(TestApp.findText(again, "今日"));
        // No card came checked: the first tap charts the tapped card.
        ((View) TestApp.findText(again, "今日").getParent().getParent()).performClick();
        // 4 is the only data point of the stored card.
        assertEquals(4f, chart(again).get(0).getY(), 0f);
    }

    @Test
    public void anotherRowsPageWithinTwentySecondsShowsItsOwnScriptsCards() throws Exception {
        script("stat.js", "[{title:'今日',value:1,weight:24,data:[]}]");
        script("cost.js", "[{title:'支出',value:2,weight:24,data:[]}]");
        showCards(openFromSettingPage(0));
        // stat.js has just stored a fresh result, yet the second row must run cost.js. Checking
        // that the stat.js title is absent shows the stored result is kept per script file.
        Activity cost = showCards(openFromSettingPage(1));
        assertNotNull(TestApp.findText(cost, "支出"));
        assertNull(TestApp.findText(cost, "今日"));
    }
}
