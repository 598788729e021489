/*
 * Runs a TimerCancelTask when a dialog is dismissed, so a running CountDownTimer stops together
 * with the dialog. Both modes do the same thing, and cancelTask must be a TimerCancelTask or the
 * cast fails.
 */
package app.auth;

import android.content.DialogInterface;

public final class DismissTaskListener implements DialogInterface.OnDismissListener {
   public final int mode;
   public final Runnable cancelTask;

   public DismissTaskListener(Runnable cancelTask, int mode) {
      this.mode = mode;
      this.cancelTask = cancelTask;
   }

   @Override
   public final void onDismiss(DialogInterface dialog) {
      if (this.mode != 0) {
         ((TimerCancelTask)this.cancelTask).run();
      } else {
         ((TimerCancelTask)this.cancelTask).run();
      }
   }
}
