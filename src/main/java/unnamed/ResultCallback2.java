package unnamed;

import android.os.IInterface;

public interface ResultCallback2
    extends IInterface {
  /**
   * Binder callback; the result and the start request arrive together in one call.
   */
  public void onResult(ResultSink result, StartRequest startIntent);

}
