/*
 * A continuation that waits on a job and, when it is cancelled, prefers that job's own failure
 * over the waiter's cancellation.
 */
package app.coroutine;

import kotlin.coroutines.Continuation;

public final class AwaitContinuation extends ImeTouchListener {
   public final Job job;

   public AwaitContinuation(Continuation continuation, Job job) {
      super(1, continuation);
      this.job = job;
   }

   @Override
   public final Throwable getCancellationCause(Job parent) {
      // Checks the finishing job's root cause first, then a completed job's cause. Only if the
      // state is neither is the parent's cancellation exception used.
      Object state = this.job.getState$kotlinx_coroutines_core();
      if (state instanceof FinishingState) {
         Throwable rootCause = ((FinishingState)state).rootCause();
         if (rootCause != null) {
            return rootCause;
         }
      }

      return state instanceof CompletedState ? ((CompletedState)state).cause : parent.getCancellationException();
   }

   @Override
   public final String name() {
      return "AwaitContinuation";
   }
}
