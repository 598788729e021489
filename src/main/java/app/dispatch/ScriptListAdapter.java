/*
 * Binds a list of SettingList entries to rows showing an icon and a title. Each row's click goes
 * to SettingItemClickListener kind 0 with its position and item. Icons are decoded into drawables
 * from ScriptFiles streams. The adapter also owns a Handler and a kind 0 EventReceiver that points
 * back to it, which the download broadcast flow in EventReceiver relies on.
 */
package app.dispatch;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import top.ralravex.script.R;
import top.ralravex.script.func.ScriptFiles;
import top.ralravex.script.script.data.SettingList;

/**
 * 设置列表适配器
 */
public final class ScriptListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final ArrayList items;
    public final FragmentActivity host;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the adapter.
     * EventReceiver posts StartupTask on it.
     */
    public final Handler handler = new Handler();
    /**
     * Created once per adapter, so the instance that is registered is the same one EventReceiver
     * later unregisters.
     */
    public final EventReceiver eventReceiver = new EventReceiver(this, 0);

    public ScriptListAdapter(FragmentActivity host, ArrayList items) {
        this.items = items;
        this.host = host;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ScriptItemHolder itemHolder = (ScriptItemHolder) holder;
        final SettingList item = (SettingList) this.items.get(position);
        final ImageView icon = itemHolder.iconView;
        Drawable drawable;
        String name;
        TextView tv;
        // 设置图标
        if (item != null) {
            // try-with-resources closes the stream. An IOException clears the icon so that a
            // recycled row doesn't keep another item's image.
            try (InputStream in = ScriptFiles.openScriptStream(this.host, item.getIcon())) {
                drawable = Drawable.createFromStream(in, item.getIcon());
                icon.setImageDrawable(drawable);
            } catch (IOException e) {
                icon.setImageDrawable(null);
                Log.d("debug", "图片不存在：" + e.getMessage());
            }
            // 设置名称
            name = item.getTitle();
            tv = itemHolder.titleView;
            tv.setText(name);
            // A new listener is made on each bind, capturing the current position and item.
            itemHolder.itemView.setOnClickListener(new SettingItemClickListener(position, this, item, 0));
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_script, viewGroup, false);
        ScriptItemHolder holder = new ScriptItemHolder(view);

        holder.iconView = view.findViewById(R.id.img_app_icon);
        holder.titleView = view.findViewById(R.id.txt_app_title);
        return holder;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }
}
