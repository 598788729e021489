/*
 * Binds and unbinds service connections through a Context. It keeps one shared instance, created
 * lazily with double-checked locking. Before binding, bindConnection refuses a target whose
 * package is marked stopped. Otherwise it binds through z0_2.t when the device runs API 29 or
 * later and an executor is given, and through Context.bindService in every other case.
 */
package app.connection;

import U.z0_2;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.util.NoSuchElementException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import o2.G_2;
import o2.y_2;

import v2.b_2;

/**
 * <p>通过 Context 绑定/取消绑定服务的类。</p>
 */
public final class ConnectionTracker {

    /**
     * Monitor used only while creating the shared instance.
     */
    public static final Object lock = new Object();
    /**
     * Volatile, so a thread that sees it non-null through the unlocked check also sees a fully
     * built tracker.
     */
    public static volatile ConnectionTracker instance;

    /**
     * <p>返回可用于绑定/解绑连接的 ConnectionTracker 实例。</p>
     *
     * @return ConnectionTracker
     */
    public static ConnectionTracker getInstance() {
        // The outer check skips locking once the instance exists; the inner check stops two racing
        // threads from each creating one.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    ConnectionTracker tracker = new ConnectionTracker();
                    new ConcurrentHashMap<>();
                    instance = tracker;
                }
            }
        }
        ConnectionTracker instance2 = instance;
        y_2.d(instance2);
        return instance2;
    }

    /**
     * The three exceptions are swallowed, so unbinding a connection that was never bound or is
     * already unbound does nothing.
     */
    public final void unbindConnection(Context context, G_2 serviceConnection) {
        try {
            context.unbindService(serviceConnection);
        } catch (IllegalArgumentException | IllegalStateException | NoSuchElementException unused) {
        }
    }

    /**
     * Returns false without binding only when the intent names a component whose installed package
     * has the stopped flag. With no explicit component the check is skipped; otherwise the result
     * comes from the bind call.
     */
    public final boolean bindConnection(Context context, String str, Intent intent, G_2 serviceConnection, Executor executor) {
        ComponentName component = intent.getComponent();
        boolean z = false;
        l1: {
            if (component != null) {
                String packageName = component.getPackageName();
                "com.google.android.gms".equals(packageName);
                try {
                    PackageManager packageManager = b_2.a(context).a.getPackageManager();
                    // 0x200000 为 ApplicationInfo.FLAG_STOPPED
                    if ((packageManager.getApplicationInfo(packageName, 0).flags & 0x200000) == 0) break l1;
                } catch (PackageManager.NameNotFoundException unused) {
                    // A package that cannot be found is not treated as stopped, so binding is
                    // still attempted and that call decides the result.
                    break l1;
                }
                Log.w("ConnectionTracker", "Attempted to bind to a service in a STOPPED package.");
                return z;
            }
        }


        // The executor is kept only on API 29 or later; below that a passed executor is ignored
        // and the plain bind call is used.
        Executor executor2 = null;
        if (Build.VERSION.SDK_INT >= 29 && executor != null) {
            executor2 = executor;
        }

        if (Build.VERSION.SDK_INT >= 29 && executor2 != null) {
            z = z0_2.t(context, intent, executor2, serviceConnection);
        } else {
            z = context.bindService(intent, serviceConnection, 4225);
        }
        
        return z;
    }
}
