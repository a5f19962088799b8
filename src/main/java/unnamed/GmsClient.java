package unnamed;

import android.accounts.Account;
import android.content.Context;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.api.Scope;

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.Executor;

public abstract class GmsClient<T extends IInterface> extends ScreenHost<T> implements ApiKey.ClientCallbacks {
    public final Account account;

    public final Set scopes;
    public final ClientSettings clientSettings;

    @Deprecated
    public GmsClient(Context context, Looper looper, int i, ClientSettings clientSettings, ApiClient.ConnectionCallbacksLegacy connectionCallbacks, ApiClient.OnConnectionFailedListenerLegacy connectionFailedListener) {
        this(context, looper, i, clientSettings, (ConnectionCallbacks) connectionCallbacks, (OnConnectionFailedListener) connectionFailedListener);
    }

    public GmsClient(Context context, Looper looper, int i, ClientSettings clientSettings, ConnectionCallbacks connectionCallbacks, OnConnectionFailedListener onConnectionFailedListener) {
        this(context, looper, ClientConfigProvider.forContext(context), ApiAvailability.getInstance(), i, clientSettings, ResultWrapper.wrap(connectionCallbacks), ResultWrapper.wrap(onConnectionFailedListener));
    }

    public GmsClient(Context context, Looper looper, ClientConfigProvider clientConfigurationService, ApiAvailability apiAvailability, int i, ClientSettings clientSettings, ConnectionCallbacks connectionCallbacks, OnConnectionFailedListener onConnectionFailedListener) {
        super(context, looper, clientConfigurationService, apiAvailability, i, connectionCallbacks == null ? null : new ConnectionCallbacksAdapter(connectionCallbacks), onConnectionFailedListener == null ? null : new OnConnectionFailedAdapter(onConnectionFailedListener), clientSettings.getLabel());

        this.clientSettings = clientSettings;
        this.account = clientSettings.getAccount();
        this.scopes = validateScopes(clientSettings.getAllScopes());
    }

    public Set<Scope> expandScopes(Set<Scope> set) {
        return set;
    }

    @Override
    public final Set<Scope> getScopes() {
        return this.scopes;
    }

    @Override
    public Set<Scope> getRequiredScopes() {
        return isConnected() ? this.scopes : Collections.emptySet();
    }

    public final Set validateScopes(Set set) {
        Set<Scope> expandScopes = expandScopes(set);
        Iterator it = expandScopes.iterator();
        while (it.hasNext()) {
            if (!set.contains((Scope) it.next())) {
                throw new IllegalStateException("Expanding scopes is not permitted, use implied scopes instead");
            }
        }
        return expandScopes;
    }

    @Override
    public final Account getAccount() {
        return this.account;
    }

    @Override
    public final Executor getExecutor() {
        return null;
    }
}
