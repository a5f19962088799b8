package unnamed;

import android.os.IInterface;

public interface ObjectWrapper extends IInterface
{

    /**
     * Passes this interface descriptor string to BinderBase for every stub.
     */
    abstract class Stub extends BinderBase implements ObjectWrapper {
        public Stub() {
            super("com.google.android.gms.dynamic.IObjectWrapper");
        }
    }
}
