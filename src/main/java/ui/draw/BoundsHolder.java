/*
 * Mutable pair of an index, starting at 0, and a reusable RectF for bounds.
 */
package ui.draw;

import android.graphics.RectF;

public final class BoundsHolder {
    public int index;

    public final RectF bounds = new RectF();

    public BoundsHolder() {
        this.index = 0;
    }
}
