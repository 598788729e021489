/*
 * Plan picker shown before payment. It reads the config value payList, whose day and money arrays
 * run in parallel, and adds a tappable row to R.id.pay_options for each plan whose money is not
 * "0". selectedIndex, days and moneys are public fields on this activity, which is passed to each
 * listener. The toolbar, protocol button and payment button share PayBeforeClickListener, told
 * apart by the codes 0, 1 and 2.
 */
package top.ralravex.script.scriptActivity;

import androidx.core.content.res.ResourcesCompat;

import androidx.core.view.ViewCompat;

import ui.dispatch.TypedDispatcher;

import androidx.activity.EdgeToEdge;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import androidx.appcompat.app.ActionBar;
import app.effect.BaseActivity;

import app.dispatch.SettingItemClickListener;

import java.util.Objects;
import java.util.WeakHashMap;

import top.ralravex.script.R;
import top.ralravex.script.func.ScriptUtils;

public class PayBeforeActivity extends BaseActivity {
    /**
     * Index into days and moneys of the highlighted plan; stays 0 when payList is absent.
     */
    public int selectedIndex = 0;
    /**
     * Stays an empty array when no payList is configured.
     */
    public JsonArray days = new JsonArray();
    public JsonArray moneys = new JsonArray();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_before);
        EdgeToEdge.enable(this);


        View root = findViewById(R.id.main);
        TypedDispatcher rawListener = new TypedDispatcher(6);
        ViewCompat.setOnApplyWindowInsetsListener(root, rawListener);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            Log.d("debug", "设置bar");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        JsonElement http = ScriptUtils.getConfigValue(this, "payList");
        if (http != null) {
            // payList must be an object holding both day and money arrays. moneys needs at least
            // as many entries as days, because moneys.get(i) is read for every i.
            days = http.getAsJsonObject().get("day").getAsJsonArray();
            moneys = http.getAsJsonObject().get("money").getAsJsonArray();
            // The last plan starts selected, e.g. three plans give selectedIndex 2. If that plan's
            // money is "0", no row is built for it, so no row starts highlighted.
            selectedIndex = days.size() - 1;
            for (int i = 0; i < days.size(); i++) {
                // Uses exact string comparison, so "0" hides a plan but "0.0" or "00" still shows.
                // For example, day ["7","30","365"] with money ["0","10","88"] adds rows for
                // indexes 1 and 2, and 2 is highlighted.
                if (!Objects.equals(moneys.get(i).getAsString(), "0")) {
                    addPayOption(i, days.get(i).getAsString(), moneys.get(i).getAsString());
                }
            }
        }

        // 设置标题
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new PayBeforeClickListener(this, 0));

        // 查看协议
        (findViewById(R.id.btn_protocol)).setOnClickListener(new PayBeforeClickListener(this, 1));

        // 前往支付
        (findViewById(R.id.btn_payment)).setOnClickListener(new PayBeforeClickListener(this, 2));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        Log.d("debug", "页面销毁");
    }

    /**
     * Builds one horizontal row holding a checkbox, a price and a duration, and appends it to
     * pay_options, so rows appear in call order. index is the plan's position in days and moneys,
     * not the row's position, because skipped plans leave gaps.
     */
    public final void addPayOption(int index, String day, String money) {
        LinearLayout optionLayout = new LinearLayout(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        // A 12dp bottom margin separates the stacked rows.
        layoutParams.setMargins(0, 0, 0, ScriptUtils.dpToPx(this, 12));
        optionLayout.setLayoutParams(layoutParams);
        optionLayout.setOrientation(LinearLayout.HORIZONTAL);

        // Padding is left 8, top 12, right 12 and bottom 8 dp.
        optionLayout.setPadding(ScriptUtils.dpToPx(this, 8), ScriptUtils.dpToPx(this, 12), ScriptUtils.dpToPx(this, 12), ScriptUtils.dpToPx(this, 8));


        // Only the row matching selectedIndex when it is built gets the card background; other
        // rows have none.
        if (index == selectedIndex) {
            optionLayout.setBackground(getDrawable(R.drawable.bg_card));
        }

        optionLayout.setClickable(true);
        // Each row passes its plan index, this activity, the row itself and the code 1 to
        // SettingItemClickListener.
        optionLayout.setOnClickListener(new SettingItemClickListener(index, this, optionLayout, 1));

        // 选中框
        MaterialCheckBox checkbox = new MaterialCheckBox(this, null);

        LinearLayout.LayoutParams checkLayout = new LinearLayout.LayoutParams(
                ScriptUtils.dpToPx(this, 20), ScriptUtils.dpToPx(this, 20)
        );

        checkLayout.setMarginEnd(ScriptUtils.dpToPx(this, 12));
        checkbox.setLayoutParams(checkLayout);
        // The checkbox is always checked and disabled, with a transparent button tint and a white
        // icon. Selection is therefore shown only by its background: ripple_rect_round when
        // selected, ripple_rect_line otherwise.
        checkbox.setChecked(true);
        checkbox.setEnabled(false);
        checkbox.setButtonTintList(ResourcesCompat.getColorStateList(getResources(), android.R.color.transparent, getTheme()));
        checkbox.setButtonIconTintList(ResourcesCompat.getColorStateList(getResources(), android.R.color.white, getTheme()));

        if (index == selectedIndex) {
            checkbox.setBackground(getDrawable(R.drawable.ripple_rect_round));
        } else {
            checkbox.setBackground(getDrawable(R.drawable.ripple_rect_line));
        }

        // 价格
        TextView priceText = new TextView(this);
        LinearLayout.LayoutParams priceLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        priceText.setLayoutParams(priceLayoutParams);
        // The money text is shown as given with 元 appended, e.g. "10" shows as 10元.
        priceText.setText(money + "元");
        priceText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        priceText.setTypeface(null, Typeface.BOLD);

        // 期限
        TextView durationText = new TextView(this);
        // MATCH_PARENT width with END gravity fills the rest of the row and pushes the duration
        // text to its far edge.
        LinearLayout.LayoutParams durationLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        durationText.setLayoutParams(durationLayoutParams);
        durationText.setText("期限：" + day);
        durationText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        durationText.setGravity(Gravity.END);

        optionLayout.addView(checkbox);
        optionLayout.addView(priceText);
        optionLayout.addView(durationText);

        // Looked up on every call; activity_pay_before must contain pay_options.
        LinearLayout optionsContainer = findViewById(R.id.pay_options);
        optionsContainer.addView(optionLayout);
    }
}
