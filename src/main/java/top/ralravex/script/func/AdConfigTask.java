/*
 * Runnable whose mode picks its action: mode 0 reads the "ad" config entry and passes its
 * "app_open_url" string to the splash-ad display, while every other mode only shows a short
 * failure toast.
 */
package top.ralravex.script.func;

import android.widget.Toast;

import com.google.gson.JsonElement;

import top.ralravex.script.SplashActivity;

public final class AdConfigTask implements Runnable {

    public final int mode;
    public final SplashActivity activity;

    public AdConfigTask(SplashActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            default:
                Toast.makeText(this.activity, "配置接口请求失败", Toast.LENGTH_SHORT).show();
                break;
            case 0:
                SplashActivity activity = this.activity;
                JsonElement appConfig = ScriptUtils.getConfigValue(activity, "ad");
                if (appConfig != null && appConfig.isJsonObject()) {
                    JsonElement appOpenApp = appConfig.getAsJsonObject().get("app_open_url");
                    // A JSON null is not a primitive and is skipped here; a number or boolean
                    // passes, and getAsString gives its text form.
                    if (appOpenApp != null && appOpenApp.isJsonPrimitive()) {
                        //展示开屏广告
                        ScriptUtils.showSplashAd(activity, appOpenApp.getAsString());
                    }
                }
                break;
        }
    }
}
