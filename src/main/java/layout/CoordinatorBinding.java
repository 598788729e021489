/*
 * View binding that keeps one view, the coordinator layout, and hands it back from getRoot so
 * callers can use it as the content view.
 */
package layout;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import androidx.viewbinding.ViewBinding;

public final class CoordinatorBinding implements ViewBinding {
  public final CoordinatorLayout root;

  public CoordinatorBinding(CoordinatorLayout coordinatorLayout, Toolbar toolbar) {
    this.root = coordinatorLayout;
  }

  @Override
  public CoordinatorLayout getRoot() {
    return root;
  }
}
