package top.ralravex.script.func;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;

/**
 * Mode 0 sets the drawable as the background. Any other mode sets it as the image content.
 */
public final class ImageSetTask implements Runnable {
    public final int mode;
    public final Drawable drawable;
    public final ImageView imageView;

    public ImageSetTask(Drawable drawable, ImageView imageview, int i) {
        this.mode = i;
        this.drawable = drawable;
        this.imageView = imageview;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                //设置背景
                Drawable drawable = this.drawable;
                // A null drawable throws here, before the view is changed.
                Log.d("debug", drawable.toString());
                imageView.setBackground(drawable);
                break;
            default:
                Drawable d = this.drawable;
                Log.d("debug", d.toString());
                imageView.setImageDrawable(d);
                break;
        }
    }
}
