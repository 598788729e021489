package top.ralravex.script.func;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

/**
 * 对话框按钮点击监听：按 action 提示取消或打开对应的设置页面。
 */
public final class DialogCancelListener implements DialogInterface.OnClickListener {

    public final int action;
    public final Context context;

    public DialogCancelListener(Context context,int action) {
        this.action=action;
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Actions 2 and 4 open the accessibility and overlay settings pages. Actions 1, 3 and any
        // other value only show the cancel toast. The clicked button index is ignored.
        switch (action){
            case 1:
                Toast.makeText(context, "取消了", Toast.LENGTH_SHORT).show();
                break;
            case 2:
                PermissionUtils.openAccessibilitySettings(context);
                break;
            case 3:
                Toast.makeText(context, "取消了", Toast.LENGTH_SHORT).show();
                break;
            case 4:
                PermissionUtils.openOverlaySettings(context);
                break;

            default:
                Toast.makeText(context, "取消了", Toast.LENGTH_SHORT).show();
                break;
        }
    }




}
