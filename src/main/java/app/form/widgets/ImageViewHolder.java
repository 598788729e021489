/*
 * Row holder whose thumbnail and remove button fields ImagePickerAdapter fills once after
 * inflating the row.
 */
package app.form.widgets;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

public final class ImageViewHolder extends RecyclerView.ViewHolder {
	public ImageView thumbnail;
  public View removeButton;
  public ImageViewHolder(View view) {
    super(view);
  }
}
