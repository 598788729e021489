/*
 * Routes a click on a settings screen to one of two actions fixed when the listener is built.
 * Action 0 saves the form and runs it; any other value closes the screen.
 */
package top.ralravex.script.scriptActivity;

import android.view.View;

/**
 * 点击事件
 */
public final class SettingsClickListener implements View.OnClickListener {

    public final int action;

    public final SettingsActivity activity;

    /**
     * 创建点击事件
     * @param activity 点击界面
     * @param action 点击动作
     */
    public SettingsClickListener(SettingsActivity activity, int action ) {
        this.action = action;
        this.activity = activity;
    }

    /**
     * 点击事件
     * @param view 点击的视图
     */
    @Override
    public final void onClick(View view) {

        switch (action) {
            case 0:
                int index = SettingsActivity.DEFAULT_INDEX;
                this.activity.saveFormAndRun(true);
                return;
            // Case 1 shares its body with default, so an unexpected action code such as 7 also
            // finishes the activity instead of doing nothing.
            case 1: default:
                index = SettingsActivity.DEFAULT_INDEX;
                this.activity.finish();
                break;
        }

    }


}
