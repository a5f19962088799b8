package unnamed;

public class DelegatingObserver<T> extends AbstractObserver<T> implements ObserverFrame {
    public EventSource<T> delegate;

    @Override
    public final boolean isEnabled() {
        return true;
    }

    /**
     * Exposes the delegate as the parent frame only when it is one; otherwise returns null.
     */
    @Override
    public final ObserverFrame asParent() {
        return delegate instanceof ObserverFrame ? (ObserverFrame) delegate : null;
    }

    /**
     * Delivers straight to the delegate, while notifyValue goes through ResumeDispatcher.
     */
    @Override
    public void forward(Object result) {
        delegate.onEvent(ResultUtilsKt.unwrapResult(result, delegate));
    }

    @Override
    public void notifyValue(Object result) {
        ResumeDispatcher.dispatch(
                SourceAdapters.adapt(delegate) ,
                ResultUtilsKt.unwrapResult(result, delegate), null, 2, null);
    }
}
