/*
 * Routes messages for a ScreenHost client on the given Looper by their what code. Before routing,
 * arg1 is compared with client.sessionId, and a message from another session is only cleaned up.
 * Codes 1, 2 and 7 carry a CallbackProxy in obj, which is either delivered or finished by clearing
 * its listener and unregistering it. Codes 3, 4 and 5 produce a ResultStatus for
 * client.resultListener and then client.notifyStatus, code 6 reports a suspension from arg2, and
 * any other code goes to Log.wtf.
 */
package unnamed;

import android.app.PendingIntent;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

public final class ClientHandler extends BaseHandler {
  public final ScreenHost client;
  public ClientHandler(ScreenHost gmsClient, Looper looper) {
    super(looper);
    client = gmsClient;
  }

  public static final void finishDispatch(Message message) {
    CallbackProxy callback = (CallbackProxy) message.obj;
    callback.clearListener();
    callback.unregister();
  }

  public static final boolean isNotifyMessage(Message message) {
    int what = message.what;
    return what == 2 || what == 1 || what == 7;
  }

  @Override
  public final void handleMessage(Message message) {
    // messages from an outdated session are only cleaned up
    if (client.sessionId.get() != message.arg1) {
      if (isNotifyMessage(message)) {
        finishDispatch(message);
      }
      return;
    } else if ((message.what == 1 || message.what == 7 || ((message.what == 4 && !client.isActive()) || message.what == 5)) && !client.isBound()) {
      // Codes 1, 5 and 7, and code 4 while the client is not active, are finished here whenever
      // the client is not bound; code 2 is checked separately below against isConnected.
      finishDispatch(message);
      return;
    } else if (message.what == 4) {
      ScreenHost.updateStatus(client, new ResultStatus(message.arg2));
      if (ScreenHost.isPending(client) && !ScreenHost.isReady(client)) {
        ScreenHost.setState(client, 3, null);
        return;
      }
      // Falls back to ResultStatus(8) when no last status is stored.
      ResultStatus lastStatus = ScreenHost.getLastStatus(client) != null ? ScreenHost.getLastStatus(client) : new ResultStatus(8);
      client.resultListener.onResult(lastStatus);
      client.notifyStatus(lastStatus);
      return;
    } else if (message.what == 5) {
      ResultStatus lastStatus2 = ScreenHost.getLastStatus(client) != null ? ScreenHost.getLastStatus(client) : new ResultStatus(8);
      client.resultListener.onResult(lastStatus2);
      client.notifyStatus(lastStatus2);
      return;
    } else if (message.what == 3) {
      // A missing obj, or one that is not a PendingIntent, becomes null.
      PendingIntent pendingIntent = message.obj instanceof PendingIntent ? (PendingIntent) message.obj : null;
      ResultStatus resultStatus = new ResultStatus(message.arg2, pendingIntent);
      client.resultListener.onResult(resultStatus);
      client.notifyStatus(resultStatus);
      return;
    } else if (message.what == 6) {
      ScreenHost.setState(client, 5, null);
      if (ScreenHost.getListener(client) != null) {
        ScreenHost.getListener(client).onSuspended(message.arg2);
      }
      client.updateProgress(message.arg2);
      ScreenHost.transition(client, 5, 1, null);
      return;
    } else if (message.what == 2 && !client.isConnected()) {
      finishDispatch(message);
      return;
    } else if (isNotifyMessage(message)) {
      ((CallbackProxy) message.obj).deliver();
      return;
    } else {
      Log.wtf("GmsClient", "Don't know how to handle message: " + message.what, new Exception());
    }
  }
}
