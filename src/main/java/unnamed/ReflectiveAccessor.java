package unnamed;

import kotlin.jvm.internal.PropertyReference0Impl;

/**
 * Adds no behaviour; every argument goes unchanged to the PropertyReference0Impl constructor.
 */
public class ReflectiveAccessor extends PropertyReference0Impl {
   public ReflectiveAccessor(Object object, Class<?> clazz, String str, String str1, int i) {
      super(object, clazz, str, str1, i);
   }
}
