/*
 * Connects a SettingsActivity to FloatService. On connect it unwraps the local binder, stores the
 * service on the activity and registers the activity as the service's callback. On disconnect it
 * binds again using the connection object the activity holds.
 */
package top.ralravex.script.scriptActivity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import top.ralravex.script.service.FloatService;

public final class FloatServiceConnection implements ServiceConnection {
    public final SettingsActivity activity;

    public FloatServiceConnection(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The cast only succeeds when the service returns its LocalBinder, which means it runs in
        // the same process.
        FloatService.LocalBinder localBinder = (FloatService.LocalBinder) iBinder;
        SettingsActivity settingsActivity = activity;
        settingsActivity.floatService = localBinder.getService(settingsActivity);
        settingsActivity.floatService.setCallback(settingsActivity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        Log.d("debug", "重新绑定FloatService服务");
        SettingsActivity settingsActivity = activity;
        // Flag 1 is Context.BIND_AUTO_CREATE, so the service is created again if it is no longer
        // running.
        settingsActivity.bindService(new Intent(settingsActivity, FloatService.class), settingsActivity.serviceConnection, 1);
    }
}
