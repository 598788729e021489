// Library kinds of app.dispatch.EventReceiver, moved aside unchanged.
// Nothing in the app constructs these kinds; they are zxing-android-embedded's
// InactivityTimer power-status receiver and appcompat's auto night mode receiver, and need their
// internals. This file stays out of the build (<app.excluded> in pom.xml); kind 0 (the download
// receiver) stays in EventReceiver.java.
package app.dispatch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Handler;

import G3.b_2;
import M3.a_2;
import app.effect.B_2;

public final class EventReceiverLibrary extends BroadcastReceiver {
    public final Object target;
    public final int kind;

    public EventReceiverLibrary(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (kind) {
            case 1:
                String action = intent.getAction(); //获取广播的相关信息
                if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                    int n = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                    // 未接电源，使用电池
                    boolean onBattery = n <= 0;
                    Handler ha = (Handler) ((b_2) this.target).e;
                    ha.post(new a_2(this, onBattery, 1));
                }
                break;
            default:
                B_2 that = (B_2) this.target;
                that.h();
        }
    }
}
