/*
 * Loads a class from the dex files packed in an asset APK and exposes it to Rhino scripts as a
 * global named Hid. init extracts the dex entries, builds a class loader suited to the API level,
 * calls the loaded class's static initBluetooth, and stores the class in a static field shared by
 * all instances. Named property reads go through get, which returns a function that, when called,
 * finds a public static method by name and argument count and invokes it with Double arguments
 * narrowed to int. close, reached through runDisconnect, clears the shared class, after which
 * property reads throw.
 */
package top.ralravex.script.js.hid;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import dalvik.system.DexClassLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.nio.ByteBuffer;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class Hid extends ScriptableObject{

    /**
     * Shared by every Hid instance and by the static helpers; null means not initialised or
     * already closed.
     */
    private static Class<?> targetClass;
	
    public Hid() {

    }

    /**
     * Writes the static field, not per-instance state, so the last bridge constructed decides
     * which class every instance dispatches to.
     */
    public Hid(Class<?> targetClass) {
        Hid.targetClass = targetClass;
    }

    @Override
    public String getClassName() {
        return "StaticClassBridge";
    }

    @Override
    public Object get(String name, Scriptable start) {
        Log.d("debug", "执行方法：" +name);
        Object obj = deal(name);
        Log.d("debug", obj.toString());
        return obj;
    }

    /**
     * Once cleared, deal throws and disconnect, getConnectState and getConnectReadyState take
     * their closed paths.
     */
    private static void close(){
        targetClass=null;
    }

    /**
     * Reads the loaded class's public static BLEGatt field and calls its disconnect then close;
     * returns false when the field holds null, and lets reflection failures propagate.
     */
    private boolean closeBLEGatt() throws IllegalAccessException, NoSuchFieldException, NoSuchMethodException, InvocationTargetException {
        Field field = targetClass.getField("BLEGatt");
        Object bleGattInstance = field.get(null);

        if (bleGattInstance == null) {
            Log.d("debug", "bleGattInstance没有内容");
            return false;
        }

        Log.d("debug", "bleGattInstance:" + bleGattInstance.toString());

        Class<?> clazz = bleGattInstance.getClass();

        Method disconnect = clazz.getMethod("disconnect");
        Object disconnectInstance = disconnect.invoke(bleGattInstance);
        Log.d("debug", "disconnect bluetooth gatt:" + disconnectInstance);

        Method close = clazz.getMethod("close");
        Object closeInstance = close.invoke(bleGattInstance);
        Log.d("debug", "close bluetooth gatt:" + closeInstance);

        return true;
    }
	
	/**
	 * Only logs the public methods here; the actual lookup is deferred to the returned function,
	 * so an unknown name fails only when a script calls it.
	 */
	private Object deal(String name) {
        if (targetClass == null) {
            throw new RuntimeException("Hid连接已关闭");
        }
        
        Method[] methods = targetClass.getMethods();
        for (Method method : methods) {
            Log.d("debug", "方法：" + method.getName());
            Parameter[] parameters = method.getParameters();
			for (Parameter parameter : parameters) {
				Log.d("debug", "参数：" + parameter.getType().getSimpleName());
			}
        }
		
		return new BaseFunction() {
				@Override
				public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
                    try {
						// The shared class is read again at call time; if it was cleared after
						// this function was handed out, the resulting NullPointerException is
						// wrapped by the catch below.
						for (Method method : getTargetClass().getMethods()) {
                            if (!method.getName().equals(name)) {
                                continue;
                            }

                            Parameter[] parameters = method.getParameters();
                            // Overloads are told apart only by parameter count; the first public
                            // method with a matching name and arity wins, in whatever order
                            // getMethods returns them.
                            if (parameters.length != args.length) {
                                continue;
                            }

                            int i = 0;
                            Object[] arr = new Object[args.length];
                            for (Object arg : args) {
                                // Numbers arriving as Double are truncated toward zero to fit int
                                // parameters, e.g. 3.7 becomes 3 and -1.9 becomes -1; other
                                // arguments pass unchanged.
                                if (arg instanceof Double) {
                                    arr[i++] = ((Double)arg).intValue();
                                } else {
                                    arr[i++] = arg;
                                }
                            }
                            // The null receiver means only static methods can succeed; an instance
                            // method makes invoke throw, which the catch wraps.
                            return method.invoke(null, arr);
                        }
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }

                    // Reached when no public method matched both the name and the argument count.
                    throw new RuntimeException(name+"方法不存在");
                }
			};
	}

    public static Class getTargetClass(){
        return targetClass;
    }

    /**
     * Calls the loaded class's static no-argument disconnect and clears the shared class whatever
     * value it returns; if the call throws, including when the class is already null, the
     * exception is only logged and the field is left as it was.
     */
    public static void runDisconnect(){
        try{
            Object result = targetClass.getMethod("disconnect").invoke(null);
            if(result==null){
                close();
                return;
            }else{
                Log.d("debug", result.toString()+":"+result.getClass());

                close();
            }
        }catch(Exception e){
            Log.d("debug", "runDisconnect出错了："+e.getMessage(), e);
            return;
        }
    }
	
	/**
	 * Returns true as soon as runDisconnect is queued on the main thread, before the disconnect
	 * has happened; if posting throws, the shared class is cleared and false is returned.
	 */
	public Object disconnect() {
        if (targetClass == null) {
            return false;
        }

        try {
            new Handler(Looper.getMainLooper()).post(new DispatchRunnable(0));
            return true;
        } catch (Exception e) {
            Log.d("debug", "disconnect出错了："+e.getMessage());
            close();
            return false;
        }
	}

    /**
     * Any non-null result from the static getConnectState, even Boolean false, yields true; null,
     * a missing method or a thrown exception yield false.
     */
    public boolean getConnectState(){
        if (targetClass == null) {
            return false;
        }

        try{
            Object result = targetClass.getMethod("getConnectState").invoke(null);
            if(result==null){
                return false;
            }else{
                Log.d("debug", result.toString()+":"+result.getClass());
    
                return true;
            }
        }catch(Exception e){
            Log.d("debug", "getConnectState出错了："+e.getMessage());
            return false;
        }
    }

    /**
     * Returns the BLEGatt object itself after logging its fields and methods, or Boolean false
     * when closed, when the field is null or unreadable, so callers must check the result type.
     */
    public Object getConnectReadyState(){
        try{
            if (targetClass == null) {
                return false;
            }
    
            Object bleGattInstance = targetClass.getField("BLEGatt").get(null);
            if (bleGattInstance == null) {
                Log.d("debug", "bleGattInstance没有内容");
                return false;
            }
            
            Field[] fields = bleGattInstance.getClass().getDeclaredFields();
    
            for (Field field : fields){
                Log.d("debug", "属性："+field.getName());
            }

            Method[] methods = bleGattInstance.getClass().getMethods();
    
            for (Method method : methods){
                Log.d("debug", "方法："+ method.getName());
            }
            
            return bleGattInstance;
        }catch(NoSuchFieldException | IllegalAccessException e){
            Log.d("debug", "getConnectReadyState报错了"+e.getMessage());
            return false;
        }
    }
	
	/**
	 * Must run before scripts touch Hid, since it both sets the shared class and binds the bridge
	 * into the given scope.
	 */
	public static void init(android.content.Context context, Context cx, Scriptable scope) throws IOException, ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // Sorted by entry name so the buffers reach the loader in a fixed order, e.g. classes.dex
        // before classes2.dex.
        TreeMap<String, ByteBuffer> dexBufferMap = new TreeMap<String, ByteBuffer>();
        try (InputStream is = context.getAssets().open("android/hidv3.apk");
             ZipInputStream zis = new ZipInputStream(is)) {
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                String name = entry.getName();
                // Keeps only entries whose names start with classes and end with .dex; everything
                // else in the archive is skipped.
                if (!name.startsWith("classes") || !name.endsWith(".dex")) continue;
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int len;
                // ZipInputStream.read stops at the end of the current entry, so this loop copies
                // exactly one entry's bytes.
                while ((len = zis.read(buf)) > 0) {
                    baos.write(buf, 0, len);
                }
                dexBufferMap.put(name, ByteBuffer.wrap(baos.toByteArray()));
            }
        }

        if (dexBufferMap.isEmpty()) {
            throw new IOException("hidv3.apk 中未找到 DEX 文件");
        }

        ClassLoader loader;
        // API 27 and later load straight from the memory buffers; older versions need the APK on
        // disk, with optimised output written under the code cache.
        if (Build.VERSION.SDK_INT >= 27) {
            ByteBuffer[] dexBuffers = dexBufferMap.values().toArray(new ByteBuffer[0]);
            loader = ClassLoaderFactory.createInMemoryLoader(dexBuffers, context.getClassLoader());
        } else {
            File cacheDir = context.getCacheDir();
            File apk = new File(cacheDir, "hidv3.apk");
            // An existing cached copy is reused without comparing it to the asset.
            if (!apk.exists()) {
                try (InputStream is = context.getAssets().open("android/hidv3.apk");
                     FileOutputStream fos = new FileOutputStream(apk)) {
                    byte[] buf = new byte[4096];
                    int len;
                    while ((len = is.read(buf)) > 0) {
                        fos.write(buf, 0, len);
                    }
                }
            }
            File dexOutDir = new File(context.getCodeCacheDir(), "hid_dexopt");
            if (!dexOutDir.exists()) dexOutDir.mkdirs();
            loader = new DexClassLoader(apk.getAbsolutePath(), dexOutDir.getAbsolutePath(), null, context.getClassLoader());
        }

        // The loaded class must expose a public static initBluetooth(Context), invoked with a null
        // receiver; its return value is only logged.
        Class<?> clazz = loader.loadClass("com.seltalix.HID");
        Log.d("debug", "class加载：" + clazz.getName());

        Method method = clazz.getMethod("initBluetooth", android.content.Context.class);

        // Constructing the bridge stores clazz in the static field before initBluetooth runs.
        Hid hid = new Hid(clazz);

        Log.d("debug", "hid.init → " + method.invoke(null, context));
        // javaToJS returns a Scriptable unchanged, so the cast holds and scripts reach this
        // instance as the global Hid.
        scope.put("Hid", scope, (Scriptable) Context.javaToJS(hid, scope));
    }
}
