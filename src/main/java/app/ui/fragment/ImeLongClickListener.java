package app.ui.fragment;

import android.content.Intent;
import android.view.View;

import java.io.File;

/**
 * ProjectFilesFragment's buttons: kind 0 goes up one directory, 1 imports the project json (opens a
 * document), 2 exports it (creates a document). The documents come back to ImeClickListener.
 */
public final class ImeLongClickListener implements View.OnClickListener {
    public final ProjectFilesFragment fragment;
    public final int kind;

    public ImeLongClickListener(ProjectFilesFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0: {
                File parentFile = new File(fragment.currentPath).getParentFile();
                // At the filesystem root getParentFile returns null, so the click does nothing.
                if (parentFile != null) {
                    fragment.showDirectory(parentFile.getPath());
                }
                break;
            }
            case 1: {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("application/json");
                fragment.openDocJsonLauncher.launch(intent);
                break;
            }
            default: {
                Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("application/json");
                intent.putExtra(Intent.EXTRA_TITLE, "ralravexScript.json");
                fragment.createDocJsonLauncher.launch(intent);
                break;
            }
        }
    }
}
