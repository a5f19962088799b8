package unnamed;

import android.os.Handler;

/*
 * Stand-in for the part of GoogleApiManager (play-services-base 18.5.0) that its background-state
 * listener reaches: the manager's Handler, which the library keeps private behind a package-private
 * accessor. Called members only.
 */
public final class HandlerHost {
    public final Handler handler;

    public HandlerHost(Handler handler) {
        this.handler = handler;
    }

    public static Handler getHandler(HandlerHost host) {
        return host.handler;
    }
}
