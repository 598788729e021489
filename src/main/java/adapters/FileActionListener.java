/*
 * Turns a tap on a file row's button into an action on the FileItem the listener was built with,
 * and kind picks the action. Only kind 0 runs the file, through a new Engines built on the
 * adapter's context. Every other kind shares the file: it builds a content URI from the
 * FileProvider whose authority is the package name plus ".provider", then opens a chooser titled
 * with the item's name.
 */
package adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.core.content.FileProvider;

import java.io.File;

import app.dispatch.ItemListAdapter;
import app.tools.FileItem;
import top.ralravex.script.js.Engines;

/**
 * Row buttons of the project-file list (ItemListAdapter view type 3). Kind 0 runs the .js file;
 * kind 1 hands the text file to another app through the share sheet.
 */
public final class FileActionListener implements View.OnClickListener {
    public final ItemListAdapter adapter;
    public final FileItem item;
    public final int kind;

    public FileActionListener(ItemListAdapter adapter, FileItem item, int kind) {
        this.adapter = adapter;
        this.item = item;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        Context context = adapter.getContext();
        File file = new File(item.getFile());
        switch (kind) {
            case 0:
                new Engines(context).execScript(file, false);
                break;
            default: {
                // getUriForFile throws IllegalArgumentException when the file lies outside the
                // paths that provider is configured to share.
                Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                // The read grant lets the chosen app open the content URI for this one send.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(Intent.createChooser(intent, item.getName()));
                break;
            }
        }
    }
}
