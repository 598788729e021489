package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.switchmaterial.SwitchMaterial;

import java.util.List;

import app.dispatch.SwitchChangeHandler;

import p9.OnSwitchChangeListener;

import settings.SettingItem;

import top.ralravex.script.R;

/**
 * MainActivity's drawer rows: icon, name and switch. A toggled switch goes to SwitchChangeHandler,
 * which hands the rows it does not handle itself to helper.
 */
public final class SettingsAdapter extends ArrayAdapter<SettingItem> {
    public final int resource;
    public OnSwitchChangeListener helper;

    public SettingsAdapter(Context context, int resource, List<SettingItem> items) {
        super(context, resource, items);
        this.resource = resource;
    }

    public void setOnNavMenuItemClickListener(OnSwitchChangeListener listener) {
        this.helper = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SettingItem item = getItem(position);
        View view = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        ImageView imageView = view.findViewById(R.id.iv_icon);
        TextView textView = view.findViewById(R.id.tv_name);
        SwitchMaterial switchMaterial = view.findViewById(R.id.switch_toggle);
        if (item != null) {
            imageView.setImageResource(item.getImageID());
            textView.setText(item.getName());
            // Set before the listener, so the initial state does not reach it.
            switchMaterial.setChecked(item.getChecked());
            switchMaterial.setOnCheckedChangeListener(new SwitchChangeHandler(this, item, 1));
        }
        return view;
    }
}
