/*
 * Base for Google Play services clients that take their account and scopes from ClientSettings.
 * The deprecated constructor casts the GoogleApiClient callbacks to the internal callback types.
 * The next constructor supplies the shared GmsClientSupervisor and GoogleApiAvailability instances
 * and rejects null callbacks. The last constructor wraps non-null callbacks in adapters and passes
 * everything to BaseGmsClient.
 */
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
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.GmsClientSupervisor;
import com.google.android.gms.common.internal.Preconditions;

public abstract class GmsClient<T extends IInterface> extends BaseGmsClient<T> implements Api.Client {
    public final Account account;

    public final Set scopes;
    public final ClientSettings clientSettings;

    @Deprecated
    public GmsClient(Context context, Looper looper, int i, ClientSettings clientSettings, GoogleApiClient.ConnectionCallbacks connectionCallbacks, GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
        this(context, looper, i, clientSettings, (ConnectionCallbacks) connectionCallbacks, (OnConnectionFailedListener) connectionFailedListener);
    }

    public GmsClient(Context context, Looper looper, int i, ClientSettings clientSettings, ConnectionCallbacks connectionCallbacks, OnConnectionFailedListener onConnectionFailedListener) {
        this(context, looper, GmsClientSupervisor.getInstance(context), GoogleApiAvailability.getInstance(), i, clientSettings, Preconditions.checkNotNull(connectionCallbacks), Preconditions.checkNotNull(onConnectionFailedListener));
    }

    public GmsClient(Context context, Looper looper, GmsClientSupervisor clientConfigurationService, GoogleApiAvailability apiAvailability, int i, ClientSettings clientSettings, ConnectionCallbacks connectionCallbacks, OnConnectionFailedListener onConnectionFailedListener) {
        super(context, looper, clientConfigurationService, apiAvailability, i, connectionCallbacks == null ? null : new ConnectionCallbacksAdapter(connectionCallbacks), onConnectionFailedListener == null ? null : new OnConnectionFailedAdapter(onConnectionFailedListener), clientSettings.getLabel());

        this.clientSettings = clientSettings;
        this.account = clientSettings.getAccount();
        // validateScopes calls the overridable expandScopes while this constructor is still
        // running. An override therefore runs before the subclass's own fields are initialized.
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
    public Set<Scope> getScopesForConnectionlessNonSignIn() {
        // Returns the scopes only when requiresSignIn is true; otherwise it returns an empty set.
        return requiresSignIn() ? this.scopes : Collections.emptySet();
    }

    /**
     * Every scope that expandScopes returns must already be in the input. With input {A, B},
     * returning {A} is accepted and kept, while returning {A, C} throws. The default expandScopes
     * returns the input unchanged.
     */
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
    public final Executor getBindServiceExecutor() {
        return null;
    }
}
