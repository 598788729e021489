/*
 * Click handler for a card on a method's own page, as built by MethodPageFragment. A method with
 * setting params opens SettingsActivity with both the page's position and the card's position. A
 * method without a methodActivity runs its script under the same permission, token and
 * float-service rules as the home cards. A method that has a methodActivity but no setting params
 * does nothing on click.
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
import top.ralravex.script.scriptActivity.SettingsActivity;
import top.ralravex.script.service.FloatService;

public final class MethodItemClickListener implements View.OnClickListener {
    public final MethodPageFragment fragment;
    public final RalravexScriptJsonGroupMethod method;
    public final int groupIndex;
    public final int index;
    public final int methodIndex;
    public final int cateGroupIndex;

    public MethodItemClickListener(MethodPageFragment fragment, RalravexScriptJsonGroupMethod method, int groupIndex, int index, int methodIndex, int cateGroupIndex) {
        this.fragment = fragment;
        this.method = method;
        this.groupIndex = groupIndex;
        this.index = index;
        this.methodIndex = methodIndex;
        this.cateGroupIndex = cateGroupIndex;
    }

    @Override
    public final void onClick(View view) {
        Fragment fragment = this.fragment;
        RalravexScriptJsonGroupMethod method = this.method;
        if (method.getSettingPage() != null && method.getSettingPage().getParams() != null) {
            Intent intent = new Intent(fragment.requireContext(), SettingsActivity.class);
            // MethodPageFragment passes its index as groupIndex and its groupIndex as index, and
            // here each is put under the other key. The extras groupIndex and index therefore hold
            // the values the page itself received: a page opened with groupIndex 2 and index 5
            // sends groupIndex 2 and index 5.
            intent.putExtra("index", groupIndex);
            intent.putExtra("groupIndex", index);
            intent.putExtra("type", "home");
            // cate, cateIndex and cateGroupIndex are extras the home listener does not send; they
            // add the card's position inside the page's own groups.
            intent.putExtra("cate", "activity");
            // methodIndex is the method's position in its group's full list, hidden methods
            // included; cateGroupIndex likewise counts hidden groups.
            intent.putExtra("cateIndex", methodIndex);
            intent.putExtra("cateGroupIndex", cateGroupIndex);
            Log.d("debug", "methodIndex:::" + methodIndex);
            fragment.startActivity(intent);
        } else if (method.getMethodActivity() == null) {
            Log.d("debug", "需要执行的文件：" + method.getJsFile());
            File file = new File(method.getJsFile());
            if (ScriptHelper.checkRequiredPermissions(fragment.requireContext())) {
                // Outside debug mode, an empty stored token shows the activation prompt instead of
                // running the script.
                if (!Objects.requireNonNull(Project.info(fragment.getContext())).getDebug() && new KeyValueStore(fragment.getContext(), "").getString("token").isEmpty()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(fragment.requireContext(), 0);
                    builder.setMessage("请进入设置页面填写激活码~");
                    builder.setTitle("温馨提示");
                    builder.setPositiveButton("知道了", null);
                    builder.show();
                } else {
                    // While isRunning equals 1, a click is silently ignored.
                    if (FloatService.isRunning != 1) {
                        if ("floatSwitch".equals(method.getRunType())) {
                            // floatSwitch methods only hand the file to the shared float service
                            // and, with autoOpen set, try to launch the named package; a null
                            // launch intent opens nothing.
                            FloatService.floatService.setJsFile(file);
                            Toast.makeText(fragment.getContext(), "进入指定页面后，点击悬浮窗按钮运行", Toast.LENGTH_SHORT).show();

                            if (method.getAutoOpen()) {
                                Context context = fragment.getContext();
                                String picName = method.getPackageName();
                                Log.d("debug", "即将打开界面：" + picName);
                                Intent intent = context.getPackageManager().getLaunchIntentForPackage(picName);
                                Log.d("debug", "即将打开界面：" + intent);
                                if (intent != null) {
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    context.startActivity(intent);
                                }
                            }
                        } else {
                            FloatService.floatService.setJsFile(null);
                            new Engines(fragment.requireContext()).execScript(file, true);
                        }
                    }
                }
            }
        }
    }
}
