/*
 * Holds the settings a client is built from: an optional account, requested scopes, a map of
 * per-option entries, sign-in options, a view with its gravity, a package name and a label. The
 * constructor replaces null inputs with empty or default values and wraps the collections as
 * unmodifiable. It also merges the explicit scopes with each map value's zaa collection. The
 * nested builder gathers account, scopes, label and package name, then calls the constructor with
 * no map, zero gravity and no view.
 */
package unnamed;

import android.accounts.Account;
import android.view.View;

import com.google.android.gms.common.api.Scope;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;
import androidx.collection.ArraySet;
import com.google.android.gms.common.internal.zab;
import com.google.android.gms.signin.SignInOptions;

public final class ClientSettings
{
    @Nullable
    public final Account account;
    public final int gravity;
    public final String label;
    public final String packageName;
    public final Set scopes;
    public final Map clientOptions;
    public final SignInOptions authOptions;
    @Nullable
    public final View view;
    // Explicit scopes plus the scopes of every client option
    public final Set allScopes;
    /**
     * Only mutable field; it stays null until setSessionId is called after construction.
     */
    public Integer sessionId;

    public ClientSettings(@Nullable Account account, Set set, Map map, int gravity, @Nullable View view, String packageName, String label, @Nullable SignInOptions authOptions, boolean flag)
    {
        this.account = account;
        // A null set becomes an empty set; otherwise the caller's set is wrapped, not copied, so
        // later changes to it show through.
        scopes = set != null ? Collections.unmodifiableSet(set) : Collections.emptySet();
        if (map == null)
        {
            map = Collections.emptyMap();
        }
        clientOptions = map;
        this.view = view;
        this.gravity = gravity;
        this.packageName = packageName;
        this.label = label;
        // Null sign-in options fall back to SignInOptions.zaa, the same default the builder starts
        // with.
        this.authOptions = authOptions != null ? authOptions : SignInOptions.zaa;
        // A fresh HashSet is needed because scopes is unmodifiable; reassigning the parameter
        // leaves the caller's set untouched.
        set = new HashSet(scopes);
        // Every map value must be a zab; any other value fails this cast.
        for (zab bundle : (Collection<zab>) map.values())
        {
            set.addAll(bundle.zaa);
        }
        allScopes = Collections.unmodifiableSet(set);
    }

    public Account getAccount()
    {
        return account;
    }

    /**
     * Never returns null: with no account set, each call builds a new placeholder account of type
     * com.google.
     */
    public Account getDefaultAccount()
    {
        Account account1 = account;
        if (account1 != null)
        {
            return account1;
        } else
        {
            return new Account("<<default account>>", "com.google");
        }
    }

    public Set<Scope> getAllScopes()
    {
        return allScopes;
    }

    public String getPackageName()
    {
        return packageName;
    }

    public Set<Scope> getScopes()
    {
        return scopes;
    }

    public final SignInOptions getAuthOptions()
    {
        return authOptions;
    }

    public final Integer getSessionId()
    {
        return sessionId;
    }

    public final String getLabel()
    {
        return label;
    }

    public final void setSessionId(Integer integer)
    {
        sessionId = integer;
    }

    public static final class Builder
    {

        public String packageName;
        public SignInOptions authOptions = SignInOptions.zaa;
        @Nullable
        public Account account;
        public ArraySet scopes;
        public String label;


        /**
         * The ArraySet is created on the first call, so if this is never called build passes null
         * and the settings get an empty scope set.
         */
        public final Builder addScopes(Collection collection)
        {
            if (scopes == null)
            {
                scopes = new ArraySet<>();
            }
            scopes.addAll(collection);
            return this;
        }

        public final Builder setAccount(@Nullable Account account1)
        {
            account = account1;
            return this;
        }

        public final Builder setLabel(String s)
        {
            label = s;
            return this;
        }

        public Builder setPackageName(String s)
        {
            packageName = s;
            return this;
        }

        public ClientSettings build()
        {
            // With a null map, allScopes ends up with the same members as scopes.
            return new ClientSettings(account, scopes, null, 0, null, packageName, label, authOptions, false);
        }

    }
}
