package app.ui.main;

import android.view.View;
import android.widget.AdapterView;

import app.tools.FileItem;
import app.ui.fragment.ProjectFilesFragment;

/**
 * Row click of the project files list (ProjectFilesFragment; the old twin FileBrowserFragment stays
 * out of the build): a folder is opened.
 */
public final class FileItemClickListener implements AdapterView.OnItemClickListener {
    public final ProjectFilesFragment fragment;

    public FileItemClickListener(ProjectFilesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        // Only directories react to clicks, and files are ignored. position indexes fileItems, the
        // same list the adapter was built from.
        if (!((FileItem) fragment.fileItems.get(position)).getIsFile()) {
            fragment.showDirectory(((FileItem) fragment.fileItems.get(position)).getFile());
            fragment.fileAdapter.notifyDataSetChanged();
        }
    }
}
