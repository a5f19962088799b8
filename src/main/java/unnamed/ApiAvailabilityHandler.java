/*
 * On message code 1, asks GoogleApiAvailability for the Play services status of the stored
 * application context and shows an error notification only when that status is user-resolvable;
 * any other code just logs a warning.
 */
package unnamed;

import android.content.Context;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.internal.base.zau;

public final class ApiAvailabilityHandler extends zau {
    public final GoogleApiAvailability availability;
    public final Context appContext;

    public ApiAvailabilityHandler(GoogleApiAvailability availability, Context context) {
        // Binds to the constructing thread's Looper, or to the main Looper when that thread has
        // none.
        super(Looper.myLooper() == null ? Looper.getMainLooper() : Looper.myLooper());
        this.availability = availability;
        // Keeps the application context, not the given one, so a passed Activity is not held.
        this.appContext = context.getApplicationContext();
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
            case 1:
                int allcode = this.availability.isGooglePlayServicesAvailable(this.appContext);
                if (this.availability.isUserResolvableError(allcode)) {
                    this.availability.showErrorNotification(this.appContext, allcode);
                }
                return;
            default:
                Log.w("GoogleApiAvailability",
                        "Don't know how to handle this message: " + message.what);
        }
    }
}
