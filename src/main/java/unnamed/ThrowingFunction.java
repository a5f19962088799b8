/*
 * A one-argument function whose apply may throw the declared exception type TException.
 */
package unnamed;

public interface ThrowingFunction<TInput, TResult, TException extends Throwable> {
  TResult apply(TInput input) throws TException;
}
