package unnamed;

import com.google.android.gms.location.LocationRequest;
import android.os.RemoteException;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.internal.location.zzbp;
import com.google.android.gms.internal.location.zzcs;
import com.google.android.gms.internal.location.zzda;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class LocationRequestCall implements RemoteCall {
   public final zzcs client;
   public final LocationRequest req;

   public LocationRequestCall(zzcs locationClient, LocationRequest request) {
      this.client = locationClient;
      this.req = request;
   }

   /**
    * Casts client to zzda and task to TaskCompletionSource. Other types throw
    * ClassCastException. The update request is then forwarded with the stored client and request.
    */
   @Override
   public final void accept(Object client, Object task) throws RemoteException {
      zzcs locationClient = this.client;
      LocationRequest request = this.req;
      zzda locationService = (zzda)client;
      TaskCompletionSource transferTask = (TaskCompletionSource)task;
      Api key = zzbp.zzb;
      locationService.zzu(locationClient, request, transferTask);
   }
}
