/*
 * Callback for receiving a Context, built on the androidx listener interface.
 */
package unnamed;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

public interface ContextReceiver extends OnContextAvailableListener {

    void onContextAvailable(Context context);
}
