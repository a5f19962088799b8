package unnamed;

import android.content.Context;
import android.os.Looper;

public final class ClientFactory extends k2.a {
    @Override
    public final k2.f a(Context ctx, Looper looper, ub settings, Object obj, rd callbacks, c80 listener) {
        // obj must be a uq0; any other type fails with ClassCastException.
        uq0 apiOptions = (uq0) obj;
        return new ma1(ctx, looper, settings, apiOptions, callbacks, listener);
    }
}
