/*
 * Gives the direction to scroll toward a target adapter position as a point.
 */
package recyclerview;

import android.graphics.PointF;

public interface ScrollVectorProvider {
    PointF computeScrollVectorForPosition(int position);
}
