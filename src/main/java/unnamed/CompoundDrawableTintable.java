package unnamed;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;

/**
 * Lets a view take a tint list and tint mode for its compound drawables.
 */
public interface CompoundDrawableTintable {
    void setSupportCompoundDrawablesTintList(ColorStateList tint);
    void setSupportCompoundDrawablesTintMode(PorterDuff.Mode tintMode);
}
