/*
 * Runs one action for a dialog button click, chosen by the mode given at construction, with the
 * target object supplying the context and the follow-up calls. SwitchChangeHandler creates it with
 * modes 0 and 6 for the positive button of its volume-stop confirmation. The actions are: writing
 * a flag through KeyValueStore, saving typed topic lines to SpeechManager, queueing a LogTask,
 * starting an app packaging job behind a progress dialog, or running an ActionRunner. It holds no
 * state besides its two final fields, so one instance can serve repeated clicks.
 */
package app.dispatch;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import adapters.SettingsAdapter;
import executor.BackgroundExecutor;
import app.home.TopicListFragment;
import app.ui.fragment.ProjectFilesFragment;
import app.task2.ActionRunner;
import app.task2.ConfirmThreadTask;
import app.tools.LogTask;

import java.io.File;

import speech.SpeechManager;

import top.ralravex.script.R;
import top.ralravex.script.ui.home.LogActivity;
import top.ralravex.script.func.KeyValueStore;
import top.ralravex.script.func.ScriptUtils;

/**
 * Dialog button listener keyed by mode. Each mode casts the target to a fixed type: 0
 * ItemListAdapter, 1 TopicListFragment, 2 LogActivity, 3 ProjectFilesFragment, 5 ActionRunner, 6
 * SettingsAdapter, and any other value an Activity. The library mode 4 is set aside in
 * DialogButtonHandlerLibrary.java.
 */
public final class DialogButtonHandler implements DialogInterface.OnClickListener {
    public final int mode;
    public final Object target;

    /**
     * Nothing is checked here; a target that does not match the mode only fails at click time,
     * with ClassCastException from the cast in onClick.
     */
    public DialogButtonHandler(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    // 对话框按钮点击事件
    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (this.mode) {
            case 0: {
                ItemListAdapter itemListAdapter = (ItemListAdapter) this.target;
                // getClass() dereferences the target, so a null target throws NullPointerException
                // here before anything is stored.
                itemListAdapter.getClass();
                // Uses the menu_volume_stop string as key and passes true. The switch-off path in
                // SwitchChangeHandler passes false directly, so true is written only after the
                // user confirms with the positive button.
                new KeyValueStore(itemListAdapter.getContext()).containsKey(itemListAdapter.getContext().getResources().getString(R.string.menu_volume_stop), true);
                return;
            }
            case 1: {
                TopicListFragment topicListFragment = (TopicListFragment) this.target;
                topicListFragment.getClass();
                // The dialog must be an AlertDialog containing the topic input views. If either
                // view is missing, the handler returns without doing anything.
                AlertDialog alertDialog = (AlertDialog) dialog;
                EditText editText = (EditText) alertDialog.findViewById(R.id.topicEditText);
                RadioGroup radioGroup = (RadioGroup) alertDialog.findViewById(R.id.rg_speech_type);
                if (editText == null || radioGroup == null || editText.getText() == null) {
                    return;
                }
                // The comment radio button gives type 0; any other checked id, including -1 when
                // nothing is checked, gives 1.
                int speechType = radioGroup.getCheckedRadioButtonId() != R.id.rb_comment ? 1 : 0;
                if (editText.getText().toString().isEmpty()) {
                    return;
                }
                // Each line becomes its own entry, so "a\nb" adds two items of the chosen type.
                // Empty lines in the middle such as "a\n\nb" are kept as empty strings, while
                // trailing ones are dropped by split.
                SpeechManager.getInstance(topicListFragment.getContext()).add(speechType, editText.getText().toString().split("\n"));
                Log.d("debug", editText.getText().toString());
                Log.d("debug", ScriptUtils.getAndroidId(topicListFragment.getContext()));
                Log.d("debug", new KeyValueStore(topicListFragment.getContext()).getString("ralravexScript:speech"));
                topicListFragment.loadTopics();
                return;
            }
            case 2: {
                LogActivity logActivity = (LogActivity) this.target;
                logActivity.getClass();
                LogTask logTask = new LogTask(logActivity, 1);
                // Queued on LogActivity's shared static executor instead of running inline; the 1
                // selects the LogTask mode.
                LogActivity.executor.execute(logTask);
                return;
            }
            case 3: {
                ProjectFilesFragment projectFilesFragment = (ProjectFilesFragment) this.target;
                Context requireContext = projectFilesFragment.requireContext();
                // The condition short-circuits, so mkdirs is tried only when the cache
                // subdirectory is missing; if it still cannot be created, the error dialog below
                // is shown instead.
                File file = new File(requireContext.getCacheDir(), "pack-export");
                if (file.exists() || file.mkdirs()) {
                    File apkFile = new File(file, "packager-release.apk");
                    View inflate = LayoutInflater.from(requireContext).inflate(R.layout.dialog_pack_progress, null);
                    ProgressBar progressBar = (ProgressBar) inflate.findViewById(R.id.packProgressBar);
                    TextView textView = (TextView) inflate.findViewById(R.id.packProgressText);
                    progressBar.setIndeterminate(true);
                    textView.setText(R.string.text_pack_progress);
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(requireContext, 0);
                    alertDialogBuilder.setTitle(R.string.title_pack_app);
                    alertDialogBuilder.setView(inflate);
                    // A non-cancelable dialog cannot be dismissed by back presses or outside
                    // touches while the packaging job runs.
                    alertDialogBuilder.setCancelable(false);
                    Dialog dialogCreate = alertDialogBuilder.create();
                    dialogCreate.show();
                    // ConfirmThreadTask receives the target apk path, the dialog already shown and
                    // its two progress views, together with the fragment and context.
                    BackgroundExecutor.execute(new ConfirmThreadTask(projectFilesFragment, apkFile, dialogCreate, progressBar, textView, requireContext, 1));
                    return;
                }
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(requireContext, 0);
                alertDialogBuilder.setTitle(R.string.title_pack_app);
                alertDialogBuilder.setMessage(alertDialogBuilder.getContext().getText(R.string.error_pack_dir_create_failed));
                // A null listener makes OK only dismiss the error dialog; nothing is retried.
                alertDialogBuilder.setNegativeButton(R.string.button_ok, (DialogInterface.OnClickListener) null);
                alertDialogBuilder.show();
                return;
            }
            case 5: {
                ActionRunner actionRunner = (ActionRunner) this.target;
                // Runs synchronously on the thread that delivers the click.
                actionRunner.run();
                return;
            }
            case 6: {
                SettingsAdapter settingsAdapter = (SettingsAdapter) this.target;
                settingsAdapter.getClass();
                new KeyValueStore(settingsAdapter.getContext()).containsKey(settingsAdapter.getContext().getResources().getString(R.string.menu_volume_stop), true);
                return;
            }
            default: {
                Activity activity = (Activity) this.target;
                // The cast throws ClassCastException when the target is not an Activity.
                Toast.makeText(activity, "知道了", Toast.LENGTH_SHORT).show();
                return;
            }
        }
    }
}
