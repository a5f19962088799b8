/*
 * Abstract QuickTimeMetadataHandler from the metadata-extractor library that passes the Metadata
 * to its parent and makes each directory it creates a QuickTimeMetadataDirectory.
 */
package unnamed;

import com.drew.metadata.Metadata;
import com.drew.metadata.mov.QuickTimeDirectory;
import com.drew.metadata.mov.QuickTimeMetadataHandler;
import com.drew.metadata.mov.metadata.QuickTimeMetadataDirectory;

public abstract class BaseStateProvider extends QuickTimeMetadataHandler {
  public BaseStateProvider(Metadata context) {
    super(context);
  }

  @Override public QuickTimeDirectory createDirectory() {
    return new QuickTimeMetadataDirectory();
  }
}
