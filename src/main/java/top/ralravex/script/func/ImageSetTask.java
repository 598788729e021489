/*
 * Runnable that logs a drawable and then puts it on an ImageView, as the view background in mode 0
 * and as the view's image content in any other mode.
 */
package top.ralravex.script.func;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;

public final class ImageSetTask implements Runnable {
    public final int mode;
    public final Drawable drawable;
    public final ImageView imageView;

    public ImageSetTask(Drawable drawable, ImageView imageView, int mode) {
        this.mode = mode;
        this.drawable = drawable;
        this.imageView = imageView;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                //设置背景
                // A null drawable throws here, before the view is changed.
                Log.d("debug", drawable.toString());
                imageView.setBackground(drawable);
                break;
            default:
                Log.d("debug", drawable.toString());
                // Unlike the background, setImageDrawable scales the drawable by the view's
                // scaleType and draws it over any background.
                imageView.setImageDrawable(drawable);
                break;
        }
    }
}
