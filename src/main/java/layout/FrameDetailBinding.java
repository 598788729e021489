/*
 * View binding with a frame layout root, a linear and a relative panel, and a nested
 * coordinator-and-toolbar binding, so the toolbar is reached through panel.toolbar. All four are
 * final and assigned in the constructor.
 */
package layout;

import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;

public final class FrameDetailBinding implements ViewBinding {
  public final FrameLayout root;

  public final LinearLayout linearPanel;

  public final RelativeLayout relativePanel;

  public final CoordinatorToolbarBinding panel;

  public FrameDetailBinding(FrameLayout rootView, LinearLayout linearPanel, RelativeLayout relativePanel, CoordinatorToolbarBinding panel) {
    this.root = rootView;
    this.linearPanel = linearPanel;
    this.relativePanel = relativePanel;
    this.panel = panel;
  }

  @Override
  public FrameLayout getRoot() {
    return root;
  }
}
