/*
 * Tracks one bound service for a ServiceBinderManager and forwards its connection callbacks to the
 * client ServiceConnections registered through addConnection. bind starts the binding and posts a
 * delayed message 1 carrying connectionInfo on the manager's handler. The connect and disconnect
 * callbacks and unbindService each remove that message. The callbacks update binder, componentName
 * and connectionState while holding the manager's lock. connectionState is 3 during binding, 1
 * once connected and 2 otherwise.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.StrictMode;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executor;
import com.google.android.gms.common.internal.zzo;
import com.google.android.gms.common.internal.zzt;
import com.google.android.gms.common.util.PlatformVersion;

public final class ServiceConnectionHolder implements ServiceConnection, zzt {
    public final zzo connectionInfo;

    /**
     * Keys are the client connections used for lookup and removal; the values receive the
     * forwarded callbacks.
     */
    public final Map pendingConnections;
    public int connectionState;
    public IBinder binder;
    public ComponentName componentName;
    public boolean bound;
    public final ServiceBinderManager manager;

    public ServiceConnectionHolder(ServiceBinderManager manager,
            zzo connectionInfo) {
        this.manager = manager;
        this.connectionInfo = connectionInfo;

        pendingConnections = new HashMap<>();
	connectionState = 2;
    }

    public final int getConnectionState() {
        return connectionState;
    }

    public final ComponentName getComponentName() {
        return componentName;
    }

    public final IBinder getBinder() {
        return binder;
    }

    /**
     * Adding the same key again replaces its value; the string argument is ignored.
     */
    public final void addConnection(ServiceConnection serviceconnection, ServiceConnection serviceconnection1, String s) {
        pendingConnections.put(serviceconnection, serviceconnection1);
    }

    public final void bind(String s, Executor executor) {
        connectionState = 3;
	// On Android S and later, the VM policy is relaxed with permitUnsafeIntentLaunch for the bind
	// call and restored in the finally block, even if binding throws.
	StrictMode.VmPolicy vmpolicy = StrictMode.getVmPolicy();

	if (PlatformVersion.isAtLeastS()) {
            StrictMode.setVmPolicy((new StrictMode.VmPolicy.Builder(vmpolicy)).
            permitUnsafeIntentLaunch().build());
	}

        try {
            bound = ServiceBinderManager.getConnectionTracker(manager).zza(ServiceBinderManager.getContext(manager), s,
                    connectionInfo.zzb(ServiceBinderManager.getContext(manager)),
                    this, 4225, executor);
            // A successful bind schedules message 1 after the manager's bind timeout; either
            // callback or unbindService cancels it.
            if (bound) {
                Message message = ServiceBinderManager.getHandler(manager).obtainMessage(1, connectionInfo);
                ServiceBinderManager.getHandler(manager).sendMessageDelayed(message, ServiceBinderManager.getBindTimeout(manager));
            }
            else {
                // A failed bind returns the state to 2 and still unbinds, ignoring any
                // IllegalArgumentException from that unbind.
                connectionState = 2;
		try {
                    ServiceBinderManager.getConnectionTracker(manager).unbindService(ServiceBinderManager.getContext(manager), this);
		} catch (IllegalArgumentException illegalargumentexception) { }
            }
	} finally {
            StrictMode.setVmPolicy(vmpolicy);
	}

    }

    @Override
    public final void onBindingDied(ComponentName componentname) {
        // A dead binding is handled exactly like a disconnection.
        onServiceDisconnected(componentname);
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        synchronized (ServiceBinderManager.getLock(manager)) {
            ServiceBinderManager.getHandler(manager).removeMessages(1, connectionInfo);
            binder = ibinder;
            componentName = componentname;
            ServiceConnection serviceconnection;

            // Forwards the new binder to each registered client before setting the state to 1.
            for(Iterator iterator = pendingConnections.values().iterator(); iterator.hasNext(); serviceconnection.onServiceConnected(componentname, ibinder)) {
                serviceconnection = (ServiceConnection)iterator.next();
            }

	    connectionState = 1;
	}
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        synchronized (ServiceBinderManager.getLock(manager))
        {
            ServiceBinderManager.getHandler(manager).removeMessages(1, connectionInfo);
            // The binder is cleared, but componentName is still taken from the callback.
            binder = null;
            componentName = componentname;
            ServiceConnection serviceconnection;

            for(Iterator iterator = pendingConnections.values().iterator(); iterator.hasNext(); serviceconnection.onServiceDisconnected(componentname)) {
                serviceconnection = (ServiceConnection)iterator.next();
            }

	    connectionState = 2;
        }
    }

    public final void removeConnection(ServiceConnection serviceconnection, String s) {
        pendingConnections.remove(serviceconnection);
    }

    public final void unbindService(String s) {
        // Cancels the pending timeout message before unbinding, then clears bound and resets the
        // state to 2.
        ServiceBinderManager.getHandler(manager).removeMessages(1, connectionInfo);
        ServiceBinderManager.getConnectionTracker(manager).unbindService(ServiceBinderManager.getContext(manager), this);
        bound = false;
        connectionState = 2;
    }

    public final boolean containsConnection(ServiceConnection serviceconnection) {
        return pendingConnections.containsKey(serviceconnection);
    }

    public final boolean hasNoConnections() {
        return pendingConnections.isEmpty();
    }

    public final boolean isBound() {
        return bound;
    }
}
