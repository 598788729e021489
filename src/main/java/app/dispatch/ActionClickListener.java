/*
 * Dispatches view clicks by the integer kind given at construction, casting target and payload to
 * whatever that kind needs. Kind 0 asks for confirmation and hands the actual removal to
 * DialogClickListener kind 0. Kind 1 reloads project info and then either posts a StartupTask or
 * opens SplashActivity routed to ScriptActivity. Kind 2 slides in the side panel, fills in device
 * details and wires its copy button to kind 3. Kinds 3 and 4 copy a string to the clipboard, and
 * any other kind opens target as a URL in a browser. A kind, target and payload that don't match
 * fail with ClassCastException at click time.
 */
package app.dispatch;

import android.animation.ObjectAnimator;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.material.textview.MaterialTextView;

import java.util.Objects;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import app.ui.fragment.ProjectFilesFragment;
import layout.FrameBinding;

import top.ralravex.script.MainActivity;
import top.ralravex.script.R;
import top.ralravex.script.ScriptActivity;
import top.ralravex.script.SplashActivity;
import top.ralravex.script.func.ScriptUtils;
import top.ralravex.script.project.Project;
import top.ralravex.script.project.json.RalravexScriptJson;
import top.ralravex.script.script.data.SpeechList;

public final class ActionClickListener implements View.OnClickListener {
    public final Object target;
    public final Object payload;
    /**
     * Selects the branch in onClick and decides how target and payload are cast, so the three
     * constructor arguments must always be chosen together.
     */
    public final int kind;

    public ActionClickListener(int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0: {
                final ItemListAdapter that = (ItemListAdapter) target;
                final SpeechList item = (SpeechList) payload;

                MaterialAlertDialogBuilder bd = new MaterialAlertDialogBuilder(that.getContext(), 0);
                bd.setTitle("确定删除嘛？");
                // Only the positive button is wired. The deletion runs in DialogClickListener kind
                // 0 with the same adapter and item, so dismissing the dialog leaves the list
                // unchanged.
                bd.setPositiveButton("确定", new DialogClickListener(0, that, item));
                bd.show();
                break;
            }
            case 1: {
                final ProjectFilesFragment that = (ProjectFilesFragment) target;
                final Context context = (Context) payload;
                final Handler ha = new Handler(Looper.getMainLooper());
                final Intent intent;

                // Runs clear before info. requireNonNull below turns a null info result into a
                // NullPointerException here instead of a failure inside getHost.
                Project.clear();
                final RalravexScriptJson json = Project.info(context);

                // An empty host sends control to StartupTask kind 1 on the main looper. Otherwise
                // the splash screen starts with a goto extra naming ScriptActivity.
                if (Objects.requireNonNull(json).getHost().isEmpty()) {
                    ha.post(new StartupTask(context, 1));
                } else {
                    intent = new Intent(v.getContext(), SplashActivity.class);
                    intent.putExtra("goto", "ScriptActivity");
                    that.startActivity(intent);
                }

                break;
            }
            case 2: {
                final int fromWidth;
                final double ratio;
                int startX;
                final MainActivity that = (MainActivity) target;
                final FrameBinding root = (FrameBinding) payload;
                final View panel = root.linearPanel;
                final WindowManager windowManager;
                DisplayMetrics metrics;
                that.onMenuOpen();
                // The width is negated so the panel starts fully off-screen to the left. getWidth
                // is 0 before the panel has been laid out.
                fromWidth = -panel.getWidth();
                ratio = 0.7;
                // 拿不到宽度时，通过窗口大小计算
                if (fromWidth == 0) {
                    windowManager = that.getWindowManager();
                    metrics = new DisplayMetrics();
                    windowManager.getDefaultDisplay().getMetrics(metrics);
                    // Example: a 1080 px wide window gives startX = -(int)(1080 * 0.7) = -756.
                    startX = -(int) (metrics.widthPixels * ratio);
                } else {
                    startX = fromWidth;
                }

                // 设置为可见
                root.relativePanel.setVisibility(View.VISIBLE);
                // Left is reset to 0 so that translationX alone positions the panel during the
                // slide.
                panel.setLeft(0);
                panel.setVisibility(View.VISIBLE);

                // ANDROID_ID is read on each open and used for the label, the debug log and the
                // copy button's payload.
                String deviceId = Settings.Secure.getString(that.getContentResolver(), Settings.Secure.ANDROID_ID);
                Log.d("debug", "设备ID：" + deviceId);

                // 给选项设置事件
                ((MaterialTextView) panel.findViewById(R.id.android_id)).setText("设备ID：" + deviceId);
                ((MaterialTextView) panel.findViewById(R.id.android_ip)).setText("局域网IP：".concat(ScriptUtils.getLocalIp()));
                ((MaterialTextView) panel.findViewById(R.id.android_px)).setText("分辨率：" + ScriptUtils.getWidth() + " * " + ScriptUtils.getHeight());
                ((MaterialTextView) panel.findViewById(R.id.android_version)).setText("安卓版本：" + Build.VERSION.RELEASE);
                // 复制设备码
                panel.findViewById(R.id.btn_menu_device_copy).setOnClickListener(new ActionClickListener(3, that, deviceId));

                // 显示出面板
                final ObjectAnimator ani = ObjectAnimator.ofFloat(panel, "translationX", startX, 0);
                // 这需要500ms完成
                ani.setDuration(500);
                // Animates translationX from startX to 0, for example from -756 to 0 over the 500
                // ms set above.
                ani.start();
                break;
            }
            case 3: {
                final MainActivity that = (MainActivity) target;

                // 复制到剪切板
                ClipboardManager clipboard = (ClipboardManager) that.getSystemService(that.CLIPBOARD_SERVICE);
                // Payload must be a String. This is the same copy step as kind 4, but the target
                // is cast to MainActivity.
                ClipData clip = ClipData.newPlainText("label", (String) payload);
                clipboard.setPrimaryClip(clip);
                // 轻提示
                Toast.makeText(that.getApplicationContext(), "复制成功", Toast.LENGTH_SHORT).show();
                break;
            }
            case 4: {
                // Identical to kind 3 except that the target is a ScriptActivity.
                final ScriptActivity that = (ScriptActivity) target;
                // 复制到剪切板
                ClipboardManager clipboard = (ClipboardManager) that.getSystemService(that.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("label", (String) payload);
                clipboard.setPrimaryClip(clip);
                // 轻提示
                Toast.makeText(that.getApplicationContext(), "复制成功", Toast.LENGTH_SHORT).show();
                break;
            }
            default: { // 打开浏览器
                final String url = (String) target;
                // Double quotes are stripped before parsing, so a quoted value such as "abc"
                // becomes abc.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.replace("\"", "")));
                final Context context = (Context) payload;

                // resolveActivity returns null when no installed app handles the VIEW intent,
                // which keeps startActivity from throwing ActivityNotFoundException.
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(intent);
                } else {
                    // 没有可以使用的浏览器
                    Toast.makeText(context, "没有可以使用的浏览器", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
