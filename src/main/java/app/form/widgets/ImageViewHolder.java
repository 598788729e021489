package app.form.widgets;

import android.view.View;
import android.widget.ImageView;

import recyclerview.d0_2;

/**
 * Holds a row's thumbnail and remove button, which ImagePickerAdapter fills in after inflation.
 */
public final class ImageViewHolder extends d0_2 {
	public ImageView thumbnail;
  public View removeButton;
  public ImageViewHolder(View view) {
    super(view);
  }
}
