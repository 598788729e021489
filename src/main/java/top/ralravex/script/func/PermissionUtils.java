package top.ralravex.script.func;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.accessibility.selecttospeak.SelectToSpeakService;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.activity.result.ActivityResultLauncher;
import app.effect.BaseActivity;

import top.ralravex.script.MyApplication;

public abstract class PermissionUtils {
	/**
	 * stopScreenCapture stops this service only if it is non-null.
	 */
	public static Intent mediaProjectionIntent;
	/**
	 * Set to "screenCapture" just before the capture intent launches. Nothing here clears it.
	 */
	public static String pendingAction;

	// 检查无障碍权限，未开启则打开无障碍设置页
	public static void openAccessibilitySettings(Context context){
		Log.d("debug","openFloatWindow");
		// Opens settings only when SelectToSpeakService is not enabled. Otherwise it just logs.
		if(isAccessibilityServiceEnabled(context)){
			Log.d("debug","权限已开启");
		}else{
			Log.d("debug","openFloatWindow");
			Intent accessibility_intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
			context.startActivity(accessibility_intent);
		}

	}


	// 打开悬浮窗权限设置
	public static void openOverlaySettings(Context context) {

		// The package: URI opens this app's own overlay entry.
		Intent intent = new Intent(
				Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
				Uri.parse("package:" + context.getPackageName())
		);
		context.startActivity(intent);
	}

	public static boolean isAccessibilityServiceEnabled(Context cxt) {
		// Compares each entry of the colon-separated list with this app's flattened component
		// name, ignoring case. A missing or empty setting counts as disabled.
		String service = "enabled_accessibility_services";
		ContentResolver cResolver = cxt.getContentResolver();
		String enabled = Settings.Secure.getString(cResolver,service);
		if (TextUtils.isEmpty(enabled)) {
			return false;
		};
		String[] enabledServices = enabled.split(":");
		ComponentName expectedComponentName = new ComponentName(cxt, SelectToSpeakService.class);
		for (String enabledService : enabledServices) {
			if (enabledService.equalsIgnoreCase(expectedComponentName.flattenToString())) {
				return true;
			}
		}
		return false;
	}

//	 请求权限
	public static void requestPermissions(BaseActivity activity, String[] permissions) {
		// 检查是否有任何权限需要申请
		boolean needRequest = false;
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
				needRequest = true;
				break;
			}
		}
		if (!needRequest) {
			Log.d("Permission", "所有权限已授予");
			return;
		}

		// 记录请求状态
		ActivityResultLauncher<String[]> launcher = activity.getPermissionLauncher();
		// Every permission in the request is flagged as requested, even already granted ones. This
		// lets needsPermissions tell a first request from a permanent denial.
		KeyValueStore store=new KeyValueStore(activity);
		for (String permission : permissions) {
			store.containsKey("permission_requested_" + permission,true);
		}
		// The flags are written before this check, so they stay set even if nothing is launched.
		if (launcher != null) {
			launcher.launch(permissions);
		} else {
			Log.e("Permission", "PermissionLauncher 未初始化，请确保在 Activity onCreate 中已注册");
		}
	}

	public static int getBluetoothPermissionRequestCode() {
		return 12801;
	}


	//蓝牙权限检测
	public static boolean needsBluetoothPermission(Activity activity) {
		// Below Android 12 the runtime Bluetooth permissions do not exist, so no settings redirect
		// is needed.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return false; // Android 12+ 才需要

		// 检查是否缺少权限 (BLUETOOTH_CONNECT或BLUETOOTH_SCAN权限)
		boolean hasConnect = ContextCompat.checkSelfPermission(activity,
				Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED;
		// hasConnect and hasScan are true when the permission is missing.
		boolean hasScan = ContextCompat.checkSelfPermission(activity,
				Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED;

		// 如果两个权限都已经有了,就不需要再次请求授权
		if (!hasConnect && !hasScan) return false;

		// 检查是否之前拒绝过权限请求
		KeyValueStore store=new KeyValueStore(activity);
		boolean hasRequestedConnect = store.getBoolean("permission_requested_" +
				Manifest.permission.BLUETOOTH_CONNECT);
		boolean hasRequestedScan = store.getBoolean("permission_requested_" +
				Manifest.permission.BLUETOOTH_SCAN);

		// 检查是否被标记为"拒绝并不再询问"
		boolean shouldShowConnectRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity,
				Manifest.permission.BLUETOOTH_CONNECT);
		boolean shouldShowScanRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity,
				Manifest.permission.BLUETOOTH_SCAN);

		// 判断逻辑:
		// 1. 如果缺少权限
		// 2. 之前请求过权限
		// 3. 不再需要显示理由(说明可能被拒绝并不再询问)
		// 4. 以上条件任一权限满足，则不需要再申请，需要提示用户到设置中授权
		boolean needSettings = (hasConnect && hasRequestedConnect && !shouldShowConnectRationale) ||
				(hasScan && hasRequestedScan && !shouldShowScanRationale);

		// True means asking again will not show a dialog, so the user should go to settings. False
		// covers both "all granted" and "can still ask".
		return needSettings;
	}
	public static boolean needsPermissions(BaseActivity activity, String[] permissions) {
		// Returns true only if some missing permission was requested before and no rationale is
		// due. An empty array returns false.
		boolean hasPermission = true;
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
				hasPermission = false;
				break;
			}
		}
		if (hasPermission) {
			return false;
		}
		KeyValueStore store=new KeyValueStore(activity);
		// 判断哪些权限需要导向设置页面（之前请求过但未授权且被永久拒绝）
		for (String permission : permissions) {
			// 跳过已授权的权限
			if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
				continue;
			}
			// 判断是否被 "Don't Ask Again" 标记为永久拒绝
			boolean previouslyRequested = store.getBoolean(
					"permission_requested_" + permission);
			boolean shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
			// 条件：之前请求过该权限，但当前不应该显示权限理由
			// 这通常意味着用户之前拒绝了该权限并选择了"不再询问"
			if (previouslyRequested && !shouldShowRationale)
				// 该权限需要导向设置页面
				return true;
		}
		return false;

	}

//	 申请截屏权限

	public static void requestScreenCapture(BaseActivity activity) {
		MyApplication app = (MyApplication) activity.getApplication();
		MediaProjection projection = app.getMediaProjection();
		// Does nothing when a projection already exists, so repeated calls do not stack consent
		// dialogs.
		if (projection != null) {
			return;
		}

		MediaProjectionManager mgr =
				(MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
		Intent intent = mgr.createScreenCaptureIntent();

		// Set before launch, so the result handling can already see it.
		pendingAction = "screenCapture"; // 标记动作类型
		activity.getLauncher().launch(intent);
	}

	public static void stopScreenCapture(BaseActivity activity) {
		MyApplication app = (MyApplication) activity.getApplication();
		// 1) 停 MediaProjection
		MediaProjection projection = app.getMediaProjection();
		if (projection != null) {
			// The projection is stopped before its service. Neither reference is cleared here.
			projection.stop();
		}
		// 2) 停服务
		if (mediaProjectionIntent != null) {
			Log.d("debug", "关闭了mediaProjectionIntent");
			activity.stopService(mediaProjectionIntent);
		}
	}


}
