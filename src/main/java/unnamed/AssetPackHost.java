/*
 * Lets a host expose its PackSession and accept an AssetPackExtractionService.
 */
package unnamed;

import com.google.android.play.core.assetpacks.AssetPackExtractionService;

public interface AssetPackHost {
  PackSession getPackSession();

  void attachService(AssetPackExtractionService service);
}
