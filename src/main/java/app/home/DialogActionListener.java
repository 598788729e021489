/*
 * Handles dialog button clicks in one of three ways chosen by mode. Mode 0 saves an activation
 * token with its expiry, updates the UI and runs an optional post-activation script. Mode 1 writes
 * a low–high range into a range preference and notifies its listener. Any other mode installs an
 * APK, by content URI when given one and by file path otherwise.
 */
package app.home;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.util.HashMap;
import java.util.Objects;

import top.ralravex.script.R;
import top.ralravex.script.func.KeyValueStore;
import top.ralravex.script.func.ScriptUtils;
import top.ralravex.script.js.Engines;
import top.ralravex.script.project.Project;
import top.ralravex.script.project.json.RalravexScriptJson;
import top.ralravex.script.ui.form.RalravexScriptRangeTextPreference;

public final class DialogActionListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final Object target;
    public final Object value;
    public final Object extra;

    /**
     * For mode 0, target is the home fragment, value the token and extra a map holding
     * "token_time"; for mode 1, target is the range preference, and value and extra are the low
     * and high EditTexts.
     */
    public DialogActionListener(int mode, Object target, Object value, Object extra) {
        this.mode = mode;
        this.target = target;
        this.value = value;
        this.extra = extra;
    }

    /**
     * Fixes mode at 2, which run reaches through its default branch; the argument order differs
     * from the field order.
     */
    public DialogActionListener(Uri target, Context extra, String value) {
        mode = 2;
        this.target = target;
        this.extra = extra;
        this.value = value;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0:
                final ScriptHomeFragment scriptHomeFragment = (ScriptHomeFragment) target; //目标对象
                final String str = (String) value;
                final HashMap<String, Object> _rmap = (HashMap<String, Object>) extra;
                new KeyValueStore(scriptHomeFragment.requireContext(), "").putString("token", str);//储存 token
                // A missing token_time reaches requireNonNull below and throws after both store
                // calls, so the text update and the hook are skipped.
                new KeyValueStore(scriptHomeFragment.requireContext(), "").putObject(_rmap.get("token_time"), "token_time");//储存 token_time
                ((TextView) scriptHomeFragment.requireActivity().findViewById(R.id.token_text)).setText("激活码：" + str);

                TextView textView_token_time = scriptHomeFragment.requireActivity().findViewById(R.id.token_time_text);
                textView_token_time.setText(Objects.requireNonNull(_rmap.get("token_time")).toString());//激活后更新到期时间显示

                final RalravexScriptJson projectJson = Project.info(scriptHomeFragment.requireContext());
                Objects.requireNonNull(projectJson);
                // The hook is a script path from the project file; when it is null, no script
                // runs.
                String app_active_after = projectJson.getHook("app_active_after");//执行激活后用户代码
                if (app_active_after != null)
                    new Engines(scriptHomeFragment.requireContext()).execScript(new File(app_active_after), false);
                break;
            case 1:
                RalravexScriptRangeTextPreference target2 = (RalravexScriptRangeTextPreference) target;
                // The range is stored as "low - high", e.g. "10 - 20".
                target2.setRangeValue(((EditText) value).getText().toString() + " - " + ((EditText) extra).getText().toString());
                target2.refresh();
                target2.updateValueText();
                // The listener is called last, with the combined string that was just stored.
                target2.callChangeListener(target2.getRangeValue());
                break;
            default:
                final Uri uri = (Uri) target;
                final Context context = (Context) extra;
                final String apkPath = (String) value;
                // A null URI, or one whose scheme is not content (compared case-insensitively,
                // where a null scheme gives false), falls back to the file path, which must then
                // be non-null for new File.
                if (uri != null && ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())) {
                    // 直接使用URI安装
                    ScriptUtils.installApk(context, uri);
                } else {
                    // 回退到文件路径方式
                    ScriptUtils.installApkFromFile(context, new File(apkPath));
                }
                break;
        }
    }
}
