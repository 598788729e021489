/*
 * Handles both buttons of a reset confirmation for ScriptListAdapter, using the adapter's host
 * activity as context. Mode 0 clears every key in the script preferences store, resets
 * SpeechManager and shows a success toast. Any other mode only shows a cancel toast.
 */
package app.dispatch;

import android.content.DialogInterface;
import android.widget.Toast;

import androidx.datastore.preferences.core.MutablePreferences;
import androidx.datastore.preferences.core.Preferences;
import androidx.datastore.rxjava3.RxDataStore;
import androidx.fragment.app.FragmentActivity;

import io.reactivex.rxjava3.core.Single;

import java.util.Objects;

import speech.SpeechManager;
import top.ralravex.script.func.KeyValueStore;

public final class ScriptResetHandler implements DialogInterface.OnClickListener {
    public final int mode;
    public final ScriptListAdapter owner;

    public ScriptResetHandler(ScriptListAdapter owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    // 实现监听器（确定/取消按钮点击事件）
    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (this.mode) {
            case 0:
                ScriptListAdapter scriptListAdapter = this.owner;
                scriptListAdapter.getClass();
                FragmentActivity context = scriptListAdapter.host;
                // 仅为初始化存储而创建
                new KeyValueStore(context);
                // The store is looked up by name in the static KeyValueStore.instances map;
                // requireNonNull throws if the constructor above did not register it.
                RxDataStore<Preferences> store = KeyValueStore.instances.get("ralravexScript");
                Objects.requireNonNull(store);
                // Every key of the script store is removed.
                store.updateDataAsync(prefs -> {
                    MutablePreferences cleared = prefs.toMutablePreferences();
                    cleared.clear();
                    return Single.<Preferences>just(cleared);
                });
                // The reset and the success toast run right after the update is requested, without
                // waiting on the Single that updateDataAsync returns.
                SpeechManager.getInstance(context).reset();
                Toast.makeText(context, "成功", Toast.LENGTH_LONG).show();
                break;
            default:
                Toast.makeText(this.owner.host, "取消了", Toast.LENGTH_LONG).show();
                break;
        }
    }
}
