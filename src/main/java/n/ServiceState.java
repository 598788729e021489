package n;

import android.content.Intent;
import android.content.ServiceConnection;
import android.widget.CompoundButton;

import top.ralravex.script.service.FloatService;
import top.ralravex.script.service.SocketServerService;

/**
 * The services a home screen binds: the connections, the bound services once connected, the intent
 * of the socket service, and the drawer switch of the develop mode.
 */
public final class ServiceState {
    public ServiceConnection floatConnection;
    public ServiceConnection socketConnection;
    public Intent serviceIntent;
    public SocketServerService socketService;
    public FloatService floatService;
    public CompoundButton switchButton;
}
