/*
 * Cancels the CountDownTimer held in a shared one-slot array and then clears the slot, so repeated
 * calls do nothing. Both modes behave the same.
 */
package app.auth;

import android.os.CountDownTimer;

public final class TimerCancelTask implements Runnable {
   public final int mode;
   public final CountDownTimer[] timerRef;

   public TimerCancelTask(CountDownTimer[] timerRef, int mode) {
      this.mode = mode;
      this.timerRef = timerRef;
   }

   @Override
   public final void run() {
      if (this.mode != 0) {
         CountDownTimer timer = this.timerRef[0];
         if (timer != null) {
            timer.cancel();
            this.timerRef[0] = null;
         }
      } else {
         CountDownTimer timer = this.timerRef[0];
         // A null slot means either no timer was stored or it has already been cancelled.
         if (timer != null) {
            timer.cancel();
            this.timerRef[0] = null;
         }
      }
   }
}
