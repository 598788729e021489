package layout;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import binding.LayoutBinding;

public final class CoordinatorBinding implements LayoutBinding {
  public final CoordinatorLayout root;

  /**
   * The toolbar is accepted but not kept. Only the root is stored.
   */
  public CoordinatorBinding(CoordinatorLayout coordinatorLayout, Toolbar toolbar) {
    this.root = coordinatorLayout;
  }

  @Override
  public CoordinatorLayout getRoot() {
    return root;
  }
}
