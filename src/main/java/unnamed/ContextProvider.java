/*
 * a() returns a new ContextHolder around the source's Android Context. The source must be an
 * ApplicationContextSource, or the cast throws ClassCastException.
 */
package unnamed;

import android.content.Context;

public final class ContextProvider implements u01 {

    public final ContextSource contextSource;

    public ContextProvider(ContextSource contextSource) {
        this.contextSource = contextSource;
    }

    @Override
    public final Object a() {
        Context context = ((ApplicationContextSource) contextSource).getContext();
        return new ContextHolder(context);
    }
}
