/*
 * Wraps runtime permission checks and requests so that the notification permission behaves
 * sensibly below API 33, where it is not a runtime permission. Below that level, checks fall back
 * to whether notifications are enabled, requests drop the permission from the array, and rationale
 * queries report false. On API 31 the rationale query goes through the package manager by
 * reflection. The delegate setter and getter hold no state.
 */
package app.compat;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.HashSet;

import app.task.ErrorThrower;

import resources.ColorStateLists;

/** 
 * 管理权限
 */
public abstract class PermissionCompat {

	public static void setPermissionCompatDelegate(PermissionDelegate delegate) {}

	public static PermissionDelegate getPermissionCompatDelegate() {
		return null;
	}

	public static int checkSelfPermission(Context context, String permission) {
		if(permission != null) {
			int sdkInt = Build.VERSION.SDK_INT;
			// Below API 33 the notification permission answers 0 if notifications are enabled and
			// -1 if not, the same values checkPermission gives for granted and denied. Every other
			// case asks the context about this process and uid.
			return sdkInt < 33 && TextUtils.equals("android.permission.POST_NOTIFICATIONS", permission)?(new NotificationSender(context).notificationManager.areNotificationsEnabled()?0:-1):context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid());
		} else {
			throw new NullPointerException("permission must be non-null");
		}
	}

	public static ColorStateList getColorStateList(Context context, int id) {
		return ColorStateLists.fromResources(context.getResources(), id, context.getTheme());
	}

	public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
		// Holds the indexes of entries to drop rather than their names, so each duplicate is
		// dropped as well.
		HashSet skipped = new HashSet();

		int index;
		for(index = 0; index < permissions.length; ++index) {
			//检查是否存在空值
			if(TextUtils.isEmpty(permissions[index])) {
				throw new IllegalArgumentException(ErrorThrower.appendAll(new StringBuilder("Permission request for permissions "), Arrays.toString(permissions), " must not contain null or empty values"));
			}

			int sdkInt = Build.VERSION.SDK_INT;
			if(sdkInt < 33 && TextUtils.equals(permissions[index], "android.permission.POST_NOTIFICATIONS")) {
				skipped.add(Integer.valueOf(index));
			}
		}

		int skippedCount = skipped.size();
		String[] filtered;
		if(skippedCount > 0) {
			filtered = new String[permissions.length - skippedCount];
		} else {
			filtered = permissions;
		}

		if(skippedCount > 0) {
			// When every entry was dropped, no request is made at all, so the activity gets no
			// result callback.
			if(skippedCount == permissions.length) {
				return;
			}

			int target = 0;
			// Kept entries are copied in their original order. For example, on API 30 the array
			// [CAMERA, POST_NOTIFICATIONS] has index 1 skipped and becomes [CAMERA].
			for(index = 0; index < permissions.length; ++index) {
				if(!skipped.contains(Integer.valueOf(index))) {
					filtered[target] = permissions[index];
					++target;
				}
			}
		}

		if(activity instanceof PermissionRequestValidator) {
			((PermissionRequestValidator)activity).getClass();
		}

		activity.requestPermissions(filtered, requestCode);
	}

	public static boolean shouldShowRequestRationale(Activity activity, String permission) {
		int sdkInt = Build.VERSION.SDK_INT;
		if(sdkInt < 33 && TextUtils.equals("android.permission.POST_NOTIFICATIONS", permission)) {
			return false;
		} else if(sdkInt >= 32) {
			return activity.shouldShowRequestPermissionRationale(permission);
		} else {
			return sdkInt == 31?shouldShowRequestPermissionRationale(activity, permission):activity.shouldShowRequestPermissionRationale(permission);
		}
	}

	// Asks the package manager through reflection, falling back to the activity
	private static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
		// Each of the three reflection exceptions gets the same fallback. An exception thrown
		// inside the invoked method arrives here as InvocationTargetException.
		try {
			PackageManager packageManager = activity.getApplication().getPackageManager();
			boolean result = ((Boolean)PackageManager.class.getMethod("shouldShowRequestPermissionRationale", new Class[]{String.class}).invoke(packageManager, new Object[]{permission})).booleanValue();
			return result;
		} catch (NoSuchMethodException e) {
			return activity.shouldShowRequestPermissionRationale(permission);
		} catch (InvocationTargetException e) {
			return activity.shouldShowRequestPermissionRationale(permission);
		} catch (IllegalAccessException e) {
			return activity.shouldShowRequestPermissionRationale(permission);
		}
	}
}
