// Library kinds of app.dispatch.StartupTask, moved aside unchanged.
// Nothing in the app constructs these modes; they are appcompat's per-app locale sync
// (AppLocalesMetadataHolderService) and profileinstaller's background profile write, and need
// their internals. This file stays out of the build (<app.excluded> in pom.xml); modes 0 and 1
// stay in StartupTask.java.
package app.dispatch;

import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import actions.ActionDispatcher;
import compat.LocaleHelper;
import compat.LocaleListHelper;
import compat.SystemLocaleHelper;
import locale.LocaleStore;
import payload.ActionPayload;
import targets.ActionTarget;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class StartupTaskLibrary implements Runnable {
    public final int mode;
    public final Context context;

    public StartupTaskLibrary(Context context, int mode) {
        this.mode = mode;
        this.context = context;
    }

    @Override
    public final void run() {
        ComponentName componentName;
        switch (this.mode) {
            case 2:
                // Runs only on API 33 and above, where the system locale service supports per-app
                // locales.
                if (Build.VERSION.SDK_INT >= 33) {
                    Context targetContext = this.context;
                    componentName = new ComponentName(targetContext, "androidx.appcompat.app.AppLocalesMetadataHolderService");
                    // State 1 is COMPONENT_ENABLED_STATE_ENABLED. Once the component is enabled,
                    // this block is skipped on later runs.
                    if (targetContext.getPackageManager().getComponentEnabledSetting(componentName) != 1) {
                        // The stored language is pushed to the system only when no application
                        // locale is set yet.
                        if (LocaleHelper.getApplicationLocales().wrapper.list.isEmpty()) {
                            String language = LocaleStore.getLanguage(targetContext);
                            Object systemService = targetContext.getSystemService("locale");
                            if (systemService != null) {
                                SystemLocaleHelper.setLocales(systemService, LocaleListHelper.forLanguageTags(language));
                            }
                        }
                        // Flag 1 is DONT_KILL_APP, so enabling the component does not restart the
                        // process.
                        targetContext.getPackageManager().setComponentEnabledSetting(componentName, 1, 1);
                    }
                }
                // Set on every API level, including those that skip the block above.
                LocaleHelper.initialized = true;
                break;
            case 3:
                LocaleHelper.applyLocale(this.context);
                break;
            case 4:
                // Core size 0, maximum 1 and an unbounded queue give at most one worker thread.
                // With a 0 ms keep-alive, that thread exits as soon as it is idle.
                ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue());
                threadPoolExecutor.execute(new StartupTask(this.context, 5));
                break;
            default:
                ActionPayload actionPayload = new ActionPayload(2);
                Context context2 = this.context;
                ActionTarget actionTarget = ActionDispatcher.DEFAULT;
                ActionDispatcher.dispatch(context2, actionPayload, actionTarget, false);
                break;
        }
    }
}
