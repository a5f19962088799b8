package unnamed;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Outline;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.ActionBarContainer;

public class ActionBarBackgroundDrawable extends Drawable {
    public final ActionBarContainer container;

    public ActionBarBackgroundDrawable(ActionBarContainer container) {
        this.container = container;
    }

    @Override
    public void draw(Canvas canvas) {
        // When mIsSplit is set, only mSplitBackground is drawn. Otherwise mBackground is drawn, then mStackedBackground, but mStackedBackground only when
        // mIsStacked is set.
        if (this.container.mIsSplit) {
            Drawable drawable = this.container.mSplitBackground;
            if (drawable != null) {
                drawable.draw(canvas);
            }
        } else {
            Drawable drawable = this.container.mBackground;
            if (drawable != null) {
                drawable.draw(canvas);
            }
            Drawable drawable2 = this.container.mStackedBackground;
            if (drawable2 != null && this.container.mIsStacked) {
                drawable2.draw(canvas);
            }
        }
    }

    @Override
    public int getOpacity() {
        // Reported as UNKNOWN because what gets drawn depends on the container's drawables.
        return PixelFormat.UNKNOWN;
    }

    @Override
    public void getOutline(Outline outline) {
        Drawable drawable;
        ActionBarContainer container = this.container;
        if (container.mIsSplit) {
            if (container.mSplitBackground == null) {
                return;
            }
            drawable = container.mBackground;
        } else {
            // With no mBackground to copy from, the outline is left as it was.
            drawable = container.mBackground;
            if (drawable == null) {
                return;
            }
        }
        OutlineHelper.applyOutline(drawable, outline);
    }

    /**
     * Alpha and color filters are ignored. Only the container's drawables decide the look.
     */
    @Override
    public void setAlpha(int i) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    public static class OutlineHelper {
        public static void applyOutline(Drawable drawable, Outline outline) {
            drawable.getOutline(outline);
        }
    }
}
