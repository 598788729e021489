/*
 * One OnTouchListener class serving three roles by kind: 0 and 1 forward to the log window's drag
 * and resize handlers and return their result, and other kinds treat obj as a TapHandler and track
 * taps each time a finger lifts.
 */
package top.ralravex.script.js;

import android.view.MotionEvent;

import gesture.TapHandler;

/**
 * 触摸监听，按 kind 转发给日志窗口或点击处理器
 */
public final class TouchDispatchListener implements android.view.View.OnTouchListener {
    public final Object obj;
    public final int kind;

    public TouchDispatchListener(Object obj, int kind) {
        this.kind = kind;
        this.obj = obj;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(android.view.View view, MotionEvent motionEvent) {
        switch (this.kind) {
            case 0:
                return LogWindowManager.onDragTouch((LogWindowManager) this.obj, view, motionEvent);
            case 1:
                return LogWindowManager.onResizeTouch((LogWindowManager) this.obj, view, motionEvent);
            default:
                TapHandler tapHandler = (TapHandler) this.obj;
                // Action 1 is MotionEvent.ACTION_UP; every other action is ignored, and false is
                // returned so the event is never consumed here.
                if (motionEvent.getAction() == 1) {
                    long currentTimeMillis = java.lang.System.currentTimeMillis() - tapHandler.lastTapTime;
                    // 距上次抬起超过 300ms 时不算连续点击
                    if (currentTimeMillis < 0 || currentTimeMillis > 300) {
                        tapHandler.doubleTap = false;
                    }
                    tapHandler.handleTap();
                    // Setting doubleTap after handleTap lets the next lift within 300ms see it as
                    // true, and lastTapTime takes a fresh reading rather than the earlier one.
                    tapHandler.doubleTap = true;
                    tapHandler.lastTapTime = java.lang.System.currentTimeMillis();
                }
                return false;
        }
    }
}
