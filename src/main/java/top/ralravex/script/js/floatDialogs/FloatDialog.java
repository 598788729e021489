/*
 * Wraps a dialog's message view so script code can change its text. setContent posts an
 * ActionRunner to the main looper, and updateContent is the static entry point to the private
 * setter, which touches the view and so belongs on the main thread.
 */
package top.ralravex.script.js.floatDialogs;

import app.task2.ActionRunner;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

public class FloatDialog {
    private final TextView contentTextView;
    private final View dialogView;
    
    public FloatDialog(TextView contentTextView, View dialogView) {
        this.contentTextView = contentTextView;
        this.dialogView = dialogView;
    }
    
    public void setContent(String content) {
        // A null text view makes setContent a silent no-op.
        if (contentTextView != null) {
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new ActionRunner(0,this,content));
        }
    }
    
    public static void updateContent(FloatDialog dialog, String newContent) {
    	dialog.setContentText(newContent);
    }
    
    private void setContentText(String content) {
        contentTextView.setText(content);
    }
}
