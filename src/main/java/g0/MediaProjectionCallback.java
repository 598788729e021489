package g0;

import android.util.Log;

import androidx.activity.result.ActivityResultCallback;

import java.util.Map;

import top.ralravex.script.MainActivity;

/**
 * Result of MainActivity's permission launcher (PermissionUtils.requestPermissions): logs each
 * answer and redraws the drawer rows, whose switches show the permissions.
 */
public final class MediaProjectionCallback implements ActivityResultCallback<Map<String, Boolean>> {
    public final MainActivity activity;

    public MediaProjectionCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityResult(Map<String, Boolean> result) {
        for (Map.Entry<String, Boolean> entry : result.entrySet()) {
            Log.d("Permission", entry.getKey() + "：" + (Boolean.TRUE.equals(entry.getValue()) ? "已授予" : "被拒绝"));
        }
        activity.refreshNavMenu();
    }
}
