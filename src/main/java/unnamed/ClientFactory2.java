/*
 * Client builder whose buildClient never returns a client. After casting the options to zac and
 * reading ClientVersion.CODE, it executes throw null, which in Java raises a NullPointerException
 * for every caller.
 */
package unnamed;

import android.content.Context;
import android.os.Looper;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.signin.zac;

public final class ClientFactory2 extends Api.AbstractClientBuilder {


  @Override
  public final Api.Client buildClient(
      final Context context,
      final Looper looper,
      final ClientSettings settings,
      final Object options2,
      final ConnectionCallbacks connectionCallbacks,
      final OnConnectionFailedListener connectionFailedCallbacks) {
    // A non-zac argument fails here with ClassCastException.
    zac options = (zac) options2;
    int version = ClientVersion.CODE;
    // Building a client is not supported here.
    throw null;
  }
}
