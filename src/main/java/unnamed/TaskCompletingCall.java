/*
 * Base remote call whose zaf() runs the subclass's doExecute() and turns any failure into an
 * exception on taskSource. A Status becomes an ApiException, while other exceptions are set as
 * they are.
 */
package unnamed;

import android.os.DeadObjectException;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.internal.zabq;
import com.google.android.gms.common.api.internal.zac;
import com.google.android.gms.tasks.TaskCompletionSource;

public abstract class TaskCompletingCall extends zac {
   public final TaskCompletionSource taskSource;

   public TaskCompletingCall(int type, TaskCompletionSource taskSource) {
      super(type);
      this.taskSource = taskSource;
   }

   @Override
   public final void zad(Status status) {
      this.taskSource.setException(new ApiException(status));
   }

   @Override
   public final void zae(Exception exception) {
      this.taskSource.setException(exception);
   }

   public abstract void doExecute(zabq connection) throws RemoteException;

   @Override
   public final void zaf(zabq connection) throws DeadObjectException {
      // DeadObjectException is a RemoteException, so it must be caught first. It fails the task
      // and is then rethrown so the caller sees the lost connection. Other remote errors fail the
      // task and are swallowed, while runtime errors are set on the task directly.
      try {
         this.doExecute(connection);
      } catch (DeadObjectException e) {
         zad(StatusConverter.fromException(e));
         throw e;
      } catch (RemoteException e) {
         zad(StatusConverter.fromException(e));
      } catch (RuntimeException e) {
         this.taskSource.setException(e);
      }

   }
}
