/*
 * Shows a masked password row built on EditTextPreference, whose stored text is the value. The
 * constructor registers TypedDispatcher with the number 5 as the bind-edit-text listener. Each
 * bind sets the title (which also becomes the dialog title), the optional notice and the hint, and
 * hands clicks on the value to ClickAction with this preference and the number 4. The row shows
 * one bullet per character of the stored text rather than the text itself.
 */
package top.ralravex.script.ui.form;

import app.home.ClickAction;

import ui.dispatch.TypedDispatcher;

import android.content.Context;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.EditTextPreference;
import androidx.preference.PreferenceViewHolder;

import com.google.android.material.textview.MaterialTextView;

import top.ralravex.script.R;

public class RalravexScriptPasswordPreference extends EditTextPreference {
    public String hint = "";
    public MaterialTextView titleView;
    public MaterialTextView valueView;
    public String notice;

    public RalravexScriptPasswordPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.layout_script_form_input);
        setOnBindEditTextListener(new TypedDispatcher(5));
    }

    @Override
    public final void onBindViewHolder(@NonNull PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        titleView = (MaterialTextView) holder.findViewById(R.id.title);
        MaterialTextView noticeView = (MaterialTextView) holder.findViewById(R.id.notice);
        valueView = (MaterialTextView) holder.findViewById(R.id.value);
        // The transformation and input type mask whatever the view shows; the text set below is
        // already bullets, so only the length appears.
        valueView.setTransformationMethod(PasswordTransformationMethod.getInstance());
        valueView.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);

        // An empty hint becomes null, so no hint is shown.
        valueView.setHint(this.hint.isEmpty() ? null : this.hint);

        valueView.setOnClickListener(
                new ClickAction(this, 4)
        );

        CharSequence title = getTitle();
        if (title != null) {
            titleView.setText(title);
            // The dialog title follows the row title; with no title, the dialog title is left
            // unchanged.
            setDialogTitle(title);
        }

        String notice = getNotice();
        // A null or empty notice hides the notice view.
        if (notice != null && !notice.toString().isEmpty()) {
            noticeView.setText(notice);
            noticeView.setVisibility(View.VISIBLE);
        } else {
            noticeView.setVisibility(View.GONE);
        }

        String text = getText();
        if (text != null && !text.isEmpty()) {
            // For example, a six-character password shows as six bullets; null or empty text shows
            // nothing.
            StringBuilder mask = new StringBuilder();
            for (int i = 0; i < text.length(); i++) {
                mask.append("•");
            }
            valueView.setText(mask.toString());
        } else {
            valueView.setText("");
        }
    }

    /**
     * 获取通知文本
     *
     * @return 通知文本
     */
    public String getNotice() {
        return notice;
    }

    /**
     * 设置通知文字(非必须)
     *
     * @param notice 通知文字
     */
    public void setNotice(@Nullable String notice) {
        this.notice = notice;
    }

    /**
     * 设置提示
     *
     * @param hint 提示
     */
    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setShowToggle(boolean show) {
    }

}
