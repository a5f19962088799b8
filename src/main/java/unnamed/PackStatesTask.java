/*
 * Command that asks the bound asset-module service for the states of the requested packs. It
 * passes the package name, the pack list, the options as a bundle and a BundleFragment callback. A
 * RemoteException is logged with the packs, and the completion task fails.
 */
package unnamed;

import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class PackStatesTask
  extends Command
{
  public final TransferManager packManager;
  
  public final List requestedPacks;
  
  public final Map options;
  
  public final TransferTask completion;
  
  public final NameResolver resultListener;
  
  public PackStatesTask(TransferManager manager, TransferTask task, List packs, Map options, TransferTask completion, NameResolver resultListener)
  {
    super(task);
    this.requestedPacks = packs;
    this.options = options;
    this.completion = completion;
    this.resultListener = resultListener;
    this.packManager = manager;
  }
  
  @Override
  public final void execute()
  {
    // The callback gets the manager's own options and listener together with this command's
    // completion and result listener.
    ArrayList packList = TransferManager.toArrayList(this.requestedPacks);
    try
    {
      ((AssetModuleService)TransferManager.binderOf(this.packManager).get()).getPackStates(TransferManager.getPackageName(this.packManager), packList, TransferManager.toBundle(this.options), new BundleFragment(this.packManager, this.completion, TransferManager.getOptions(this.packManager), TransferManager.getListener(this.packManager), this.resultListener));
      return;
    }
    catch (RemoteException e)
    {
      List packs = this.requestedPacks;
      TransferManager.log().error(e, "getPackStates(%s)", packs);
      this.completion.fail(new RuntimeException(e));
    }
  }
}
