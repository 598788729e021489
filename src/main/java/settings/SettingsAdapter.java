/*
 * Each bind reads a MenuItem2 from the list by position, fills icon, title and switch, and
 * attaches fresh listeners for that row. Both outside listeners are optional and may stay null.
 */
package settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.form.widgets.ActionClickListener;
import app.tools.MenuItem2;

import top.ralravex.script.R;

/**
 * Rows of MenuItem2 (icon, title, optional switch) for the account page's settings list. A row
 * click goes to ActionClickListener kind 2; a switch toggle to the switch-change listener.
 */
public final class SettingsAdapter extends RecyclerView.Adapter<SettingsAdapter.Holder> {
    public Context context;
    /**
     * Raw list: every element must be a MenuItem2, or binding throws ClassCastException; null
     * counts as empty.
     */
    public ArrayList items;
    public OnSettingClickListener itemClickListener;
    public OnSettingSwitchListener switchChangeListener;

    public void setOnItemClickListener(OnSettingClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnSwitchChangeListener(OnSettingSwitchListener listener) {
        this.switchChangeListener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_settings, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        MenuItem2 item = (MenuItem2) items.get(position);
        holder.icon.setImageResource(item.getIconResId());
        holder.name.setText(item.getTitle());
        // The listener is cleared first, so setting a recycled row's state reports no toggle.
        holder.toggle.setOnCheckedChangeListener(null);
        // A hidden switch still gets its checked state, so the row is ready if the item later
        // shows one.
        holder.toggle.setVisibility(item.hasSwitch ? View.VISIBLE : View.GONE);
        holder.toggle.setChecked(item.getSwitchState());
        holder.toggle.setOnCheckedChangeListener((button, checked) -> {
            // The item's state is updated before the listener runs, so a later rebind of a
            // recycled row shows the new state even without a listener.
            item.setSwitchState(checked);
            if (switchChangeListener != null) {
                switchChangeListener.onSwitchChanged(item, checked);
            }
        });
        // The click listener gets the position as of this bind, together with the adapter and the
        // item.
        holder.itemView.setOnClickListener(new ActionClickListener(this, position, item));
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows, e.g. before items are assigned.
        return items == null ? 0 : items.size();
    }

    public static final class Holder extends RecyclerView.ViewHolder {
        public final ImageView icon;
        public final TextView name;
        public final CompoundButton toggle;

        public Holder(View view) {
            super(view);
            // All three views must exist in item_settings, or the fields stay null and binding
            // fails.
            icon = view.findViewById(R.id.iv_icon);
            name = view.findViewById(R.id.tv_name);
            toggle = view.findViewById(R.id.switch_toggle);
        }
    }
}
