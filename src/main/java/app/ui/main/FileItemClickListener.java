package app.ui.main;

import android.view.View;
import android.widget.AdapterView;

import app.model.FileItem;

public final class FileItemClickListener implements AdapterView.OnItemClickListener {
    public final FileBrowserFragment fragment;

    public FileItemClickListener(FileBrowserFragment fileBrowserFragment) {
        this.fragment = fileBrowserFragment;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        FileBrowserFragment fileBrowserFragment = this.fragment;
        // Only directories react to clicks, and files are ignored. position indexes fileItems, the
        // same list the adapter was built from.
        if (!((FileItem) fileBrowserFragment.fileItems.get(position)).getIsFile()) {
            fileBrowserFragment.showDirectory(((FileItem) fileBrowserFragment.fileItems.get(position)).getFile());
            fileBrowserFragment.fileAdapter.notifyDataSetChanged();
        }
    }
}
