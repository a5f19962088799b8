/*
 * Keeps an extra drawable for a SeekBar, held in the field thumb but loaded from the tick-mark
 * attribute and drawn as tick marks along the track; the bar's real thumb is set on the SeekBar
 * itself. loadFromAttributes installs it through setThumb and records any tint list and mode,
 * which applyThumbTint applies. updateThumbState and jumpThumbToCurrentState pass the bar's
 * drawable state on to it.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class ThumbTintHelper extends AbstractSeekBarHelper {

  /**
   * The has flags record that the attribute was present, so tinting happens even when the stored
   * value is null.
   */
  public ColorStateList thumbTintList = null;
  public PorterDuff.Mode thumbTintMode = null;
  public boolean hasThumbTint = false;
  public boolean hasThumbTintMode = false;

  public Drawable thumb;

  public final SeekBar seekBar;

  public ThumbTintHelper(SeekBar view) {
    super(view);
    seekBar = view;
  }

  @Override
  public void loadFromAttributes(AttributeSet attrs, int defStyleAttr) {
    super.loadFromAttributes(attrs, defStyleAttr);
    Context context = seekBar.getContext();

    TypedArrayHelper a =
        TypedArrayHelper.obtainStyledAttributes(
            context, attrs, R_Styleable.SeekBarAttrs, defStyleAttr, 0);

    TypedArrayHelper styled = a;
    ViewUtils.saveAttributeDataForStyleable(
            seekBar,
            seekBar.getContext(),
            R_Styleable.SeekBarAttrs,
            attrs,
            styled.getStyleResId(),
            defStyleAttr,
            0);


    Drawable drawableThumb = a.getDrawable(R_Styleable.SeekBarAttrs_thumb);
    if (drawableThumb != null) {
      seekBar.setThumb(drawableThumb);
    }
    // setThumb runs before the tint attributes are read, so on a first load its applyThumbTint
    // sees no flags; the tint is applied by the call at the end.
    setThumb(a.getDrawableIfKnown(R_Styleable.SeekBarAttrs_tickMark));
    if (a.hasValue(R_Styleable.SeekBarAttrs_tickMarkTintMode)) {
      thumbTintMode = TintModes.parse(a.getInt(R_Styleable.SeekBarAttrs_tickMarkTintMode, -1), thumbTintMode);
      hasThumbTintMode = true;
    }
    if (a.hasValue(R_Styleable.SeekBarAttrs_tickMarkTint)) {
      thumbTintList = a.getColorStateList(R_Styleable.SeekBarAttrs_tickMarkTint);
      hasThumbTint = true;
    }
    a.recycle();

    applyThumbTint();
  }

  public final void applyThumbTint() {
    if (thumb != null && (hasThumbTint || hasThumbTintMode)) {
      // mutate() stops the tint from reaching other drawables loaded from the same resource; the
      // wrapped drawable replaces the field, so later calls act on it.
      thumb = DrawableUtils.wrap(thumb.mutate());
      if (hasThumbTint) {
         DrawableUtils.setTintList(thumb, thumbTintList);
      }
      if (hasThumbTintMode) {
         DrawableUtils.setTintMode(thumb, thumbTintMode);
      }
      if (thumb.isStateful()) {
        thumb.setState(seekBar.getDrawableState());
      }
    }
  }

  public void drawTickMarks(Canvas canvas) {
    if (thumb != null) {
      int count = seekBar.getMax();
      if (count > 1) {
        int w = thumb.getIntrinsicWidth();
        int h = thumb.getIntrinsicHeight();
        // A negative intrinsic size falls back to a half-extent of 1; e.g. a 10x6 drawable gets
        // bounds (-5,-3) to (5,3), centred where each mark is drawn.
        int halfW = w >= 0 ? w / 2 : 1;
        int halfH = h >= 0 ? h / 2 : 1;
        thumb.setBounds(-halfW, -halfH, halfW, halfH);

        // E.g. width 220, 10 px padding each side and max 4 give 50 px steps, so 5 marks land at
        // 0, 50, ..., 200 past the left padding; max 0 or 1 draws none.
        float spacing = (float) (seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight()) / count;
        int saveCount = canvas.save();
        canvas.translate((float) seekBar.getPaddingLeft(), (float) (seekBar.getHeight() / 2));
        for (int i = 0; i <= count; i++) {
          thumb.draw(canvas);
          canvas.translate(spacing, 0);
        }
        canvas.restoreToCount(saveCount);
      }
    }
  }

  public void updateThumbState() {
    if (thumb != null && thumb.isStateful()) {
      // setState returns true only when the state change altered the drawable, so the bar is
      // invalidated only then.
      if (thumb.setState(seekBar.getDrawableState())) {
        seekBar.invalidateDrawable(thumb);
      }
    }
  }

  public void jumpThumbToCurrentState() {
    if (thumb != null) {
      thumb.jumpToCurrentState();
    }
  }

  public void setThumb(Drawable thumbDrawable) {
    if (thumb != null) {
      // Once detached, the old drawable no longer invalidates the bar.
      thumb.setCallback(null);
    }
    thumb = thumbDrawable;
    if (thumbDrawable != null) {
      thumbDrawable.setCallback(seekBar);
      DrawableUtils.setDefaultTint(thumbDrawable, ViewUtils.getDefaultTintMode(seekBar));
      if (thumbDrawable.isStateful()) {
        thumbDrawable.setState(seekBar.getDrawableState());
      }
      applyThumbTint();
    }
    seekBar.invalidate();
  }
}
