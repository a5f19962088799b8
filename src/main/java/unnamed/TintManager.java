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

import androidx.appcompat.R;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.DrawableUtils;
import androidx.appcompat.widget.ResourceManagerInternal;
import androidx.appcompat.widget.ThemeUtils;
import androidx.appcompat.widget.TintInfo;
import androidx.core.graphics.ColorUtils;

/**
 * Holds one process-wide tint helper. Instances come from getInstance(), which builds the helper
 * on first use.
 */
public final class TintManager {

  public static final PorterDuff.Mode DEFAULT_MODE = PorterDuff.Mode.SRC_IN;
  public static TintManager INSTANCE;

  public ResourceManagerInternal delegate;

  public static PorterDuff.Mode getDefaultMode() {
    return DEFAULT_MODE;
  }

  /**
   * Creates the instance on the first call. Both methods lock the class, so concurrent first calls
   * create only one instance.
   */
  public static synchronized TintManager getInstance() {
    if (INSTANCE == null) {
      initialize();
    }
    return INSTANCE;
  }

  public static synchronized PorterDuffColorFilter getColorFilter(int color, PorterDuff.Mode mode) {
    return ResourceManagerInternal.getPorterDuffColorFilter(color, mode);
  }

  /**
   * Does nothing once an instance exists, so repeated calls keep the first delegate and helper.
   */
  public static synchronized void initialize() {
    if (INSTANCE != null) {
      return;
    }

    INSTANCE = new TintManager();
    INSTANCE.delegate = ResourceManagerInternal.get();
    INSTANCE.delegate.setHooks(new ResourceManagerInternal.ResourceManagerHooks() {

      @Override
      public Drawable createDrawableFor(ResourceManagerInternal drawableManager, Context context, int resId) {
        if (resId == R.drawable.abc_cab_background_top_material) {
          return new LayerDrawable(new Drawable[]{
              drawableManager.getDrawable(context, R.drawable.abc_cab_background_internal_bg),
              drawableManager.getDrawable(context, R.drawable.abc_cab_background_top_mtrl_alpha)});
        } else if (resId == R.drawable.abc_ratingbar_material) {
          return createTiledDrawable(drawableManager, context, R.dimen.abc_star_big);
        } else if (resId == R.drawable.abc_ratingbar_indicator_material) {
          return createTiledDrawable(drawableManager, context, R.dimen.abc_star_medium);
        } else if (resId == R.drawable.abc_ratingbar_small_material) {
          return createTiledDrawable(drawableManager, context, R.dimen.abc_star_small);
        }
        return null;
      }

      @Override
      public boolean tintDrawable(Context context, int resId, Drawable drawable) {
        // The caller must pass a LayerDrawable for these ids or the cast throws. Both tracks and
        // the secondary layer use the normal color, and the progress layer uses the activated
        // color.
        if (resId == R.drawable.abc_seekbar_track_material) {
          LayerDrawable layerDrawable = (LayerDrawable) drawable;
          applyFilter(
              layerDrawable.findDrawableByLayerId(android.R.id.background),
              ThemeUtils.getThemeAttrColor(context, R.attr.colorControlNormal),
              getDefaultMode());
          applyFilter(
              layerDrawable.findDrawableByLayerId(android.R.id.secondaryProgress),
              ThemeUtils.getThemeAttrColor(context, R.attr.colorControlNormal),
              getDefaultMode());
          applyFilter(
              layerDrawable.findDrawableByLayerId(android.R.id.progress),
              ThemeUtils.getThemeAttrColor(context, R.attr.colorControlActivated),
              getDefaultMode());
          return true;
        } else if (resId == R.drawable.abc_ratingbar_material
            || resId == R.drawable.abc_ratingbar_indicator_material
            || resId == R.drawable.abc_ratingbar_small_material) {
          // For tiled bars the background gets the disabled form of the normal color, and both
          // progress layers share the activated color.
          LayerDrawable layerDrawable = (LayerDrawable) drawable;
          applyFilter(
              layerDrawable.findDrawableByLayerId(android.R.id.background),
              ThemeUtils.getDisabledThemeAttrColor(context, R.attr.colorControlNormal),
              getDefaultMode());
          applyFilter(
              layerDrawable.findDrawableByLayerId(android.R.id.secondaryProgress),
              ThemeUtils.getThemeAttrColor(context, R.attr.colorControlActivated),
              getDefaultMode());
          applyFilter(
              layerDrawable.findDrawableByLayerId(android.R.id.progress),
              ThemeUtils.getThemeAttrColor(context, R.attr.colorControlActivated),
              getDefaultMode());
          return true;
        }

        return false;
      }

      @Override
      public PorterDuff.Mode getTintModeForDrawableRes(int resId) {
        PorterDuff.Mode mode = null;

        // Only the switch thumb multiplies. Every other id returns null and leaves the mode choice
        // to the caller.
        if (resId == R.drawable.abc_switch_thumb_material) {
          mode = PorterDuff.Mode.MULTIPLY;
        }

        return mode;
      }

      @Override
      public ColorStateList getTintListForDrawableRes(Context context, int resId) {
        // The first matching branch wins, so an id listed in more than one group resolves to the
        // earlier branch.
        if (resId == R.drawable.abc_edit_text_material) {
          return AppCompatResources.getColorStateList(context, R.color.abc_tint_edittext);
        } else if (resId == R.drawable.abc_switch_track_mtrl_alpha) {
          return AppCompatResources.getColorStateList(context, R.color.abc_tint_switch_track);
        } else if (resId == R.drawable.abc_switch_thumb_material) {
          return getSwitchColorStateList(context);
        } else if (resId == R.drawable.abc_btn_default_mtrl_shape) {
          return getCheckedColorStateList(context);
        } else if (resId == R.drawable.abc_btn_borderless_material) {
          return getDefaultColorStateList(context);
        } else if (resId == R.drawable.abc_btn_colored_material) {
          return getTintColorStateList(context);
        } else if (resId == R.drawable.abc_spinner_mtrl_am_alpha
            || resId == R.drawable.abc_spinner_textfield_background_material) {
          return AppCompatResources.getColorStateList(context, R.color.abc_tint_spinner);
        } else if (contains(normalListIds, resId)) {
          return ThemeUtils.getThemeAttrColorStateList(context, R.attr.colorControlNormal);
        } else if (contains(groupTintedIds, resId)) {
          return AppCompatResources.getColorStateList(context, R.color.abc_tint_default);
        } else if (contains(quadTintedIds, resId)) {
          return AppCompatResources.getColorStateList(context, R.color.abc_tint_btn_checkable);
        } else if (resId == R.drawable.abc_seekbar_thumb_material) {
          return AppCompatResources.getColorStateList(context, R.color.abc_tint_seek_thumb);
        }

        return null;
      }

      @Override
      public boolean tintDrawableUsingColorFilter(Context context, int resId, Drawable drawable) {
        PorterDuff.Mode tintMode = getDefaultMode();
        int color;
        boolean colorAttrSet = false;
        int alpha = -1;

        if (contains(normalFilterIds, resId)) {
          color = R.attr.colorControlNormal;
          colorAttrSet = true;
        } else if (contains(activatedFilterIds, resId)) {
          color = R.attr.colorControlActivated;
          colorAttrSet = true;
        } else if (contains(backgroundMultiplyIds, resId)) {
          color = android.R.attr.colorBackground;
          colorAttrSet = true;
          tintMode = PorterDuff.Mode.MULTIPLY;
        } else if (resId == R.drawable.abc_list_divider_mtrl_alpha) {
          color = android.R.attr.colorForeground;
          // 255 * 0.16 = 40.8, which rounds to an alpha of 41.
          alpha = Math.round(255f * 0.16f);
          colorAttrSet = true;
        } else if (resId == R.drawable.abc_dialog_material_background) {
          color = android.R.attr.colorBackground;
          colorAttrSet = true;
        } else {
          color = 0;
        }
        // Returns false without touching the drawable when the id is in no group.
        if (colorAttrSet) {
          // Mutating first keeps the filter off other drawables loaded from the same resource,
          // which otherwise share constant state.
          if (DrawableUtils.canSafelyMutateDrawable(drawable)) {
            drawable = drawable.mutate();
          }
          int flt = ThemeUtils.getThemeAttrColor(context, color);
          PorterDuffColorFilter filter = getColorFilter(flt, tintMode);
          drawable.setColorFilter(filter);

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
        // With a base color of 0, focused and pressed show the highlight blended over transparent,
        // and the default state is transparent.
        return createColorStateList(context, 0);
      }

      // ColorStateList takes the first spec that matches. Disabled goes first so it wins over
      // focused or pressed, and the empty state goes last as the catch-all.
      private ColorStateList createColorStateList(Context context, int baseColor) {
        final int colorControlActivated = ThemeUtils.getThemeAttrColor(context, R.attr.colorControlHighlight);
        final int colorControlNormal = ThemeUtils.getDisabledThemeAttrColor(context,
            R.attr.colorButtonNormal);
        final int[][] states = new int[4][];
        final int[] colors = new int[4];
        int i = 0;

        states[i] = ThemeUtils.DISABLED_STATE_SET;
        colors[i] = colorControlNormal;
        i++;

        states[i] = ThemeUtils.FOCUSED_STATE_SET;
        colors[i] = ColorUtils.compositeColors(colorControlActivated, baseColor);
        i++;

        states[i] = ThemeUtils.PRESSED_STATE_SET;
        colors[i] = ColorUtils.compositeColors(colorControlActivated, baseColor);
        i++;

        // Default state
        states[i] = ThemeUtils.EMPTY_STATE_SET;
        colors[i] = baseColor;
        i++;

        return new ColorStateList(states, colors);
      }

      private ColorStateList getTintColorStateList(Context context) {
        return createColorStateList(context,
            ThemeUtils.getThemeAttrColor(context, R.attr.colorAccent));
      }

      private ColorStateList getCheckedColorStateList(Context context) {
        return createColorStateList(context,
            ThemeUtils.getThemeAttrColor(context, R.attr.colorButtonNormal));
      }

      private ColorStateList getSwitchColorStateList(Context context) {
        final int[][] states = new int[3][];
        final int[] colors = new int[3];
        int i = 0;

        final ColorStateList thumbColor = ThemeUtils.getThemeAttrColorStateList(context,
            R.attr.colorSwitchThumbNormal);

        // A stateful thumb list supplies its own disabled and default colors, with 0 if it has no
        // disabled entry. Checked always uses the activated color.
        if (thumbColor != null && thumbColor.isStateful()) {
          // Take the disabled and default colors from the stateful thumb list
          states[i] = ThemeUtils.DISABLED_STATE_SET;
          colors[i] = thumbColor.getColorForState(states[i], 0);
          i++;
          states[i] = ThemeUtils.CHECKED_STATE_SET;
          colors[i] = ThemeUtils
              .getThemeAttrColor(context, R.attr.colorControlActivated);
          i++;
          // Any other state
          states[i] = ThemeUtils.EMPTY_STATE_SET;
          colors[i] = thumbColor.getDefaultColor();
          i++;
        } else {
          // Otherwise derive the colors from the thumb color attribute
          states[i] = ThemeUtils.DISABLED_STATE_SET;
          colors[i] = ThemeUtils
              .getDisabledThemeAttrColor(context, R.attr.colorSwitchThumbNormal);
          i++;
          states[i] = ThemeUtils.CHECKED_STATE_SET;
          colors[i] = ThemeUtils
              .getThemeAttrColor(context, R.attr.colorControlActivated);
          i++;
          // Any other state
          states[i] = ThemeUtils.EMPTY_STATE_SET;
          colors[i] = ThemeUtils
              .getThemeAttrColor(context, R.attr.colorSwitchThumbNormal);
          i++;
        }

        return new ColorStateList(states, colors);
      }

      private LayerDrawable createTiledDrawable(ResourceManagerInternal drawableManager, Context context,
          int resId) {
        // The argument is a dimension resource. Tiles are square, with this many pixels on each
        // side.
        final int dimen = context.getResources().getDimensionPixelSize(resId);

        final Drawable d1 = drawableManager.getDrawable(context, R.drawable.abc_star_black_48dp);
        final Drawable d3 = drawableManager.getDrawable(context, R.drawable.abc_star_half_black_48dp);

        BitmapDrawable b1;
        BitmapDrawable b2;

        // A bitmap already at the tile size is reused. b1 and b2 then share one Bitmap, so drawing
        // into it changes both layers.
        if (d1 instanceof BitmapDrawable
            && d1.getIntrinsicWidth() == dimen
            && d1.getIntrinsicHeight() == dimen) {
          b1 = (BitmapDrawable) d1;
          b2 = new BitmapDrawable(b1.getBitmap());
        } else {
          // Any other drawable is rendered once into a square ARGB_8888 bitmap. Both layers wrap
          // that same bitmap.
          final Bitmap tileBitmap = Bitmap.createBitmap(dimen, dimen, Bitmap.Config.ARGB_8888);
          final Canvas canvas = new Canvas(tileBitmap);
          d1.setBounds(0, 0, dimen, dimen);
          d1.draw(canvas);

          b1 = new BitmapDrawable(tileBitmap);
          b2 = new BitmapDrawable(tileBitmap);
        }

        // Only the top progress layer repeats horizontally. The background and secondary layers
        // draw a single tile.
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

        // Layer order and ids must match what tintDrawable looks up by id: background, then
        // secondary progress, then progress.
        LayerDrawable drawable = new LayerDrawable(new Drawable[]{b1, b3, b2});
        drawable.setId(0, android.R.id.background);
        drawable.setId(1, android.R.id.secondaryProgress);
        drawable.setId(2, android.R.id.progress);

        return drawable;
      }

      private void applyFilter(Drawable d, int c, PorterDuff.Mode m) {
        if (DrawableUtils.canSafelyMutateDrawable(d)) {
          d = d.mutate();
        }
        // Now set the drawable color
        d.setColorFilter(getColorFilter(c, m == null ? getDefaultMode() : m));
      }

      private final int[] normalFilterIds = {
          R.drawable.abc_textfield_search_default_mtrl_alpha, R.drawable.abc_textfield_default_mtrl_alpha, R.drawable.abc_ab_share_pack_mtrl_alpha
      };
      private final int[] normalListIds = {
          R.drawable.abc_ic_commit_search_api_mtrl_alpha, R.drawable.abc_seekbar_tick_mark_material, R.drawable.abc_ic_menu_share_mtrl_alpha,
          R.drawable.abc_ic_menu_copy_mtrl_am_alpha, R.drawable.abc_ic_menu_cut_mtrl_alpha, R.drawable.abc_ic_menu_selectall_mtrl_alpha,
          R.drawable.abc_ic_menu_paste_mtrl_am_alpha
      };
      private final int[] activatedFilterIds = {
          R.drawable.abc_textfield_activated_mtrl_alpha, R.drawable.abc_textfield_search_activated_mtrl_alpha, R.drawable.abc_cab_background_top_mtrl_alpha,
          R.drawable.abc_text_cursor_material, R.drawable.abc_text_select_handle_left_mtrl, R.drawable.abc_text_select_handle_middle_mtrl,
          R.drawable.abc_text_select_handle_right_mtrl
      };
      private final int[] backgroundMultiplyIds = {
          R.drawable.abc_popup_background_mtrl_mult, R.drawable.abc_cab_background_internal_bg,
          R.drawable.abc_menu_hardkey_panel_mtrl_mult
      };
      private final int[] groupTintedIds = {
          R.drawable.abc_tab_indicator_material, R.drawable.abc_textfield_search_material
      };
      private final int[] quadTintedIds = {
          R.drawable.abc_btn_check_material, R.drawable.abc_btn_radio_material, R.drawable.abc_btn_check_material_anim,
          R.drawable.abc_btn_radio_material_anim
      };
    });
  }

  public static void applyTint(Drawable drawable, TintInfo tint, int[] state) {
    ResourceManagerInternal.tintDrawable(drawable, tint, state);
  }

  public synchronized Drawable getDrawable(Context context, int resId) {
    return delegate.getDrawable(context, resId);
  }

  public synchronized Drawable getDrawableIfKnown(Context context, int resId, boolean strict) {
    return delegate.getDrawable(context, resId, strict);
  }

  public synchronized ColorStateList getColorStateList(Context context, int resId) {
    return delegate.getTintList(context, resId);
  }

  public synchronized void clearCache(Context context) {
    delegate.onConfigurationChanged(context);
  }
}
