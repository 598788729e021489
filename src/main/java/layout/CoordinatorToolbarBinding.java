/*
 * View binding that pairs a coordinator layout root with a toolbar; both are fixed at construction
 * and exposed as public final fields.
 */
package layout;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import androidx.viewbinding.ViewBinding;

public final class CoordinatorToolbarBinding implements ViewBinding {
  public final CoordinatorLayout root;

  public final Toolbar toolbar;

  public CoordinatorToolbarBinding(CoordinatorLayout rootView, Toolbar toolbar) {
    this.root = rootView;
    this.toolbar = toolbar;
  }

  @Override
  public CoordinatorLayout getRoot() {
    return root;
  }
}
