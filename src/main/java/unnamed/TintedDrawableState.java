/*
 * Drawable constant state holding a delegate state plus a tint list and tint mode, so new
 * TintedDrawables can be made from it. The copy constructor takes all four fields from another
 * state, or keeps the defaults when given null. Both newDrawable forms build a TintedDrawable from
 * this state.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

public final class TintedDrawableState extends Drawable.ConstantState {
    public Drawable.ConstantState delegateState;
    public int changingConfigs;
    public ColorStateList tint = null;
    public PorterDuff.Mode tintMode = TintDefaults.DEFAULT_TINT_MODE;

    public TintedDrawableState(final TintedDrawableState orig) {
        if (orig != null) {
            this.changingConfigs = orig.changingConfigs;
            this.delegateState = orig.delegateState;
            this.tint = orig.tint;
            this.tintMode = orig.tintMode;
        }
    }

    public boolean hasDelegate() {
        return this.delegateState != null;
    }

    @Override
    public int getChangingConfigurations() {
        // ORs this state's flags with the delegate's, so a change that either one reacts to is
        // reported; with no delegate only the state's own flags count.
        return this.changingConfigs | ((this.delegateState != null) ? this.delegateState.getChangingConfigurations()
                : 0);
    }

    @Override
    public Drawable newDrawable() {
        // Passes null resources to the one-argument form.
        return this.newDrawable(null);
    }

    @Override
    public Drawable newDrawable(final Resources res) {
        return new TintedDrawable(this, res);
    }
}
