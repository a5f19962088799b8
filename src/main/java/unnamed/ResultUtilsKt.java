package unnamed;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.CancellableContinuation;
import kotlinx.coroutines.CompletedExceptionally;
import kotlinx.coroutines.CompletedWithCancellation;

public final class ResultUtilsKt {

  /**
   * Turns a stored state back into a result. A CompletedExceptionally becomes a failure carrying its
   * exception, and anything else is wrapped as a value.
   */
  public static final <T> Object recoverResult(Object state, Continuation<? super T> source) {
    Object result;
    if (state instanceof CompletedExceptionally) {
      Throwable error = ((CompletedExceptionally)state).cause;
      result = ResultKt.createFailure(error);
    } else {
      result = state;
    }

    return ResultValue.wrap(result);
  }

  /**
   * The inverse of recoverResult(): a failed result becomes a CompletedExceptionally, and a successful one
   * passes through unchanged.
   */
  public static final <T> Object toResult(Object result, CancellableContinuation<?> caller) {
    Throwable error = ResultValue.exceptionOrNull(result);
    return error != null ? new CompletedExceptionally(error, false) : result;
  }

  // Applies the default for the handler when bit 0 of the mask is set.
  public static Object resultWithCancelHandlerDefault(Object result, Function1 handler, int mask, Object unused) {
    return resultWithCancelHandler(result, (mask & 1) != 0 ? null : handler);
  }

  /**
   * A failure always becomes a CompletedExceptionally and drops the handler. A success is wrapped with the
   * handler only when one is given.
   */
  public static final <T> Object resultWithCancelHandler(Object result, Function1<? super Throwable, Unit> handler) {
    Throwable error = ResultValue.exceptionOrNull(result);
    Object state;
    if (error == null) {
      state = result;
      if (handler != null) {
        state = new CompletedWithCancellation(result, handler);
      }
    } else {
      state = new CompletedExceptionally(error, false);
    }

    return state;
  }

}
