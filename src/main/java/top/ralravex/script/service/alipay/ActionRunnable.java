/*
 * Performs one step chosen by kind: kind 0 waits, then calls getToken(0) on the PayHandler's pay;
 * kind 1 shows a failure alert; any other kind sets an ImageView's height to its width.
 */
package top.ralravex.script.service.alipay;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import alert.AlertDialogParams;
import dialog.AlertDialogBuilder;

/**
 * 按类型执行的任务：0 支付成功后激活，1 配置接口失败提示，其他 二维码高度随宽度调整
 */
public final class ActionRunnable implements Runnable {
    public final int kind;
    /**
     * Must match kind (a PayHandler for 0, a Context for 1, an ImageView otherwise), or the cast
     * in run throws ClassCastException.
     */
    public final Object payload;

    public ActionRunnable(Object obj, int i) {
        this.kind = i;
        this.payload = obj;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                PayHandler payHandler = (PayHandler) this.payload;
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    // An interrupt during the 500 ms wait ends the run with a RuntimeException, so
                    // getToken is skipped.
                    throw new RuntimeException(e);
                }
                payHandler.pay.getToken(0);
                return;
            case 1:
                Context ctx = (Context) this.payload;
                AlertDialogBuilder dialog2 = new AlertDialogBuilder(ctx);
                AlertDialogParams p = dialog2.params;
                p.message = "配置接口请求失败";
                dialog2.setNegativeButton("知道了", null);
                dialog2.show();
                return;
            default:
                ImageView imageView = (ImageView) this.payload;
                ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                // A view not yet laid out has width 0, so its height becomes 0.
                layoutParams.height = imageView.getWidth();
                imageView.setLayoutParams(layoutParams);
                return;
        }
    }
}
