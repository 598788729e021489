/*
 * Shows a block of text: the title when it is set and non-empty, otherwise the contents of the
 * script file named by file, read through ScriptFiles and rendered as legacy-mode HTML. The file
 * is read only during a bind, so setFile must be called before the preference is bound.
 */
package top.ralravex.script.ui.form;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.Log;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.google.android.material.textview.MaterialTextView;

import top.ralravex.script.R;
import top.ralravex.script.func.ScriptFiles;

public class RalravexScriptNoticePreference extends Preference {
    public String file;
    public MaterialTextView titleView;

    public RalravexScriptNoticePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.layout_script_form_notice);
    }

    @Override
    public final void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        titleView = (MaterialTextView) holder.findViewById(R.id.notice_text);

        if (this.getTitle() != null && !this.getTitle().toString().isEmpty()) {
            titleView.setText(this.getTitle());
        } else {
            // Only this fallback uses file, so a preference with a title never reads it.
            Spanned html = Html.fromHtml(ScriptFiles.readScriptFile(this.getContext(), this.getFile()),
                    Html.FROM_HTML_MODE_LEGACY);
            titleView.setText(html);
            Log.d("debug", "file:" + this.getFile());
        }
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }
}
