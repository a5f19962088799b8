package unnamed;

import java.lang.reflect.InvocationTargetException;

public interface ExceptionHandler extends Registry.Handler2 {
   /**
    * DEFAULT is the one shared DefaultHolder instance, which serves as the handler factory.
    */
   ExceptionHandler.DefaultHolder DEFAULT = ExceptionHandler.DefaultHolder.INSTANCE;

   void handleException(Registry registry, Throwable throwable) throws IllegalAccessException, InvocationTargetException;

   final class DefaultHolder implements Registry.HandlerFactory<ExceptionHandler> {
      public static final ExceptionHandler.DefaultHolder INSTANCE = new ExceptionHandler.DefaultHolder();
   }
}
