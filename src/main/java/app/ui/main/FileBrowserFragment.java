/*
 * Lists a directory as a clickable file list, starting at the app storage directory and moving
 * through it as the user opens folders, goes up or refreshes. showDirectory is the single entry
 * point. It records currentPath, rebuilds fileItems and a new ItemListAdapter, and toggles the
 * back button and two other views depending on whether the path is the storage root and whether it
 * has entries. The listeners attached in w call back into showDirectory with currentPath, so
 * currentPath must stay in step with what is shown.
 */
package app.ui.main;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import n0.t_2;

import app.model.FileItem;
import app.task.ActionClickListener;
import app.task.ItemListAdapter;

import top.ralravex.script.R;
import top.ralravex.script.func.AppCache;
import top.ralravex.script.project.Project;
import top.ralravex.script.project.json.RalravexScriptJson;

public class FileBrowserFragment extends t_2 {
    public ListView fileListView;
    public ItemListAdapter fileAdapter;
    public ArrayList fileItems;
    public String currentPath;

    public FileBrowserFragment() {
        f0 = 2131492933;
    }

    public final void showDirectory(String path) {
        // currentPath is set before listing, so later back and refresh clicks use the requested
        // path; it is replaced only when the directory does not exist.
        currentPath = path;
        File directory = new File(path);
        File[] files = directory.listFiles();

        // A missing directory makes listFiles return null, so the empty branch below runs with the
        // original path while currentPath falls back to the storage directory.
        if (!directory.exists()) {
            currentPath = AppCache.getStorageDir();
        }
        if (files != null && files.length != 0) {
            if (path.equals(AppCache.getStorageDir())) {
                z().findViewById(R.id.home_back_button).setVisibility(View.GONE);
                z().findViewById(2131296779).setVisibility(View.GONE);
                z().findViewById(2131296591).setVisibility(View.VISIBLE);
            } else {
                z().findViewById(R.id.home_back_button).setVisibility(View.VISIBLE);
            }

            // Directories sort first, then names in String order, so a folder named z precedes a
            // file named a.
            Arrays.sort(files, new SortComparator(0));
            fileListView = z().findViewById(R.id.home_file_list);
            fileItems = new ArrayList<>();
            for (File file : files) {
                // Entries starting with @ralravexScript are hidden but still counted as non-empty
                // above, so a directory holding only them shows an empty list.
                if (file.getName().startsWith("@ralravexScript")) {
                    continue;
                }
                int iconResId = file.isDirectory() ? 2131230908 : 2131230903;
                fileItems.add(new FileItem(file, iconResId, file.getName(), !file.isDirectory(),
                        path + "/" + file.getName()));
            }
            // A new adapter is built on every non-empty listing, and the click listeners notify
            // whichever adapter fileAdapter points to afterwards.
            fileAdapter = new ItemListAdapter(z(), 2131492896, fileItems, 3);
            fileListView.setOnItemClickListener(new FileItemClickListener(this));
            fileListView.setAdapter(fileAdapter);
        } else {
            if (path.equals(AppCache.getStorageDir())) {
                z().findViewById(2131296779).setVisibility(View.VISIBLE);
                z().findViewById(2131296591).setVisibility(View.GONE);
            } else {
                z().findViewById(R.id.home_back_button).setVisibility(View.VISIBLE);
            }
            // fileAdapter stays null until a non-empty directory has been shown once, so an empty
            // first listing leaves the list untouched.
            if (fileAdapter != null) {
                fileAdapter.clear();
                fileAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public final View m(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(2131492933, container, false);
    }

    @Override
    public final void s() {
        Log.d("debug", "HomeFragment onResume");
        this.P = true;
    }

    @Override
    public final void w(View view, Bundle savedInstanceState) {

        Log.d("debug", "onViewCreated");
        // When creating storage fails, no listing is shown and none of the buttons get listeners.
        if (AppCache.createStorageFailed(B())) {
            Log.d("debug", "文件创建失败");
            return;
        }
        // The listing runs before any listener is attached, so currentPath is set by the time the
        // back button can be pressed.
        showDirectory(AppCache.getStorageDir());
        z().findViewById(R.id.home_back_button).setOnClickListener(new FileBrowserClickListener(this, 0));
        RalravexScriptJson ralravexScriptJson = Project.info(getContext());

        if (ralravexScriptJson != null) {
            TextView projectName = z().findViewById(R.id.home_project_name);
            projectName.setText(ralravexScriptJson.getName());
        }

        z().findViewById(R.id.home_refresh_button).setOnClickListener(new FileBrowserClickListener(this, 1));

        Context context = B();
        z().findViewById(2131296589).setOnClickListener(new ActionClickListener(1, this, context));

        z().findViewById(2131296588).setOnClickListener(new FileBrowserClickListener(this, 2));
    }
}
