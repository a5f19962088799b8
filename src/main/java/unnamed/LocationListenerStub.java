package unnamed;

import android.os.IBinder;
import android.os.IInterface;

/**
 * Binder stub for the {@link LocationListener} callback.
 *
 * @see LocationListener
 */
public abstract class LocationListenerStub extends Binder2 implements LocationListener {

    protected LocationListenerStub() {
        super(null);
    }

    /**
     * Returns the local {@link LocationListener} behind the binder,
     * or a proxy when the binder is remote.
     */
    public static LocationListener asInterface(IBinder binder) {
        // A same-process binder returns its local object without a proxy; any other binder is
        // wrapped. A null binder throws NullPointerException.
        IInterface iInterface = binder.queryLocalInterface("com.google.android.gms.location.ILocationListener");
        return iInterface instanceof LocationListener
                ? (LocationListener) iInterface
                : new LocationListenerProxy(binder);
    }

}
