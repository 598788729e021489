/*
 * Keeps a home screen bound to FloatService: on connect it stores the service from the binder in
 * the shared ServiceState, and on disconnect it binds again.
 */
package k9;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import n.ServiceState;

import top.ralravex.script.service.FloatService;

/** Connection of a home screen (MainActivity, ScriptActivity) to FloatService. */
public final class FloatServiceConnection implements ServiceConnection {
    public final ServiceState serviceState;
    public final Activity activity;

    public FloatServiceConnection(ServiceState serviceState, Activity activity) {
        this.serviceState = serviceState;
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        FloatService.LocalBinder binder = (FloatService.LocalBinder) iBinder;
        // The activity is handed to the binder when the service is fetched, and the result becomes
        // visible to everyone holding this ServiceState.
        serviceState.floatService = binder.getService(activity);
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        Log.d("debug", "重新绑定FloatService服务");
        // Binds again with the connection stored in serviceState.floatConnection, using
        // BIND_AUTO_CREATE so the service is created again if it has gone.
        activity.bindService(new Intent(activity, FloatService.class), serviceState.floatConnection, Context.BIND_AUTO_CREATE);
    }
}
