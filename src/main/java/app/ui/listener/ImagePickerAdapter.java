/*
 * Feeds the image picker preference's list of URI strings into a recycler list. Each row decodes
 * its image through the content resolver, scaled down toward the view's size, and gets a delete
 * button. Both the item count and each bound row read preference.imageUris directly, so this list
 * is shared with ClickHandler, which removes entries and notifies this adapter's observable. When
 * loading fails, the row shows a stock placeholder icon instead of the image.
 */
package app.ui.listener;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.InputStream;

import top.ralravex.script.ui.form.RalravexScriptImagePickerPreference;

import recycler.ItemAdapter;
import recycler.ItemHolder;

public final class ImagePickerAdapter extends ItemAdapter {
    public final RalravexScriptImagePickerPreference preference;

    public ImagePickerAdapter(RalravexScriptImagePickerPreference preference) {
        this.preference = preference;
    }

    @Override
    public final ItemHolder createHolder(ViewGroup parent, int viewType) {
        // Inflates the row layout and stores its image and delete views in the holder, so
        // bindHolder does not have to look them up again.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(2131492941, parent, false);
        ImageViewHolder holder = new ImageViewHolder(view);
        holder.imageView = view.findViewById(2131296621);
        holder.deleteButton = view.findViewById(2131296620);
        return holder;
    }
    @Override
    public final int getItemCount() {
        return preference.imageUris.size();
    }
    /**
     * 加载指定位置的图片，并为删除按钮设置点击处理
     */
    @Override
    public final void bindHolder(ItemHolder holder, int position) {
        ImageViewHolder imgHolder = (ImageViewHolder) holder;

        // A position outside the URI list leaves the row untouched and attaches no new delete
        // handler.
        if (position < 0 || position >= preference.imageUris.size()) {
            Log.e("ImagePickerPreference", "位置越界: " + position + ", 总数: " + preference.imageUris.size());
            return;
        }
        imgHolder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        String uriString = (String) preference.imageUris.get(position);
        android.net.Uri uri = android.net.Uri.parse(uriString);
        Log.d("ImagePickerPreference", "加载图片位置 " + position + ": " + uriString);
        //加载图片实现------
        ImageView imageView = imgHolder.imageView;
        try {

            InputStream inputStream = null;
            try {
                inputStream = preference.getContext().getContentResolver().openInputStream(uri);
            } catch (SecurityException e) {
                Log.w("ImagePickerPreference", "权限丢失，尝试重新获取: " + e.getMessage());
                // A lost read grant is retried only for content URIs while the context is an
                // Activity, by taking a persistable read permission and reopening; if that fails,
                // inputStream stays null and the placeholder is shown.
                if (uriString.startsWith("content://") && preference.getContext() instanceof Activity) {
                    try {
                        preference.getContext().getContentResolver().takePersistableUriPermission(uri,
                                Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        inputStream = preference.getContext().getContentResolver().openInputStream(uri);
                    } catch (Exception permissionEx) {
                        Log.e("ImagePickerPreference", "重新获取权限失败: " + permissionEx.getMessage());
                    }
                }
            }
            if (inputStream != null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // This first pass reads only the image size into outWidth and outHeight without
                // keeping pixels; it uses up the stream, which is why the stream is closed here
                // and opened again below.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(inputStream, null, options);
                inputStream.close();

                // 获取目标尺寸
                int targetWidth = imageView.getLayoutParams().width > 0 ?
                        imageView.getLayoutParams().width : 200;
                int targetHeight = imageView.getLayoutParams().height > 0 ?
                        imageView.getLayoutParams().height : 200;

                // 计算采样率
                int inSampleSize = 1;
                int height = options.outHeight;
                int width = options.outWidth;

                // Doubles the sample size while both halved dimensions, divided by it, still reach
                // the target. For example, 1600x1200 into 200x200 gives halves of 800 and 600:
                // sizes 1 and 2 pass, and at 4 the height gives 150, so 4 is kept and the image
                // decodes to 400x300.
                if (height > targetHeight || width > targetWidth) {
                    final int halfHeight = height / 2;
                    final int halfWidth = width / 2;

                    while ((halfHeight / inSampleSize) >= targetHeight &&
                            (halfWidth / inSampleSize) >= targetWidth) {
                        inSampleSize *= 2;
                    }
                }

                options.inSampleSize = inSampleSize;
                options.inJustDecodeBounds = false;
                options.inPreferredConfig = Bitmap.Config.RGB_565; // 使用更小的格式以节省内存

                // 重新打开输入流（因为第一次使用后已关闭）
                inputStream = preference.getContext().getContentResolver().openInputStream(uri);
                if (inputStream != null) {
                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);
                    inputStream.close();

                    if (bitmap != null) {
                        imageView.setImageBitmap(bitmap);
                        Log.d("ImagePickerPreference", "图片加载成功");
                    } else {
                        Log.w("ImagePickerPreference", "Bitmap 解码失败");
                        imageView.setImageResource(android.R.drawable.ic_menu_report_image);
                    }
                } else {
                    Log.w("ImagePickerPreference", "无法重新打开输入流");
                    imageView.setImageResource(android.R.drawable.ic_menu_report_image);
                }
            } else {
                Log.w("ImagePickerPreference", "无法打开输入流");
                imageView.setImageResource(android.R.drawable.ic_menu_report_image);
            }
        } catch (Exception e) {
            Log.e("ImagePickerPreference", "加载图片失败: " + e.getMessage(), e);
            imageView.setImageResource(android.R.drawable.ic_menu_report_image);
        }

        // The handler captures the position of this bind, so after a removal the later rows need
        // the change notice sent by ClickHandler to pick up their new positions.
        ClickHandler clickHandler = new ClickHandler(this, position);
        imgHolder.deleteButton.setOnClickListener(clickHandler);
    }
}
