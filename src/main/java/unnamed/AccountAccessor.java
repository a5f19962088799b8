/*
 * Declares a binder interface that yields an Account, plus a Stub that subclasses zzb and turns a
 * raw IBinder into an AccountAccessor.
 */
package unnamed;

import android.accounts.Account;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import com.google.android.gms.internal.common.zzb;

public interface AccountAccessor extends IInterface {
    
    Account getAccount() throws RemoteException;

    abstract class Stub extends zzb implements AccountAccessor {
        protected Stub() {
            super(null);
        }

        public static AccountAccessor asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // A non-null local interface means the binder lives in this process, so it is returned
            // directly instead of being wrapped in an AccountProxy.
            IInterface iInterface = binder.queryLocalInterface("com.google.android.gms.common.internal.IAccountAccessor");
            if (iInterface instanceof AccountAccessor) {
                return (AccountAccessor) iInterface;
            }
            return new AccountProxy(binder);
        }
    }
}
