/*
 * Static helpers for running scripts: a gate that shows a dialog and returns false when the
 * accessibility service or overlay permission is missing, resolution of ./ and ../ paths against a
 * script file's folder, and a match that calls a JavaScript object's test function or falls back
 * to a substring check.
 */
package app.coroutine;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

import androidx.appcompat.app.AlertDialog;
import top.ralravex.script.func.PermissionUtils;

public abstract class ScriptHelper {
	/**
	 * Checks accessibility first and overlay drawing second, stopping at the first that is
	 * missing, so at most one dialog is shown; false is returned at once without waiting for the
	 * user's choice.
	 */
	public static boolean checkRequiredPermissions(Context activity) {
		//检查无障碍服务
		if (!PermissionUtils.isAccessibilityServiceEnabled(activity)) {
			AlertDialog.Builder dialog =
					new AlertDialog.Builder(activity, 0);
			dialog.setMessage("需要开启无障碍才能执行~");
			dialog.setTitle("温馨提示");
			
			dialog.setPositiveButton("去打开",
						new top.ralravex.script.func.DialogCancelListener(activity, 2));
			dialog.setNegativeButton("取消",
							  new top.ralravex.script.func.DialogCancelListener(activity, 3));
			
			//显示弹出框
			dialog.show();
			
			//无障碍服务未开启
			return false;
		}
		
		//检查能否绘制悬浮窗
		if (!Settings.canDrawOverlays(activity)) {
			AlertDialog.Builder dialog =
					new AlertDialog.Builder(activity, 0);
			dialog.setMessage("需要开启悬浮窗才能执行~");
			dialog.setTitle("温馨提示");
			
			dialog.setPositiveButton("去打开",
						new top.ralravex.script.func.DialogCancelListener(activity, 4));
			dialog.setNegativeButton("取消",
							  new top.ralravex.script.func.DialogCancelListener(activity, 5));
			
			//显示弹出框
			dialog.show();
			
			//悬浮窗未开启
			return false;
		}
		
		//执行
		return true;
	}
	
	
	/**
	 * 以./或../开头的路径path按basePath所在目录解析为绝对路径，否则原样返回path
	 */
	
	public static File resolveRelativePath(File basePath, File path) {
		String originalPath = path.toString();
		
		// Other paths, and a base file with no parent folder, are returned unchanged.
		if ((originalPath.startsWith("./") ||
				originalPath.startsWith("../")) &&
				basePath.getParentFile() != null) {
			
			// 将相对路径转换为绝对路径
			Path absolutePath =
					Paths.get(basePath.getParentFile().toURI())
							.resolve(path.toPath())
							.normalize();
			
			Log.d("debug", "最终的路径是：" + absolutePath.toString());
			
			// Example: base /sdcard/s/main.js and path ../lib/a.js resolve against /sdcard/s and
			// normalize to /sdcard/lib/a.js.
			path = absolutePath.toFile();
			
		}
		return path;
	}
	
	/**
	 * 用于测试数值是否满足某些条件
	 *
	 * @param obj   要测试的对象 可为js正则或者字符串
	 * @param value 数值
	 * @return 是否符合条件
	 */
	public static boolean matchesPattern(Object obj, String value) {
		// Rhino's getCurrentContext returns null when no context is entered on this thread, and
		// the regex branch needs one for initStandardObjects.
		org.mozilla.javascript.Context cx = org.mozilla.javascript.Context.getCurrentContext();
		
		// obj must be non-null, since its class name is logged before any type check.
		Log.d("debug",
				"正则类型：" + obj.getClass().getTypeName());
		
		// Anything else, including a scriptable without a callable test, falls through to a
		// substring check on its JavaScript string form: obj "abc" matches value "xabcx".
		if (obj instanceof Scriptable) {
			//可能是正则，看看有没有test方法
			Scriptable regExp = (Scriptable) obj;
			
			Log.d("debug", "可能是正则");
			Object testMethod = ScriptableObject.getProperty(regExp, "test");
			// Any scriptable with a callable test property, such as a JavaScript RegExp, is called
			// with regExp as this and value as its single argument, and the result is read with
			// JavaScript truthiness.
			if (testMethod instanceof Function) {
				// 创建新的Scope来调用test方法
				Scriptable newScope =
						cx.initStandardObjects();
				
				// 调用test方法，传入value作为参数
				Object result = ((Function) testMethod).call(cx,
						newScope, regExp, new Object[]{value}
				);
				
				Log.d("debug",
						"正则执行了");
				
				//返回执行结果
				return org.mozilla.javascript.Context.toBoolean(result);
			}
		}
		
		//当做字符串
		return value.contains(org.mozilla.javascript.Context.toString(obj));
	}
}
