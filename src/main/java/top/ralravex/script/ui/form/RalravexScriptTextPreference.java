/*
 * Shows a text value in a row whose line count, hint and input type come from public fields; it is
 * built on EditTextPreference, and the stored text is displayed. Because rows are recycled, each
 * bind first restores the view's original min and max lines, input type and hint, cached in the
 * view's tag on first bind. It then applies this preference's settings, so settings from another
 * row's bind do not carry over. Clicks on the value go to ClickAction with this preference and the
 * number 6.
 */
package top.ralravex.script.ui.form;

import app.home.ClickAction;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.preference.EditTextPreference;
import androidx.preference.PreferenceViewHolder;

import com.google.android.material.textview.MaterialTextView;

import java.util.Objects;

import top.ralravex.script.R;

public class RalravexScriptTextPreference extends EditTextPreference {
    public int lines = 1;
    public String inputType = "";
    public String hint = "";
    public MaterialTextView titleView;
    public MaterialTextView valueView;
    public String notice;

    public RalravexScriptTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.layout_script_form_input);
    }

    @Override
    public final void onBindViewHolder(@NonNull PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        titleView = (MaterialTextView) holder.findViewById(R.id.title);
        MaterialTextView noticeView = (MaterialTextView) holder.findViewById(R.id.notice);
        valueView = (MaterialTextView) holder.findViewById(R.id.value);
        // The tag array holds minLines, maxLines, inputType and hint in that order; the casts
        // below depend on that order.
        Object[] defaults = (Object[]) valueView.getTag(R.id.value);
        if (defaults == null) {
            defaults = new Object[]{valueView.getMinLines(), valueView.getMaxLines(),
                    valueView.getInputType(), valueView.getHint()};
            valueView.setTag(R.id.value, defaults);
        }
        // True only when an earlier bind changed the input type, for example to number.
        if (valueView.getInputType() != (int) defaults[2]) {
            // Back to no input type, and off the single line that the number type set.
            valueView.setKeyListener(null);
            valueView.setSingleLine(false);
        }
        valueView.setMinLines((int) defaults[0]);
        valueView.setMaxLines((int) defaults[1]);
        valueView.setHint((CharSequence) defaults[3]);

        // A value of one or less keeps the restored line settings.
        if (this.lines > 1) {
            valueView.setLines(this.lines);
        }
        // An empty hint keeps the restored layout hint.
        if (!this.hint.isEmpty()) {
            valueView.setHint(this.hint);
        }
        // Only "number" is recognised; any other string keeps the restored input type.
        if (Objects.equals(this.inputType, "number")) {
            valueView.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        valueView.setOnClickListener(
                new ClickAction(this, 6)
        );

        CharSequence title = getTitle();
        if (title != null) {
            titleView.setText(title);
            // The dialog title follows the row title.
            setDialogTitle(title);
        }
        String notice = getNotice();
        // An empty notice is still shown; only null hides it.
        if (notice != null) {
            noticeView.setText(notice);
            noticeView.setVisibility(View.VISIBLE);
        } else {
            noticeView.setVisibility(View.GONE);
        }

        String text = getText();
        valueView.setText(text);
    }

    /**
     * 获取通知文字
     *
     * @return notice 通知文字
     */
    public String getNotice() {
        return notice;
    }

    /**
     * 设置通知文字
     */
    public void setNotice(String notice) {
        this.notice = notice;
    }

    /**
     * 要获得多行文本，使用此方法来设置行数
     *
     * @param lines 行数
     */
    public void setLines(int lines) {
        this.lines = lines;
    }

    /**
     * 设置输入类型
     *
     * @param type 输入类型，number 为数字输入
     */
    public void setInputType(String type) {
        this.inputType = type;
    }

    /**
     * 设置输入提示
     *
     * @param hint 提示
     */
    public void setHint(String hint) {
        this.hint = hint;
    }
}
