/*
 * Renders list rows in one of several ways picked by viewType: settings toggles backed by
 * SettingItem, speech history entries backed by SpeechList, project file entries backed by
 * FileItem with image thumbnails, and plain ArrayAdapter rows. Each custom row wires its controls
 * to listener objects built from this adapter and the row's item. Clicks and toggles therefore
 * reach SwitchChangeHandler, ActionClickListener or FileActionListener with a mode that matches
 * the row kind. viewType is final, so one adapter renders a single row kind for its whole life.
 */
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

public final class ItemListAdapter extends ArrayAdapter {
    public static final int VIEW_TYPE_DEFAULT = 0;
    /**
     * 0 gives settings rows, 1 speech history, 3 project files; 2 and any other value fall back to
     * ArrayAdapter's own getView.
     */
    public final int viewType;

    public ItemListAdapter(Context context, int resource, List list, int viewType) {
        super(context, resource, list);
        this.viewType = viewType;
    }

    /**
     * The array constructor always uses type 2, so its rows are drawn by ArrayAdapter using the
     * given text view id.
     */
    public ItemListAdapter(Context context, int resource, int textViewResourceId, Object[] objects) {
        super(context, resource, textViewResourceId, objects);
        this.viewType = 2;
    }

    /**
     * Only type 2 reports the position as the id and claims stable ids; every other type keeps
     * ArrayAdapter's defaults.
     */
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
            case VIEW_TYPE_DEFAULT: {
                SettingItem item = (SettingItem) getItem(position);
                // A new row is inflated on every call and convertView is ignored, so each bind
                // builds a fresh switch and listener.
                View viewInflate = LayoutInflater.from(getContext()).inflate(R.layout.item_settings, parent, false);
                ImageView imageView = (ImageView) viewInflate.findViewById(R.id.iv_icon);
                SwitchMaterial switchMaterial = (SwitchMaterial) viewInflate.findViewById(R.id.switch_toggle);
                TextView textView = (TextView) viewInflate.findViewById(R.id.tv_name);
                if (item != null) {
                    imageView.setImageResource(item.getImageID());
                    textView.setText(item.getName());
                    // The checked state is restored before the listener is attached, so this does
                    // not reach SwitchChangeHandler. That handler also ignores changes made while
                    // the switch is not pressed.
                    switchMaterial.setChecked(item.getChecked());
                    switchMaterial.setOnCheckedChangeListener(new SwitchChangeHandler(this, item, 0));
                }
                return viewInflate;
            }
            case 1: {
                View speechRow;
                SpeechList speech = (SpeechList) getItem(position);
                // Speech rows reuse convertView when one is given, so the delete listener and the
                // texts below are reassigned on every bind.
                if (convertView == null) {
                    speechRow = LayoutInflater.from(getContext()).inflate(R.layout.item_speech_history, parent, false);
                } else {
                    speechRow = convertView;
                }
                TextView typeView = (TextView) speechRow.findViewById(R.id.tv_speech_type);
                TextView contentView = (TextView) speechRow.findViewById(R.id.tv_speech_content);
                ((ImageButton) speechRow.findViewById(R.id.btn_delete_speech)).setOnClickListener(new ActionClickListener(0, this, speech));
                if (speech != null) {
                    // Type 1 shows the first label; any other type shows the second.
                    typeView.setText(speech.getType() == 1 ? "私信" : "评论");
                    contentView.setText(speech.getContent());
                }
                return speechRow;
            }
            case 3: {
                FileItem fileItem = (FileItem) getItem(position);
                View fileRow = LayoutInflater.from(getContext()).inflate(R.layout.item_project_file, parent, false);
                ImageView iconView = (ImageView) fileRow.findViewById(R.id.file_icon);
                TextView nameView = (TextView) fileRow.findViewById(R.id.file_name);
                TextView infoView = (TextView) fileRow.findViewById(R.id.file_info);
                TextView timeView = (TextView) fileRow.findViewById(R.id.file_time);
                ImageView runButton = (ImageView) fileRow.findViewById(R.id.btn_run_script);
                ImageView downloadButton = (ImageView) fileRow.findViewById(R.id.btn_download_file);
                if (fileItem != null) {
                    if (fileItem.getIsFile()) {
                        String name = fileItem.getName();
                        if (name != null && !name.isEmpty()) {
                            String lowerName = name.toLowerCase();
                            // Case-insensitive match on six image extensions. A name without one
                            // takes this branch and gets the item's own icon tinted grey, while
                            // image names go to the thumbnail path.
                            if (!lowerName.endsWith(".jpg") && !lowerName.endsWith(".jpeg") && !lowerName.endsWith(".png") && !lowerName.endsWith(".gif") && !lowerName.endsWith(".bmp") && !lowerName.endsWith(".webp")) {
                                imageId = fileItem.getImageId();
                                iconView.setImageResource(imageId);
                                iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                iconView.setImageTintList(ColorStateList.valueOf(Color.parseColor("#888888")));
                            } else {
                                String file = fileItem.getFile();
                                try {
                                    File imageFile = new File(file);
                                    if (imageFile.exists()) {
                                        int sampleSize = 1;
                                        BitmapFactory.Options options = new BitmapFactory.Options();
                                        // The first pass only reads the size: with
                                        // inJustDecodeBounds set, decodeFile fills outHeight and
                                        // outWidth and returns no bitmap. If the file cannot be
                                        // read as an image, both stay at -1 and the sample size
                                        // stays 1. The second decode then returns null, which
                                        // leads to the ic_classify fallback.
                                        options.inJustDecodeBounds = true;
                                        BitmapFactory.decodeFile(file, options);
                                        int height = options.outHeight;
                                        int width = options.outWidth;
                                        if (height > 100 || width > 100) {
                                            float target = 100;
                                            // Takes the smaller of the two ratios, so the shorter
                                            // side stays around 100 px or more. Example: 1200x800
                                            // gives round(12.0)=12 and round(8.0)=8, so 8. 3000x60
                                            // gives 30 and round(0.6)=1, so 1, and the full image
                                            // is decoded. 149x120 also gives 1.
                                            sampleSize = Math.min(Math.round(height / target), Math.round(width / target));
                                        }
                                        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
                                        decodeOptions.inSampleSize = sampleSize;
                                        decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                        Bitmap thumbnail = BitmapFactory.decodeFile(file, decodeOptions);
                                        if (thumbnail != null) {
                                            iconView.setImageBitmap(thumbnail);
                                            iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                            // Clears both the tint and the color filter so the
                                            // thumbnail shows in its own colors, not the grey used
                                            // for icons.
                                            iconView.clearColorFilter();
                                            iconView.setImageTintList(null);
                                        } else {
                                            iconView.setImageResource(R.drawable.ic_classify);
                                            iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                        }
                                    } else {
                                        iconView.setImageResource(R.drawable.ic_classify);
                                        iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                    }
                                } catch (Exception e) {
                                    iconView.setImageResource(R.drawable.ic_classify);
                                    iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                }
                            }
                        } else {
                            // Files with a null or empty name get the item's icon, the same as
                            // non-images.
                            imageId = fileItem.getImageId();
                            iconView.setImageResource(imageId);
                            iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            iconView.setImageTintList(ColorStateList.valueOf(Color.parseColor("#888888")));
                        }
                    } else {
                        iconView.setImageResource(fileItem.getImageId());
                        iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        iconView.setImageTintList(ColorStateList.valueOf(Color.parseColor("#888888")));
                    }
                    // Every item, file or directory, needs a non-null name at this point; the
                    // lowercased copy is matched against eight text extensions.
                    String lowerCase = fileItem.getName().toLowerCase();
                    boolean isTextFile = lowerCase.endsWith(".js") || lowerCase.endsWith(".json") || lowerCase.endsWith(".txt") || lowerCase.endsWith(".md") || lowerCase.endsWith(".html") || lowerCase.endsWith(".css") || lowerCase.endsWith(".xml") || lowerCase.endsWith(".log");
                    // The run button appears only for items flagged as scripts, and the download
                    // button only for files with a text extension. FileActionListener modes 0 and
                    // 1 tell the two actions apart.
                    if (fileItem.isScript) {
                        runButton.setVisibility(View.VISIBLE);
                        runButton.setOnClickListener(new FileActionListener(this, fileItem, 0));
                    } else {
                        runButton.setVisibility(View.GONE);
                    }
                    if (fileItem.getIsFile() && isTextFile) {
                        downloadButton.setVisibility(View.VISIBLE);
                        downloadButton.setOnClickListener(new FileActionListener(this, fileItem, 1));
                    } else {
                        downloadButton.setVisibility(View.GONE);
                    }
                    nameView.setText(fileItem.getName());
                    // Directories show the child count before the size; for example, 3 children
                    // give "3 files | " followed by the size string. Files show the size alone.
                    if (!fileItem.getIsFile()) {
                        infoView.setText(fileItem.getChildCount() + " files | " + fileItem.getFileSize());
                    } else {
                        infoView.setText(fileItem.getFileSize());
                    }
                    timeView.setText(fileItem.getCreatedAt());
                }
                return fileRow;
            }
            default:
                return super.getView(position, convertView, parent);
        }
    }
}
