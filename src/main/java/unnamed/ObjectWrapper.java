package unnamed;

import android.os.IInterface;
import com.google.android.gms.internal.common.zzb;

public interface ObjectWrapper extends IInterface
{

    /**
     * Passes this interface descriptor string to zzb for every stub.
     */
    abstract class Stub extends zzb implements ObjectWrapper {
        public Stub() {
            super("com.google.android.gms.dynamic.IObjectWrapper");
        }
    }
}
