/*
 * Adapts a Provider into a Provider2. Each create() fetches a value, casts it to ResultHolder and
 * wraps it in a new SessionState.
 */
package unnamed;

public final class SupplierAdapter implements Provider2 {
   public final Provider source;

   public SupplierAdapter(Provider source) {
      this.source = source;
   }

   @Override
   public final Object create() {
      Object value = this.source.get();
      return new SessionState((ResultHolder)value);
   }
}
