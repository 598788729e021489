/*
 * Changes how Rhino turns Java values into script values: lists and sets become Java arrays, maps
 * become plain JavaScript objects, and anything else takes the default path. Java objects that
 * scripts create with new are also inspected here, and each thread gets a crash handler and is
 * added to the Script2's thread list.
 */
package top.ralravex.script.js.factory;

import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.Map;
import java.util.Set;

import app.script.ui.CrashLogHandler;

import org.mozilla.javascript.IdScriptableObject;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.WrapFactory;

import engine.Script2;

public class CustomWrapperFactory extends WrapFactory {
	private final Script2 script;
	private final Context context;
	
	public CustomWrapperFactory(Script2 script, Context context) {
		super();
		// With primitive wrapping off, strings, numbers and booleans returned from Java reach
		// script as JavaScript primitives rather than as Java wrapper objects.
		setJavaPrimitiveWrap(false); // 不包装Java基本类型
		this.script = script;
		this.context = context;
	}
	
	@Override
	public Object wrap(org.mozilla.javascript.Context cx, Scriptable scope, Object obj, Class<?> staticType) {
		if (obj instanceof List) {
			// 将List转换为数组
			List<?> list = (List<?>) obj;
			// Element order follows the list; for a set it follows the set's iterator.
			return super.wrap(cx, scope, list.toArray(), Object[].class);
		}
		else if (obj instanceof Set) {
			// 将Set转换为数组
			Set<?> set = (Set<?>) obj;
			return super.wrap(cx, scope, set.toArray(), Object[].class);
		}
		else if (obj instanceof Map) {
			Map<?,?> map = (Map<?,?>) obj;
			// 创建一个新的 NativeObject 来表示 JavaScript 对象
			NativeObject nativeObj = new NativeObject();
			nativeObj.setParentScope(scope);
			nativeObj.setPrototype(ScriptableObject.getObjectPrototype(scope));
			// 将 Java Map 的键值对添加到 NativeObject 中
			for (Map.Entry<?, ?> entry : map.entrySet()) {
				Object key = entry.getKey();
				Object value = entry.getValue();
				// 使用 Context.javaToJS 将值转换为 JavaScript 兼容的值
				Object jsValue = org.mozilla.javascript.Context.javaToJS(value, scope);
				// 将键值对添加到 NativeObject 中
				nativeObj.put(key.toString(), nativeObj,jsValue);
			}
			// 返回包装后的 NativeObject
			return nativeObj;
		}
		else return super.wrap(cx, scope, obj, staticType);
	}
	
	@Override
	public Scriptable wrapNewObject(org.mozilla.javascript.Context cx, Scriptable scope, Object obj) {
		Log.d("debug","初始化："+obj.getClass().getSimpleName());
		if(obj instanceof Thread) {
			Thread thread = (Thread)obj;
			thread.setUncaughtExceptionHandler(new CrashLogHandler(context,1));
			script.threads.add(thread);
		}
		return super.wrapNewObject(cx, scope, obj);
	}
}
