/*
 * Holds one lazily created instance that wraps the shared DrawableManager and installs a
 * TintHelper on it. The helper builds layered and tiled progress drawables for particular resource
 * ids, picks color state lists and tint modes by id, and applies PorterDuff color filters in
 * place. Callers go through getInstance, which runs initialize on first use; initialize is
 * guarded, so later calls leave the existing instance and helper as they are. The instance methods
 * forward to the delegate under the instance lock, while getColorFilter and applyTint are static
 * pass-throughs to DrawableManager.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

public final class TintManager {

  /**
   * SRC_IN keeps the drawable's alpha and replaces its color with the filter color. It is used
   * wherever no other mode is chosen.
   */
  public static final PorterDuff.Mode DEFAULT_MODE = PorterDuff.Mode.SRC_IN;
  public static TintManager INSTANCE;

  public DrawableManager delegate;

  public static PorterDuff.Mode getDefaultMode() {
    return DEFAULT_MODE;
  }

  /**
   * Creates the instance on first call. This method and initialize both lock the class, so
   * concurrent first calls build only one instance.
   */
  public static synchronized TintManager getInstance() {
    if (INSTANCE == null) {
      initialize();
    }
    return INSTANCE;
  }

  public static synchronized PorterDuffColorFilter getColorFilter(int color, PorterDuff.Mode mode) {
    return DrawableManager.getPorterDuffColorFilter(color, mode);
  }

  public static synchronized void initialize() {
    // An early return keeps the helper from being installed twice.
    if (INSTANCE != null) {
      return;
    }

    INSTANCE = new TintManager();
    // The helper goes onto the manager returned by DrawableManager.get(), the same object that the
    // instance methods forward to.
    INSTANCE.delegate = DrawableManager.get();
    INSTANCE.delegate.setTintHelper(new DrawableManager.TintHelper() {

      @Override
      public Drawable getDrawable(DrawableManager drawableManager, Context context, int resId) {
        // The combined layer stacks two drawables whose ids also appear in backgroundMultiplyIds
        // and activatedFilterIds below. Ids not matched here return null.
        if (resId == ResIds.combinedLayers) {
          return new LayerDrawable(new Drawable[]{
              drawableManager.getDrawable(context, ResIds.backgroundMultiplySecond),
              drawableManager.getDrawable(context, ResIds.activatedFilterThird)});
        } else if (resId == ResIds.tiledProgressFirst) {
          // The three tiled progress ids differ only in the dimension resource that sets the tile
          // size.
          return createTiledDrawable(drawableManager, context, DrawableIds.tiledProgressFirstSize);
        } else if (resId == ResIds.tiledProgressSecond) {
          return createTiledDrawable(drawableManager, context, DrawableIds.tiledProgressSecondSize);
        } else if (resId == ResIds.tiledProgressThird) {
          return createTiledDrawable(drawableManager, context, DrawableIds.tiledProgressThirdSize);
        }
        return null;
      }

      @Override
      public boolean tintDrawable(Context context, int resId, Drawable drawable) {
        // Requires a LayerDrawable with background, secondaryProgress and progress layers, or the
        // cast fails. The track and secondary layers take the normal color and the progress layer
        // the activated one.
        if (resId == ResIds.progressTrack) {
          LayerDrawable layerDrawable = (LayerDrawable) drawable;
          applyFilter(
              layerDrawable.findDrawableByLayerId(android.R.id.background),
              TintColors.getColor(context, AttrIds.normalColor),
              getDefaultMode());
          applyFilter(
              layerDrawable.findDrawableByLayerId(android.R.id.secondaryProgress),
              TintColors.getColor(context, AttrIds.normalColor),
              getDefaultMode());
          applyFilter(
              layerDrawable.findDrawableByLayerId(android.R.id.progress),
              TintColors.getColor(context, AttrIds.activatedColor),
              getDefaultMode());
          return true;
        } else if (resId == ResIds.tiledProgressFirst
            || resId == ResIds.tiledProgressSecond
            || resId == ResIds.tiledProgressThird) {
          // Tiled bars, as built by createTiledDrawable, dim the background with the disabled
          // normal color and give both progress layers the activated color.
          LayerDrawable layerDrawable = (LayerDrawable) drawable;
          applyFilter(
              layerDrawable.findDrawableByLayerId(android.R.id.background),
              TintColors.getDisabledColor(context, AttrIds.normalColor),
              getDefaultMode());
          applyFilter(
              layerDrawable.findDrawableByLayerId(android.R.id.secondaryProgress),
              TintColors.getColor(context, AttrIds.activatedColor),
              getDefaultMode());
          applyFilter(
              layerDrawable.findDrawableByLayerId(android.R.id.progress),
              TintColors.getColor(context, AttrIds.activatedColor),
              getDefaultMode());
          return true;
        }

        // Returns false for ids this helper does not tint.
        return false;
      }

      @Override
      public PorterDuff.Mode getTintMode(int resId) {
        PorterDuff.Mode mode = null;

        // Only the switch thumb gets MULTIPLY; every other id yields null.
        if (resId == ResIds.switchThumb) {
          mode = PorterDuff.Mode.MULTIPLY;
        }

        return mode;
      }

      @Override
      public ColorStateList getColorStateList(Context context, int resId) {
        // Branches are tested in order and the first match wins, so an id present in several
        // groups gets the earlier list.
        if (resId == ResIds.singleTintedFirst) {
          return ColorStateLists.get(context, ColorIds.singleTintFirst);
        } else if (resId == ResIds.singleTintedSecond) {
          return ColorStateLists.get(context, ColorIds.singleTintSecond);
        } else if (resId == ResIds.switchThumb) {
          return getSwitchColorStateList(context);
        } else if (resId == ResIds.checkedButton) {
          return getCheckedColorStateList(context);
        } else if (resId == ResIds.defaultButton) {
          return getDefaultColorStateList(context);
        } else if (resId == ResIds.tintButton) {
          return getTintColorStateList(context);
        } else if (resId == ResIds.pairTintedFirst
            || resId == ResIds.pairTintedSecond) {
          return ColorStateLists.get(context, ColorIds.pairTint);
        } else if (contains(normalListIds, resId)) {
          return TintColors.getColorStateList(context, AttrIds.normalColor);
        } else if (contains(groupTintedIds, resId)) {
          return ColorStateLists.get(context, ColorIds.groupTint);
        } else if (contains(quadTintedIds, resId)) {
          return ColorStateLists.get(context, ColorIds.quadTint);
        } else if (resId == ResIds.singleTintedThird) {
          return ColorStateLists.get(context, ColorIds.singleTintThird);
        }

        return null;
      }

      @Override
      public boolean tintDrawableWithMode(Context context, int resId, Drawable drawable) {
        // Starts from SRC_IN; only the background multiply group switches to MULTIPLY.
        PorterDuff.Mode tintMode = getDefaultMode();
        int color;
        boolean colorAttrSet = false;
        int alpha = -1;

        // color first holds an attribute id, not a color. It is resolved through
        // TintColors.getColor only after a branch has set colorAttrSet.
        if (contains(normalFilterIds, resId)) {
          color = AttrIds.normalColor;
          colorAttrSet = true;
        } else if (contains(activatedFilterIds, resId)) {
          color = AttrIds.activatedColor;
          colorAttrSet = true;
        } else if (contains(backgroundMultiplyIds, resId)) {
          color = android.R.attr.colorBackground;
          colorAttrSet = true;
          tintMode = PorterDuff.Mode.MULTIPLY;
        } else if (resId == ResIds.foregroundOverlay) {
          color = android.R.attr.colorForeground;
          // The overlay uses the foreground color at 16% opacity: 255 * 0.16 = 40.8, which rounds
          // to alpha 41.
          alpha = Math.round(255f * 0.16f);
          colorAttrSet = true;
        } else if (resId == ResIds.backgroundFiltered) {
          color = android.R.attr.colorBackground;
          colorAttrSet = true;
        } else {
          // Unmatched ids leave the drawable untouched and return false.
          color = 0;
        }
        if (colorAttrSet) {
          // Mutating first gives this drawable its own state, so the filter and alpha do not reach
          // other drawables that share its constant state.
          if (DrawableChecks.canMutate(drawable)) {
            drawable = drawable.mutate();
          }
          int flt = TintColors.getColor(context, color);
          PorterDuffColorFilter filter = getColorFilter(flt, tintMode);
          drawable.setColorFilter(filter);

          // -1 marks no alpha change, so only the foreground overlay sets alpha.
          if (alpha != -1) {
            drawable.setAlpha(alpha);
          }
          return true;
        }
        return false;
      }

      private boolean contains(int[] array, int resId) {
        for (int id : array) {
          if (id == resId) {
            return true;
          }
        }
        return false;
      }

      private ColorStateList getDefaultColorStateList(Context context) {
        // With base color 0, the default state is 0 and the focused and pressed states composite
        // the highlight over 0.
        return createColorStateList(context, 0);
      }

      private ColorStateList createColorStateList(Context context, int baseColor) {
        final int colorControlActivated = TintColors.getColor(context, AttrIds.highlightColor);
        final int colorControlNormal = TintColors.getDisabledColor(context,
            AttrIds.buttonColor);
        // ColorStateList takes the first spec that matches a view's state. Disabled therefore has
        // to precede focused and pressed, and the empty spec, which matches any state, has to come
        // last.
        final int[][] states = new int[4][];
        final int[] colors = new int[4];
        int i = 0;

        states[i] = TintColors.DISABLED_STATE;
        colors[i] = colorControlNormal;
        i++;

        states[i] = TintColors.FOCUSED_STATE;
        // Focused and pressed share one color, the highlight composited with the base color.
        colors[i] = ColorBlender.composite(colorControlActivated, baseColor);
        i++;

        states[i] = TintColors.PRESSED_STATE;
        colors[i] = ColorBlender.composite(colorControlActivated, baseColor);
        i++;

        // Default state
        states[i] = TintColors.EMPTY_STATE;
        colors[i] = baseColor;
        i++;

        return new ColorStateList(states, colors);
      }

      // The tint and checked lists differ from the default only in their base color: the accent
      // color for tint and the button color for checked.
      private ColorStateList getTintColorStateList(Context context) {
        return createColorStateList(context,
            TintColors.getColor(context, AttrIds.accentColor));
      }

      private ColorStateList getCheckedColorStateList(Context context) {
        return createColorStateList(context,
            TintColors.getColor(context, AttrIds.buttonColor));
      }

      private ColorStateList getSwitchColorStateList(Context context) {
        final int[][] states = new int[3][];
        final int[] colors = new int[3];
        int i = 0;

        final ColorStateList thumbColor = TintColors.getColorStateList(context,
            AttrIds.thumbColor);

        // A missing or non-stateful thumb list falls through to the attribute branch.
        if (thumbColor != null && thumbColor.isStateful()) {
          // Take the disabled and default colors from the stateful thumb list
          states[i] = TintColors.DISABLED_STATE;
          // 0 is the fallback if the list has no entry for the disabled state.
          colors[i] = thumbColor.getColorForState(states[i], 0);
          i++;
          states[i] = TintColors.CHECKED_STATE;
          colors[i] = TintColors
              .getColor(context, AttrIds.activatedColor);
          i++;
          // Any other state
          states[i] = TintColors.EMPTY_STATE;
          colors[i] = thumbColor.getDefaultColor();
          i++;
        } else {
          // Otherwise derive the colors from the thumb color attribute
          states[i] = TintColors.DISABLED_STATE;
          colors[i] = TintColors
              .getDisabledColor(context, AttrIds.thumbColor);
          i++;
          states[i] = TintColors.CHECKED_STATE;
          colors[i] = TintColors
              .getColor(context, AttrIds.activatedColor);
          i++;
          // Any other state
          states[i] = TintColors.EMPTY_STATE;
          colors[i] = TintColors
              .getColor(context, AttrIds.thumbColor);
          i++;
        }

        return new ColorStateList(states, colors);
      }

      private LayerDrawable createTiledDrawable(DrawableManager drawableManager, Context context,
          int resId) {
        // Pixel size from the dimension resource; every tile is square at this size.
        final int dimen = context.getResources().getDimensionPixelSize(resId);

        final Drawable d1 = drawableManager.getDrawable(context, ResIds.progressTile);
        final Drawable d3 = drawableManager.getDrawable(context, ResIds.secondaryProgressTile);

        BitmapDrawable b1;
        BitmapDrawable b2;

        // A bitmap tile already exactly dimen square is reused. b2 wraps the same bitmap in a
        // separate drawable, so the repeat mode set on it does not change b1.
        if (d1 instanceof BitmapDrawable
            && d1.getIntrinsicWidth() == dimen
            && d1.getIntrinsicHeight() == dimen) {
          b1 = (BitmapDrawable) d1;
          b2 = new BitmapDrawable(b1.getBitmap());
        } else {
          // Otherwise the tile is rasterized into a new dimen by dimen ARGB_8888 bitmap, which b1
          // and b2 share through separate drawables.
          final Bitmap tileBitmap = Bitmap.createBitmap(dimen, dimen, Bitmap.Config.ARGB_8888);
          final Canvas canvas = new Canvas(tileBitmap);
          d1.setBounds(0, 0, dimen, dimen);
          d1.draw(canvas);

          b1 = new BitmapDrawable(tileBitmap);
          b2 = new BitmapDrawable(tileBitmap);
        }

        // Only the progress layer repeats horizontally; the background and secondary layers keep
        // the default tile mode.
        b2.setTileModeX(Shader.TileMode.REPEAT);

        BitmapDrawable b3;
        if (d3 instanceof BitmapDrawable
            && d3.getIntrinsicWidth() == dimen
            && d3.getIntrinsicHeight() == dimen) {
          // if the drawable is already a BitmapDrawable, just use it
          b3 = (BitmapDrawable) d3;
        } else {
          final Bitmap tileBitmap = Bitmap.createBitmap(dimen, dimen, Bitmap.Config.ARGB_8888);
          final Canvas canvas = new Canvas(tileBitmap);
          d3.setBounds(0, 0, dimen, dimen);
          d3.draw(canvas);

          b3 = new BitmapDrawable(tileBitmap);
        }

        // Layer order and ids match what tintDrawable looks up: b1 is the background, b3 the
        // secondary progress, and b2 the progress layer drawn on top.
        LayerDrawable drawable = new LayerDrawable(new Drawable[]{b1, b3, b2});
        drawable.setId(0, android.R.id.background);
        drawable.setId(1, android.R.id.secondaryProgress);
        drawable.setId(2, android.R.id.progress);

        return drawable;
      }

      private void applyFilter(Drawable d, int c, PorterDuff.Mode m) {
        // A null mode falls back to SRC_IN, and mutating first keeps the filter off drawables that
        // share this one's state.
        if (DrawableChecks.canMutate(d)) {
          d = d.mutate();
        }
        // Now set the drawable color
        d.setColorFilter(getColorFilter(c, m == null ? getDefaultMode() : m));
      }

      // Id groups for the lookups above. These field initializers run when the helper is
      // constructed, before any callback can read them.
      private final int[] normalFilterIds = {
          ResIds.normalFilterFirst, ResIds.normalFilterSecond, ResIds.normalFilterThird
      };
      private final int[] normalListIds = {
          ResIds.normalListFirst, ResIds.normalListSecond, ResIds.normalListThird,
          ResIds.normalListFourth, ResIds.normalListFifth, ResIds.normalListSixth,
          ResIds.normalListSeventh
      };
      private final int[] activatedFilterIds = {
          ResIds.activatedFilterFirst, ResIds.activatedFilterSecond, ResIds.activatedFilterThird,
          ResIds.activatedFilterFourth, ResIds.activatedFilterFifth, ResIds.activatedFilterSixth,
          ResIds.activatedFilterSeventh
      };
      private final int[] backgroundMultiplyIds = {
          ResIds.backgroundMultiplyFirst, ResIds.backgroundMultiplySecond,
          ResIds.backgroundMultiplyThird
      };
      private final int[] groupTintedIds = {
          ResIds.groupTintedFirst, ResIds.groupTintedSecond
      };
      private final int[] quadTintedIds = {
          ResIds.quadTintedFirst, ResIds.quadTintedSecond, ResIds.quadTintedThird,
          ResIds.quadTintedFourth
      };
    });
  }

  /**
   * Static pass-through to DrawableManager that needs no instance.
   */
  public static void applyTint(Drawable drawable, TintSpec tint, int[] state) {
    DrawableManager.applyTint(drawable, tint, state);
  }

  /**
   * Forwards under the instance lock, so calls through the same TintManager run one at a time.
   */
  public synchronized Drawable getDrawable(Context context, int resId) {
    return delegate.getDrawable(context, resId);
  }

  public synchronized Drawable getDrawableIfKnown(Context context, int resId, boolean strict) {
    return delegate.getDrawableIfKnown(context, resId, strict);
  }

  public synchronized ColorStateList getColorStateList(Context context, int resId) {
    // Maps onto the delegate's getTintList.
    return delegate.getTintList(context, resId);
  }

  public synchronized void clearCache(Context context) {
    delegate.clearCache(context);
  }
}
