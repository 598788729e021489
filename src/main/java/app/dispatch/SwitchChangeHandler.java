/*
 * Reacts to user toggles of settings switches. It matches the row's name against localized string
 * resources, then opens a system settings screen, requests or stops screen capture, saves a flag
 * through KeyValueStore, or hands the change to the SettingsAdapter helper. ItemListAdapter
 * creates it with mode 0 for its settings rows. The volume-stop toggle is split across classes:
 * switching on shows a confirm dialog whose DialogButtonHandler stores the flag, while switching
 * off stores it here.
 */
package app.dispatch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;

import com.google.android.accessibility.selecttospeak.SelectToSpeakService;

import java.util.Objects;

import androidx.appcompat.app.AlertDialog;

import adapters.SettingsAdapter;
import settings.SettingItem;
import top.ralravex.script.MainActivity;
import top.ralravex.script.R;
import top.ralravex.script.ScriptActivity;
import top.ralravex.script.func.KeyValueStore;
import top.ralravex.script.func.PermissionUtils;
import top.ralravex.script.func.ScriptUtils;

/**
 * Checked-change listener shared by two adapters. Mode 0 expects an ItemListAdapter whose items
 * are SettingItem. Any other mode expects a SettingsAdapter, whose items are SettingItem too. A wrong
 * pairing throws ClassCastException on the first toggle by the user.
 */
public final class SwitchChangeHandler implements CompoundButton.OnCheckedChangeListener {
    public final int mode;
    public final ArrayAdapter adapter;
    public final Object item;

    public SwitchChangeHandler(ArrayAdapter adapter, Object item, int mode) {
        this.mode = mode;
        this.adapter = adapter;
        this.item = item;
    }

