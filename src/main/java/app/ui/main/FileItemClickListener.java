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

    public FileItemClickListener(ProjectFilesFragment fileBrowserFragment) {
        this.fragment = fileBrowserFragment;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        ProjectFilesFragment fileBrowserFragment = this.fragment;
        // Only directories react to clicks, and files are ignored. position indexes fileItems, the
        // same list the adapter was built from.
        if (!((FileItem) fileBrowserFragment.fileItems.get(position)).getIsFile()) {
            fileBrowserFragment.showDirectory(((FileItem) fileBrowserFragment.fileItems.get(position)).getFile());
            fileBrowserFragment.fileAdapter.notifyDataSetChanged();
        }
    }
}
