package top.ralravex.script.service;

import android.content.Context;

/**
 * A delayed job of a service or receiver, picked by kind: 1 opens the main screen
 * (BootReceiver), 3 rebuilds the screen capture at the new size (MediaProjectionService).
 */
public final class SwitchRunnable implements Runnable {
    public final Object owner;
    public final int kind;

    public SwitchRunnable(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 1:
                BootReceiver.startMainScreen((Context) owner);
                break;
            case 3:
                MediaProjectionService.refreshScreenImage((MediaProjectionService) owner);
                break;
        }
    }
}
