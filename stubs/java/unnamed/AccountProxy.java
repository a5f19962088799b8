package unnamed;

import android.accounts.Account;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.common.zza;

/*
 * Stand-in for the binder proxy of IAccountAccessor in play-services-basement 18.4.0
 * (com.google.android.gms.common.internal.zzw, obfuscated there): asks the remote side for the
 * account over the binder. Built on the library's public proxy base (zza: zza() makes a request
 * parcel with the interface token, zzB sends it and returns the reply).
 */
public final class AccountProxy extends zza implements AccountAccessor {
    public AccountProxy(IBinder binder) {
        super(binder, "com.google.android.gms.common.internal.IAccountAccessor");
    }

    @Override
    public Account getAccount() throws RemoteException {
        Parcel reply = zzB(2, zza());
        Account account = reply.readInt() != 0 ? Account.CREATOR.createFromParcel(reply) : null;
        reply.recycle();
        return account;
    }
}
