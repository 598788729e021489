/*
 * Hands the bound FloatService to a CustomActivity by setting its floatService field, and binds
 * again whenever the connection drops.
 */
package top.ralravex.script.scriptActivity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import top.ralravex.script.service.FloatService;

//悬浮窗服务连接
public final class FloatServiceConnection2 implements ServiceConnection {

    public final CustomActivity activity;

    public FloatServiceConnection2(CustomActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The cast expects a FloatService.LocalBinder; a binder of any other type throws
        // ClassCastException.
        FloatService.LocalBinder binder = (FloatService.LocalBinder) service;
        activity.floatService = binder.getService(activity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // 服务断开后重新绑定
        Log.d("debug", "重新绑定FloatService服务");
        // Rebinds through the activity's own serviceConnection field; BIND_AUTO_CREATE creates the
        // service again if it is not running.
        activity.bindService(new Intent(activity, FloatService.class), activity.serviceConnection, Context.BIND_AUTO_CREATE);
    }
}
