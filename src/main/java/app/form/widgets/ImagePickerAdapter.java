/*
 * Shows one thumbnail row per URI string in the preference's imageUris list, so the item count
 * follows that list and every change to it needs a matching notify call. Each bind opens the URI
 * through the content resolver twice: first to read only the image bounds, then to decode a
 * downsampled bitmap. Any failure on the way shows a system placeholder image. The row's remove
 * button gets an ActionClickListener of kind 0, which edits imageUris and persists the result.
 */
package app.form.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.InputStream;

import top.ralravex.script.R;
import top.ralravex.script.ui.form.RalravexScriptImagePickerPreference;

public final class ImagePickerAdapter extends RecyclerView.Adapter<ImageViewHolder> {
  public final RalravexScriptImagePickerPreference preference;
  @Override
  public int getItemCount() {
    return preference.imageUris.size();
  }
  @Override
  public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    Context context = parent.getContext();
    // Inflated with attachToRoot false so that RecyclerView attaches the row itself.
    View itemView = LayoutInflater.from(context).inflate(R.layout.item_image_picker, parent, false);
    ImageViewHolder viewHolder = new ImageViewHolder(itemView);
    // Views are looked up once per holder, not on every bind.
    viewHolder.thumbnail = itemView.findViewById(R.id.image_thumbnail);
    viewHolder.removeButton = itemView.findViewById(R.id.btn_remove_image);
    return viewHolder;
  }
  public ImagePickerAdapter(RalravexScriptImagePickerPreference preference) {
    this.preference = preference;
  }
  @Override
  public void onBindViewHolder(ImageViewHolder holder, int position) {
    // Out-of-range positions only log, so the row keeps its previous image and listener.
    if (position >= 0 && position < preference.imageUris.size()) {
      ImageView thumbnail = holder.thumbnail;
      thumbnail.setScaleType(ImageView.ScaleType.FIT_CENTER);
      String uriString = (String) preference.imageUris.get(position);
      Uri uri = Uri.parse(uriString);
      Log.d("ImagePickerPreference", "加载图片位置 " + position + ": " + uriString);
      try {
        // 尝试打开输入流
        InputStream is = null;
        try {
          is = preference.getContext().getContentResolver().openInputStream(uri);
        } catch (SecurityException e) {
          // 权限可能已丢失，尝试重新获取
          Log.w("ImagePickerPreference", "权限丢失，尝试重新获取: " + e.getMessage());
          // The retry happens only for content URIs with an Activity context. If it fails, is
          // stays null and the placeholder is shown.
          if (uriString.startsWith("content://")) {
            if (preference.getContext() instanceof Activity) {
              try {
                // 尝试重新获取持久权限
                preference.getContext().getContentResolver().takePersistableUriPermission(uri, 
                    Intent.FLAG_GRANT_READ_URI_PERMISSION);
                is = preference.getContext().getContentResolver().openInputStream(uri);
              } catch (Exception ex) {
                Log.e("ImagePickerPreference", "重新获取权限失败: " + ex.getMessage());
              }
            }
          }
        }
        
        if (is == null) {
          Log.w("ImagePickerPreference", "无法打开输入流");
          thumbnail.setImageResource(android.R.drawable.ic_menu_report_image);
        } else {
          // 使用 inSampleSize 来减少内存占用
          BitmapFactory.Options options = new BitmapFactory.Options();
          // This bounds-only pass fills outWidth and outHeight without allocating pixels.
          options.inJustDecodeBounds = true;
          BitmapFactory.decodeStream(is, null, options);
          is.close();
          
          // 计算合适的采样率
          int maxWidth = thumbnail.getLayoutParams().width > 0 
              ? thumbnail.getLayoutParams().width : 200;
          int maxHeight = thumbnail.getLayoutParams().height > 0 
              ? thumbnail.getLayoutParams().height : 200;
          int sampleSize = 1;
          // The sample size doubles while the halved dimensions still fill the target. For
          // example, 1600x1200 into 200x200 gives halves of 800x600. Sizes 1 and 2 pass; at 4 the
          // height 150 falls short, so 4 is used and decodes about 400x300.
          if (options.outHeight > maxHeight || options.outWidth > maxWidth) {
            final int halfHeight = options.outHeight / 2;
            final int halfWidth = options.outWidth / 2;
            while ((halfHeight / sampleSize) >= maxHeight && (halfWidth / sampleSize) >= maxWidth) {
              sampleSize *= 2;
            }
          }
          options.inSampleSize = sampleSize;
          options.inJustDecodeBounds = false;
          // RGB_565 uses two bytes per pixel and drops alpha, half the memory of ARGB_8888.
          options.inPreferredConfig = Bitmap.Config.RGB_565;
          
          // 重新打开流（因为流只能读取一次）
          is = preference.getContext().getContentResolver().openInputStream(uri);
          if (is != null) {
            Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
            is.close();
            
            if (bitmap != null) {
              thumbnail.setImageBitmap(bitmap);
              Log.d("ImagePickerPreference", "图片加载成功");
            } else {
              Log.w("ImagePickerPreference", "Bitmap 解码失败");
              thumbnail.setImageResource(android.R.drawable.ic_menu_report_image);
            }
          } else {
            Log.w("ImagePickerPreference", "无法重新打开输入流");
            thumbnail.setImageResource(android.R.drawable.ic_menu_report_image);
          }
        }
      } catch (Exception e) {
        Log.e("ImagePickerPreference", "加载图片失败: " + e.getMessage(), e);
        thumbnail.setImageResource(android.R.drawable.ic_menu_report_image);
      }
      // The listener carries this bind position; ActionClickListener re-reads the live position
      // before removing.
      View.OnClickListener listener = new ActionClickListener(this, position, 0);
      holder.removeButton.setOnClickListener(listener);
    } else {
      Log.e("ImagePickerPreference", "位置越界: " + position + ", 总数: " + preference.imageUris.size());
    }
  }
}
