/*
 * Abstract Android Binder that also implements IInterface, adding no members of its own.
 */
package unnamed;

import android.os.Binder;
import android.os.IInterface;

public abstract class ServiceBinder extends Binder implements IInterface {
}
