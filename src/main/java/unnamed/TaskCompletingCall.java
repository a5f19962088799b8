package unnamed;

import android.os.DeadObjectException;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;

public abstract class TaskCompletingCall extends ApiCallBase {
   public final TransferTask taskSource;

   public TaskCompletingCall(int type, TransferTask taskSource) {
      super(type);
      this.taskSource = taskSource;
   }

   @Override
   public final void failWithStatus(Status status) {
      this.taskSource.setException(new ApiException(status));
   }

   @Override
   public final void failWithException(Exception exception) {
      this.taskSource.setException(exception);
   }

   public abstract void doExecute(ClientConnection connection) throws RemoteException;

   /**
    * DeadObjectException is a RemoteException, so its clause must come first. It fails the task
    * and is rethrown so the caller sees the lost connection. Other remote errors only fail the
    * task, and runtime exceptions are set on it without status conversion.
    */
   @Override
   public final void run(ClientConnection connection) throws DeadObjectException {
      try {
         this.doExecute(connection);
      } catch (DeadObjectException e) {
         failWithStatus(StatusConverter.fromException(e));
         throw e;
      } catch (RemoteException e) {
         failWithStatus(StatusConverter.fromException(e));
      } catch (RuntimeException e) {
         this.taskSource.setException(e);
      }

   }
}
