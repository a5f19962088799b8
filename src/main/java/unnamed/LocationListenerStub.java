package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import com.google.android.gms.location.zzu;
import com.google.android.gms.internal.location.zzb;

/**
 * Binder stub for the {@link zzu} callback.
 *
 * @see zzu
 */
public abstract class LocationListenerStub extends zzb implements zzu {

    protected LocationListenerStub() {
        super("com.google.android.gms.location.ILocationListener");
    }

    /**
     * Returns the local {@link zzu} behind the binder,
     * or a proxy when the binder is remote.
     */
    public static zzu asInterface(IBinder binder) {
        // A same-process binder returns its local object without a proxy; any other binder is
        // wrapped. A null binder throws NullPointerException.
        IInterface iInterface = binder.queryLocalInterface("com.google.android.gms.location.ILocationListener");
        return iInterface instanceof zzu
                ? (zzu) iInterface
                : new LocationListenerProxy(binder);
    }

}
