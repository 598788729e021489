/*
 * Browses and packages the script project stored under ScriptUtils.getStorageDir. showDirectory
 * lists one folder into the ListView, folders first, hiding names that start with @ralravexScript,
 * and toggles the up, header and clear views by whether the folder is the storage root. onCreate
 * registers two activity-result launchers; onViewCreated creates the storage folder, shows the
 * root and wires the toolbar buttons, with packing gated by checkLogin. zipProject and addToZip
 * write a folder tree into a zip with entry names relative to that folder.
 */
package app.ui.fragment;

import app.coroutine.AccountUtils;
import app.coroutine.UiHelper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import executor.BackgroundExecutor;

import lombok.SneakyThrows;

import app.dispatch.ActionClickListener;
import app.dispatch.ItemListAdapter;
import app.tools.FileItem;
import app.task2.ActionRunner;
import app.task2.TaskRunnable;
import app.ui.main.FileItemClickListener;

import top.ralravex.script.R;
import top.ralravex.script.project.Project;
import top.ralravex.script.project.json.RalravexScriptJson;
import top.ralravex.script.func.ScriptUtils;

public class ProjectFilesFragment extends Fragment {
    public File rootDir;

    /**
     * Replaced by a new list on every non-empty listing, together with a new adapter wrapping it.
     */
    public ArrayList fileItems;
    public ItemListAdapter fileAdapter;
    public ListView fileList;
    public String currentPath;

    public ActivityResultLauncher<Intent> openDocJsonLauncher;
    public ActivityResultLauncher<Intent> createDocJsonLauncher;
    /** The zip handed to the packager app; deleted when it comes back (ImeClickListener 0). */
    public File temporarySubFile;

    /**
     * The layout id given here is not used for inflation, because onCreateView is overridden and
     * inflates the same layout itself.
     */
    public ProjectFilesFragment() {
        super(R.layout.fragment_project_files);
    }

