/*
 * Draws an ActionBarContainer's background by delegating to drawables held in that container,
 * choosing which ones from its flags on every draw and outline request. Nothing is copied, so
 * changes to the container's fields show on the next draw.
 */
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
        // When b_4 is set, only c_4 is drawn. Otherwise a_6 is drawn first and b_3 on top of it,
        // and b_3 only when c_3 is also set.
        if (this.container.b_4) {
            Drawable drawable = this.container.c_4;
            if (drawable != null) {
                drawable.draw(canvas);
            }
        } else {
            Drawable drawable = this.container.a_6;
            if (drawable != null) {
                drawable.draw(canvas);
            }
            Drawable drawable2 = this.container.b_3;
            if (drawable2 != null && this.container.c_3) {
                drawable2.draw(canvas);
            }
        }
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    @Override
    public void getOutline(Outline outline) {
        Drawable drawable;
        ActionBarContainer container = this.container;
        // The outline follows the same choice as draw but takes only c_4 or a_6, never b_3. With
        // no drawable, the outline is left untouched.
        if (container.b_4) {
            if (container.c_4 == null) {
                return;
            }
            drawable = container.c_4;
        } else {
            drawable = container.a_6;
            if (drawable == null) {
                return;
            }
        }
        OutlineHelper.applyOutline(drawable, outline);
    }

    /**
     * Alpha and color filters are not forwarded to the delegated drawables.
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
