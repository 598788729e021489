/*
 * Exercises MainActivity's account tab against an AccountServer started for each test: registering
 * with a mailed code, logging out and in, resetting a password, losing a session the server no
 * longer knows, and rejected logins. setUp logs out, starts the server, builds MainActivity and
 * opens the fourth bottom-navigation item. Each test then reads the AccountFragment in
 * fragment_container and checks its loggedInPanel and loggedOutPanel visibility. A server round
 * trip has not finished when a click returns, so the tests poll with Remote.waitUntil instead of
 * only idling the looper. The server's codeFor hands the test the code it issued.
 */
package app.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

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
public class AccountFragmentTest {
    /**
     * The resume test replaces this instance, so tearDown stops whichever server is current.
     */
    private AccountServer server;
    /**
     * Kept so a test can run lifecycle steps such as pause and resume on the same activity.
     */
    private ActivityController<MainActivity> controller;
    private Activity main;

    @Before
    public void setUp() throws Exception {
        TestApp.bindServicesForReal(SocketServerService.class, FloatService.class);
        // Logging out before the activity is built makes the page start on its logged-out panel,
        // whatever an earlier test left in the account store.
        AccountUtils.logout(RuntimeEnvironment.getApplication());
        server = Remote.start(new AccountServer(0));
        Intent next = TestApp.launch(null);
        controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        main = controller.get();
        main.findViewById(R.id.home_bottom_navigation_item_4).performClick();
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() {
        Remote.stop(server);
        Project.clear();
    }

    /**
     * Looks the fragment up again on every call. The cast throws if the tab showing in
     * fragment_container is not the account page.
     */
    private AccountFragment page() {
        return (AccountFragment) ((AppCompatActivity) main).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * The cast to TextView also covers EditText inputs, which extend it.
     */
    private static void type(Dialog dialog, int id, String text) {
        ((TextView) dialog.findViewById(id)).setText(text);
    }

    @Test
    public void registerThenLogInShowsTheAccount() throws Exception {
        AccountFragment page = page();
        assertEquals(View.VISIBLE, page.loggedOutPanel.getVisibility());

        // Register: send a code to the address, then enter it with a password.
        page.requireView().findViewById(R.id.btn_register).performClick();
        AlertDialog register = (AlertDialog) ShadowDialog.getLatestDialog();
        type(register, R.id.accEmailInput, "user@example.com");
        register.findViewById(R.id.accDialogNext).performClick();
        // Two waits: first until the server has issued a code for the address, then until the next
        // button has turned into a disabled countdown whose label holds digits.
        Remote.waitUntil("the code", () -> server.codeFor("user@example.com") != null);
        Remote.waitUntil("the countdown", () -> !register.findViewById(R.id.accDialogNext).isEnabled()
                && ((TextView) register.findViewById(R.id.accDialogNext)).getText().toString().matches(".*\\d+.*"));
        type(register, R.id.accCode, server.codeFor("user@example.com"));
        type(register, R.id.accPasswordInput, "secret123");
        register.findViewById(R.id.accCodeCheckbox).performClick();
        register.findViewById(R.id.accDialogSubmit).performClick();
        // A closed dialog is taken as a successful registration, and the panel is checked right
        // after without a further wait.
        Remote.waitUntil("registered", () -> !register.isShowing());
        assertEquals(View.VISIBLE, page.loggedInPanel.getVisibility());

        // Log out, then log in with what was registered.
        page.requireView().findViewById(R.id.btn_edit_account).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The edit-account button opens a confirm dialog whose positive button logs out. Idling
        // lets the panels switch before the next assertions.
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, page.loggedOutPanel.getVisibility());
        assertFalse(AccountUtils.isLoggedIn(main));

        page.requireView().findViewById(R.id.btn_login).performClick();
        AlertDialog login = (AlertDialog) ShadowDialog.getLatestDialog();
        type(login, R.id.accEmailInput, "user@example.com");
        // In the login dialog the password goes into the accCode field, the same view id that
        // holds the mailed code in the register dialog.
        type(login, R.id.accCode, "secret123");
        login.findViewById(R.id.dialogACCSubmit).performClick();
        Remote.waitUntil("logged in", () -> !login.isShowing());
        TestApp.print(main);
        assertEquals(View.VISIBLE, page.loggedInPanel.getVisibility());
        assertEquals("user@example.com", page.emailText.getText().toString());
        // A fresh account is logged in without a membership, so the open-VIP view shows and
        // isMembershipActive is false.
        assertEquals(View.VISIBLE, page.openVipView.getVisibility());
        assertTrue(AccountUtils.isLoggedIn(main));
        assertFalse(AccountUtils.isMembershipActive(main));
    }

    @Test
    public void resetPasswordWithACodeThenLogInWithTheNewOne() throws Exception {
        // Signing in through the server and then logging out locally leaves the account known to
        // the server while the page shows logged out.
        Remote.signIn(main, server, "user@example.com");
        AccountUtils.logout(main);
        AccountFragment page = page();
        page.requireView().findViewById(R.id.btn_login).performClick();
        // The reset dialog opens from a link inside the login dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogACCResetPw).performClick();
        AlertDialog reset = (AlertDialog) ShadowDialog.getLatestDialog();
        type(reset, R.id.input_email, "user@example.com");
        reset.findViewById(R.id.btn_send_code).performClick();
        Remote.waitUntil("the code", () -> server.codeFor("user@example.com") != null);
        Remote.waitUntil("the countdown", () -> !reset.findViewById(R.id.btn_send_code).isEnabled());

        // The wait survives closing the dialog: it is counted from the time the code was sent.
        reset.findViewById(R.id.btn_close).performClick();
        // Reopening the reset dialog must still show a disabled send button. The pattern (5\d|60)
        // accepts 50 through 60 seconds, so up to ten seconds may pass after sending.
        page.requireView().findViewById(R.id.btn_login).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogACCResetPw).performClick();
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView send = again.findViewById(R.id.btn_send_code);
        assertFalse(send.isEnabled());
        assertTrue(send.getText().toString(), send.getText().toString().matches("(5\\d|60) 秒后重新获取"));

        type(again, R.id.input_email, "user@example.com");
        type(again, R.id.input_code, server.codeFor("user@example.com"));
        type(again, R.id.input_password, "newsecret1");
        again.findViewById(R.id.btn_reset).performClick();
        // Both conditions are needed: the reset dialog must be closed and a different dialog, the
        // login dialog, must be the latest, because the next line casts it.
        Remote.waitUntil("the login dialog again", () -> !again.isShowing() && ShadowDialog.getLatestDialog() != again);
        AlertDialog login = (AlertDialog) ShadowDialog.getLatestDialog();
        type(login, R.id.accEmailInput, "user@example.com");
        type(login, R.id.accCode, "newsecret1");
        login.findViewById(R.id.dialogACCSubmit).performClick();
        Remote.waitUntil("logged in", () -> !login.isShowing());
        assertEquals(View.VISIBLE, page.loggedInPanel.getVisibility());
    }