    /**
     * 删除文件夹或文件
     */
    public static void deleteRecursively(File file) {
        // Children go first so each directory is empty when its own delete runs; failed deletes
        // are ignored, leaving whatever could not be removed.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursively(child);
                }
            }
        }
        file.delete();
    }

    /**
     格式化数据
     */
    public static String formatSize(long size) {
        // Uses 1024-based units with one decimal in the default locale: 512 gives 512 B, 1536
        // gives 1.5 KB and 3145728 gives 3.0 MB; zero and negatives give 0 B.
        if (size <= 0) return "0 B";
        if (size < 1024) return size + " B";
        if (size < 1024 * 1024) return String.format(Locale.getDefault(), "%.1f KB", size / 1024.0);
        return String.format(Locale.getDefault(), "%.1f MB", size / (1024.0 * 1024));
    }

    public final void showDirectory(String path) {
        // currentPath keeps the requested path unless that folder does not exist, when it falls
        // back to the storage root; the listing below still uses the requested path.
        currentPath = path;
        File dir = new File(path);

        File[] files = dir.listFiles();

        if (!dir.exists()) {
            currentPath = ScriptUtils.getStorageDir();
        }

        // listFiles gives null for a missing or unreadable folder, so those cases take this branch
        // like an empty one: at the root the header shows and the clear button hides, elsewhere
        // the up button shows.
        if (files == null || files.length == 0) {
            if (path.equals(ScriptUtils.getStorageDir())) {
                requireActivity().findViewById(R.id.project_files_h_top_layout).setVisibility(View.VISIBLE);
                requireActivity().findViewById(R.id.project_files_clear).setVisibility(View.GONE);
            } else {
                requireActivity().findViewById(R.id.project_files_up).setVisibility(View.VISIBLE);
            }

            // On an empty or unreadable directory the old adapter is emptied instead of replaced.
            if (fileAdapter != null) {
                fileAdapter.clear();
                fileAdapter.notifyDataSetChanged(); // 通知数据更新
            }
            return;
        }

        if (path.equals(ScriptUtils.getStorageDir())) {
            requireActivity().findViewById(R.id.project_files_up).setVisibility(View.GONE);
            requireActivity().findViewById(R.id.project_files_h_top_layout).setVisibility(View.GONE);
            requireActivity().findViewById(R.id.project_files_clear).setVisibility(View.VISIBLE);
        } else {
            requireActivity().findViewById(R.id.project_files_up).setVisibility(View.VISIBLE);
        }

        // 排序：将文件夹排在前面
        Arrays.sort(files, (o1, o2) -> {
            if (o1.isDirectory() && !o2.isDirectory()) return -1;
            if (!o1.isDirectory() && o2.isDirectory()) return 1;
            // Ties fall to case-insensitive name order, so b.txt sorts before C.txt.
            return o1.getName().compareToIgnoreCase(o2.getName());
        });

        fileList = requireActivity().findViewById(R.id.project_files_list);
        fileItems = new ArrayList<>();
        // 添加文件
        for (File file : files) {
            // Any file or folder whose name starts with "@ralravexScript" is hidden at every level.
            if (file.getName().startsWith("@ralravexScript")) {
                continue;
            }

            int icon = file.isDirectory() ? R.drawable.ic_file_folder : R.drawable.ic_file_file;
            String text = file.getName();
            boolean arrow = !file.isDirectory();
            // Child paths are joined with '/': path /x and name a.js give /x/a.js.
            String filePath = path + "/" + file.getName();
            fileItems.add(new FileItem(file, icon, text, arrow, filePath));
        }

        // A new adapter and click listener replace the previous ones on each rebuild.
        fileAdapter = new ItemListAdapter(requireActivity(), R.layout.project_files_item, fileItems, 3);
        fileList.setOnItemClickListener(new FileItemClickListener(this));
        fileList.setAdapter(fileAdapter);

    }

    /**
     * 将工程目录打包为 zip 文件
     */
    @SneakyThrows
    public static void zipProject(File dir, File outputFile) {
        // The output's parent folder is created if missing; failing that, an IOException is
        // thrown, which @SneakyThrows lets escape without a throws clause.
        File parent = outputFile.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("无法创建目录：" + parent.getAbsolutePath());
        }
        // try-with-resources closes the stream, finishing the zip, even when addToZip throws
        // partway.
        try (ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(outputFile)))) {
            addToZip(dir, dir, zos);
        }
    }

    /**
     * Recurses with rootDir unchanged so entry names stay relative to it; an unlistable folder is
     * skipped, and empty folders add no entries because only files are written.
     */
    public static void addToZip(File rootDir, File currentPath, ZipOutputStream zos) throws IOException {
        File[] files = currentPath.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            String name = f.getName();
            // Only folders with the hidden prefix are skipped here; files carrying it are still
            // zipped.
            if (f.isDirectory()) {
                // 跳过隐藏目录
                if (name.startsWith("@ralravexScript")) {
                    continue;
                }
                // 递归遍历
                addToZip(rootDir, f, zos);
            } else if (f.isFile()) {
                // Canonical paths resolve symbolic links and '..' before the containment check;
                // the root is recomputed for each file.
                String rootCanon = rootDir.getCanonicalPath();
                String pathCanon = f.getCanonicalPath();
                // 防止越界（符号链接等），必须仍在 rootDir 内
                if (!pathCanon.startsWith(rootCanon)) {
                    throw new IOException("文件不在工程目录内：" + pathCanon);
                }
                // 相对路径并标准化为 Zip 条目使用 '/'
                String relPath = pathCanon.substring(rootCanon.length());
                // 去掉开头的分隔符
                if (relPath.startsWith(File.separator)) {
                    relPath = relPath.substring(1);
                }
                String entryName = relPath.replace(File.separatorChar, '/');
                // 写入 Zip
                ZipEntry entry = new ZipEntry(entryName);
                // 记录最后修改时间
                entry.setTime(f.lastModified());
                zos.putNextEntry(entry);
                // 写数据
                try (FileInputStream fis = new FileInputStream(f)) {
                    // Copies in 8 KB chunks until read returns -1.
                    byte[] buf = new byte[8192];
                    int len;
                    while ((len = fis.read(buf)) != -1) {
                        zos.write(buf, 0, len);
                    }
                }
                zos.closeEntry();
            }
        }
    }

    /**
     * 没有账号手动点击登录
     */
    public final void checkLogin() {
        // Without a login, the email dialog opens with a login-required title and TaskRunnable
        // code 11; nothing else runs from here.
        if (!AccountUtils.isLoggedIn(requireContext())) {
            String title = getString(R.string.msg_login_required);

            UiHelper.showEmailDialog(new TaskRunnable(this, 11), title, this);
            return;
        }
        // A logged-in user goes straight to background work with code 13, given this fragment and
        // the application context.
        Context app = requireContext().getApplicationContext();
        BackgroundExecutor.execute(new ActionRunner(13, this, app));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_project_files, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d("debug", "onViewCreated");

        // 创建
        boolean failed = ScriptUtils.createStorageDir(requireContext());
        // createStorageDir reports failure with true; the screen is then left without a listing or
        // button handlers.
        if (failed) {
            Log.d("debug", "文件创建失败");
            return;
        }

        // 加载数据
        showDirectory(ScriptUtils.getStorageDir());

        // 点击
        requireActivity().findViewById(R.id.project_files_up).setOnClickListener(new ImeLongClickListener(this, 0));

        // 加载工程json
        RalravexScriptJson json = Project.info(getContext());
        if (json != null) {
            // Looked up through the activity's hierarchy, like the buttons, so the first view
            // there with each id is used; a null project info leaves the layout's title.
            TextView textView = requireActivity().findViewById(R.id.project_top_title);

            textView.setText(json.getName());
        }

        // 导入工程
        requireActivity().findViewById(R.id.project_import).setOnClickListener(new ImeLongClickListener(this, 1));

        // 打开工程
        Context context = requireContext();

        // This ActionClickListener is the app.dispatch one imported above, not the same-package
        // account listener.
        requireActivity().findViewById(R.id.project_package_export).setOnClickListener(new ActionClickListener(1, this, context));

        // 导出工程
        requireActivity().findViewById(R.id.project_export).setOnClickListener(new ImeLongClickListener(this, 2));

        // 打包工程：先登录，再检查会员
        requireActivity().findViewById(R.id.project_pack).setOnClickListener(v -> checkLogin());
    }

    /**
     * 进入fragment
     */
    @Override
    public void onResume() {
        Log.d("debug", "HomeFragment onResume");
        super.onResume();
    }

    /**
     * 创建fragment
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 导入
        ActivityResultContracts.StartActivityForResult openDoc = new ActivityResultContracts.StartActivityForResult();

        // Launchers are registered here because registerForActivityResult must be called before
        // the fragment is started; their results go to ImeClickListener with codes 0 and 1.
        openDocJsonLauncher = registerForActivityResult(openDoc, new ImeClickListener(this, 0));

        // 导出
        ActivityResultContracts.StartActivityForResult createDoc = new ActivityResultContracts.StartActivityForResult();

        createDocJsonLauncher = registerForActivityResult(createDoc, new ImeClickListener(this, 1));
    }
}
