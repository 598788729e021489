/*
 * Runs one script that calls seven device-admin bridge methods and prints their results on a
 * single line. The first test first registers the app as device owner on the shadow
 * DevicePolicyManager and checks that all seven calls return true and that the lock-task packages
 * and permission policy reached the manager. The second test skips that step and expects all seven
 * calls, plus a status-bar call, to return false.
 */
package top.ralravex.script.js;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import top.ralravex.script.AppTestRunner;
import top.ralravex.script.project.Project;
import top.ralravex.script.service.AdminReceiver;

/** devicePolicy, deviceKiosk, deviceApp, deviceHardware: they act only for the device owner. */
@RunWith(AppTestRunner.class)
public class DeviceOwnerTest {
    private Activity main;
    private DevicePolicyManager dpm;

    @Before
    public void setUp() throws Exception {
        main = ScriptRun.startApp();
        dpm = (DevicePolicyManager) main.getSystemService(Context.DEVICE_POLICY_SERVICE);
    }

    @After
    public void tearDown() {
        ScriptRun.stopAll();
        Project.clear();
    }

    /**
     * The seven results are joined with spaces, so the expected strings list them in the order
     * they are written here.
     */
    private static final String SCRIPT = "console.log('owner ' + [devicePolicy.isDeviceOwner(), devicePolicy.lockNow(),"
            + " deviceKiosk.setLockTaskPackages(['com.a', 'com.b']), deviceKiosk.isLockTaskModeEnabled(),"
            + " deviceApp.setApplicationHidden('com.c', true), deviceApp.isApplicationHidden('com.c'),"
            + " deviceApp.setPermissionPolicy(deviceApp.PERMISSION_POLICY_AUTO_GRANT)].join(' '));";

    @Test
    public void deviceOwnerLocksTasksAndHidesApps() throws Exception {
        ComponentName admin = AdminReceiver.getComponentName(main);
        // Registers AdminReceiver's component as device owner on the shadow manager, so
        // isDeviceOwner sees the app as owner.
        shadowOf(dpm).setDeviceOwner(admin);
        ScriptRun.run(main, "main.js", SCRIPT);
        assertTrue(ScriptRun.console(), ScriptRun.consoleHas("owner true true true true true true true"));
        // Reading the state back from the manager shows the calls took effect and did not only
        // return true.
        assertArrayEquals(new String[]{"com.a", "com.b"}, dpm.getLockTaskPackages(admin));
        assertEquals(DevicePolicyManager.PERMISSION_POLICY_AUTO_GRANT, dpm.getPermissionPolicy(admin));
    }

    @Test
    public void anAppThatIsNotDeviceOwnerChangesNothing() throws Exception {
        ScriptRun.run(main, "main.js", SCRIPT + "console.log('hardware ' + deviceHardware.setStatusBarDisabled(true));");
        assertTrue(ScriptRun.console(), ScriptRun.consoleHas("owner false false false false false false false"));
        assertTrue(ScriptRun.console(), ScriptRun.consoleHas("hardware false"));
    }
}
