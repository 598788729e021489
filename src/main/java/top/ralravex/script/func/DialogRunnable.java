package top.ralravex.script.func;

import android.content.Context;

import dialog.AlertDialogBuilder;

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
        // no listener. Any other value passes message to Pay.pay.
        switch (action){
            case 0:
                    AlertDialogBuilder builder0=new AlertDialogBuilder(context, 0);
                    builder0.params.message=message;
                    builder0.params.title="温馨提示";
                    builder0.setButton("取消",new DialogCancelListener(context, 1));
                    builder0.show();
                    break;
            case 1:
                    AlertDialogBuilder builder1=new AlertDialogBuilder(context, 0);
                    builder1.params.title="错误";
                    builder1.params.message=message;
                    builder1.setButton("知道了",null);
                    builder1.show();
                    break;
            default:
                Pay.pay(context,message);
                break;
        }

    }


}
