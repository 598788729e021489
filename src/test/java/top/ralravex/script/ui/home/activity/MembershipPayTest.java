/*
 * Robolectric tests of the membership purchase flow against a local AccountServer that Remote
 * starts. openCashier walks the real path: sign in, open the account tab, press "open membership",
 * wait for the pack page to load its packs from the server, pay for the first pack, then build the
 * cashier from the Intent the pack page started. Each test then drives one cashier button: app
 * pay, which the PayTask in this build always answers as cancelled, or scan pay, whose QR dialog
 * hands over to a poll of the server's paid state. setUp always logs out first, so every test
 * starts signed out.
 */
package top.ralravex.script.ui.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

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

@RunWith(AppTestRunner.class)
public class MembershipPayTest {
    /**
     * Set only by openCashier, so that tearDown can stop the server a test started.
     */
    private AccountServer server;

    @Before
    public void setUp() {
        TestApp.bindServicesForReal(SocketServerService.class, FloatService.class);
        // thePacksNeedALogin depends on this logout: without it a session from an earlier test
        // could open the pack page.
        AccountUtils.logout(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        Remote.stop(server);
        Project.clear();
    }

    /** From the account page's "open membership" to the cashier of the first pack. */
    private MembershipPayCashierActivity openCashier(AccountServer stand) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        server = Remote.start(stand);
        Remote.signIn(app, server, "buyer@example.com");
        Activity main = Robolectric.buildActivity(MainActivity.class, TestApp.launch(null)).setup().get();
        main.findViewById(R.id.home_bottom_navigation_item_4).performClick();
        // Lets the work posted by the tab switch run, so that btn_open_vip exists and has its
        // click handler before it is pressed.
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.btn_open_vip).performClick();
        Intent packs = shadowOf(main).getNextStartedActivity();
        assertEquals(MembershipPackPayActivity.class.getName(), packs.getComponent().getClassName());

        MembershipPackPayActivity packPage = Robolectric.buildActivity(MembershipPackPayActivity.class, packs).setup().get();
        // The packs come from the server asynchronously; pressing pay before the list and the
        // button are ready would start no cashier.
        Remote.waitUntil("the packs", () -> packPage.packAdapter.items.size() > 0 && packPage.payButton.isEnabled());
        packPage.payButton.performClick();
        // The pack page starts the cashier for a result, so the RESULT_OK that the cashier sets
        // when a paid order ends can reach it.
        Intent cashier = shadowOf(packPage).getNextStartedActivityForResult().intent;
        // The first pack the AccountServer serves has id 1; the default of 0 would mean the extra
        // was never put.
        assertEquals(1L, cashier.getLongExtra("package_id", 0));

        MembershipPayCashierActivity page = Robolectric.buildActivity(MembershipPayCashierActivity.class, cashier).setup().get();
        Remote.waitUntil("the pay buttons", () -> page.appPayButton.isEnabled() && page.scanButton.isEnabled());
        return page;
    }

    @Test
    public void thePacksNeedALogin() {
        MembershipPackPayActivity packPage = Robolectric.buildActivity(MembershipPackPayActivity.class).setup().get();
        assertTrue(packPage.isFinishing());
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unpaidAlipayOrderLeavesMembershipOff() throws Exception {
        MembershipPayCashierActivity page = openCashier(new AccountServer(0));
        page.appPayButton.performClick();
        // The PayTask shown answers every payment with resultStatus 6001 and memo "用户中途取消", and
        // the cashier shows that memo as a toast while staying open.
        Remote.waitUntil("the pay result", () -> !page.appLoading && ShadowToast.getLatestToast() != null);
        assertEquals("用户中途取消", ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());
        assertFalse(AccountUtils.isMembershipActive(page));
    }

    @Test
    public void scanPayShowsTheQrCodeAndAPaidOrderTurnsMembershipOn() throws Exception {
        // Reports every order as paid, so the first poll after the QR dialog succeeds and
        // membership turns on.
        MembershipPayCashierActivity page = openCashier(new AccountServer(0) {
            @Override
            protected boolean isPaid(String orderNo) {
                return true;
            }
        });
        page.scanButton.performClick();
        Remote.waitUntil("the QR code", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog qr = (AlertDialog) ShadowDialog.getLatestDialog();
        ImageView image = findImage(qr.getWindow().getDecorView());
        assertNotNull(image);
        assertEquals(600, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

        // The positive button starts the poll that ends the cashier, so the test waits for
        // isFinishing rather than for a toast.
        qr.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Remote.waitUntil("the poll", page::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertTrue(AccountUtils.isMembershipActive(page));
    }

    /**
     * Depth-first search for the first ImageView that holds a BitmapDrawable, since the QR
     * dialog's image has no id to find it by; returns null when no view in the tree matches.
     */
    private static ImageView findImage(View view) {
        if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable) {
            return (ImageView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ImageView found = findImage(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
