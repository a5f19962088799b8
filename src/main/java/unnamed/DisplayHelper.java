/*
 * Wraps a Context and reads display facts from its resources and configuration, such as a screen
 * size class and a dialog height capped on non-tablet layouts.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;

public class DisplayHelper {
    public Context context;

    public DisplayHelper(Context ctx) {
        context = ctx;
    }

    public static DisplayHelper of(Context ctx) {
        return new DisplayHelper(ctx);
    }

    /**
     * True when the app targets an SDK below Ice Cream Sandwich.
     */
    public boolean isOldSdk() {
        return (context.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.ICE_CREAM_SANDWICH);
    }

    public int getHalfWidth() {
        return context.getResources().getDisplayMetrics().widthPixels / 2;
    }

    /**
     * Buckets by dp size. A width or smallest width over 600 gives 5. Widths under 500 with a
     * height of at most 640 (or a width of at most 480) give 3 from a width of 360 up, else 2. The
     * rest give 4. For example, 411x731 gives 3, 320x568 gives 2 and 540x960 gives 4.
     */
    public int getScreenSizeClass() {
        Configuration cfg = context.getResources().getConfiguration();
        int rawWidth = cfg.screenWidthDp;
        int rawHeight = cfg.screenHeightDp;

        if (cfg.smallestScreenWidthDp <= 600 && rawWidth <= 600 && (rawWidth <= 960 || rawHeight <= 720) && (rawWidth <= 720 || rawHeight <= 960)) {
            if (rawWidth < 500 && (rawWidth <= 640 || rawHeight <= 480) && (rawWidth <= 480 || rawHeight <= 640)) {
                if (rawWidth >= 360) {
                    return 3;
                } else {
                    return 2;
                }
            } else {
                return 4;
            }
        } else {
            return 5;
        }
    }

    public int getDimenSize() {
        return context.getResources()
            .getDimensionPixelSize(Dimens.DIMEN_SIZE);
    }

    /**
     * Reads the first layout dimension of the styled attributes, 0 when absent, and on non-tablet
     * layouts caps it at dialog_max_height; the TypedArray is recycled before returning.
     */
    public int getBoundedHeight() {
        TypedArray ta = context.obtainStyledAttributes(null, Styleables.SIZE_ATTRS, Attrs.DEFSTYLE_ATTR, 0);
        int height = ta.getLayoutDimension(Styleables.FIRST_INDEX, 0);

        Resources res = context.getResources();
        if (!isTabletLayout()) {
            // Capped by the configured maximum height
            int maxHeight = res.getDimensionPixelSize(Dimens.dialog_max_height);
            height = Math.min(height, maxHeight);
        }

        ta.recycle();
        return height;
    }

    public boolean isTabletLayout() {
        return context.getResources().getBoolean(Bools.dialog_layout_tablet);
    }

    public boolean supportsFeature() {
        return true;
    }
}
