package settings;

import android.content.Intent;

/**
 * The system screen where an app's special permissions (such as showing screens from the
 * background) are switched; it exists on vendor ROMs, so launching it may throw.
 */
public final class PermissionSettingsUtil {

    public static Intent launchAppPermissionsSettings(String packageName) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
        intent.putExtra("extra_pkgname", packageName);
        return intent;
    }
}
