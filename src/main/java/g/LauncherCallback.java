package g;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import app.effect.BaseActivity;

import top.ralravex.script.func.PermissionUtils;
import top.ralravex.script.service.MediaProjectionService;

/**
 * Result of the activity's launcher. For the screen capture consent asked by
 * PermissionUtils.requestScreenCapture, a granted result starts MediaProjectionService with the
 * consent (resultCode, dataIntent) and runs the activity's captureCallback. Other results are only
 * logged; the drawer rows are redrawn from the real state when the activity resumes.
 */
public final class LauncherCallback implements ActivityResultCallback<ActivityResult> {
    public final BaseActivity activity;

    public LauncherCallback(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        Log.d("debug", "launcher结果：" + result.getResultCode() + ":" + PermissionUtils.pendingAction);
        if ("screenCapture".equals(PermissionUtils.pendingAction) && result.getResultCode() == Activity.RESULT_OK) {
            PermissionUtils.pendingAction = null;
            Intent intent = new Intent(activity, MediaProjectionService.class);
            intent.putExtra("resultCode", result.getResultCode());
            intent.putExtra("dataIntent", result.getData());
            PermissionUtils.mediaProjectionIntent = intent;
            activity.startForegroundService(intent);
            if (activity.captureCallback != null) {
                activity.captureCallback.keepCheckedAndClear();
            }
        }
    }
}
