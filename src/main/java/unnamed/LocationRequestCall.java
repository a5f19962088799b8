package unnamed;

import com.google.android.gms.location.LocationRequest;

public final class LocationRequestCall implements RemoteCall {
   public final LocationClient client;
   public final LocationRequest req;

   public LocationRequestCall(LocationClient locationClient, LocationRequest request) {
      this.client = locationClient;
      this.req = request;
   }

   /**
    * Casts client to LocationService and task to TransferTask. Other types throw
    * ClassCastException. The update request is then forwarded with the stored client and request.
    */
   @Override
   public final void accept(Object client, Object task) {
      LocationClient locationClient = this.client;
      LocationRequest request = this.req;
      LocationService locationService = (LocationService)client;
      TransferTask transferTask = (TransferTask)task;
      ApiKey key = LocationServices.CLIENT_KEY;
      locationService.requestLocationUpdates(locationClient, request, transferTask);
   }
}
