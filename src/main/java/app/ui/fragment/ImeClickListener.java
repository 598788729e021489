/*
 * Each result is routed by kind to one of two flows, and both move the project file in the storage
 * directory through copy. The import flow writes a picked document over that file, re-reads the
 * project to refresh the title bar and the directory listing, and confirms with a toast. The
 * export flow copies the same file into a newly created document, or resumes packaging when no
 * document came back. Any failure is logged and shown as a toast instead of being thrown.
 */
package app.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import top.ralravex.script.R;
import top.ralravex.script.func.ScriptUtils;
import top.ralravex.script.project.Project;

/**
 * Results of ProjectFilesFragment's two launchers.
 * Kind 0 (openDocJsonLauncher): back from the packager, the zip handed to it (temporarySubFile) is
 * deleted; otherwise a picked json document is imported as the project's ralravexScript.json.
 * Kind 1 (createDocJsonLauncher): a created document receives the exported ralravexScript.json;
 * a plain RESULT_OK comes from the membership purchase, and packaging is started again.
 */
public final class ImeClickListener implements ActivityResultCallback<ActivityResult> {
    public final ProjectFilesFragment fragment;
    public final int kind;

    public ImeClickListener(ProjectFilesFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        // The Intent is null when the launched activity returned none, so uri is null then as well
        // as when the Intent carries no data.
        Uri uri = result.getData() != null ? result.getData().getData() : null;
        switch (kind) {
            case 0:
                // This check comes before the result code, so a return from the packager only
                // deletes the temporary zip and never imports, whatever the result was.
                if (fragment.temporarySubFile != null) {
                    // 打包助手返回，删除临时压缩包
                    if (fragment.temporarySubFile.exists()) {
                        fragment.temporarySubFile.delete();
                    }
                    fragment.temporarySubFile = null;
                    return;
                }
                // isAdded guards the requireContext and requireActivity calls below, which throw
                // once the fragment is detached.
                if (result.getResultCode() != Activity.RESULT_OK || uri == null || !fragment.isAdded()) {
                    return;
                }
                // 导入工程配置
                try (InputStream in = fragment.requireContext().getContentResolver().openInputStream(uri);
                     OutputStream out = new FileOutputStream(new File(ScriptUtils.getStorageDir(), "ralravexScript.json"))) {
                    // After the copy, Project.reloadInfo re-reads the project, so the top title
                    // shows the imported project's name.
                    copy(in, out);
                    ((TextView) fragment.requireActivity().findViewById(R.id.project_top_title))
                            .setText(Project.reloadInfo(fragment.requireContext()).getName());
                    fragment.showDirectory(ScriptUtils.getStorageDir());
                    Toast.makeText(fragment.requireContext(), "导入成功", Toast.LENGTH_SHORT).show();
                } catch (IOException | NullPointerException e) {
                    // NullPointerException is caught as well, for example when a stream from the
                    // content resolver is null and copy uses it.
                    Log.d("debug", "导入失败：" + e.getMessage());
                    Toast.makeText(fragment.requireContext(), "导入失败", Toast.LENGTH_SHORT).show();
                }
                return;
            default:
                if (result.getResultCode() != Activity.RESULT_OK || !fragment.isAdded()) {
                    return;
                }
                // A RESULT_OK with no document means the result is not an export, so packaging
                // goes on through checkLogin.
                if (uri == null) {
                    // 会员开通成功，继续打包
                    fragment.checkLogin();
                    return;
                }
                // 导出工程配置
                Context context = fragment.requireContext();
                // Export reads the same storage-directory file that import writes.
                try (InputStream in = new FileInputStream(new File(ScriptUtils.getStorageDir(), "ralravexScript.json"));
                     OutputStream out = context.getContentResolver().openOutputStream(uri)) {
                    copy(in, out);
                    Toast.makeText(context, "导出成功", Toast.LENGTH_SHORT).show();
                } catch (IOException | NullPointerException e) {
                    Log.d("debug", "导出失败：" + e.getMessage());
                    Toast.makeText(context, "导出失败", Toast.LENGTH_SHORT).show();
                }
                return;
        }
    }

    /**
     * Writes only len bytes per round, so a short final read adds no stale bytes; the callers'
     * try-with-resources closes both streams.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int len;
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
    }
}
