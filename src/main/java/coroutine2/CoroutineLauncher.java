/*
 * Starts a coroutine from a two-argument suspend block with a receiver and a completion, and
 * resumes it at once with Unit through its interceptor.
 */
package coroutine2;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;

import coroutine.CoroutineCallback;

import u5.CoroutineIntrinsics;

public abstract class CoroutineLauncher {
  public static void start(Function2 block, CoroutineCallback receiver, CoroutineCallback completion) {
    try {
      Continuation completionContinuation = IntrinsicsKt.createCoroutineUnintercepted(block, receiver, completion);
      Continuation c = IntrinsicsKt.intercepted(completionContinuation);
      Result.Companion companion = Result.Companion;
      CoroutineIntrinsics.resumeCancellable(c, Result.constructor_impl(Unit.INSTANCE), null);
      return;
    } catch (Throwable e) {
      Result.Companion companion = Result.Companion;
      completion.resumeWith(Result.constructor_impl(ResultKt.createFailure(e)));
      throw e;
    }
  }
}
