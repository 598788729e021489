package app.dispatch;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import recyclerview.d0_2;

/**
 * 列表项目容器
 */
public final class ScriptItemHolder extends d0_2 {
    public ImageView iconView;
    public TextView titleView;

    public ScriptItemHolder(View v) {
        super(v);
    }
}
