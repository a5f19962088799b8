package unnamed;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.util.Log;

/**
 * Reports the result of binding to a service. On failure it notifies the client; on success it
 * checks the binder and moves the client into the connected state.
 */
public final class ServiceConnectionHandler extends BaseCommand {

    public final ScreenHost client;
    /**
     * The IBinder of the connected service.
     */
    public final IBinder binder;

    /**
     * @param client the client this callback reports to.
     * @param connectionStatus the connection's status code.
     * @param binder the connection specific IBinder.
     * @param extras a bundle containing additional information from the service.
     */
    public ServiceConnectionHandler(ScreenHost client, int connectionStatus, IBinder binder,
            Bundle extras) {
        super(client, connectionStatus, extras);
        this.client = client;
        this.binder = binder;
    }

    /**
     * Passes the result to the client's progress listener, if any, and to the client.
     *
     * @param connectionStatus the connection's result.
     */
    @Override
    public final void onComplete(ResultStatus connectionStatus) {
        // The progress listener hears the result before the client's own failure handler runs.
        if (ScreenHost.displayedProgress(client) != null) {
            ScreenHost.displayedProgress(client).onComplete(connectionStatus);
        }
        client.onConnectFailed(connectionStatus);
    }

    /**
     * Checks the binder's interface descriptor and, if it matches, moves the client
     * into the connected state.
     *
     * @return whether the service was connected.
     */
    @Override
    public final boolean checkServiceDescriptor() {
        try {
            ResultWrapper.checkNotNull(binder);
            String interfaceDescriptor = binder.getInterfaceDescriptor();
            // A binder with a different descriptor is rejected before any interface is built from
            // it.
            if (!client.getServiceDescriptor().equals(interfaceDescriptor)) {
                Log.w("GmsClient","service descriptor mismatch: "
                        + client.getServiceDescriptor() + " vs. " + interfaceDescriptor);
                return false;
            }
            IInterface connectedInterface = client.createServiceInterface(binder);
            // The client moves to state 4 only from state 2 or 3. In any other state, or with a
            // null interface, the connection reports false.
            if (connectedInterface == null
                    || (!ScreenHost.tryTransition(client, 2, 4, connectedInterface)
                        && !ScreenHost.tryTransition(client, 3, 4, connectedInterface))
                ) {
                return false;
            }
            // The pending service is cleared only after a successful transition, and before
            // onConnected is called.
            ScreenHost.setPendingService(client, null);
            Bundle extras = client.buildConnectionBundle();
            if (ScreenHost.getConnectionCallbacks(client) != null) {
                ScreenHost.getConnectionCallbacks(client).onConnected(extras);
            }
            return true;
        } catch (RemoteException e) {
            Log.w("GmsClient", "service probably died");
            return false;
        }
    }
}
