/*
 * Handles dialog button clicks, choosing behavior by the kind given at construction and casting
 * target and payload to match. Kind 0 completes the delete confirmed in ActionClickListener kind
 * 0, refusing when too few comments would remain. Kind 1 clears speech data and reloads the topic
 * list. Kind 2 opens a download URL, kind 3 copies text, and kind 4 launches the membership
 * purchase screen. Any other kind forwards the click to Dialogs.onInputConfirmClick with a latch
 * and a string builder.
 */
package app.dispatch;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import app.ui.fragment.ProjectFilesFragment;
import app.home.TopicListFragment;
import app.effect.BaseActivity;
import speech.SpeechManager;

import top.ralravex.script.R;
import top.ralravex.script.js.Dialogs;
import top.ralravex.script.script.data.SpeechList;
import top.ralravex.script.ui.home.activity.MembershipPackPayActivity;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final Object target;
    public final Object payload;
    public final int kind;

    public DialogClickListener(int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0: {
                final ItemListAdapter that = (ItemListAdapter) target;
                final SpeechList item = (SpeechList) payload;

                // A null item ends the click with nothing stored or removed.
                if (item == null) {
                    break;
                }

                SpeechManager speechManager = SpeechManager.getInstance(that.getContext());
                long itemId = item.getId();
                int itemType = item.getType();
                // The list read with type -1 is the one rewritten below, minus the chosen item.
                ArrayList list = speechManager.queryByType(-1);

                if (itemType == 0) {
                    // Only type 0 items have a floor. Example: with exactly 5 comments, 5 <= 5
                    // refuses the delete; with 6, the delete proceeds and leaves 5.
                    ArrayList<SpeechList> comments = speechManager.queryByType(0);
                    // 删除失败，必须要有5条评论
                    if (comments.size() <= 5) {
                        MaterialAlertDialogBuilder bd = new MaterialAlertDialogBuilder(that.getContext(), 0);
                        bd.setTitle("温馨提示");
                        bd.setMessage("最少需要保留5条评论");
                        bd.setPositiveButton("确定", new EmptyClickListener(0));
                        bd.show();
                        // Returns instead of breaking, so neither the stored list nor the adapter
                        // is touched.
                        return;
                    }
                }

                // 直接过滤掉该项
                ArrayList filter = new ArrayList();
                // Matches by id, so every entry sharing the item's id is dropped, not just the
                // first one.
                for (Object obj : list) {
                    SpeechList speech = (SpeechList) obj;
                    if (speech.getId() == itemId) {
                        continue;
                    }
                    filter.add(speech);
                }
                // 更新列表
                speechManager.replaceAll(filter);
                // The store is rewritten first, and the adapter drops the item only after
                // replaceAll returns.
                that.remove(item);
                break;
            }
            case 1: {
                final TopicListFragment that = (TopicListFragment) target;
                final Context context = (Context) payload;
                // Clears the SpeechManager store, then reloads the fragment's topics so the list
                // shows the cleared data.
                SpeechManager speechManager = SpeechManager.getInstance(context);
                // 清空
                speechManager.clear();
                // 刷新列表
                that.loadTopics();
                break;
            }
            case 2: {
                final BaseActivity that = (BaseActivity) target;
                final String downloadUrl = (String) payload;
                // Any exception from parsing or starting the activity, such as no app handling the
                // URL, is caught and its message shown in a toast.
                try {
                    // 创建一个Intent用于跳转到浏览器
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(downloadUrl));

                    that.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(that, "无法打开下载链接: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case 3: {
                // 复制到剪切板
                Context that = (Context) target;
                // Unlike ActionClickListener kinds 3 and 4, the target may be any Context, and the
                // toast text comes from a string resource.
                ClipboardManager clipboard = (ClipboardManager) that.getSystemService(that.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("label", (String) payload);
                clipboard.setPrimaryClip(clip);
                // 轻提示
                Toast.makeText(that, R.string.kf_history_copy_success, Toast.LENGTH_SHORT).show();
                break;
            }
            case 4: {
                // 打开会员购买页面
                final ProjectFilesFragment that = (ProjectFilesFragment) target;
                Intent e = new Intent((Context) payload, MembershipPackPayActivity.class);
                // Starts the purchase screen through the fragment's createDocJsonLauncher, so its
                // result is delivered to that launcher's registered callback.
                that.createDocJsonLauncher.launch(e);
                break;
            }
            default: { // 输入框选择
                // Covers every kind not listed above. Target must be the CountDownLatch and
                // payload the StringBuilder that Dialogs expects; dialog and which are passed
                // through unchanged.
                Dialogs.onInputConfirmClick((CountDownLatch) target, (StringBuilder) payload, dialog, which);
            }
        }
    }
}
