package unnamed;

import android.os.Bundle;

public interface BundleCallback {
    /**
     * Receives a result bundle tagged with a type string.
     */
    void onBundleReceived(String type, Bundle result);
}