    // 实现监听器
    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        switch (this.mode) {
            case 0: {
                ItemListAdapter itemListAdapter;
                ItemListAdapter itemListAdapter2 = (ItemListAdapter) this.adapter;
                itemListAdapter2.getClass();
                // isPressed is true only while the user is touching the switch, so setChecked
                // calls from code, such as the one in getView, change nothing.
                if (button.isPressed()) {
                    SettingItem settingItem = (SettingItem) this.item;
                    // Names are compared with Objects.equals against strings from resources, and
                    // the first matching branch wins; a name that matches none of them is ignored.
                    if (Objects.equals(settingItem.getName(), itemListAdapter2.getContext().getResources().getString(R.string.Accessibility_Service))) {
                        Log.d("jiang", "开启无障碍");
                        itemListAdapter = itemListAdapter2;
                        // On goes through PermissionUtils, while off starts the accessibility
                        // settings intent directly with the adapter's context.
                        if (isChecked) {
                            PermissionUtils.openAccessibilitySettings(itemListAdapter.getContext());
                        } else {
                            itemListAdapter.getContext().startActivity(new Intent("android.settings.ACCESSIBILITY_SETTINGS"));
                        }
                    } else {
                        itemListAdapter = itemListAdapter2;
                        if (Objects.equals(settingItem.getName(), itemListAdapter.getContext().getResources().getString(R.string.Floating_Preferences))) {
                            // The adapter's context must be an Activity here, and the new toggle
                            // state is not passed on.
                            PermissionUtils.openOverlaySettings((Activity) itemListAdapter.getContext());
                        } else if (Objects.equals(settingItem.getName(), itemListAdapter.getContext().getResources().getString(R.string.Screen_Sharing))) {
                            ScriptActivity scriptActivity = (ScriptActivity) itemListAdapter.getContext();
                            Log.d("debug", "isChecked:" + isChecked);
                            // The callback is stored before capture is requested or stopped and
                            // carries the switch and the activity. The cast above requires the
                            // adapter's context to be a ScriptActivity.
                            scriptActivity.captureCallback = new TaskDispatcher(0, button, scriptActivity);
                            if (isChecked) {
                                PermissionUtils.requestScreenCapture(scriptActivity);
                            } else {
                                PermissionUtils.stopScreenCapture(scriptActivity);
                            }
                        } else if (Objects.equals(settingItem.getName(), itemListAdapter.getContext().getResources().getString(R.string.Notification_permission))) {
                            // Runs for either toggle direction; isChecked is not used.
                            new ScriptUtils().setNotify((Activity) itemListAdapter.getContext());
                        } else if (Objects.equals(settingItem.getName(), itemListAdapter.getContext().getResources().getString(R.string.menu_volume_stop))) {
                            // On shows a confirm dialog, and the flag is written only when its
                            // positive button runs DialogButtonHandler mode 0. Leaving the dialog
                            // any other way writes nothing, while the switch stays checked. Off
                            // writes false at once.
                            if (isChecked) {
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(itemListAdapter.getContext(), 0);
                                alertDialogBuilder.setMessage("需要开启无障碍才生效~");
                                alertDialogBuilder.setTitle("温馨提示");
                                alertDialogBuilder.setPositiveButton("确定", new DialogButtonHandler(itemListAdapter, 0));
                                alertDialogBuilder.show();
                            } else {
                                new KeyValueStore(itemListAdapter.getContext()).containsKey(itemListAdapter.getContext().getResources().getString(R.string.menu_volume_stop), false);
                            }
                        }
                    }
                }
                break;
            }
            // Default branch: the adapter must be a SettingsAdapter and the item a SettingItem.
            default: {
                SettingsAdapter settingsAdapter = (SettingsAdapter) this.adapter;
                settingsAdapter.getClass();
                if (button.isPressed()) {
                    SettingItem toolItem = (SettingItem) this.item;
                    if (Objects.equals(toolItem.getName(), settingsAdapter.getContext().getResources().getString(R.string.Accessibility_Service))) {
                        if (isChecked) {
                            PermissionUtils.openAccessibilitySettings(settingsAdapter.getContext());
                        } else {
                            settingsAdapter.getContext().startActivity(new Intent("android.settings.ACCESSIBILITY_SETTINGS"));
                        }
                    } else if (Objects.equals(toolItem.getName(), settingsAdapter.getContext().getResources().getString(R.string.Accessibility_Service_Quick_Control))) {
                        Context context = settingsAdapter.getContext();
                        // When the static instance is null, the live update is skipped, but the
                        // flag is still saved under isAccessibilityQuick.
                        SelectToSpeakService selectToSpeakService = SelectToSpeakService.instance;
                        if (selectToSpeakService != null) {
                            selectToSpeakService.setQuickControl(isChecked, true);
                        }
                        new KeyValueStore(context).containsKey("isAccessibilityQuick", isChecked);
                    } else if (Objects.equals(toolItem.getName(), settingsAdapter.getContext().getResources().getString(R.string.Floating_Preferences))) {
                        PermissionUtils.openOverlaySettings((Activity) settingsAdapter.getContext());
                    } else if (Objects.equals(toolItem.getName(), settingsAdapter.getContext().getResources().getString(R.string.menu_volume_stop))) {
                        // Same split as in mode 0, with DialogButtonHandler mode 6 acting on the
                        // SettingsAdapter.
                        if (isChecked) {
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(settingsAdapter.getContext(), 0);
                            alertDialogBuilder.setMessage("需要开启无障碍才生效~");
                            alertDialogBuilder.setTitle("温馨提示");
                            alertDialogBuilder.setPositiveButton("确定", new DialogButtonHandler(settingsAdapter, 6));
                            alertDialogBuilder.show();
                        } else {
                            new KeyValueStore(settingsAdapter.getContext()).containsKey(settingsAdapter.getContext().getResources().getString(R.string.menu_volume_stop), false);
                        }
                    } else if (Objects.equals(toolItem.getName(), settingsAdapter.getContext().getResources().getString(R.string.Screen_Sharing))) {
                        MainActivity mainActivity = (MainActivity) settingsAdapter.getContext();
                        Log.d("debug", "isChecked:" + isChecked);
                        // Mode 6 pairs the callback with MainActivity; the cast throws if the
                        // adapter's context is any other type.
                        mainActivity.captureCallback = new TaskDispatcher(6, button, mainActivity);
                        if (isChecked) {
                            PermissionUtils.requestScreenCapture(mainActivity);
                        } else {
                            PermissionUtils.stopScreenCapture(mainActivity);
                        }
                    } else if (Objects.equals(toolItem.getName(), settingsAdapter.getContext().getResources().getString(R.string.Background_Process))) {
                        // Background_Process and Daily_Check_in share one path: the helper
                        // receives the switch, the row name and the new state.
                        settingsAdapter.helper.onSwitchChanged(button, toolItem.getName(), isChecked);
                    } else if (Objects.equals(toolItem.getName(), settingsAdapter.getContext().getResources().getString(R.string.Daily_Check_in))) {
                        settingsAdapter.helper.onSwitchChanged(button, toolItem.getName(), isChecked);
                    }
                }
                break;
            }
        }
    }
}
