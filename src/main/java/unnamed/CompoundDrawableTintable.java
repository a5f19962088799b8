/*
 * Extends TintableCompoundDrawablesView with setters for the tint list and blend mode of a view's
 * compound drawables.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;

import androidx.core.widget.TintableCompoundDrawablesView;

public interface CompoundDrawableTintable extends TintableCompoundDrawablesView {
    void setSupportCompoundDrawablesTintList(ColorStateList tint);
    void setSupportCompoundDrawablesTintMode(PorterDuff.Mode tintMode);
}
