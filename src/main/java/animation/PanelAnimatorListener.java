package animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import layout.FrameBinding;
import layout.FrameDetailBinding;

/**
 * Ends the slide-out of a side panel (ClickAction 14 and 15): once the panel has moved off screen,
 * the panel and the scrim behind it are hidden again, undoing what opening the panel made visible.
 * Kind 0 is the main screen's panel (FrameBinding), any other kind the script screen's
 * (FrameDetailBinding).
 */
public final class PanelAnimatorListener extends AnimatorListenerAdapter {
   public final Object binding;
   public final int kind;

   public PanelAnimatorListener(Object binding, int kind) {
      this.binding = binding;
      this.kind = kind;
   }

   @Override
   public void onAnimationEnd(Animator animation) {
      switch (kind) {
      case 0:
         FrameBinding frameBinding = (FrameBinding) binding;
         frameBinding.linearPanel.setVisibility(View.GONE);
         frameBinding.relativePanel.setVisibility(View.GONE);
         break;
      default:
         FrameDetailBinding frameDetailBinding = (FrameDetailBinding) binding;
         frameDetailBinding.linearPanel.setVisibility(View.GONE);
         frameDetailBinding.relativePanel.setVisibility(View.GONE);
         break;
      }
   }
}
