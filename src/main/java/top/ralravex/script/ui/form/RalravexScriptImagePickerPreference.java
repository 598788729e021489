/*
 * Lets the user pick up to maxCount images, shows them in a grid with the given number of columns,
 * and stores their URI strings as a persisted string set. imageUris is the shared list:
 * onSetInitialValue and each bind fill it from the default value or from storage.
 * ImagePickerAdapter is created once with this preference. addImageUris appends to the list and
 * saves it, and updateButtonText reflects its size on the button. Because storage is a set, the
 * order of the images is not kept across loads.
 */
package top.ralravex.script.ui.form;

import app.home.ClickAction;

import app.form.widgets.ImagePickerAdapter;
import app.form.widgets.ImePickerCallback;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import top.ralravex.script.R;

public class RalravexScriptImagePickerPreference extends Preference {

    public MaterialTextView titleView;
    public MaterialTextView valueView;
    public MaterialButton pickButton;
    public RecyclerView imageList;
    public String notice;
    public int maxCount = 9;
    public float aspectRatio = 1.0f;
    public int columns = 3;
    /**
     * A raw list of URI strings; getImageUrisArray casts its toArray result to String[], so it
     * must only hold strings.
     */
    public ArrayList imageUris = new ArrayList<>();
    public ImePickerCallback pickerCallback;
    public ImagePickerAdapter adapter;

    public RalravexScriptImagePickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.layout_script_form_imagepicker);
    }

    @Override
    public final void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        titleView = (MaterialTextView) holder.findViewById(R.id.image_title);
        valueView = (MaterialTextView) holder.findViewById(R.id.image_notice);
        pickButton = (MaterialButton) holder.findViewById(R.id.btn_pick);
        imageList = (RecyclerView) holder.findViewById(R.id.image_list);

        CharSequence title = getTitle();
        if (title != null) {
            titleView.setText(title);
        }

        if (notice != null && !notice.isEmpty()) {
            valueView.setText(notice);
            valueView.setVisibility(View.VISIBLE);
        } else {
            valueView.setVisibility(View.GONE);
        }

        // Only a non-empty stored set replaces imageUris; otherwise the list already in memory is
        // kept.
        Set<String> saved = getPersistedStringSet(new HashSet<>());
        if (saved != null && !saved.isEmpty()) {
            imageUris = new ArrayList<>(saved);
            Log.d("ImagePickerPreference", "加载了 " + imageUris.size() + " 张图片");
        } else {
            Log.d("ImagePickerPreference", "没有保存的图片");
        }

        // columns is read here, so setColumns takes effect at the next bind.
        LinearLayoutManager manager = new GridLayoutManager(getContext(), columns);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        imageList.setLayoutManager(manager);
        imageList.setPadding(0, 0, 0, 0);
        imageList.setClipToPadding(false);

        // 只在适配器未创建时创建
        if (adapter == null) {
            adapter = new ImagePickerAdapter(this);
        }
        imageList.setAdapter(adapter);
        // Forces the grid to redraw after imageUris may have been reloaded above.
        adapter.notifyDataSetChanged();
        Log.d("ImagePickerPreference", "适配器已更新，当前有 " + imageUris.size() + " 张图片");

        pickButton.setOnClickListener(new ClickAction(this, 3));
        updateButtonText();
    }

    @Override
    public final void onSetInitialValue(@Nullable Object defaultValue) {
        // A Set default is copied into the list but not persisted here; any other default,
        // including null, falls back to the stored set, or to an empty list when nothing is
        // stored.
        if (defaultValue instanceof Set) {
            Set<String> defaultSet = (Set<String>) defaultValue;
            imageUris = new ArrayList<>(defaultSet);
        } else {
            Set<String> defaultSet = getPersistedStringSet(new HashSet<>());
            imageUris = new ArrayList<>(defaultSet);
        }
    }

    public int getMaxCount() {
        return this.maxCount;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public float getAspectRatio() {
        return this.aspectRatio;
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public int getColumns() {
        return this.columns;
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public Set<String> getImageUrisSet() {
        // Returns a new set, so changing it does not touch imageUris.
        return new HashSet<>(imageUris);
    }

    public String[] getImageUrisArray() {
        return (String[]) imageUris.toArray(new String[0]);
    }

    public void setDefaultValues(Set<String> values) {
        // A null or empty set is ignored, so this method cannot clear the stored images.
        if (values != null && !values.isEmpty()) {
            this.imageUris = new ArrayList<>(values);
            persistStringSet(values);
        }
    }

    public void setImagePickerCallback(@Nullable ImePickerCallback callback) {
        this.pickerCallback = callback;
    }

    /**
     * Appends the picked images after those already chosen until maxCount is reached; the rest,
     * and images already in the list, are dropped. The list is persisted as a set, then the grid
     * and the button are refreshed.
     */
    public void addImageUris(List<Uri> uris) {
        // Example: with maxCount 9, seven images held and four new distinct picks, the first two
        // are added and the loop stops at nine.
        for (Uri uri : uris) {
            if (imageUris.size() >= maxCount) {
                break;
            }
            String value = uri.toString();
            if (!imageUris.contains(value)) {
                imageUris.add(value);
            }
        }
        persistStringSet(new HashSet<>(imageUris));
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        updateButtonText();
    }


    /**
     * Shows a count-out-of-max label and disables the button once the count reaches maxCount:
     * three of nine gives 选择图片（3/9）, and nine of nine gives the "selected" label with the button
     * disabled. Does nothing before the first bind, while pickButton is still null.
     */
    public final void updateButtonText() {
        if (pickButton != null) {
            int currentCount = imageUris.size();
            if (currentCount >= maxCount) {
                pickButton.setText("已选择 " + currentCount + " 张（最多 " + maxCount + " 张）");
                pickButton.setEnabled(false);
            } else {
                pickButton.setText("选择图片（" + currentCount + "/" + maxCount + "）");
                pickButton.setEnabled(true);
            }
        }
    }

}
