/*
 * Runs the full packaging path. A server whose isPaid override accepts every order, a sign-in, an
 * order created through OrderApi, a packager package registered with the PackageManager and a
 * written project come first. Clicking project_pack in MainActivity must then start the packager's
 * activity for a result, with a content Uri pointing to a zip under cache/pack-export that holds
 * ralravexScript.json. Delivering the packager's result afterwards deletes that zip.
 */
package app.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import app.auth.OrderApi;
import app.coroutine.AccountUtils;
import standin.AccountServer;
import top.ralravex.script.AppTestRunner;
import top.ralravex.script.MainActivity;
import top.ralravex.script.R;
import top.ralravex.script.Remote;
import top.ralravex.script.TestApp;
import top.ralravex.script.project.Project;
import top.ralravex.script.service.FloatService;
import top.ralravex.script.service.SocketServerService;

/** Packaging a project: a member's project goes to the packager app as a zip. */
@RunWith(AppTestRunner.class)
public class ProjectPackTest {
    private AccountServer server;

    @Before
    public void setUp() {
        TestApp.bindServicesForReal(SocketServerService.class, FloatService.class);
    }

    @After
    public void tearDown() {
        Remote.stop(server);
        Project.clear();
    }

    @Test
    public void aMembersProjectGoesToThePackagerAsAZip() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A member: an order the billing stand-in of this test counts as paid.
        server = Remote.start(new AccountServer(0) {
            @Override
            protected boolean isPaid(String orderNo) {
                // Every order number is reported as paid, so the order created below makes the
                // signed-in account a member.
                return true;
            }
        });
        Remote.signIn(app, server, "member@example.com");
        // The order body asks for package_id 1 and is authorised with the acc_jwt that signIn
        // saved in the account store.
        HashMap order = new HashMap<>();
        order.put("package_id", 1L);
        assertTrue(OrderApi.createOrder("/orders", order, AccountUtils.getAccountStore(app).getString("acc_jwt")).success);
        PackageInfo packager = new PackageInfo();
        packager.packageName = "com.android.ralravex.script.packager";
        // Registering this PackageInfo on the shadow PackageManager makes the packager's package
        // appear installed to the app.
        shadowOf(app.getPackageManager()).installPackage(packager);
        TestApp.writeProject("{\"name\":\"Packed\"}");

        Activity main = Robolectric.buildActivity(MainActivity.class, TestApp.launch(null)).setup().get();
        main.findViewById(R.id.project_pack).performClick();
        // A one-element array lets the lambda below keep the intent it finds.
        Intent[] started = new Intent[1];
        Remote.waitUntil("the packager", () -> {
            // Each poll drains the queue of activities started for a result until a packager
            // intent turns up. Any other intents are consumed and skipped.
            for (ShadowActivity.IntentForResult next; started[0] == null
                    && (next = shadowOf(main).getNextStartedActivityForResult()) != null; ) {
                if (next.intent.getComponent() != null
                        && "com.android.ralravex.script.packager".equals(next.intent.getComponent().getPackageName())) {
                    started[0] = next.intent;
                }
            }
            return started[0] != null;
        });
        Intent pack = started[0];
        assertEquals("top.ralravex.script.packager.PackagerActivity", pack.getComponent().getClassName());
        // Only the first 46 characters are compared, the content scheme and provider authority,
        // because the file name at the end differs from run to run.
        assertEquals("content://com.android.ralravex.script.provider", pack.getData().toString().substring(0, 46));
        assertEquals("1.2.96", pack.getStringExtra("hostVersionName"));
        assertTrue(AccountUtils.isMembershipActive(app));

        // The zip's file name is the Uri's last path segment, and the file lives under
        // cache/pack-export.
        File zip = new File(new File(app.getCacheDir(), "pack-export"), pack.getData().getLastPathSegment());
        boolean hasProject = false;
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                // An entry counts if its name ends with ralravexScript.json, at any depth in the
                // zip.
                hasProject |= entry.getName().endsWith("ralravexScript.json");
            }
        }
        assertTrue(hasProject);

        // The packager comes back: the zip handed out is removed.
        shadowOf(main).receiveResult(pack, Activity.RESULT_OK, null);
        // Idling after the result is delivered lets the handler delete the zip before its absence
        // is checked.
        ShadowLooper.idleMainLooper();
        assertFalse(zip.exists());
    }
}
