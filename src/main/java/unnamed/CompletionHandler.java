package unnamed;

import android.os.RemoteException;
import com.google.android.gms.common.internal.TelemetryData;
import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.common.internal.service.zai;
import com.google.android.gms.common.internal.service.zap;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class CompletionHandler implements RemoteCall {
   public final TelemetryData completionSource;

   public CompletionHandler(TelemetryData completionSource) {
      this.completionSource = completionSource;
   }

   /**
    * The casts fail unless client is a zap and task is a TaskCompletionSource. The task
    * completes with null only after zae() returns, so an exception from zae() leaves it
    * unset.
    */
   @Override
   public final void accept(Object client, Object task) throws RemoteException {
      TelemetryData source = this.completionSource;
      zap serviceClient = (zap)client;
      TaskCompletionSource transferTask = (TaskCompletionSource)task;
      int version = ServiceApi.version;
      ((zai)serviceClient.getService()).zae(source);
      transferTask.setResult(null);
   }
}
