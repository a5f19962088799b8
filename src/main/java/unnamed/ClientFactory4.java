/*
 * Creates telemetry logging clients; both overloads end in a new zao built from the context and
 * options.
 */
package unnamed;

import android.content.Context;
import com.google.android.gms.common.internal.TelemetryLoggingClient;
import com.google.android.gms.common.internal.TelemetryLoggingOptions;
import com.google.android.gms.common.internal.service.zao;

public class ClientFactory4 {
    public static TelemetryLoggingClient create(Context context) {
        // Uses TelemetryLoggingOptions.zaa when no config is given.
        return create(context, TelemetryLoggingOptions.zaa);
    }

    public static TelemetryLoggingClient create(Context context, TelemetryLoggingOptions config) {
        // Each call returns a new instance; nothing is cached here.
        return new zao(context, config);
    }
}
