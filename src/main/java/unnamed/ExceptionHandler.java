/*
 * A coroutine context element that handles a thrown exception for a given context; DEFAULT is the
 * shared key under which such a handler is stored in a context.
 */
package unnamed;

import java.lang.reflect.InvocationTargetException;
import kotlin.coroutines.CoroutineContext;

public interface ExceptionHandler extends CoroutineContext.Element {
   ExceptionHandler.DefaultHolder DEFAULT = ExceptionHandler.DefaultHolder.INSTANCE;

   void handleException(CoroutineContext registry, Throwable throwable) throws IllegalAccessException, InvocationTargetException;

   final class DefaultHolder implements CoroutineContext.Key<ExceptionHandler> {
      public static final ExceptionHandler.DefaultHolder INSTANCE = new ExceptionHandler.DefaultHolder();
   }
}
