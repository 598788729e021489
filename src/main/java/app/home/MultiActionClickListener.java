/*
 * Handles clicks for four unrelated screens chosen by mode, with three untyped slots cast per
 * mode. Mode 0 shows the agreement text with accept, decline and cancel handlers bound to the
 * consent checkbox. Mode 1 checks consent, normalises the typed code, finds the "bind" API path
 * and starts the activation task on a background executor. Mode 2 slides in the detail panel and
 * fills it once, guarded by a shared flag; any other mode recolours the selected statistics card
 * and redraws the chart from its data.
 */
package app.home;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textview.MaterialTextView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.Map;

import state.BooleanFlag;

import app.dispatch.ActionClickListener;

import layout.FrameDetailBinding;

import com.google.android.material.color.MaterialColors;

import executor.BackgroundExecutor;

import top.ralravex.script.R;
import top.ralravex.script.ScriptActivity;
import top.ralravex.script.func.ScriptUtils;
import top.ralravex.script.project.Project;
import top.ralravex.script.project.json.RalravexScriptJson;
import top.ralravex.script.scriptActivity.StatisticsActivity;
import top.ralravex.script.service.ConsoleCode;
import top.ralravex.script.service.QueueService;

public final class MultiActionClickListener implements View.OnClickListener {
    public final int mode;
    public final Object view;
    public final Object context;
    public final Object extra;

