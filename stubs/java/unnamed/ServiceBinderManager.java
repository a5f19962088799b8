package unnamed;

import android.content.Context;
import android.os.Handler;

import com.google.android.gms.common.stats.ConnectionTracker;

import java.util.HashMap;

/*
 * Stand-in for the package-private GmsClientSupervisor implementation of play-services-basement
 * 18.4.0 (com.google.android.gms.common.internal.zzs, obfuscated there), as far as its connection
 * holders (ServiceConnectionHolder) reach it: the application context, the handler that times out
 * bindings, the connection tracker that binds and unbinds, the lock guarding the connections and the
 * bind timeout in milliseconds. Called members only.
 */
public final class ServiceBinderManager {
    public final Context context;
    public final Handler handler;
    public final ConnectionTracker connectionTracker;
    public final HashMap lock = new HashMap();
    public final long bindTimeout;

    public ServiceBinderManager(Context context, Handler handler, ConnectionTracker connectionTracker, long bindTimeout) {
        this.context = context.getApplicationContext();
        this.handler = handler;
        this.connectionTracker = connectionTracker;
        this.bindTimeout = bindTimeout;
    }

    public static Context getContext(ServiceBinderManager manager) {
        return manager.context;
    }

    public static Handler getHandler(ServiceBinderManager manager) {
        return manager.handler;
    }

    public static ConnectionTracker getConnectionTracker(ServiceBinderManager manager) {
        return manager.connectionTracker;
    }

    public static HashMap getLock(ServiceBinderManager manager) {
        return manager.lock;
    }

    public static long getBindTimeout(ServiceBinderManager manager) {
        return manager.bindTimeout;
    }
}
