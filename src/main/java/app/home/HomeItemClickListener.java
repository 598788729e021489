/*
 * Click handler for a home-screen card that picks one of three outcomes from the method's
 * description: open the settings page, open a custom activity, or run the method's script. Running
 * needs permissions, then either debug mode or a stored token, and is skipped while the float
 * service reports it is running. floatSwitch methods are handed to the float service instead of
 * being run at once.
 */
package app.home;

import app.coroutine.ScriptHelper;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.util.Objects;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import top.ralravex.script.func.KeyValueStore;
import top.ralravex.script.js.Engines;
import top.ralravex.script.project.Project;
import top.ralravex.script.project.json.RalravexScriptJsonGroupMethod;
import top.ralravex.script.scriptActivity.CustomActivity;
import top.ralravex.script.scriptActivity.SettingsActivity;
import top.ralravex.script.service.FloatService;

public final class HomeItemClickListener implements View.OnClickListener {
    public final HomeFragment fragment;
    public final RalravexScriptJsonGroupMethod method;
    public final int groupIndex;
    public final int index;

    public HomeItemClickListener(HomeFragment fragment, RalravexScriptJsonGroupMethod method, int groupIndex, int index) {
        this.fragment = fragment;
        this.method = method;
        this.groupIndex = groupIndex;
        this.index = index;
    }

    @Override
    public final void onClick(View view) {
        Fragment fragment = this.fragment;
        RalravexScriptJsonGroupMethod method = this.method;
        // The checks are ordered: a method with setting params opens SettingsActivity even if it
        // also has a methodActivity. Only the last branch ever runs a script.
        if (method.getSettingPage() != null && method.getSettingPage().getParams() != null) {
            Intent intent = new Intent(fragment.requireContext(), SettingsActivity.class);
            intent.putExtra("groupIndex", groupIndex);
            intent.putExtra("index", index);
            intent.putExtra("type", "home");

            Log.d("debug", "methodIndex:::" + index);
            fragment.startActivity(intent);
        } else if (method.getMethodActivity() != null) {
            Intent intent = new Intent(fragment.requireContext(), CustomActivity.class);
            intent.putExtra("groupIndex", groupIndex);
            intent.putExtra("index", index);
            intent.putExtra("type", "home");

            Log.d("debug", "methodIndex:::" + index);

            fragment.startActivity(intent);

        } else {
            Log.d("debug", method.getJsFile());
            File file = new File(method.getJsFile());
            if (ScriptHelper.checkRequiredPermissions(fragment.requireActivity())) {
                // Outside debug mode, an empty stored token stops the run and shows a prompt to
                // enter an activation code in settings.
                if (!Objects.requireNonNull(Project.info(fragment.getContext())).getDebug() && new KeyValueStore(fragment.getContext(), "").getString("token").isEmpty()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(fragment.requireContext(), 0);
                    builder.setMessage("请进入设置页面填写激活码~");
                    builder.setTitle("温馨提示");
                    builder.setPositiveButton("知道了", null);
                    builder.show();
                } else {
                    // When isRunning equals 1, the click does nothing at all and shows no message.
                    if (FloatService.isRunning != 1) {
                        if ("floatSwitch".equals(method.getRunType())) {
                            // The file is stored on the shared float service instance so that its
                            // floating button can run it later, after the user reaches the target
                            // page.
                            FloatService.floatService.setJsFile(file);
                            Toast.makeText(fragment.getContext(), "进入指定页面后，点击悬浮窗按钮运行", Toast.LENGTH_SHORT).show();

                            if (method.getAutoOpen()) {
                                Context context = fragment.getContext();
                                String picName = method.getPackageName();
                                Log.d("debug", "即将打开界面：" + picName);
                                // getLaunchIntentForPackage returns null when the package is
                                // missing or has no launcher entry; in that case nothing is
                                // opened.
                                Intent intent = context.getPackageManager().getLaunchIntentForPackage(picName);
                                Log.d("debug", "即将打开界面：" + intent);
                                if (intent != null) {
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    context.startActivity(intent);
                                }
                            }
                        } else {
                            // Clearing the service's file first means a floatSwitch file set by an
                            // earlier click is not left pending while this script runs directly.
                            FloatService.floatService.setJsFile(null);
                            new Engines(fragment.requireContext()).execScript(file, true);
                        }
                    }
                }
            }
        }
    }
}
