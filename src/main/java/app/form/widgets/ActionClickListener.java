package app.form.widgets;

import app.dispatch.DialogClickListener;

import app.tools.MenuItem2;

import app.ui.fragment.SettingsListeners;
import app.ui.fragment.AccountFragment;

import app.ui.fragment.ConfirmDialogListener;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import java.util.HashSet;

import membership.PackListAdapter;

import menu.MenuItemAdapter;
import menu.MenuItemClickListener;

import top.ralravex.script.ui.form.RalravexScriptImagePickerPreference;
import top.ralravex.script.ui.home.activity.MembershipPackPayActivity;

import app.effect.i_2;

import W2.b_2;

import recyclerview.C_2;
import recyclerview.D_2;

/**
 * Kind 0 removes an image from the picker, 1 selects a pack, and anything else dispatches a
 * settings menu item.
 */
public final class ActionClickListener implements View.OnClickListener {
  public final int kind;
  public final C_2 holder;
  public final int position;
  @Override
  public void onClick(View view) {
    int position = this.position;
    C_2 holder = this.holder;
    switch (kind) {
    case 0:
      ImagePickerAdapter adapter = (ImagePickerAdapter)holder;
      RalravexScriptImagePickerPreference preference = adapter.preference;
      // The position is the one captured at bind time. Later URIs shift down one index, so the
      // rows after it now hold different items.
      preference.imageUris.remove(position);
      D_2 observ = adapter.a;
      observ.d(position, 1);
      observ.c(position, preference.imageUris.size(), null);
      preference.t(new HashSet(preference.imageUris));
      preference.updateButtonText();
      break;
    case 1:
      PackListAdapter adapter2 = (PackListAdapter)holder;
      int oldSelected = adapter2.selectedIndex;
      adapter2.selectedIndex = position;
      D_2 observ2 = adapter2.a;
      // Skip the previous row when nothing was selected (-1) or when it is the row being selected
      // again.
      if (oldSelected != -1 && oldSelected != position) {
        observ2.c(oldSelected, 1, null);
      }
      observ2.c(position, 1, null);
      int pos = MembershipPackPayActivity.packState;
      adapter2.activity.updatePayButton();
    break;
    default:
      MenuItemAdapter menuAdapter = (MenuItemAdapter)holder;
      MenuItemClickListener clickListener = menuAdapter.itemClickListener;
      // Clicks are ignored without a listener. The listener must be a SettingsListeners, or the
      // cast throws.
      if (clickListener != null) {
        SettingsListeners settings = (SettingsListeners)clickListener;
        AccountFragment current = settings.owner;
        MenuItem2 item = (MenuItem2)current.settingItems.get(position);
        int action = item.getFunctionType();
        // Types 7 and 6 open confirmation dialogs, 5 does nothing, and any other type shows a
        // toast naming it.
        switch (action) {
        case 7:
          Context context = current.E();
          String msg = context.getString(2131886183);
          b_2 builder = new b_2(context, 0);
          builder.g(2131886184);
          i_2 params = builder.a;
          params.f = msg;
          DialogClickListener listener = new DialogClickListener(3, context, msg);
          params.k = params.a.getText(2131886182);
          params.l = listener;
          builder.e(2131886203, null);
          builder.c();
        break;
        case 6:
          builder = new b_2(current.E(), 0);
          params = builder.a;
          params.d = "清理项目文件";
          params.f = "此操作将删除所有项目文件，包括脚本、配置、缓存等。此操作不可恢复，确定要继续吗？";
          builder.f("确定", new ConfirmDialogListener(current, 0));
          builder.d("取消", null);
          builder.c();
        break;
        case 5:
          // no dialog for this type
        break;
        default:
          Toast.makeText(current.E(), "未知功能类型: " + item.getFunctionType(), Toast.LENGTH_SHORT).show();
        break;
        }
      }
    break;
    }
  }
  public ActionClickListener(C_2 holder, int position, int kind) {
    this.kind = kind;
    this.holder = holder;
    this.position = position;
  }
  /**
   * Menu rows always use kind 2. The item is not stored; the click handler looks it up again by
   * position.
   */
  public ActionClickListener(MenuItemAdapter holder, int position, MenuItem2 item) {
    this.kind = 2;
    this.holder = holder;
    this.position = position;
  }
}
