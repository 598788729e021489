package app.dispatch;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.switchmaterial.SwitchMaterial;

import java.io.File;
import java.util.List;

import adapters.FileActionListener;
import settings.SettingItem;
import app.tools.FileItem;
import top.ralravex.script.R;
import top.ralravex.script.script.data.SpeechList;

/**
 * ArrayAdapter whose row layout depends on viewType: 0 gives settings switches, 1 speech history,
 * 3 project files. Other values, including 2 from the array constructor, use ArrayAdapter's
 * default rows.
 */
public final class ItemListAdapter extends ArrayAdapter {
    public static final int VIEW_TYPE_DEFAULT = 0;
    public final int viewType;

    public ItemListAdapter(Context context, int i, List list, int viewType) {
        super(context, i, list);
        this.viewType = viewType;
    }

    /**
     * The array constructor always sets viewType 2, which reports position-based stable ids.
     */
    public ItemListAdapter(Context context, int resource, int textViewResourceId, Object[] objects) {
        super(context, resource, textViewResourceId, objects);
        this.viewType = 2;
    }

    @Override
    public long getItemId(int position) {
        switch (this.viewType) {
            case 2:
                return position;
            default:
                return super.getItemId(position);
        }
    }

    @Override
    public boolean hasStableIds() {
        switch (this.viewType) {
            case 2:
                return true;
            default:
                return super.hasStableIds();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int imageId;
        switch (this.viewType) {
            // Inflates a new row on every call and ignores convertView, so each bind attaches a
            // new listener to a new switch.
            case VIEW_TYPE_DEFAULT: {
                SettingItem item = (SettingItem) getItem(position);
                View viewInflate = LayoutInflater.from(getContext()).inflate(R.layout.item_settings, parent, false);
                ImageView imageView = (ImageView) viewInflate.findViewById(R.id.iv_icon);
                SwitchMaterial switchMaterial = (SwitchMaterial) viewInflate.findViewById(R.id.switch_toggle);
                TextView textView = (TextView) viewInflate.findViewById(R.id.tv_name);
                if (item != null) {
                    imageView.setImageResource(item.getImageID());
                    textView.setText(item.getName());
                    // setChecked runs before the listener is attached, so the initial state does
                    // not reach SwitchChangeHandler.
                    switchMaterial.setChecked(item.getChecked());
                    switchMaterial.setOnCheckedChangeListener(new SwitchChangeHandler(this, item, 0));
                }
                return viewInflate;
            }
            case 1: {
                View viewInflate2;
                SpeechList item2 = (SpeechList) getItem(position);
                // Recycled rows are reused. The delete listener is replaced on every bind so it
                // refers to the current item.
                if (convertView == null) {
                    viewInflate2 = LayoutInflater.from(getContext()).inflate(R.layout.item_speech_history, parent, false);
                } else {
                    viewInflate2 = convertView;
                }
                TextView textView2 = (TextView) viewInflate2.findViewById(R.id.tv_speech_type);
                TextView textView3 = (TextView) viewInflate2.findViewById(R.id.tv_speech_content);
                ((ImageButton) viewInflate2.findViewById(R.id.btn_delete_speech)).setOnClickListener(new ActionClickListener(0, this, item2));
                if (item2 != null) {
                    // Type 1 is labelled as a private message. Every other type is labelled as a
                    // comment.
                    textView2.setText(item2.getType() == 1 ? "私信" : "评论");
                    textView3.setText(item2.getContent());
                }
                return viewInflate2;
            }
            case 3: {
                FileItem item3 = (FileItem) getItem(position);
                View viewInflate3 = LayoutInflater.from(getContext()).inflate(R.layout.item_project_file, parent, false);
                ImageView imageView2 = (ImageView) viewInflate3.findViewById(R.id.file_icon);
                TextView textView4 = (TextView) viewInflate3.findViewById(R.id.file_name);
                TextView textView5 = (TextView) viewInflate3.findViewById(R.id.file_info);
                TextView textView6 = (TextView) viewInflate3.findViewById(R.id.file_time);
                ImageView imageView3 = (ImageView) viewInflate3.findViewById(R.id.btn_run_script);
                ImageView imageView4 = (ImageView) viewInflate3.findViewById(R.id.btn_download_file);
                if (item3 != null) {
                    if (item3.getIsFile()) {
                        String strName = item3.getName();
                        if (strName != null && !strName.isEmpty()) {
                            String strLowerCase = strName.toLowerCase();
                            // Names with an image extension get a thumbnail. Other files, and
                            // files with a null or empty name, use the item's icon tinted grey.
                            if (!strLowerCase.endsWith(".jpg") && !strLowerCase.endsWith(".jpeg") && !strLowerCase.endsWith(".png") && !strLowerCase.endsWith(".gif") && !strLowerCase.endsWith(".bmp") && !strLowerCase.endsWith(".webp")) {
                                imageId = item3.getImageId();
                                imageView2.setImageResource(imageId);
                                imageView2.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                imageView2.setImageTintList(ColorStateList.valueOf(Color.parseColor("#888888")));
                            } else {
                                String file = item3.getFile();
                                try {
                                    File file2 = new File(file);
                                    if (file2.exists()) {
                                        int iMin = 1;
                                        BitmapFactory.Options options = new BitmapFactory.Options();
                                        // The first pass reads only the dimensions and allocates
                                        // no pixels. If the file cannot be read, outWidth and
                                        // outHeight are -1 and the sample size stays 1.
                                        options.inJustDecodeBounds = true;
                                        BitmapFactory.decodeFile(file, options);
                                        int i = options.outHeight;
                                        int i2 = options.outWidth;
                                        // Sample size is the smaller rounded ratio to 100 px. For
                                        // example, 1200x800 gives min(12, 8) = 8, which decodes to
                                        // about 150x100. Images no larger than 100 px on both
                                        // sides keep 1.
                                        if (i > 100 || i2 > 100) {
                                            float f = 100;
                                            iMin = Math.min(Math.round(i / f), Math.round(i2 / f));
                                        }
                                        BitmapFactory.Options options2 = new BitmapFactory.Options();
                                        options2.inSampleSize = iMin;
                                        options2.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                        // A null result means the file could not be decoded, and
                                        // the row falls back to the generic icon.
                                        Bitmap bitmapDecodeFile = BitmapFactory.decodeFile(file, options2);
                                        if (bitmapDecodeFile != null) {
                                            imageView2.setImageBitmap(bitmapDecodeFile);
                                            imageView2.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                            // Clears any tint so the thumbnail keeps its own
                                            // colours.
                                            imageView2.clearColorFilter();
                                            imageView2.setImageTintList(null);
                                        } else {
                                            imageView2.setImageResource(R.drawable.ic_classify);
                                            imageView2.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                        }
                                    } else {
                                        imageView2.setImageResource(R.drawable.ic_classify);
                                        imageView2.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                    }
                                } catch (Exception e) {
                                    // Any exception while reading the file falls back to the
                                    // generic icon so the row still renders.
                                    imageView2.setImageResource(R.drawable.ic_classify);
                                    imageView2.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                }
                            }
                        } else {
                            imageId = item3.getImageId();
                            imageView2.setImageResource(imageId);
                            imageView2.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            imageView2.setImageTintList(ColorStateList.valueOf(Color.parseColor("#888888")));
                        }
                    } else {
                        imageView2.setImageResource(item3.getImageId());
                        imageView2.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        imageView2.setImageTintList(ColorStateList.valueOf(Color.parseColor("#888888")));
                    }
                    String lowerCase = item3.getName().toLowerCase();
                    // Text-like extensions show the download button, and only for files.
                    boolean z = lowerCase.endsWith(".js") || lowerCase.endsWith(".json") || lowerCase.endsWith(".txt") || lowerCase.endsWith(".md") || lowerCase.endsWith(".html") || lowerCase.endsWith(".css") || lowerCase.endsWith(".xml") || lowerCase.endsWith(".log");
                    if (item3.isScript) {
                        // 0 is View.VISIBLE and 8 is View.GONE.
                        imageView3.setVisibility(View.VISIBLE);
                        imageView3.setOnClickListener(new FileActionListener(this, item3, 0));
                    } else {
                        imageView3.setVisibility(View.GONE);
                    }
                    if (item3.getIsFile() && z) {
                        imageView4.setVisibility(View.VISIBLE);
                        imageView4.setOnClickListener(new FileActionListener(this, item3, 1));
                    } else {
                        imageView4.setVisibility(View.GONE);
                    }
                    textView4.setText(item3.getName());
                    if (!item3.getIsFile()) {
                        // Folders show their child count next to the size.
                        textView5.setText(item3.getChildCount() + " files | " + item3.getFileSize());
                    } else {
                        textView5.setText(item3.getFileSize());
                    }
                    textView6.setText(item3.getCreatedAt());
                }
                return viewInflate3;
            }
            default:
                return super.getView(position, convertView, parent);
        }
    }
}
