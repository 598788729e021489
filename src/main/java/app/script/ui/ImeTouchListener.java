/*
 * Records which activity class is currently resumed, using the activity lifecycle callbacks, and
 * clears that record when the activity is destroyed.
 */
package app.script.ui;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import top.ralravex.script.MyApplication;

/**
 * Activity lifecycle callbacks of the application: keeps MyApplication.currentActivityClass on the
 * activity in the foreground.
 */
public final class ImeTouchListener implements Application.ActivityLifecycleCallbacks {
    public final MyApplication application;

    public ImeTouchListener(MyApplication application) {
        this.application = application;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Each resume overwrites the field, so the last resumed activity wins; pausing and
        // stopping leave it set.
        application.currentActivityClass = activity.getClass();
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Only the activity that is still recorded is cleared.
        if (application.currentActivityClass == activity.getClass()) {
            // The field then stays null until another activity resumes.
            application.currentActivityClass = null;
        }
    }
}
