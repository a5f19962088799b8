/*
 * Turns a click on a span of text into an accessibility action: onClick puts the span id into a
 * Bundle and asks the host node to perform the stored action id with it.
 */
package unnamed;

import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

public final class AccessibleClickSpan extends ClickableSpan {

    public final int spanId;
    public final AccessibilityNodeInfoCompat host;
    public final int actionId;

    /** Constructs a new a11y clickable span. */
    public AccessibleClickSpan(int spanId, AccessibilityNodeInfoCompat host, int actionId) {
        this.spanId = spanId;
        this.host = host;
        this.actionId = actionId;
    }

    @Override
    public void onClick(View widget) {
        Bundle bundle = new Bundle();
        bundle.putInt(
                "ACCESSIBILITY_CLICKABLE_SPAN_ID", spanId);
        host.performAction(actionId, bundle);
    }
}
