package unnamed;

/**
 * Adds no behaviour; every argument goes unchanged to the ReflectiveAccessBase constructor.
 */
public class ReflectiveAccessor extends ReflectiveAccessBase {
   public ReflectiveAccessor(Object object, Class<?> clazz, String str, String str1, int i) {
      super(object, clazz, str, str1, i);
   }
}
