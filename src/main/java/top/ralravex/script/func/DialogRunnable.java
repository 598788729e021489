package top.ralravex.script.func;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import top.ralravex.script.service.alipay.Pay;

/**
 * 弹出文本提示对话框或发起支付的 Runnable。
 */
public final class DialogRunnable implements Runnable {
    public final String message;
    public final int action;
    public final Context context;

    public DialogRunnable(Context ctx,int action, String msg) {
        this.action=action;
        this.context = ctx;
        this.message = msg;
    }

    @Override
    public final void run() {
        // Action 0 shows a notice with a cancel button. Action 1 shows an error whose button has
        // no listener. Any other value shows message in Pay's notice dialog.
        switch (action){
            case 0:
                    AlertDialog.Builder builder0=new AlertDialog.Builder(context, 0);
                    builder0.setMessage(message);
                    builder0.setTitle("温馨提示");
                    builder0.setNegativeButton("取消",new DialogCancelListener(context, 1));
                    builder0.show();
                    break;
            case 1:
                    AlertDialog.Builder builder1=new AlertDialog.Builder(context, 0);
                    builder1.setTitle("错误");
                    builder1.setMessage(message);
                    builder1.setPositiveButton("知道了",null);
                    builder1.show();
                    break;
            default:
                Pay.showAlertWithListener(context, message, null);
                break;
        }

    }


}
