/*
 * One click handler serves three adapters, chosen by kind. Kind 0 deletes an image URI from the
 * image picker preference, kind 1 moves a single selection in PackListAdapter, and any other kind
 * routes a settings row click. Each instance keeps the adapter and the row position it was bound
 * with. Only the image case re-reads the position from the live row, through adapterPosition,
 * before editing the list. Settings clicks go to a SettingsListener when one is set; otherwise the
 * owning AccountFragment's item supplies a function type that picks a dialog or a toast.
 */
package app.form.widgets;

import top.ralravex.script.R;
import app.dispatch.DialogClickListener;

import app.tools.MenuItem2;

import app.ui.fragment.SettingsListeners;
import app.ui.fragment.AccountFragment;

import app.ui.fragment.ConfirmDialogListener;

import app.ui.main.SettingsListener;

import android.content.Context;
import android.view.View;
import android.view.ViewParent;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.HashSet;

import membership.PackListAdapter;

import settings.OnSettingClickListener;
import settings.SettingsAdapter;

import top.ralravex.script.ui.form.RalravexScriptImagePickerPreference;

public final class ActionClickListener implements View.OnClickListener {
  /**
   * 0 means image removal, 1 means pack selection, and any other value means a settings row; the
   * constructors set it.
   */
  public final int kind;
  /**
   * The adapter the clicked row belongs to, cast per kind in onClick.
   */
  public final RecyclerView.Adapter<?> holder;
  /**
   * Row position captured when the listener was built.
   */
  public final int position;
  @Override
  public void onClick(View view) {
    // Copied into a local so the image branch can replace it without touching the field.
    int position = this.position;
    RecyclerView.Adapter<?> holder = this.holder;
    switch (kind) {
    case 0:
      ImagePickerAdapter adapter = (ImagePickerAdapter)holder;
      RalravexScriptImagePickerPreference preference = adapter.preference;
      // The position is read from the row's current holder rather than the one captured at bind
      // time; a row already being removed has none. Later URIs shift down one index, so the
      // rows after it now hold different items.
      position = adapterPosition(view, position);
      if (position == RecyclerView.NO_POSITION) {
        break;
      }
      preference.imageUris.remove(position);
      adapter.notifyItemRangeRemoved(position, 1);
      // Rebinding every row from the removed index on gives each row its new position, so its
      // remove button gets a listener with the updated index. For [a, b, c], removing index 1
      // leaves [a, c], and row 1 now binds c.
      adapter.notifyItemRangeChanged(position, preference.imageUris.size(), null);
      // Stored as a HashSet, so the saved value keeps neither the order nor any duplicate URIs.
      preference.persistStringSet(new HashSet(preference.imageUris));
      preference.updateButtonText();
      break;
    case 1:
      PackListAdapter adapter2 = (PackListAdapter)holder;
      // A value of -1 means nothing was selected. For example, with row 2 selected, a click on row
      // 5 rebinds rows 2 and 5; clicking row 5 again rebinds only row 5.
      int oldSelected = adapter2.selectedIndex;
      adapter2.selectedIndex = position;
      if (oldSelected != -1 && oldSelected != position) {
        adapter2.notifyItemRangeChanged(oldSelected, 1, null);
      }
      adapter2.notifyItemRangeChanged(position, 1, null);
      // Once the selection changes, the activity refreshes its pay button.
      adapter2.activity.updatePayButton();
    break;
    default:
      SettingsAdapter menuAdapter = (SettingsAdapter)holder;
      OnSettingClickListener clickListener = menuAdapter.itemClickListener;
      // The main screen's settings tab shares this adapter; its rows have their own body.
      if (clickListener instanceof SettingsListener) {
        ((SettingsListener)clickListener).onItemClick(position);
        break;
      }
      // With no listener set, the click does nothing. Otherwise the listener is cast to
      // SettingsListeners, and its owner's settingItems entry at this position gives the function
      // type.
      if (clickListener != null) {
        SettingsListeners settings = (SettingsListeners)clickListener;
        AccountFragment current = settings.owner;
        MenuItem2 item = (MenuItem2)current.settingItems.get(position);
        int action = item.getFunctionType();
        switch (action) {
        case 7:
          Context context = current.requireContext();
          String msg = context.getString(R.string.feedback_group_info);
          MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context, 0);
          builder.setTitle(R.string.feedback_group_title);
          builder.setMessage(msg);
          // The neutral button passes the same message text to DialogClickListener; the positive
          // button only closes the dialog.
          DialogClickListener listener = new DialogClickListener(3, context, msg);
          builder.setNeutralButton(R.string.feedback_copy, listener);
          builder.setPositiveButton(R.string.got_it, null);
          builder.show();
        break;
        case 6:
          builder = new MaterialAlertDialogBuilder(current.requireContext(), 0);
          builder.setTitle("清理项目文件");
          builder.setMessage("此操作将删除所有项目文件，包括脚本、配置、缓存等。此操作不可恢复，确定要继续吗？");
          // Only the positive button acts, through ConfirmDialogListener kind 0 on the current
          // fragment; the negative button just closes the dialog.
          builder.setPositiveButton("确定", new ConfirmDialogListener(current, 0));
          builder.setNegativeButton("取消", null);
          builder.show();
        break;
        case 5:
          // no dialog for this type
        break;
        default:
          // Any other function type shows a short toast carrying its number.
          Toast.makeText(current.requireContext(), "未知功能类型: " + item.getFunctionType(), Toast.LENGTH_SHORT).show();
        break;
        }
      }
    break;
    }
  }
  public ActionClickListener(RecyclerView.Adapter<?> holder, int position, int kind) {
    this.kind = kind;
    this.holder = holder;
    this.position = position;
  }
  /**
   * Always uses kind 2, so clicks take the settings branch.
   */
  public ActionClickListener(SettingsAdapter holder, int position, MenuItem2 item) {
    this.kind = 2;
    this.holder = holder;
    this.position = position;
  }
  /**
   * Walks up from the clicked view to the nearest RecyclerView ancestor and returns the adapter
   * position of the row holding the view, which can be NO_POSITION. When no ancestor is a
   * RecyclerView, or no row contains the view, fallback is returned.
   */
  private static int adapterPosition(View view, int fallback) {
    for (ViewParent parent = view.getParent(); parent != null; parent = parent.getParent()) {
      if (parent instanceof RecyclerView) {
        RecyclerView.ViewHolder row = ((RecyclerView) parent).findContainingViewHolder(view);
        return row != null ? row.getAdapterPosition() : fallback;
      }
    }
    return fallback;
  }
}