    /**
     * The argument order is mode, context, extra, view, not the field order; mode 0 expects a
     * Context, the agreement Spanned and the checkbox, and mode 1 expects the fragment, the
     * activation dialog and the checkbox.
     */
    public MultiActionClickListener(int mode, Object context, Object extra, Object view) {
        this.mode = mode;
        this.context = context;
        this.extra = extra;
        this.view = view;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0:
                final AlertDialog.Builder builder = new AlertDialog.Builder((Context) context, 0);
                builder.setTitle("协议内容");
                builder.setMessage((Spanned) extra);
                builder.setPositiveButton("同意", new CheckBoxClickListener((MaterialCheckBox) view, 1));
                builder.setNegativeButton("取消", new CheckBoxClickListener((MaterialCheckBox) view, 0));
                // Cancelling the agreement dialog unchecks the box.
                builder.setOnCancelListener(new CancelClickListener((MaterialCheckBox) view, 0));
                builder.show();
                break;
            case 1:
                final ScriptHomeFragment scriptHomeFragment = (ScriptHomeFragment) context; //目标对象
                final AlertDialog dialog = (AlertDialog) extra; //要操作的 Dialog 对象

                final TextInputEditText text = (TextInputEditText) dialog.findViewById(R.id.text);
                // 检测 CheckBox 是否选中
                if (!((MaterialCheckBox) view).isChecked()) {
                    // Without consent, a notice is shown and the activation dialog stays open,
                    // because its button no longer dismisses on its own.
                    final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(scriptHomeFragment.requireContext(), 0);
                    alertDialogBuilder.setTitle("温馨提示");
                    alertDialogBuilder.setMessage("请先同意《用户使用协议》");
                    alertDialogBuilder.setNegativeButton("知道了", null);
                    alertDialogBuilder.show();

                } else {
                    if (text != null && text.getText() != null) {
                        // A full-width ＃ becomes # and all whitespace is removed, so " AB＃ 12\n"
                        // becomes "AB#12".
                        final String str = text.getText().toString().replace("＃", "#").replaceAll("\\s+", "");

                        final RalravexScriptJson projectInfo = Project.info(scriptHomeFragment.requireContext()); //获取项目信息
                        // The first API entry typed "bind" gives the path, or an empty string when
                        // there is none; the cast is needed because the raw Function yields
                        // Object.
                        final String url = (String) projectInfo.getApis().stream() //使用Stream筛选
                                .filter(new ApiTypePredicate(0))
                                .findFirst() //只保留第一个数据
                                .map(new ApiFunction(0)).orElse("");

                        Log.d("debug", "url:" + url);
                        // Only the length is logged, not the code itself.
                        Log.d("debug", "token length:" + str.length());

                        if (!url.isEmpty()) {
                            final Handler handler = new Handler(Looper.getMainLooper());//runOnUiThread

                            // The handler on the main looper lets the task post its result and
                            // error dialogs back to the UI thread; url goes into the slot the task
                            // appends to the project host.
                            BackgroundExecutor.execute(new ActivationTask(0, scriptHomeFragment, str, url, handler));
                        } else
                            QueueService.queueOffer(scriptHomeFragment.requireContext(), ConsoleCode.CONSOLE, "bind地址不能为空，无法激活");

                    }
                    // Once consent is given, the dialog closes even when the field is missing or
                    // no bind path was found.
                    dialog.dismiss();
                }
                break;
            case 2:
                final BooleanFlag panelInitialized = (BooleanFlag) context;
                final ScriptActivity activity = (ScriptActivity) extra;
                activity.onDetailPanelOpen();

                final FrameDetailBinding frameDetailBinding = (FrameDetailBinding) view;

                final View linearPanel = frameDetailBinding.linearPanel;
                // The slide starts fully off-screen to the left, at minus the panel's own width.
                int startPosition = -linearPanel.getWidth();
                
                // A width of 0 means the panel has not been laid out yet, so 70% of the screen
                // width is used instead: 1080 px gives -756.
                if (startPosition == 0) {
                    final DisplayMetrics metrics = new DisplayMetrics();
                    WindowManager manager = activity.getWindowManager();
                    Display display = manager.getDefaultDisplay();
                    display.getMetrics(metrics); // 获取屏幕宽度
                    int screenWidth = metrics.widthPixels;
                    startPosition = -(int) (screenWidth * 0.7);
                }
                frameDetailBinding.relativePanel.setVisibility(View.VISIBLE);
                linearPanel.setLeft(0);
                linearPanel.setVisibility(View.VISIBLE);
                
                // The shared flag limits filling to the first open; without it, every open would
                // append another set of download links.
                if (!panelInitialized.value) {
                    final String string = Settings.Secure.getString(activity.getContentResolver(), "android_id");

                    Log.d("debug", "设备ID：" + string);
                    ((MaterialTextView) linearPanel.findViewById(R.id.android_id_text)).setText("设备ID：" + string);
                    
                    final TextView resolution_text = linearPanel.findViewById(R.id.resolution_text);
                    
                    int width = ScriptUtils.getWidth(); //获取实际像素
                    int height = ScriptUtils.getHeight(); //获取实际像素
                    // 获取 WindowManager 对象
                    WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
                    DisplayMetrics dm = new DisplayMetrics();
                    // 将屏幕信息存储到 DisplayMetrics 中
                    wm.getDefaultDisplay().getMetrics(dm);
                    float density = dm.density; // 屏幕密度

                    resolution_text.setText("分辨率：" + width + " * " + height + "   密度：" + density);
                    
                    final TextView versions_text = linearPanel.findViewById(R.id.versions_text);
                    
                    versions_text.setText("版本号：" + ScriptUtils.getVersionName(activity));
                    final View qqAddBtn = linearPanel.findViewById(R.id.qq_add_btn);
                    
                    qqAddBtn.setOnClickListener(new ActionClickListener(4, activity, string));
                     
                    // Each key of the "download" config object becomes a clickable link labelled
                    // with the key, which hands its value's JSON text to the link handler.
                    final JsonElement extensions = ScriptUtils.getConfigValue(activity, "download");
                    
                    if (extensions != null) {
                        final JsonObject extensionsObject = extensions.getAsJsonObject(); // 转换为JsonObject
                        
                        // The container is looked up in the activity, not inside the panel.
                        final LinearLayout downloadBtnBox = (LinearLayout) activity.findViewById(R.id.download_btns);

                        for (String key : extensionsObject.keySet()) {
                            Log.d("debug", "看看：" + key + ":" + extensionsObject.get(key).toString());

                            final String extensionUrl = extensionsObject.get(key).toString();

                            final int dpValue = 12;
                            // 12 dp of padding, converted to pixels for the current screen.
                            final int pxValue = ScriptUtils.dpToPx(activity, dpValue);

                            // 创建并配置 TextView
                            final TextView downloadLinkBox = new TextView(activity);
                            downloadLinkBox.setText(key);
                            downloadLinkBox.setTextColor(activity.getColor(R.color.ralravexDialogLink));
                            downloadLinkBox.setTextSize(14); //sp
                            // 设置上下内边距
                            downloadLinkBox.setPadding(pxValue, pxValue, pxValue, pxValue);

                            // 确保 TextView 是可点击的
                            downloadLinkBox.setClickable(true);
                            downloadLinkBox.setFocusable(true);

                            // 设置点击事件监听器
                            downloadLinkBox.setOnClickListener(new ActionClickListener(5, extensionUrl, activity));

                            // 将 TextView 添加到容器中
                            downloadBtnBox.addView(downloadLinkBox);
                        }
                    }
                }
                // Set even when no download config exists, so later opens only replay the slide
                // animation.
                panelInitialized.value = true;
                
                // Animates translationX from the start offset to 0 over 500 ms, sliding the panel
                // into place.
                final ObjectAnimator animator = ObjectAnimator.ofFloat(linearPanel, "translationX", startPosition, 0);
                animator.setDuration(500);
                animator.start();

                break;
            default:
                // Here context is the statistics activity, extra is the clicked card and view is a
                // map whose "data" list holds [label, value] pairs.
                final StatisticsActivity fragment = (StatisticsActivity) context;

                // No card is selected yet when none came with checked:true.
                if (fragment.selectedCard != null) {
                    fragment.selectedCard.setCardBackgroundColor(fragment.getApplicationContext().getColor(R.color.colorCardNormal));
                }

                // The theme attribute colorCard is used when defined; otherwise the fallback
                // colour resource is used.
                int cardColor = MaterialColors.getColor(fragment.getApplicationContext(), R.attr.colorCard, fragment.getApplicationContext().getColor(R.color.text_off_bg_select_color));

                ((MaterialCardView) extra).setCardBackgroundColor(cardColor);

                final Map<String, ArrayList<ArrayList<Object>>> data = (Map<String, ArrayList<ArrayList<Object>>>) view;

                // The array is sized from the same list the loop walks, so every label slot gets
                // filled.
                final String[] months = new String[data.get("data").size()];
                final ArrayList<Float> values = new ArrayList<>();
                int i = 0;
                for (ArrayList<Object> pair : data.get("data")) {
                    months[i] = ((String) pair.get(0));
                    // String.valueOf followed by parseFloat accepts either a number or a numeric
                    // string: the pair ["03", 12.5] gives months[i] = "03" and 12.5f, while a
                    // non-numeric value throws before drawChart runs.
                    values.add(Float.parseFloat(String.valueOf(pair.get(1))));
                    i++;
                }
                fragment.drawChart(values, months);
                // Remembered so the next card click can reset this card's colour.
                fragment.selectedCard = ((MaterialCardView) extra);


                break;
        }
    }
}
