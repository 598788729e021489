/*
 * Answers a long press on any topic row with a confirm dialog to delete all topics and
 * reinitialize. The pressed position is ignored, and confirming hands the fragment and context to
 * DialogClickListener mode 1.
 */
package app.home;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AlertDialog;
import app.dispatch.DialogClickListener;

public final class TopicLongClickListener implements AdapterView.OnItemLongClickListener {

    public final TopicListFragment fragment;
    public final Context context;

    public TopicLongClickListener(TopicListFragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
    }

    @Override
    public final boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
        Log.d("debug", "listView长按点击了");
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context, 0);
        builder.setTitle("确定删除所有话术，并初始化嘛？");
        builder.setPositiveButton("确定", new DialogClickListener(1, fragment, this.context));
        builder.show();
        // Returning true consumes the long press, so no normal item click follows it.
        return true;
    }
}
