/*
 * b casts its argument to Throwable and calls q, which passes r() to handle.handle without the
 * cause; t forwards the cause to r().x.
 */
package unnamed;

public final class CancelHandler extends hw implements fb {

    public EventHandler handle;

    @Override
    public Object b(Object o) {
        this.q((Throwable) o);
        return ru0.a;
    }

    @Override
    public void q(Throwable cause) {
        this.handle.handle(this.r());
    }

    @Override
    public boolean t(Throwable cause) {
        return this.r().x(cause);
    }
}
