/*
 * Lets the user edit a script's form settings, saves them and starts the script or sends a report.
 * onCreate attaches SettingPageFragment and, outside debug mode, starts a background activation
 * check when a token is stored. saveFormAndRun reads the fragment's fields and writes each one to
 * a KeyValueStore; onPause calls it without running, and with isRun true it goes on to either the
 * report path or the script-launch path. onResume binds FloatService when overlay permission is
 * granted, and onDestroy unbinds it. onActivityResult hands file and image picks (request codes
 * 1001 and 1002) to the preference object stored in the matching pending field.
 */
package top.ralravex.script.scriptActivity;

import app.coroutine.ScriptHelper;

import app.dispatch.DispatchTask;

import app.home.ApiFunction;
import app.home.ApiTypePredicate;

import app.effect.BaseActivity;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.ListPreference;
import androidx.preference.MultiSelectListPreference;
import androidx.preference.Preference;
import androidx.preference.SeekBarPreference;
import androidx.preference.SwitchPreference;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import top.ralravex.script.R;
import top.ralravex.script.func.KeyValueStore;
import top.ralravex.script.func.ScriptUtils;
import top.ralravex.script.js.Engines;
import top.ralravex.script.project.Project;
import top.ralravex.script.project.json.RalravexScriptJson;
import top.ralravex.script.project.json.RalravexScriptJsonGroup;
import top.ralravex.script.project.json.RalravexScriptJsonGroupMethod;
import top.ralravex.script.service.ConsoleCode;
import top.ralravex.script.service.FloatService;
import top.ralravex.script.service.QueueService;
import top.ralravex.script.ui.form.RalravexScriptCheckboxPreference;
import top.ralravex.script.ui.form.RalravexScriptDatePickerPreference;
import top.ralravex.script.ui.form.RalravexScriptFileTextPreference;
import top.ralravex.script.ui.form.RalravexScriptImagePickerPreference;
import top.ralravex.script.ui.form.RalravexScriptPasswordPreference;
import top.ralravex.script.ui.form.RalravexScriptRangeTextPreference;
import top.ralravex.script.ui.form.RalravexScriptTextPreference;
import top.ralravex.script.ui.form.RalravexScriptTimePickerPreference;

import ui.settings.SettingPageFragment;

import executor.BackgroundExecutor;

public class SettingsActivity extends BaseActivity implements FloatService.MyCallback {
    /**
     * Time of the last report, used by the five-minute throttle in saveFormAndRun; starting at 0
     * lets the first report through.
     */
    public long lastReportTime = 0;

    /**
     * Created with the activity, attached in onCreate and read by saveFormAndRun; onDestroy
     * removes it and sets it to null.
     */
    public SettingPageFragment settingsFragment = new SettingPageFragment();

    /**
     * The same connection object is passed to bindService in onResume and to unbindService in
     * onDestroy, so the unbind matches the bind.
     */
    public final FloatServiceConnection serviceConnection = new FloatServiceConnection(this);
    /**
     * Set as soon as bindService is called, so onDestroy unbinds even if the connection never
     * completed.
     */
    private boolean bound;
    public FloatService floatService;
    public Handler mainHandler;
    // 用于保存当前选择的 FilePreference 引用，以便在 Activity Result 回调中使用
    public RalravexScriptFileTextPreference pendingFilePreference = null;
    /**
     * Fallback group and method index when the intent carries no index extras.
     */
    public static final int DEFAULT_INDEX = 0;

    // 用于保存当前选择的图标预览 RalravexScriptImagePickerPreference 引用
    public RalravexScriptImagePickerPreference pendingImagePreference = null;

