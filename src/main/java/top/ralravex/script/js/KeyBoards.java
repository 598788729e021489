/*
 * Gives scripts control of the soft keyboard: each public method posts a KeyBoardsActionRunnable
 * carrying a code, 0 to 3 in the order show, hide, toggle, close, to the main looper. The static
 * apply methods do the actual work there, using focusedView to find the target view and imm() to
 * get the system input method service from the stored context.
 */
package top.ralravex.script.js;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import top.ralravex.script.service.FloatService;

/**
 * The soft keyboard of the app's window for scripts: show, hide, toggle and close (hide and drop
 * the focus of the input). Each runs on the main thread (KeyBoardsActionRunnable).
 */
public class KeyBoards {
    private final Context context;

    public KeyBoards(Context context) {
        this.context = context;
    }

    public void show() {
        // The call returns as soon as the runnable is posted, before the keyboard actually
        // changes.
        new Handler(Looper.getMainLooper()).post(new KeyBoardsActionRunnable(this, 0));
    }

    public void hide() {
        new Handler(Looper.getMainLooper()).post(new KeyBoardsActionRunnable(this, 1));
    }

    public void toggle() {
        new Handler(Looper.getMainLooper()).post(new KeyBoardsActionRunnable(this, 2));
    }

    public void close() {
        new Handler(Looper.getMainLooper()).post(new KeyBoardsActionRunnable(this, 3));
    }

    // The focused view of the script's activity, or of the one the float button was bound from.
    private View focusedView() {
        Activity activity = context instanceof Activity ? (Activity) context
                : FloatService.floatService != null ? FloatService.floatService.getActivity() : null;
        if (activity == null) return null;
        View view = activity.getCurrentFocus();
        // When nothing has focus, the decor view is used instead, so hide and close still have a
        // window token to pass.
        return view != null ? view : activity.getWindow().getDecorView();
    }

    private InputMethodManager imm() {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static void applyShow(KeyBoards keyBoards) {
        View view = keyBoards.focusedView();
        if (view != null) {
            // Focus is requested first because showSoftInput acts on a view that has focus.
            view.requestFocus();
            keyBoards.imm().showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void applyHide(KeyBoards keyBoards) {
        View view = keyBoards.focusedView();
        if (view != null) {
            keyBoards.imm().hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void applyToggle(KeyBoards keyBoards) {
        // Toggle needs no view, so it runs even when no activity can be found.
        keyBoards.imm().toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
    }

    public static void applyClose(KeyBoards keyBoards) {
        View view = keyBoards.focusedView();
        if (view != null) {
            keyBoards.imm().hideSoftInputFromWindow(view.getWindowToken(), 0);
            // Unlike applyHide, close also drops focus, so the input no longer holds it.
            view.clearFocus();
        }
    }
}
