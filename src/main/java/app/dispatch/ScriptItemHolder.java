/*
 * Row holder whose icon and title views stay null until ScriptListAdapter.onCreateViewHolder
 * assigns them.
 */
package app.dispatch;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 列表项目容器
 */
public final class ScriptItemHolder extends RecyclerView.ViewHolder {
    public ImageView iconView;
    public TextView titleView;

    public ScriptItemHolder(View v) {
        super(v);
    }
}
