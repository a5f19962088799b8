package unnamed;

public final class ResultUtilsKt {

  /**
   * Turns a stored state back into a result. A FailedState becomes a failure carrying its
   * exception, and anything else is wrapped as a value.
   */
  public static final <T> Object recoverResult(Object state, EventSource<? super T> source) {
    Object result;
    if (state instanceof FailedState) {
      Throwable error = ((FailedState)state).exception;
      result = ResultFailures.createFailure(error);
    } else {
      result = state;
    }

    return ResultValue.wrap(result);
  }

  /**
   * The inverse of recoverResult(): a failed result becomes a FailedState, and a successful one
   * passes through unchanged.
   */
  public static final <T> Object toResult(Object result, TypedListener<?> caller) {
    Throwable error = ResultValue.exceptionOrNull(result);
    return error != null ? new FailedState(error, false, 2, null) : result;
  }

  // Applies the default for the handler when bit 0 of the mask is set.
  public static Object resultWithCancelHandlerDefault(Object result, Function handler, int mask, Object unused) {
    return resultWithCancelHandler(result, (mask & 1) != 0 ? null : handler);
  }

  /**
   * A failure always becomes a FailedState and drops the handler. A success is wrapped with the
   * handler only when one is given.
   */
  public static final <T> Object resultWithCancelHandler(Object result, Function<? super Throwable, UnitValue> handler) {
    Throwable error = ResultValue.exceptionOrNull(result);
    Object state;
    if (error == null) {
      state = result;
      if (handler != null) {
        state = new CancellableState(result, handler);
      }
    } else {
      state = new FailedState(error, false, 2, null);
    }

    return state;
  }

}
