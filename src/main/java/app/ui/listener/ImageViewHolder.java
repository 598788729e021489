/*
 * Row holder whose image and delete views start null and are filled in by
 * ImagePickerAdapter.createHolder.
 */
package app.ui.listener;

import android.view.View;
import android.widget.ImageView;

import recycler.ItemHolder;

public final class ImageViewHolder extends ItemHolder {
    public ImageView imageView;
    public View deleteButton;

    public ImageViewHolder(View itemView) {
        super(itemView);
    }
}
