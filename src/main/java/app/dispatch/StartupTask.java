/*
 * Shows a startup message chosen by mode: 0 a long download-failed toast, 1 a dialog asking for
 * the ralravexScript.json file to be configured. Other modes do nothing here.
 */
package app.dispatch;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

/**
 * Runnable with one behaviour per mode. The library modes 2 to 5 are set aside in
 * StartupTaskLibrary.java.
 */
public final class StartupTask implements Runnable {
    public final int mode;
    public final Context context;

    public StartupTask(Context context, int mode) {
        this.mode = mode;
        this.context = context;
    }

    /**
     * Toast and AlertDialog need a thread with a Looper, so this must run on the main thread.
     */
    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                Toast.makeText(this.context, "下载失败", Toast.LENGTH_LONG).show();
                break;
            case 1:
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this.context, 0);
                alertDialogBuilder.setMessage("请配置ralravexScript.json文件");
                alertDialogBuilder.setPositiveButton("知道了", (DialogInterface.OnClickListener) null);
                alertDialogBuilder.show();
                break;
        }
    }
}