    /**
     * Picks the script file for a run. By default it is the fragment method's own JS file. When
     * the intent extra "cate" is "activity", it uses the method's activity groups instead.
     * Example: cateGroupIndex 1 and cateIndex 2 select the third method of the second group. An
     * index outside a list makes List.get throw.
     */
    private File getScriptFile(){
        Log.d("debug", settingsFragment.getRalravexScriptJsonMethod().getJsFile());
        File jsFile = new File(settingsFragment.getRalravexScriptJsonMethod().getJsFile());
        String cate = getIntent().getStringExtra("cate");
        if ("activity".equals(cate)){
            int groupIndex = getIntent().getIntExtra("cateGroupIndex", DEFAULT_INDEX);
            int methodIndex = getIntent().getIntExtra("cateIndex", DEFAULT_INDEX);
            RalravexScriptJsonGroup group = settingsFragment.getRalravexScriptJsonMethod().getMethodActivity().getGroups().get(groupIndex);
            RalravexScriptJsonGroupMethod method = group.getRalravexScriptJsonMethods().get(methodIndex);
            String JsFile = method.getJsFile();
            jsFile = new File(JsFile);
        }
        return jsFile;
    }
    /**
     * Activity结果处理
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each branch runs only when its pending field is non-null. A cancelled pick, or a file
        // pick with no URI, leaves that field set.
        super.onActivityResult(requestCode, resultCode, data);
        
        // File pick: resolves a path, stores it on the pending file preference, then clears the
        // reference.
        if (requestCode == 1001) {
            if (resultCode == RESULT_OK && data != null) {
                Uri uri = data.getData();
                if (uri != null && pendingFilePreference != null) {
                    // 尝试获取持久化 URI 权限
                    Context context = pendingFilePreference.getContext();
                    // Persistable permission is asked for only when the preference's context is an
                    // Activity; failure is logged and the path is still saved.
                    if (context instanceof Activity) {
                        try {
                            Activity activity = (Activity) context;
                            activity.getContentResolver().takePersistableUriPermission(
                                    uri, 
                                    Intent.FLAG_GRANT_READ_URI_PERMISSION
                            );
                        } catch (SecurityException e) {
                            // 无法获取持久化权限时仅记录日志
                            Log.w("RalravexScriptFileTextPreference", "无法获取持久化 URI 权限: " + e.getMessage());
                        }
                    }
                    
                    // 获取文件路径
                    String filePath = uri.toString();
                    // Path resolution: it starts from uri.getPath(); a content URI that yields a
                    // DATA column value replaces it; a query exception falls back to the URI
                    // string.
                    Context ctx = pendingFilePreference.getContext();
                    // 尝试将 URI 转换为实际文件路径
                    String path = uri.getPath();
                    if ("content".equalsIgnoreCase(uri.getScheme())) {
                        // 如果是 content URI，尝试查询实际路径
                        try {
                            Cursor cursor = ctx.getContentResolver().query(uri, new String[]{MediaStore.Files.FileColumns.DATA}, null, null, null);
                            if (cursor != null) {
                                if (cursor.moveToFirst()) {
                                    int columnIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
                                    if (columnIndex != -1) {
                                        path = cursor.getString(columnIndex);
                                    }
                                }
                                // The cursor is closed only after a successful query; a cursor
                                // with no rows is closed as well.
                                cursor.close();
                            }
                        } catch (Exception e) {
                            // 如果无法获取实际路径，使用 URI 字符串
                            path = uri.toString();
                        }
                    }
                    // A null or empty result, such as a URI with no path part, falls back to the
                    // full URI string.
                    if (path == null || path.isEmpty()) {
                        path = filePath;
                    }
                    
                    pendingFilePreference.setFilePath(path);
                    pendingFilePreference = null;
                }
            }
        }
        
        // 处理图标预览的图片选择结果
        if (requestCode == 1002) {
            // Image pick: multiple selections come back in ClipData and a single one in getData.
            // Null items are skipped.
            if (resultCode == RESULT_OK && data != null && pendingImagePreference != null) {
                List<Uri> newUris = new ArrayList<>();
                
                // 处理多选情况
                if (data.getClipData() != null) {
                    ClipData clipData = data.getClipData();
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        Uri uri = clipData.getItemAt(i).getUri();
                        if (uri != null) {
                            newUris.add(uri);
                        }
                    }
                } else if (data.getData() != null) {
                    // 单选情况
                    newUris.add(data.getData());
                }

                // Only a non-empty list is added, so an empty result keeps the preference's
                // existing images. The pending reference is cleared either way.
                if (!newUris.isEmpty()) {
                    pendingImagePreference.addImageUris(newUris);
                }
                pendingImagePreference = null;
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // 初始化 Handler
        mainHandler = new Handler(Looper.getMainLooper());

        // The handler is created before super.onCreate, so it already exists during any later
        // lifecycle callback.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scriptengine_layout_settings_activity);



        // bar进度条
        ProgressBar progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);

        // 使用FragmentTransaction添加Fragment
        FragmentManager fragmentManager = getSupportFragmentManager();
        // commitNow attaches the fragment synchronously, so later code, including saveFormAndRun
        // from onPause, finds its form fields ready.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // 使用add方法，并确保FragmentContainerView的ID与设置的ID相同
        transaction.add(R.id.settings_fragment_container, settingsFragment);
        // 注意：此处不需要使用addToBackStack，除非你希望通过返回键来管理Fragment的添加和移除
        transaction.commitNow();

        // 返回按钮点击事件
        MaterialButton back_activity = findViewById(R.id.handle);
        // The bottom button and the toolbar navigation share one listener class; the integer
        // selects which action it takes.
        back_activity.setOnClickListener(new SettingsClickListener(this, 0));

        // 工具栏导航点击事件
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new SettingsClickListener(this, 1));

        // 设置工具栏
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            Log.d("debug", "设置bar");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Debug projects skip activation and only post a console message.
        if (Project.info(this).getDebug()){
            // 调试模式
            QueueService.queueOffer(this,
                    ConsoleCode.CONSOLE, "调试模式下无需检测登录状态"
            );
        } else {
            // 检查当前app是否已经激活过
            KeyValueStore dataStore = new KeyValueStore(getApplicationContext(), "");
            // An empty stored token means no activation was done, so no check is started.
            String token = dataStore.getStringSafe("token");
            if (!token.isEmpty()) {
                RalravexScriptJson project = Project.info(getApplicationContext());
                // Takes the first API entry that matches ApiTypePredicate(1) and maps it with
                // ApiFunction(0); with no match the URL is empty.
                String url = (String) project.getApis().stream().filter(new ApiTypePredicate(1))
                        .findFirst().map(new ApiFunction(0)).orElse("");
                Log.d("debug", "url:" + url);
                // Without an address the check is skipped and a console message explains why; the
                // return just ends onCreate.
                if (url.isEmpty()) {
                    QueueService.queueOffer(this,
                            ConsoleCode.CONSOLE, "checkBind地址为空，无法激活"
                    );
                    return;
                }

                // The check runs off the main thread as a DispatchTask that receives this
                // activity, the token and the URL.
                BackgroundExecutor.execute(new DispatchTask(13, this, token, url));
            }
        }
    }


    @Override
    public final void onDestroy() {
        // Teardown order: detach the service callback, unbind, remove the fragment, then drop
        // pending handler messages before super.onDestroy.
        Log.d("debug", "SettingActivity销毁");
        // 取消服务连接
        if (floatService != null) {
            Log.d("debug", "连接断开");
            // Clearing the callback first means onTaskCompleted is not called on this activity
            // after it is gone.
            floatService.setCallback(null);
        }
        // Unbinds whenever a bind was requested, also before the service connected.
        if (bound) {
            bound = false;
            unbindService(serviceConnection);
            floatService = null;
        }

        // 移除 Fragment
        if (settingsFragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(settingsFragment);
            // commitAllowingStateLoss is used because by onDestroy the instance state may already
            // be saved, and a plain commit would then throw.
            transaction.commitAllowingStateLoss();
            settingsFragment = null;
        }

        // 清理 Handler 引用
        if (mainHandler != null) {
            // Passing null removes every pending callback and message on this handler.
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler = null;
        }

        super.onDestroy();
    }

    @Override
    public final void onPause() {
        // 保存表单
        saveFormAndRun(false);
        // Saving before super.onPause persists the form every time the activity leaves the
        // foreground; no script is run from here.
        super.onPause();
    }


    @Override
    public final void onResume() {
        Log.d("debug","---悬浮窗---");
        // Binding happens on each resume while floatService is still null, and only if the app may
        // draw overlays.
        super.onResume();

        // 绑定悬浮窗服务
        if (null == floatService && Settings.canDrawOverlays(this)) {
            Log.d("debug","--连接悬浮窗--");
            Intent intent = new Intent(this, FloatService.class);
            bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            bound = true;
        }

    }



    @Override
    public final void onTaskCompleted(final String data) {
        Log.d("debug","执行了弹窗");
        // FloatService.MyCallback hook: the service's result text is shown as a long toast.
        Toast.makeText(this, data, Toast.LENGTH_LONG).show();
    }




    public final void showWarning(String warning){
        // A null listener on the positive button means a tap only dismisses the dialog.
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        // 设置对话框的标题和消息内容
        builder.setTitle("温馨提示");
        builder.setMessage(warning);
        // 设置确认按钮
        builder.setPositiveButton("知道了", null);
        builder.show();
    }

    /**
     * 保存表单并执行
     */
    public final void saveFormAndRun(boolean isRun){
        // 打开数据存储
        KeyValueStore dataStore = new KeyValueStore(getApplicationContext());
        // 直接从SettingPageFragment获取表单数据
        Map<Preference, Object> formData = settingsFragment.getFormFields();
        // 实例化并初始化 HashMap
        Map<String, String> data = new HashMap<>(16); // 初始容量设置为16

        // data holds human-readable values keyed by field title, for the report text. It starts
        // with the package name and device ID, then gains the fields handled below.
        data.put("包名", getPackageName());
        data.put("设备号", ScriptUtils.getAndroidId(getApplicationContext()));

        // For each field, the first matching instanceof branch wins, so an object matching more
        // than one type is handled only by the earlier branch. Only the file, range, password,
        // date, time, image and text branches add to data. The others only write to dataStore.
        for (Map.Entry<Preference, Object> entry : formData.entrySet()) {
            Preference preference = entry.getKey();
            Object type = entry.getValue();

            if (preference instanceof RalravexScriptFileTextPreference) {
                // 存储文件路径
                RalravexScriptFileTextPreference filePreference = (RalravexScriptFileTextPreference) preference;
                String filePath = filePreference.getFilePath();
                // A null file path is stored as an empty string; a null range value below is
                // stored as "-".
                dataStore.putString(preference.getKey(), filePath != null ? filePath : "");
                data.put(Objects.requireNonNull(filePreference.getTitle()).toString(), 
                        filePath != null ? filePath : "");
                Log.d("debug", "key:" + filePreference.getKey() + "::" + filePath);
            } else if (preference instanceof RalravexScriptRangeTextPreference) {
                // 存储范围值
                RalravexScriptRangeTextPreference rangePreference = (RalravexScriptRangeTextPreference) preference;
                String rangeValue = rangePreference.getRangeValue();
                dataStore.putString(preference.getKey(), rangeValue != null ? rangeValue : "-");
                data.put(Objects.requireNonNull(rangePreference.getTitle()).toString(), 
                        rangeValue != null ? rangeValue : "-");
                Log.d("debug", "key:" + rangePreference.getKey() + "::" + rangeValue);
            } else if (preference instanceof RalravexScriptPasswordPreference) {
                // 存储密码（data 中只记录掩码）
                RalravexScriptPasswordPreference passwordPreference = (RalravexScriptPasswordPreference) preference;
                String password = passwordPreference.getText();
                // The real password goes to the store, but data and the log only get "******".
                dataStore.putString(preference.getKey(), password != null ? password : "");
                data.put(Objects.requireNonNull(passwordPreference.getTitle()).toString(), "******");
                Log.d("debug", "key:" + passwordPreference.getKey() + "::******");
            } else if (preference instanceof RalravexScriptDatePickerPreference) {
                // 存储日期
                RalravexScriptDatePickerPreference datePreference = (RalravexScriptDatePickerPreference) preference;
                String dateValue = datePreference.getDateValue();
                dataStore.putString(preference.getKey(), dateValue != null ? dateValue : "");
                data.put(Objects.requireNonNull(datePreference.getTitle()).toString(), 
                        dateValue != null ? dateValue : "");
                Log.d("debug", "key:" + datePreference.getKey() + "::" + dateValue);
            } else if (preference instanceof RalravexScriptTimePickerPreference) {
                // 存储时间
                RalravexScriptTimePickerPreference timePreference = (RalravexScriptTimePickerPreference) preference;
                String timeValue = timePreference.getTimeValue();
                dataStore.putString(preference.getKey(), timeValue != null ? timeValue : "");
                data.put(Objects.requireNonNull(timePreference.getTitle()).toString(), 
                        timeValue != null ? timeValue : "");
                Log.d("debug", "key:" + timePreference.getKey() + "::" + timeValue);
            } else if (preference instanceof RalravexScriptImagePickerPreference) {
                // 存储图片URI列表
                RalravexScriptImagePickerPreference iconPreference = (RalravexScriptImagePickerPreference) preference;
                Set<String> imageUris = iconPreference.getImageUrisSet();
                dataStore.putStringSet(preference.getKey(), imageUris != null ? imageUris : new HashSet<>());
                // Example: three selected URIs display as "已选择 3 张图片"; a null or empty set
                // displays as "未选择图片".
                String displayValue = (imageUris != null && !imageUris.isEmpty()) 
                        ? "已选择 " + imageUris.size() + " 张图片" 
                        : "未选择图片";
                data.put(Objects.requireNonNull(iconPreference.getTitle()).toString(), displayValue);
                Log.d("debug", "key:" + iconPreference.getKey() + "::" + imageUris);
            } else if (preference instanceof RalravexScriptTextPreference) {
                // A null text becomes "0" for both the store and data; an empty text stays empty
                // in data.
                RalravexScriptTextPreference text = (RalravexScriptTextPreference) preference;
                // 获取文本值
                String text_value = text.getText() == null ? "0": text.getText();

                // The field type is matched by its Class string, e.g. "class java.lang.Integer".
                // In that case the text goes through Integer.parseInt; an empty number field (no
                // value in the project, or cleared) counts as 0, as an unset one does.
                if (type.toString().equals(Integer.class.toString())) {
                    try {
                        dataStore.remove(Integer.parseInt(text_value.isEmpty() ? "0" : text_value), preference.getKey());
                    } catch (NumberFormatException e) {
                        // 非有效整数时不保存该字段，保留原有值
                        Log.w("debug", "key:" + text.getKey() + " 不是有效整数: " + text_value);
                    }
                } else {
                    // Non-integer field types are stored as the raw text.
                    dataStore.putString(preference.getKey(), text_value);
                }
                // The title entry is added even when integer parsing failed, so the report still
                // shows the raw text.
                data.put(Objects.requireNonNull(text.getTitle()).toString(), text_value);

                Log.d("debug", "key:" + text.getKey() + "::" + text_value);
            } else if (preference instanceof RalravexScriptCheckboxPreference ){
                RalravexScriptCheckboxPreference checkpreference = (RalravexScriptCheckboxPreference) preference;
                // 多选框值
                dataStore.putStringSet(preference.getKey(), checkpreference.getSetEntryValues());
            } else if (preference instanceof ListPreference){
                ListPreference list = (ListPreference) preference;
                // 单选框值
                dataStore.putString(preference.getKey(), list.getValue());
            } else if (preference instanceof SeekBarPreference) {
                SeekBarPreference seekBar = (SeekBarPreference) preference;
                int progress = seekBar.getValue();
                Log.d("debug", "key:" + preference.getKey() + "::" + progress);
                // The slider's current value and the key are passed to dataStore.remove, in the
                // same order as the integer text branch.
                dataStore.remove(seekBar.getValue(), preference.getKey());
            } else if (preference instanceof MultiSelectListPreference){
                MultiSelectListPreference multiSelectListPreference = (MultiSelectListPreference) preference;
                dataStore.putStringSet(preference.getKey(), multiSelectListPreference.getValues());
            } else if (preference instanceof SwitchPreference) {
                SwitchPreference switchPreference = (SwitchPreference) preference;
                boolean defaultValue = switchPreference.isChecked();
                // The switch state and the key are passed to dataStore.containsKey.
                dataStore.containsKey(preference.getKey(), defaultValue);
            }
        }

        // When not running, the save above is the whole job.
        if (!isRun){
            return;
        }

        // qiwei 类型
        if ("qiwei".equals(settingsFragment.getType())) {
            // Builds one "> title：value" line per data entry. HashMap order is not defined, so
            // line order, and which empty field gets reported, can vary.
            StringBuilder qiwei = new StringBuilder();
            for (Map.Entry<String, String> entry : data.entrySet()) {
                qiwei.append("> ").append(entry.getKey()).append("：").append(entry.getValue()).append("\n");
                // The first empty value stops the report with a warning naming that field.
                if (entry.getValue() == null || entry.getValue().isEmpty()){
                    showWarning(entry.getKey() + "不能为空");
                    return;
                }
            }
            long now = System.currentTimeMillis();
            // 5 * 60 * 1000 = 300000 ms. A report within five minutes of lastReportTime is
            // refused.
            if (now - lastReportTime < 5 * 60 * 1000) {
                showWarning("5分钟内只能举报一次");
                return;
            }

            // The report is sent in the background by TaskRunnable, which receives this activity
            // and the built text.
            BackgroundExecutor.execute(new TaskRunnable(this, qiwei, 0));

            return;
        }

        // Script-launch path, for home-page forms. It needs the required permissions and, outside
        // debug mode, a stored activation token.
        if (settingsFragment.isHome){
            // 界面脚本
            File jsfile = getScriptFile();


            boolean gotPermission = ScriptHelper.checkRequiredPermissions(this);

            if (gotPermission ) {
                RalravexScriptJson project = Project.info(this);
                if (!project.getDebug()) {
                    KeyValueStore tokenStore = new KeyValueStore(getApplicationContext(), "");
                    String token = tokenStore.getString("token");
                    // A missing token stops the run and asks the user to enter an activation code.
                    if (token.isEmpty()) {
                        showWarning("请进入设置页面填写激活码~");
                        return;
                    }
                }

                // 脚本未在运行时执行
                Log.d("debug", "isRunning:" + FloatService.isRunning);
                // Nothing starts while FloatService.isRunning equals 1.
                if (FloatService.isRunning != 1) {
                    // For the "floatSwitch" run type the script is only handed to the overlay
                    // service, and it runs when the user taps the floating button.
                    if ("floatSwitch".equals(settingsFragment.getRalravexScriptJsonMethod().getRunType())) {
                        FloatService.floatService.setJsFile(jsfile);
                        // 提示通过悬浮窗运行，并按配置打开目标应用
                        Toast.makeText(this, "进入指定页面后，点击悬浮窗按钮运行", Toast.LENGTH_SHORT).show();
                        Log.d("debug", "即将跳转：" + settingsFragment.getRalravexScriptJsonMethod().getAutoOpen() + ":" + settingsFragment.getRalravexScriptJsonMethod().getPackageName());
                        // When auto-open is set, the configured app is launched as a new task; if
                        // the package has no launch intent, nothing opens.
                        if (settingsFragment.getRalravexScriptJsonMethod().getAutoOpen()) {
                            String packageName = settingsFragment.getRalravexScriptJsonMethod().getPackageName();
                            Log.d("debug", "即将打开界面：" + packageName);
                            PackageManager packageManager = getPackageManager();
                            Intent launchIntent = packageManager.getLaunchIntentForPackage(packageName);
                            Log.d("debug", "即将打开界面：" + launchIntent);
                            if (launchIntent != null) {
                                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(launchIntent);
                            }
                        }
                        return;
                    }

                    // Direct runs clear the service's file first, so a tap on the floating button
                    // doesn't start an earlier floatSwitch script.
                    FloatService.floatService.setJsFile(null);

                    // 直接执行脚本
                    Context ctx = SettingsActivity.this;
                    // The script runs right away through Engines, using this activity as context.
                    Engines engines = new Engines(ctx);
                    engines.execScript(jsfile, true);
                }

            }


        }
    }

}
