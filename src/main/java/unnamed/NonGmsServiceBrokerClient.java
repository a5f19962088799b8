/*
 * Connects to a service by plain Android binding instead of through Google Play services. connect
 * builds an Intent from componentName, or else from packageName and action, and calls bindService.
 * The ServiceConnection callbacks post to handler, which then sets binder and connecting and
 * notifies statusCallbacks. A non-null binder means connected, and disconnect unbinds and clears
 * it. There is no constructor, so context, handler, both callback fields and the target must be
 * assigned before connect.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import com.google.android.gms.common.api.Scope;

import java.util.Collections;
import java.util.Set;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.GmsClientSupervisor;
import com.google.android.gms.common.internal.IAccountAccessor;
import com.google.android.gms.common.internal.Preconditions;

/** Non Google Play services implementation of a service client. */
public final class NonGmsServiceBrokerClient
    implements Api.Client, ServiceConnection {
  public static final String TAG = NonGmsServiceBrokerClient.class.getSimpleName();

  @Override
  public final void getRemoteService(
      final IAccountAccessor accountAdapter,
      final Set<Scope> scopes) {
  }

  @Override
  public final String getLastDisconnectMessage() {
    // Holds the reason last given to disconnect(String); it is null until then, and plain
    // disconnect() leaves it unchanged.
    return disconnectReason;
  }

  @Override
  public final void onUserSignOut(final BaseGmsClient.SignOutCallbacks failedCallbacks) {}

  @Override
  public final void disconnect() {
    // Like isConnected, isConnecting, connect and disconnect(String), this throws
    // IllegalStateException off the handler's looper thread.
    checkOnHandlerThread();
    String.valueOf(binder);
    try {
      // unbindService throws IllegalArgumentException when nothing is bound, so ignoring it lets
      // disconnect run on a never-connected client.
      context.unbindService(this);
    } catch (final IllegalArgumentException ignored) {
    }
    this.connecting = false;
    binder = null;
  }

  @Override
  public final void disconnect(final String disconnectReason) {
    checkOnHandlerThread();
    // The reason is stored before unbinding so getLastDisconnectMessage can report it.
    this.disconnectReason = disconnectReason;
    disconnect();
  }

  @Override
  public final Feature[] getRequiredFeatures() {
    return new Feature[0];
  }

  @Override
  public final boolean requiresSignIn() {
    return false;
  }

  @Override
  public final int getMinApkVersion() {
    return 0;
  }

  @Override
  public final boolean isConnecting() {
    checkOnHandlerThread();
    return this.connecting;
  }

  public String action;
  public OnConnectionFailedListener connectionCallbacks;
  public Handler handler;
  public boolean connecting;
  public ComponentName componentName;
  public IBinder binder;
  public String disconnectReason;
  public Context context;
  public String packageName;
  public ConnectionCallbacks statusCallbacks;
  public String extraData;

  @Override
  public final boolean isConnected() {
    checkOnHandlerThread();
    // Stays false after bindService succeeds until onServiceConnected's posted task stores the
    // binder. In between, only isConnecting is true.
    return this.binder != null;
  }

  /**
   * Returns the explicitly set package name, or else the package of the component.
   */
  @Override
  public final String getEndpointPackageName() {
    String packageName = this.packageName;
    if (packageName != null) {
      return packageName;
    }
    // Throws if neither packageName nor componentName is set.
    Preconditions.checkNotNull(this.componentName);
    return this.componentName.getPackageName();
  }

  /**
   * Binds to the service. On success the status callbacks are notified on the handler thread.
   */
  @Override
  public final void connect(final BaseGmsClient.ConnectionProgressReportCallbacks connectionCallbacks) {
    checkOnHandlerThread();
    String.valueOf(binder);
    // If we're already connected, drop the old connection first.
    if (isConnected()) {
      try {
        // Already on the handler thread, so the nested thread check passes; any exception is
        // ignored so the new bind still runs.
        disconnect("connect() called when already connected");
      } catch (final Exception ignored) {
      }
    }

    try {
      final Intent serviceIntent = new Intent();
      // An explicit component wins; otherwise the package and action pick the target service.
      if (this.componentName != null) {
        serviceIntent.setComponent(this.componentName);
      } else {
        serviceIntent.setPackage(this.packageName)
            .setAction(this.action);
      }
      // connecting holds bindService's result until a connection callback resets it.
      this.connecting = this.context.bindService(serviceIntent, this, GmsClientSupervisor.getDefaultBindFlags());
    } catch (final SecurityException e) {
      // State is reset before rethrowing, so a failed bind leaves the client disconnected.
      this.connecting = false;
      binder = null;
      throw e;
    }
    if (!this.connecting) {
      binder = null;
      // A refused bind is reported through the connectionCallbacks field, with result code 16.
      this.connectionCallbacks.onConnectionFailed(
          new ConnectionResult(16));
    }
    String.valueOf(binder);
  }

  @Override
  public final void onServiceConnected(ComponentName name, final IBinder service) {
    // Store the binder and report the connection on the handler thread.
    this.handler.post(() -> {
      this.connecting = false;
      this.binder = service;
      String.valueOf(this.binder);
      this.statusCallbacks.onConnected(new Bundle());
    });
  }

  @Override
  public final boolean requiresGooglePlayServices() {
    return false;
  }

  @Override
  public final Set<Scope> getScopesForConnectionlessNonSignIn() {
    return Collections.emptySet();
  }

  @Override
  public final void onServiceDisconnected(ComponentName name) {
    this.handler.post(() -> {
      this.connecting = false;
      this.binder = null;
      // The binder is dropped, so isConnected turns false before the suspension is reported.
      this.statusCallbacks.onConnectionSuspended(1);
    });
  }

  public final void checkOnHandlerThread() {
    // A null handler fails here with NullPointerException before any state is read.
    if (Thread.currentThread() != this.handler.getLooper().getThread()) {
      throw new IllegalStateException("This method should only run on the NonGmsServiceBrokerClient's handler thread.");
    }
  }

  public final void setExtraData(final String extraData) {
    this.extraData = extraData;
  }

  // The rest of Api.Client: this client offers no sign-in, features or service broker.
  @Override
  public final Feature[] getAvailableFeatures() {
    return new Feature[0];
  }

  @Override
  public final Intent getSignInIntent() {
    return new Intent();
  }

  @Override
  public final IBinder getServiceBrokerBinder() {
    return null;
  }

  @Override
  public final void dump(String prefix, java.io.FileDescriptor fd, java.io.PrintWriter writer, String[] args) {}

  @Override
  public final boolean providesSignIn() {
    return false;
  }

  @Override
  public final boolean requiresAccount() {
    return false;
  }

}
