/*
 * Builds the Api.Client for an API whose options are TelemetryLoggingOptions by handing every
 * argument, with the options cast, to a new zap.
 */
package unnamed;

import android.content.Context;
import android.os.Looper;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.TelemetryLoggingOptions;
import com.google.android.gms.common.internal.service.zap;

public final class ClientFactory extends Api.AbstractClientBuilder {
    @Override
    public final Api.Client buildClient(Context ctx, Looper looper, ClientSettings settings, Object obj, ConnectionCallbacks callbacks, OnConnectionFailedListener listener) {
        // obj must be a TelemetryLoggingOptions; any other type fails with ClassCastException.
        TelemetryLoggingOptions apiOptions = (TelemetryLoggingOptions) obj;
        // Context, looper, settings and both callbacks reach zap unchanged; only the options
        // object is narrowed by the cast above.
        return new zap(ctx, looper, settings, apiOptions, callbacks, listener);
    }
}
