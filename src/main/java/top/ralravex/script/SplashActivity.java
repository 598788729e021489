/*
 * Splash screen that loads the assets config into the shared AppConfig properties and copies the
 * socket port and base dir into ScriptUtils. It then starts StartupManager and records the real
 * screen size. When project info exists, it may run an ad-config task or an ActionRunner in the
 * background, runs the app_start_before hook script, and posts SplashAction after a delay. With no
 * project info it returns after recording the size, and nothing is posted.
 */
package top.ralravex.script;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import androidx.activity.EdgeToEdge;

import app.config.AppConfig;
import executor.BackgroundExecutor;
import app.launch.SplashAction;
import app.startup.StartupManager;
import app.task2.ActionRunner;

import app.effect.BaseActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import top.ralravex.script.func.AdConfigTask;
import top.ralravex.script.func.KeyValueStore;
import top.ralravex.script.func.ScriptFiles;
import top.ralravex.script.func.ScriptUtils;
import top.ralravex.script.js.Engines;
import top.ralravex.script.project.Project;
import top.ralravex.script.project.json.RalravexScriptJson;

@SuppressLint("CustomSplashScreen")
public class SplashActivity extends BaseActivity {
    public static final int START_MODE = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_layout);
        EdgeToEdge.enable(this);
        Intent intent1 = getIntent();
        // An extra value of "ScriptActivity" forces show_home on, even in the official package.
        String goto_to = intent1.getStringExtra("goto");
        // 确保配置类已初始化
        Object configHolder = AppConfig.properties;
        Context applicationContext = getApplicationContext();
        // A failed load is only logged. The assets file must still supply socketPort, because
        // parseInt on a missing value throws NumberFormatException.
        try {
            try (InputStream stream = applicationContext.getAssets().open("android/config.properties")) {
                Properties properties = AppConfig.properties;
                properties.load(stream);
                properties.setProperty("applicationId", applicationContext.getPackageName());
            }
        } catch (IOException e) {
            Log.d("debug", "属性异常：" + e.getMessage());
        }
        // True for any non-official package. In the official package it is true only when goto is
        // "ScriptActivity"; with no extra it is false.
        boolean show_home = !ScriptFiles.isOfficialPackage() || (goto_to != null && goto_to.equals("ScriptActivity"));
        Properties properties = AppConfig.properties;
        ScriptUtils.socketPort = Integer.parseInt(properties.getProperty("socketPort"));
        ScriptUtils.baseDir = properties.getProperty("baseDir");
        KeyValueStore keyValueStore = new KeyValueStore(this, "");
        ScriptUtils.setStorageDir(this);
        StartupManager.getInstance(this).start();
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();//获取屏幕宽高
        // getRealSize reports the full display, with no space subtracted for system bars.
        display.getRealSize(size);
        ScriptUtils.height = size.y;

        display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        size = new Point();//获取屏幕宽高
        display.getRealSize(size);
        ScriptUtils.width = size.x;
        // Without project info, no hook runs and SplashAction is never posted.
        if (Project.info(this) == null) {
            return;
        }
        Log.d("debug", "时间戳对比：:" + keyValueStore.getLong("RalravexConfig:cache:second") + ":" + System.currentTimeMillis() / 1000);

        RalravexScriptJson ralravexScriptJson = Project.info(this);
        // Both values are in seconds. With showAd on, a stored 500 and a current time of 400 start
        // AdConfigTask; once the time reaches 500, ActionRunner runs instead, but only when
        // show_home is true.
        if (ralravexScriptJson.getShowAd() && keyValueStore.getLong("RalravexConfig:cache:second") > System.currentTimeMillis() / 1000) {
            BackgroundExecutor.execute(new AdConfigTask(this, 0));
        } else if (show_home) {
            BackgroundExecutor.execute(new ActionRunner(26, this, keyValueStore));
        }
        if (show_home) {
            // The hook is only looked up when show_home is true; a null path means no script runs.
            String beforeScript = Project.info(this).getHook("app_start_before");
            //启动前拦截
            if (beforeScript != null) {
                Engines engines = new Engines(this);
                engines.execScript(new File(beforeScript), false);
            }
        }
        Handler handler = new Handler(Looper.getMainLooper());
        int timeout;
        // The official package waits 1000 ms and others wait 5000 ms before SplashAction runs with
        // the same show_home value.
        if (ScriptFiles.isOfficialPackage()) {
            timeout = 1000;
            Log.d("debug", "debug模式");
        } else {
            timeout = 5000;
        }
        handler.postDelayed(new SplashAction(this, show_home, 3), timeout);
    }

}
