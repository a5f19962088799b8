package unnamed;

import android.content.Context;

/**
 * Supplies the {@link Context} of the delegate, checked to be non-null.
 */
public final class ContextSupplier implements Provider2 {

  public final ContextModule delegate;

  public ContextSupplier(ContextModule delegate) {
    this.delegate = delegate;
  }

  @Override
  public final Object get() {
    return getContext();
  }

  public final Context getContext() {
    Context context = delegate.getContext();
    // Checked on every call; the context is fetched fresh each time and never cached.
    ProvisionChecks.checkNotNull(context);
    return context;
  }
}
