package top.ralravex.script.struct;

/**
 * A node's bounds as left, top, width and height (RalravexScript hands them to scripts).
 */
public class IBounds {
    public final int left;
    public final int top;
    public final int width;
    public final int height;

    public IBounds(int left, int top, int width, int height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }
}
