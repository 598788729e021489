/*
 * Holds an action code fixed at construction, so one class can be posted to a Handler for
 * different actions; Hid.disconnect posts code 0 to the main looper, which makes Hid.runDisconnect
 * execute on the main thread.
 */
package top.ralravex.script.js.hid;

import top.ralravex.script.service.MediaProjectionService;

/**
 * 按 code 分发的 Runnable：0 断开 Hid 连接，其他值交给 MediaProjectionService。
 */
public final class DispatchRunnable implements Runnable {
    public final int code;

    public DispatchRunnable(int code) {
        this.code = code;
    }

    @Override
    public void run() {
        switch (this.code) {
            case 0:
                Hid.runDisconnect();
                return;

            default:
                MediaProjectionService.captureFromService();
                return;
        }
    }
}
