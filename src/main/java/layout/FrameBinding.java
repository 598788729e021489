/*
 * View binding with a frame layout root and two panels, one linear and one relative, all set once
 * in the constructor; getRoot returns the frame.
 */
package layout;

import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;

public final class FrameBinding implements ViewBinding {
  public final FrameLayout root;

  public final LinearLayout linearPanel;

  public final RelativeLayout relativePanel;

  public FrameBinding(FrameLayout rootView, CoordinatorBinding coordinatorBinding, LinearLayout linearPanel, RelativeLayout relativePanel) {
    this.root = rootView;
    this.linearPanel = linearPanel;
    this.relativePanel = relativePanel;
  }

  @Override
  public FrameLayout getRoot() {
    return root;
  }
}
