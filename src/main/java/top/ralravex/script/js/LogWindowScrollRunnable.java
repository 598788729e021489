/*
 * Packs a target, two ints and a kind into a Runnable. Kinds 0 to 2 treat the target as a
 * LogWindowManager and pass the ints as position, size or offset; other kinds treat it as a
 * ListScroller and move its list toward index first, using half of second as each step.
 */
package top.ralravex.script.js;

import scroll.ListScroller;

/**
 * 包装滚动处理类
 */
public final class LogWindowScrollRunnable implements Runnable {
    public final int first;
    public final int second;
    public final Object target;
    public final int kind;

    public LogWindowScrollRunnable(Object target, int first, int second, int kind) {
        this.kind = kind;
        this.target = target;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        // Kinds 0 to 2 need a LogWindowManager target and every other kind a ListScroller; a
        // mismatched pair throws ClassCastException when run.
        switch (this.kind) {
            case 0: {
                int first = this.first;
                int second = this.second;
                LogWindowManager.applyPosition((LogWindowManager) this.target, first, second);
                return;
            }
            case 1: {
                int first = this.first;
                int second = this.second;
                LogWindowManager.applySize((LogWindowManager) this.target, first, second);
                return;
            }
            case 2: {
                int first = this.first;
                int second = this.second;
                LogWindowManager.applyOffset((LogWindowManager) this.target, first, second);
                return;
            }
            default:
                // 先向上滚动到目标位置，再向下滚动直到目标位置可见
                while (true) {
                    ListScroller scroller = (ListScroller) this.target;
                    // Steps while the first visible index is at or past first and the list can
                    // still move up; e.g. first=10, second=200 steps by 100 until the first
                    // visible index is 9 or less.
                    if (scroller.listView.getFirstVisiblePosition() + 1 <= this.first || !scroller.listView.canScrollList(-1)) {
                        break;
                    }
                    scroller.scrollBy(this.second / 2);
                }
                while (true) {
                    ListScroller listScroller = (ListScroller) this.target;
                    // Steps the other way while the last visible index is no greater than first
                    // and the list can still move down, stopping once it passes first.
                    if (listScroller.listView.getLastVisiblePosition() - 1 < this.first && listScroller.listView.canScrollList(1)) {
                        listScroller.scrollBy((-this.second) / 2);
                    } else {
                        return;
                    }
                }
        }
    }
}
