/*
 * Draws a non-selectable section divider: an optional caption above a line whose height and colour
 * come from public fields. The caption is hidden when the title is null or empty. The line's
 * height and colour are applied on every bind, so changes made through the setters appear after
 * the next bind.
 */
package top.ralravex.script.ui.form;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import top.ralravex.script.R;

public class RalravexScriptDividerPreference extends Preference {

    /**
     * A pixel count, since it goes straight into LayoutParams.height.
     */
    public int dividerHeight = 1;
    public String dividerColor = "#EEEEEE";

    public RalravexScriptDividerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.layout_script_form_divider);
        setSelectable(false);
    }

    @Override
    public final void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        TextView titleView = (TextView) holder.findViewById(R.id.divider_title);
        View dividerView = holder.findViewById(R.id.divider);

        CharSequence title = getTitle();
        if (title != null && !title.toString().isEmpty()) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }
        if (dividerView != null) {
            ViewGroup.LayoutParams params = dividerView.getLayoutParams();
            params.height = dividerHeight;
            dividerView.setLayoutParams(params);

            // Color.parseColor throws on a string it cannot parse, such as an empty or malformed
            // one; the catch falls back to the default grey so the bind still completes.
            try {
                dividerView.setBackgroundColor(Color.parseColor(dividerColor));
            } catch (Exception e) {
                dividerView.setBackgroundColor(Color.parseColor("#EEEEEE"));
            }
        }
    }

    /**
     * 设置分割线高度
     *
     * @param height 高度
     */
    public void setDividerHeight(int height) {
        this.dividerHeight = height;
    }

    /**
     * 设置分割线颜色
     *
     * @param color 颜色
     */
    public void setDividerColor(String color) {
        this.dividerColor = color;
    }
}
