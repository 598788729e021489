package k9;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import app.dispatch.DispatchTask;
import app.task2.ActionRunner;

import n.ServiceState;

import top.ralravex.script.MainActivity;
import top.ralravex.script.service.SocketServerService;
import top.ralravex.script.service.interfaces.UiCallback;

/**
 * MainActivity's connection to SocketServerService (develop mode). Once connected it registers
 * itself as the service's UiCallback: a started server shows its address, a failed start unticks
 * the develop switch and shows the error.
 */
public final class SocketServiceConnection implements ServiceConnection, UiCallback {
    public final ServiceState serviceState;
    public final MainActivity activity;

    public SocketServiceConnection(ServiceState serviceState, MainActivity activity) {
        this.serviceState = serviceState;
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        SocketServerService.LocalBinder binder = (SocketServerService.LocalBinder) iBinder;
        serviceState.socketService = binder.getService();
        binder.registerCallback(this, activity);
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        Log.d("debug", "SocketServerService断开");
        serviceState.socketService = null;
    }

    @Override
    public void success(String ip) {
        activity.runOnUiThread(new ActionRunner(25, activity, ip));
    }

    @Override
    public void showError(String msg) {
        activity.runOnUiThread(new DispatchTask(10, serviceState, msg, activity));
    }
}
