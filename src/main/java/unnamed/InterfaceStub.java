package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder that attaches itself as the local interface for its descriptor.
 */
public class InterfaceStub extends Binder implements IInterface {
    /**
     * Construct the stub at attach it to the interface.
     */
    public InterfaceStub(String descriptor) {
        // Registering this object lets same-process callers get it back directly instead of
        // through a proxy.
        this.attachInterface(this, descriptor);
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // codes above 0x00FFFFFF are system transactions handled by Binder first
        if (code > 0x00FFFFFF) {
            // System codes reach handleTransaction only if Binder did not already handle them.
            if (super.onTransact(code, data, reply, flags)) {
                return true;
            }
        } else {
            // User codes must carry this descriptor's interface token. enforceInterface throws
            // SecurityException on a mismatch.
            data.enforceInterface(getInterfaceDescriptor());
        }

        return handleTransaction(code, data, reply, flags);
    }

    /**
     * Handles an incoming transaction; meant to be overridden.
     */
    public boolean handleTransaction(int code, Parcel data, Parcel reply, int flags) {
        throw null;
    }
}
