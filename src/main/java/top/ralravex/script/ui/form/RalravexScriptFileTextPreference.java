/*
 * Shows a read-only file path with a pick button and stores the path as a persisted string.
 * onSetInitialValue loads the stored path, or the default value, into filePath. Each bind
 * refreshes filePath from storage when a non-empty path is stored, shows it, and hands button
 * clicks to ClickAction with this preference and the number 2. setFilePath updates the field, the
 * visible text when a view is bound, and storage. filePickerCallback is set by
 * setFilePickerCallback and is not read within this class.
 */
package top.ralravex.script.ui.form;

import app.home.ClickAction;

import app.form.widgets.FilePickerCallback;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;

import top.ralravex.script.R;

public class RalravexScriptFileTextPreference extends Preference {
    public String hint = "";
    public MaterialTextView titleView;
    public MaterialTextView valueView;
    public MaterialButton pickButton;
    public String notice;
    public String filePath = "";
    public FilePickerCallback filePickerCallback;

    public RalravexScriptFileTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.layout_script_form_filebutton);
    }

    @Override
    public final void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        titleView = (MaterialTextView) holder.findViewById(R.id.file_title);
        MaterialTextView noticeView = (MaterialTextView) holder.findViewById(R.id.file_notice);
        valueView = (MaterialTextView) holder.findViewById(R.id.file_value);
        pickButton = (MaterialButton) holder.findViewById(R.id.btn_select);

        // Turning off input and both kinds of focus stops the path from being typed over, while
        // setTextIsSelectable still lets it be selected.
        valueView.setInputType(InputType.TYPE_NULL);
        valueView.setTextIsSelectable(true);
        valueView.setFocusable(false);
        valueView.setFocusableInTouchMode(false);
        // An empty hint becomes null, so no hint is shown.
        valueView.setHint(this.hint.isEmpty() ? null : this.hint);


        CharSequence title = getTitle();
        if (title != null) {
            titleView.setText(title);
        }

        String notice = getNotice();
        // An empty notice still makes the notice view visible; only null hides it.
        if (notice != null) {
            noticeView.setText(notice);
            noticeView.setVisibility(View.VISIBLE);
        } else {
            noticeView.setVisibility(View.GONE);
        }

        // An empty stored path keeps whatever filePath already holds, such as the default loaded
        // by onSetInitialValue.
        String defaultPath = getPersistedString("");
        if (defaultPath != null && !defaultPath.isEmpty()) {
            filePath = defaultPath;
        }
        valueView.setText(filePath);

        pickButton.setOnClickListener(
                new ClickAction(this, 2)
        );
    }

    @Override
    public final void onSetInitialValue(@Nullable Object defaultValue) {
        // When nothing is stored, the default value's text becomes the path; a null default gives
        // an empty path.
        String defaultPath = getPersistedString(defaultValue != null ? defaultValue.toString() : "");
        this.filePath = defaultPath;
    }

    /**
     * 获取通知文字
     *
     * @return 通知文字
     */
    public String getNotice() {
        return this.notice;
    }

    /**
     * 设置通知文字
     *
     * @param notice 通知文字
     */
    public void setNotice(@Nullable String notice) {
        this.notice = notice;
    }

    /**
     * 获取当前文件路径
     *
     * @return 文件路径
     */
    public String getFilePath() {
        return this.filePath;
    }

    /**
     * 设置文件路径并保存
     *
     * @param filePath 文件路径
     */
    public void setFilePath(String filePath) {
        // valueView is null before the first bind, hence the check below; the field and storage
        // are written either way.
        this.filePath = filePath;
        // 更新UI
        if (valueView != null) {
            valueView.setText(filePath);
        }
        // 持久化保存
        persistString(filePath);
    }

    /**
     * 设置提示
     *
     * @param hint 提示
     */
    public void setHint(String hint) {
        this.hint = hint;
    }

    /**
     * 设置文件选择回调
     *
     * @param callback 文件选择回调
     */
    public void setFilePickerCallback(@Nullable FilePickerCallback callback) {
        this.filePickerCallback = callback;
    }
}
