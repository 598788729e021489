/*
 * Click handler for the file browser's buttons, with type choosing the action. Type 0 moves up one
 * directory. Type 1 spins the clicked view once and reloads the current directory. Any other type
 * shows an informational dialog. FileBrowserFragment attaches types 0, 1 and 2 to its back,
 * refresh and a third button.
 */
package app.ui.main;

import android.animation.ObjectAnimator;
import android.view.View;

import java.io.File;

public final class FileBrowserClickListener implements View.OnClickListener {
    public final int type;

    public final FileBrowserFragment fragment;

    public FileBrowserClickListener(FileBrowserFragment fileBrowserFragment, int type) {
        this.type = type;
        this.fragment = fileBrowserFragment;
    }

    @Override
    public final void onClick(View view) {
        FileBrowserFragment fileBrowserFragment = this.fragment;
        switch (this.type) {
            case 0:
                File parentFile = new File(fileBrowserFragment.currentPath).getParentFile();
                // getParentFile is null at a filesystem root or for a single-segment relative
                // path; then the click does nothing.
                if (parentFile != null) {
                    fileBrowserFragment.showDirectory(parentFile.getPath());
                    // fileAdapter is read after showDirectory returns, so this notifies the
                    // adapter that call just installed or cleared.
                    fileBrowserFragment.fileAdapter.notifyDataSetChanged();
                    break;
                }
                break;
            case 1:
                // A full 0 to 360 degree turn over 1000 ms, restarting from 0 on each click.
                ObjectAnimator rotate = ObjectAnimator.ofFloat(view, "rotation", 0f, 360f);
                rotate.setDuration(1000);
                rotate.start();
                fileBrowserFragment.showDirectory(fileBrowserFragment.currentPath);
                break;
            default:
                V2.b_2 dialogBuilder = new V2.b_2(fileBrowserFragment.B());
                i.i_2 params = dialogBuilder.a;
                params.d = "温馨提示";
                params.f = "请访问https://mp.scripthub.example打包~";
                dialogBuilder.e("知道了", null);
                dialogBuilder.c();
                break;
        }
    }
}
