package app.dispatch;

import android.content.DialogInterface;
import android.widget.Toast;

import java.util.Objects;

import fragment.ActivityContext;
import speech.SpeechManager;
import store.ScriptEngineHolder;
import top.ralravex.script.func.KeyValueStore;

/**
 * Confirm and cancel listener for the reset dialog. Mode 0 resets the script store and speech
 * data. Any other mode only reports cancellation.
 */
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
                ActivityContext context = scriptListAdapter.host;
                // 仅为初始化存储而创建
                new KeyValueStore(context);
                // Looked up after the constructor call above. requireNonNull throws if no store is
                // registered under this name.
                ScriptEngineHolder store = (ScriptEngineHolder) KeyValueStore.stores.get("ralravexScript");
                Objects.requireNonNull(store);
                store.update(new org.mozilla.javascript.typedarrays.UpdateFunction(11));
                SpeechManager.getInstance(context).reset();
                // Duration 1 is Toast.LENGTH_LONG.
                Toast.makeText(context, "成功", 1).show();
                break;
            default:
                Toast.makeText(this.owner.host, "取消了", 1).show();
                break;
        }
    }
}
