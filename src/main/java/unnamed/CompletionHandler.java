package unnamed;

public final class CompletionHandler implements RemoteCall {
   public final ParcelableList completionSource;

   public CompletionHandler(ParcelableList completionSource) {
      this.completionSource = completionSource;
   }

   /**
    * The casts fail unless client is a ServiceClient and task is a TransferTask. The task
    * completes with null only after submit() returns, so an exception from submit() leaves it
    * unset.
    */
   @Override
   public final void accept(Object client, Object task) {
      ParcelableList source = this.completionSource;
      ServiceClient serviceClient = (ServiceClient)client;
      TransferTask transferTask = (TransferTask)task;
      int version = ServiceApi.version;
      ((RemoteService)serviceClient.getService()).submit(source);
      transferTask.setResult(null);
   }
}
