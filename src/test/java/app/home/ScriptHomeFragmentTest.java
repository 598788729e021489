package app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import standin.LicenceServer;
import top.ralravex.script.AppTestRunner;
import top.ralravex.script.R;
import top.ralravex.script.Remote;
import top.ralravex.script.ScriptActivity;
import top.ralravex.script.TestApp;
import top.ralravex.script.func.KeyValueStore;
import top.ralravex.script.func.ScriptUtils;
import top.ralravex.script.project.Project;
import top.ralravex.script.scriptActivity.PayActivity;
import top.ralravex.script.scriptActivity.PayBeforeActivity;
import top.ralravex.script.scriptActivity.SettingsActivity;
import top.ralravex.script.service.FloatService;
import top.ralravex.script.service.SocketServerService;

/** The licence of a script project: a card code goes to the project's licence server, which refuses it. */
@RunWith(AppTestRunner.class)
public class ScriptHomeFragmentTest {
    private LicenceServer server;
    private Activity script;

    @Before
    public void setUp() throws Exception {
        TestApp.bindServicesForReal(SocketServerService.class, FloatService.class);
        server = new LicenceServer(0);
        server.start();
        TestApp.writeProject("{\"name\":\"Demo\",\"debug\":false,\"showAd\":false,"
                + "\"host\":\"http://127.0.0.1:" + server.getListeningPort() + "\","
                + "\"apis\":[{\"type\":\"bind\",\"url\":\"/bind\"},{\"type\":\"getToken\",\"url\":\"/getToken\"},"
                + "{\"type\":\"createOrder\",\"url\":\"/createOrder\"}],"
                + "\"settingLists\":[{\"title\":\"检查更新\",\"type\":\"updateApp\",\"url\":\"/version\"}],"
                + "\"groups\":[{\"title\":\"常用\",\"methods\":[{\"title\":\"写文件\",\"jsFile\":\"main.js\"},"
                + "{\"title\":\"设置后写文件\",\"jsFile\":\"main.js\",\"settingPage\":{\"params\":[]}}]}],"
                + "\"bottomMenus\":[{\"title\":\"首页\",\"type\":\"home\"},{\"title\":\"设置\",\"type\":\"setting\"}]}");
        Context app = RuntimeEnvironment.getApplication();
        new KeyValueStore(app, "").remove("token");
        script = Robolectric.buildActivity(ScriptActivity.class, TestApp.launch("ScriptActivity")).setup().get();
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() {
        server.stop();
        new KeyValueStore(RuntimeEnvironment.getApplication(), "").remove("RalravexConfig");
        Project.clear();
    }

    @Test
    public void cardCodeIsRefused() throws Exception {
        ((BottomNavigationView) script.findViewById(R.id.script_bottom_navigation)).setSelectedItemId(1);
        ShadowLooper.idleMainLooper();
        script.findViewById(R.id.active).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog activation = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) activation.findViewById(R.id.text)).setText(" ab＃ 12\n");
        activation.findViewById(R.id.checkbox).performClick();
        AlertDialog agreement = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(message(agreement), message(agreement).startsWith("用户使用协议"));
        agreement.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        activation.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        Remote.waitUntil("the licence server's answer", () -> ShadowDialog.getLatestDialog() != activation
                && ShadowDialog.getLatestDialog().isShowing() && message(ShadowDialog.getLatestDialog()).equals("激活码无效"));
        assertTrue(server.lastBody("/bind").contains("\"token\":\"ab#12\""));
        assertEquals("", new KeyValueStore(script, "").getStringSafe("token"));
        assertFalse(((TextView) script.findViewById(R.id.token_text)).getText().toString().startsWith("激活码："));
    }

    @Test
    public void aCardCodeBoughtWithAnUnpaidOrderIsNotGiven() throws Exception {
        ((BottomNavigationView) script.findViewById(R.id.script_bottom_navigation)).setSelectedItemId(1);
        ShadowLooper.idleMainLooper();
        script.findViewById(R.id.buy_icon).performClick();
        Intent checkout = shadowOf(script).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), checkout.getComponent().getClassName());

        PayActivity pay = Robolectric.buildActivity(PayActivity.class, checkout).setup().get();
        pay.findViewById(R.id.btn_alipay).performClick();
        Remote.waitUntil("the pay result", () -> ShadowDialog.getLatestDialog() != null
                && message(ShadowDialog.getLatestDialog()).equals("用户中途取消"));
        assertEquals("{\"goods_name\":\"试用1天卡密\",\"total_amount\":9.9}", server.lastBody("/createOrder"));
        assertNotNull(server.lastBody("/getToken"));
        assertEquals("", new KeyValueStore(pay, "").getStringSafe("token"));
    }

    @Test
    public void aPlanPaidByScanIsStillRefusedItsCardCode() throws Exception {
        // The project's config offers plans: the buy icon opens the plan list instead.
        server.stop();
        server = new LicenceServer(0, JsonParser.parseString(
                "{\"payList\":{\"switch\":true,\"day\":[\"1天\",\"30天\"],\"money\":[\"1\",\"30\"]}}").getAsJsonObject());
        server.start();
        TestApp.writeProject("{\"name\":\"Demo\",\"debug\":false,\"showAd\":false,"
                + "\"host\":\"http://127.0.0.1:" + server.getListeningPort() + "\","
                + "\"apis\":[{\"type\":\"config\",\"url\":\"/config\"},{\"type\":\"getToken\",\"url\":\"/getToken\"},"
                + "{\"type\":\"createOrder\",\"url\":\"/createOrder\"}],"
                + "\"bottomMenus\":[{\"title\":\"首页\",\"type\":\"home\"},{\"title\":\"设置\",\"type\":\"setting\"}]}");
        Activity home = Robolectric.buildActivity(ScriptActivity.class, TestApp.launch("ScriptActivity")).setup().get();
        Remote.waitUntil("the project's config", () -> ScriptUtils.getConfigValue(home, "payList") != null);
        ((BottomNavigationView) home.findViewById(R.id.script_bottom_navigation)).setSelectedItemId(1);
        ShadowLooper.idleMainLooper();
        home.findViewById(R.id.buy_icon).performClick();
        Intent plans = shadowOf(home).getNextStartedActivity();
        assertEquals(PayBeforeActivity.class.getName(), plans.getComponent().getClassName());

        PayBeforeActivity pay = Robolectric.buildActivity(PayBeforeActivity.class, plans).setup().get();
        assertNotNull(TestApp.findText(pay, "30元"));
        pay.findViewById(R.id.btn_payment).performClick();
        Remote.waitUntil("the QR code", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog qr = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(server.lastBody("/createOrder").contains("\"total_amount\":30.0"));

        // "Paid" is confirmed, but the licence server gives no card code for it.
        qr.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        Remote.waitUntil("the verdict", () -> message(ShadowDialog.getLatestDialog()).equals("支付失败"));
        assertEquals("", new KeyValueStore(pay, "").getStringSafe("token"));
    }

    @Test
    public void theUpdateItemStaysBehindActivation() throws Exception {
        ((BottomNavigationView) script.findViewById(R.id.script_bottom_navigation)).setSelectedItemId(1);
        ShadowLooper.idleMainLooper();
        TestApp.clickable(TestApp.findText(script, "检查更新")).performClick();
        Remote.waitUntil("the refusal", () -> "请先激活APP".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, server.lastBody("/version"));
    }

    @Test
    public void withoutATokenAHomeCardDoesNotRunItsScript() throws Exception {
        File dir = script.getExternalFilesDir(ScriptUtils.folderName);
        File marker = new File(dir, "ran.txt");
        Files.write(new File(dir, "main.js").toPath(), ("new java.io.FileOutputStream('" + marker.getPath() + "').close();").getBytes());
        Settings.Secure.putString(script.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                script.getPackageName() + "/com.google.android.accessibility.selecttospeak.SelectToSpeakService");
        ShadowSettings.setCanDrawOverlays(true);

        TestApp.clickable(TestApp.findText(script, "写文件")).performClick();
        Dialog gate = ShadowDialog.getLatestDialog();
        assertNotNull(gate);
        assertEquals("请进入设置页面填写激活码~", message(gate));

        // The settings page's run button keeps the same gate.
        TestApp.clickable(TestApp.findText(script, "设置后写文件")).performClick();
        Intent settings = shadowOf(script).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        Activity form = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
        ShadowLooper.idleMainLooper();
        form.findViewById(R.id.handle).performClick();
        assertEquals("请进入设置页面填写激活码~", message(ShadowDialog.getLatestDialog()));
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertFalse(marker.exists());
    }

    private static String message(Dialog dialog) {
        TextView text = dialog.findViewById(android.R.id.message);
        return text == null ? "" : text.getText().toString();
    }
}
