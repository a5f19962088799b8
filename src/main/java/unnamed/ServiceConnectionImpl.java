/*
 * Android ServiceConnection that reports binding events for one requestId to a ScreenHost. A null
 * binder fails the client with 16. Otherwise the broker is stored under the client's service lock,
 * using the binder's local interface when it is a ResultCallback2 and a ServiceBrokerProxy around
 * the binder when it is not, and then result 0 is delivered. Disconnect clears the broker under
 * the same lock and posts handler message 6 with requestId and 1.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;

public final class ServiceConnectionImpl implements ServiceConnection {
    public final ScreenHost client;
    public final int requestId;

    public ServiceConnectionImpl(ScreenHost client, int requestId) {
        this.client = client;
        this.requestId = requestId;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        if (service == null) {
            ScreenHost.failConnection(client, 16);
            return;
        }

        synchronized (ScreenHost.getServiceLock(this.client)) {
            IInterface iInterface = service.queryLocalInterface("com.google.android.gms.common.internal.IGmsServiceBroker");
            ScreenHost.setServiceBroker(this.client, (!(iInterface instanceof ResultCallback2)) ? new ServiceBrokerProxy(service) : (ResultCallback2) iInterface);
        }

        client.deliverConnectionResult(0, null, requestId);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        synchronized (ScreenHost.getServiceLock(client)) {
            ScreenHost.setServiceBroker(client, null);
        }
        client.handler.sendMessage(client.handler.obtainMessage(6, requestId, 1));
    }
}
