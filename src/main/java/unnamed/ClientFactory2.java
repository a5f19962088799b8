package unnamed;

import android.content.Context;
import android.os.Looper;

public final class ClientFactory2 extends ApiKey.ClientBuilder {


  @Override
  public final ApiKey.Client buildClient(
      final Context context,
      final Looper looper,
      final ClientSettings settings,
      final Object options2,
      final ConnectionListeners.Callbacks connectionCallbacks,
      final ConnectionListeners.FailedListener connectionFailedCallbacks) {
    // A non-ServiceOptions argument fails here with ClassCastException.
    ServiceOptions options = (ServiceOptions) options2;
    int version = ClientVersion.CODE;
    // Building a client is not supported here.
    throw null;
  }
}
