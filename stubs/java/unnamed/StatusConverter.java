package unnamed;

import android.os.RemoteException;

import com.google.android.gms.common.api.Status;

/*
 * Stand-in for the package-private static helper of play-services-base 18.5.0 that turns a failed
 * binder call into a Status (com.google.android.gms.common.api.internal.zai.zah, obfuscated there):
 * status code 19 (remote exception) with the exception's class and message.
 */
public final class StatusConverter {
    public static Status fromException(RemoteException e) {
        return new Status(19, e.getClass().getSimpleName() + ": " + e.getLocalizedMessage());
    }
}
