/*
 * Wraps a show, hide, toggle or close action on a KeyBoards instance in a Runnable, with the
 * action chosen by an integer kind fixed at construction.
 */
package top.ralravex.script.js;

/**
 * 包装处理器
 */
public final class KeyBoardsActionRunnable implements Runnable {
    public final KeyBoards keyBoards;
    public final int kind;

    public KeyBoardsActionRunnable(KeyBoards keyBoards, int kind) {
        this.kind = kind;
        this.keyBoards = keyBoards;
    }

    @Override
    public final void run() {
        // Kind 0 shows, 1 hides and 2 toggles; any other value, including a negative one, closes.
        switch (this.kind) {
            case 0:
                KeyBoards.applyShow(this.keyBoards);
                return;
            case 1:
                KeyBoards.applyHide(this.keyBoards);
                return;
            case 2:
                KeyBoards.applyToggle(this.keyBoards);
                return;
            default:
                KeyBoards.applyClose(this.keyBoards);
                return;
        }
    }
}