    @Test
    public void aLoginTheServerNoLongerKnowsIsLoggedOutOnResume() throws Exception {
        Remote.signIn(main, server, "user@example.com");
        // A new server replaces the one that issued the session, so the login the app holds is
        // unknown to it.
        Remote.stop(server);
        server = Remote.start(new AccountServer(0));
        AccountFragment page = page();
        // Pausing and resuming starts the check. The logged-in panel is still visible right after,
        // which shows the check finishes later. Only then does the page switch to logged out and
        // show the toast.
        controller.pause().resume();
        assertEquals(View.VISIBLE, page.loggedInPanel.getVisibility());
        Remote.waitUntil("the sync", () -> page.loggedOutPanel.getVisibility() == View.VISIBLE);
        assertFalse(AccountUtils.isLoggedIn(main));
        assertEquals("登录已失效", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aBadLoginShowsWhyAndStaysLoggedOut() throws Exception {
        Remote.signIn(main, server, "user@example.com");
        AccountUtils.logout(main);
        AccountFragment page = page();
        page.requireView().findViewById(R.id.btn_login).performClick();
        AlertDialog login = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView status = login.findViewById(R.id.accStatusMsg);
        // A malformed address and the five-character "short" are both rejected at once with no
        // wait, so these checks run before any request is sent.
        type(login, R.id.accEmailInput, "user@");
        type(login, R.id.accCode, "secret123");
        login.findViewById(R.id.dialogACCSubmit).performClick();
        assertEquals("请输入有效邮箱", status.getText().toString());
        type(login, R.id.accEmailInput, "user@example.com");
        type(login, R.id.accCode, "short");
        login.findViewById(R.id.dialogACCSubmit).performClick();
        assertEquals("密码至少 8 位", status.getText().toString());

        // This password passes the length check and reaches the server. Its refusal arrives later,
        // while the dialog stays open and the page stays logged out.
        type(login, R.id.accCode, "wrongpassword");
        login.findViewById(R.id.dialogACCSubmit).performClick();
        Remote.waitUntil("the refusal", () -> "邮箱或密码错误".contentEquals(status.getText()));
        assertTrue(login.isShowing());
        assertEquals(View.VISIBLE, page.loggedOutPanel.getVisibility());
    }
}
