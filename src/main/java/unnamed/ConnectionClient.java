package unnamed;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.signin.internal.zae;

/**
 * A Api.Client client with a settable listener and an explicit disconnect.
 */
public interface ConnectionClient extends Api.Client {
    void setListener(zae callbacks);

    void disconnect();
}
