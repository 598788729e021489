/*
 * Computes scrollbar range, offset and extent from two boundary child views. Values are either
 * item counts or, when pixelBased, pixels scaled by the average pixel size per item. Each method
 * returns 0 when the layout has no children, the state has no items, or either view is null.
 */
package app.coroutine;

public abstract class ScrollCalculations {
    public static int countItemsBetween(final recyclerview.Z_2 state, final x0.x_2 orientation,
        final android.view.View view, final android.view.View view2, final androidx.recyclerview.widget.a_2 layoutManager, final boolean pixelBased) {

        if (layoutManager.getChildCount() == 0 || state.getItemCount() == 0 || view == null || view2 == null) {
            return 0;
        }
        // Item mode counts the positions inclusively; for example, layout positions 3 and 7 give
        // |3-7|+1 = 5.
        if (!pixelBased) {
        return (int) (Math.abs(((recyclerview.M_2) view.getLayoutParams()).getViewLayoutPosition() -
        ((recyclerview.M_2) view2.getLayoutParams()).getViewLayoutPosition()) + 1);
        } else {

            // Pixel mode takes the span from orientation.e(view) to orientation.b(view2) and caps
            // it at getTotalSpace().
            final int viewSpacePerItem = orientation.b(view2) - orientation.e(view);
            return Math.min(orientation.getTotalSpace(), viewSpacePerItem);
        }
    }

    public static int computeScrollOffset(final recyclerview.Z_2 state, final x0.x_2 orientation,
        final android.view.View view, final android.view.View view2, final androidx.recyclerview.widget.a_2 layoutManager, final boolean pixelBased, final boolean reversed) {
        if (layoutManager.getChildCount() == 0 || state.getItemCount() == 0 || view == null || view2 == null) {
            return 0;
        }
        final int min = Math.min(((recyclerview.M_2) view.getLayoutParams()).getViewLayoutPosition(), ((recyclerview.M_2) view2.getLayoutParams()).getViewLayoutPosition());
        final int max = Math.max(((recyclerview.M_2) view.getLayoutParams()).getViewLayoutPosition(), ((recyclerview.M_2) view2.getLayoutParams()).getViewLayoutPosition());
        final int scrollOffset;
        // Reversed counts the items after the larger position; for example, 20 items with max 7
        // give 20-7-1 = 12. Otherwise it counts the items before the smaller position.
        if (reversed) {
            scrollOffset = Math.max(0, state.getItemCount() - max - 1);
        } else {
            scrollOffset = Math.max(0, min);
        }
        if (!pixelBased) {
            return scrollOffset;
        }
        final float mFirstVisiblePositionOffset = orientation.getStartAfterPadding() - orientation.e(view);
        final float mScrolledPixelsFromFirstVisiblePosition = Math.abs(orientation.b(view2) - orientation.e(view));
        // Average pixels per item over the inclusive position range. The +1 keeps the divisor at 1
        // or more when both views share a position.
        final float itemsForSpace = mScrolledPixelsFromFirstVisiblePosition / (Math.abs(((recyclerview.M_2) view.getLayoutParams())
            .getViewLayoutPosition() - ((recyclerview.M_2) view2.getLayoutParams()).getViewLayoutPosition()) + 1);

        // Items before the range times the per-item size, plus the start adjustment. For example,
        // 5 items at 40.0 px with an adjustment of -10 round to 190.
        return Math.round(scrollOffset * itemsForSpace + mFirstVisiblePositionOffset);
    }

    public static int computeScrollExtent(final recyclerview.Z_2 state, final x0.x_2 orientation,
        final android.view.View view, final android.view.View view2, final androidx.recyclerview.widget.a_2 layoutManager, final boolean pixelBased) {
        if (layoutManager.getChildCount() == 0 || state.getItemCount() == 0 || view == null || view2 == null) {
            return 0;
        }
        if (!pixelBased) {
            // Item mode reports the whole item count as the extent.
            return state.getItemCount();
        }
        final int childSpaceForSpan = orientation.b(view2) - orientation.e(view);
        // Estimates the total content size as average pixels per item times the item count,
        // truncated to int. For example, 200 px over 5 positions with 50 items gives 2000.
        return (int) (((float) childSpaceForSpan / (Math.abs(((recyclerview.M_2) view
            .getLayoutParams()).getViewLayoutPosition() - ((recyclerview.M_2) view2.getLayoutParams()).getViewLayoutPosition()) + 1)) * state.getItemCount());
    }
}
