package unnamed;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.BaseGmsClient;

/*
 * Stand-in for the package-private adapter of play-services-base 18.5.0 that lets GmsClient hand
 * its OnConnectionFailedListener to BaseGmsClient (com.google.android.gms.common.internal.zai,
 * obfuscated there): forwards the call.
 */
public final class OnConnectionFailedAdapter implements BaseGmsClient.BaseOnConnectionFailedListener {
    public final OnConnectionFailedListener listener;

    public OnConnectionFailedAdapter(OnConnectionFailedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        listener.onConnectionFailed(result);
    }
}
