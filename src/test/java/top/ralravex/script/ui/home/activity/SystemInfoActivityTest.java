/*
 * Robolectric tests of the two buttons on MainActivity's settings tab. setUp opens MainActivity
 * and selects home_bottom_navigation_item_2; press clicks a button and returns the Intent that
 * MainActivity started, and each test builds the target activity from that Intent. Before
 * pressing, tests set device values through Robolectric shadows (memory, data-directory blocks,
 * external storage state, active network) and then check the texts the activity shows for them.
 */
package top.ralravex.script.ui.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Environment;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import top.ralravex.script.AppTestRunner;
import top.ralravex.script.MainActivity;
import top.ralravex.script.R;
import top.ralravex.script.TestApp;
import top.ralravex.script.project.Project;
import top.ralravex.script.service.FloatService;
import top.ralravex.script.service.SocketServerService;

/** The settings tab's two buttons: system info (this device's values) and the open-source notices. */
@RunWith(AppTestRunner.class)
public class SystemInfoActivityTest {
    private Activity main;

    @Before
    public void setUp() throws Exception {
        TestApp.bindServicesForReal(SocketServerService.class, FloatService.class);
        main = Robolectric.buildActivity(MainActivity.class, TestApp.launch(null)).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.home_bottom_navigation_item_2);
        // Runs the posted tab switch, so the settings buttons are attached before press looks them
        // up.
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() {
        Project.clear();
    }

    /**
     * Returns null when the click started no activity, so a button with no action fails when the
     * test builds the activity from the result.
     */
    private Intent press(int button) {
        main.findViewById(button).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void systemInfoShowsThisDevice() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // Total 4096 MiB shows as "4.0 GB"; free 1536 MiB shows as "1.5 GB"; used is 4096 − 1536 =
        // 2560 MiB, shown as "2.5 GB".
        memory.totalMem = 4L * 1024 * 1024 * 1024;
        memory.availMem = 1536L * 1024 * 1024;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // 1000 blocks with 250 free and 250 available, so 750 blocks count as used in the
        // data_storage check.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 250, 250);

        Activity info = Robolectric.buildActivity(SystemInfoActivity.class, press(R.id.system_info_button)).setup().get();
        TestApp.print(info);
        assertEquals(app.getPackageName(), text(info, R.id.package_name));
        assertEquals(Build.MODEL, text(info, R.id.device_model));
        assertEquals("API " + Build.VERSION.SDK_INT, text(info, R.id.api_level));
        assertEquals("4.0 GB", text(info, R.id.total_memory));
        assertEquals("1.5 GB", text(info, R.id.free_memory));
        assertEquals("2.5 GB", text(info, R.id.used_memory));
        // The expected text is built with formatSize itself, so the check holds whatever block
        // size the shadow uses.
        assertEquals(SystemInfoActivity.formatSize(1000L * ShadowStatFs.BLOCK_SIZE) + " (已用: " + SystemInfoActivity.formatSize(750L * ShadowStatFs.BLOCK_SIZE) + ")", text(info, R.id.data_storage));
        // Depends on the default connected network of Robolectric's connectivity shadow; the next
        // test removes it.
        assertEquals("已连接", text(info, R.id.network_status));
    }

    @Test
    public void unmountedStorageAndNoNetworkAreSaidSo() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is the case the activity must show as "未连接" with type "无网络".
        shadowOf(cm).setActiveNetworkInfo(null);

        Activity info = Robolectric.buildActivity(SystemInfoActivity.class, press(R.id.system_info_button)).setup().get();
        assertEquals("未挂载", text(info, R.id.external_storage));
        assertEquals("不可用", text(info, R.id.external_free));
        assertEquals("未连接", text(info, R.id.network_status));
        assertEquals("无网络", text(info, R.id.network_type));
    }

    @Test
    public void openSourceListsTheNotices() throws Exception {
        Activity notices = Robolectric.buildActivity(OpenSourceActivity.class, press(R.id.open_source_btn)).setup().get();
        TestApp.print(notices);
        // Each notice only has to contain its licence name, so the rest of the wording can change.
        assertTrue(text(notices, R.id.rhino_info).contains("MPL 2.0"));
        assertTrue(text(notices, R.id.opencv_info).contains("Apache 2.0"));
    }
}
