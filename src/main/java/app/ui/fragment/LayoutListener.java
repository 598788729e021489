package app.ui.fragment;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

/**
 * kind decides what type target is cast to, so the two must match or the cast throws
 * ClassCastException. Kinds 1 to 4 were library pieces (appcompat menu popups and spinner) that
 * nothing builds; they are kept aside, unchanged, in LayoutListenerLibrary.java, out of the build.
 */
public final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final int kind;
    public final Object target;

    public LayoutListener (Object target, int kind) {

        this.kind = kind;
        this.target = target;
    }

    public final void onGlobalLayout() {
        switch (this.kind) {
            case 0:
                ImageView imageView = (ImageView) this.target;
                // Removed first so that the scaling runs once, on the first layout pass, when the
                // view has a real size.
                imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                AccountFragment.scaleImageCover(imageView);


                return;
        }
    }
}
