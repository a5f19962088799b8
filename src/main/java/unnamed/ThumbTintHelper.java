package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.appcompat.R;
import androidx.appcompat.widget.DrawableUtils;
import androidx.appcompat.widget.TintTypedArray;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;

public class ThumbTintHelper extends AbstractSeekBarHelper {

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

    TintTypedArray a =
        TintTypedArray.obtainStyledAttributes(
            context, attrs, R.styleable.AppCompatSeekBar, defStyleAttr, 0);

    TintTypedArray styled = a;
    ViewCompat.saveAttributeDataForStyleable(
            seekBar,
            seekBar.getContext(),
            R.styleable.AppCompatSeekBar,
            attrs,
            styled.getWrappedTypeArray(),
            defStyleAttr,
            0);


    // The thumb attribute goes straight to the SeekBar. The tick-mark drawable is what this helper
    // keeps in thumb.
    Drawable drawableThumb = a.getDrawable(R.styleable.AppCompatSeekBar_android_thumb);
    if (drawableThumb != null) {
      seekBar.setThumb(drawableThumb);
    }
    setThumb(a.getDrawableIfKnown(R.styleable.AppCompatSeekBar_tickMark));
    // Tint and mode are applied only when the attribute is present, so the drawable keeps its
    // default tint otherwise.
    if (a.hasValue(R.styleable.AppCompatSeekBar_tickMarkTintMode)) {
      thumbTintMode = DrawableUtils.parseTintMode(a.getInt(R.styleable.AppCompatSeekBar_tickMarkTintMode, -1), thumbTintMode);
      hasThumbTintMode = true;
    }
    if (a.hasValue(R.styleable.AppCompatSeekBar_tickMarkTint)) {
      thumbTintList = a.getColorStateList(R.styleable.AppCompatSeekBar_tickMarkTint);
      hasThumbTint = true;
    }
    a.recycle();

    applyThumbTint();
  }

  public final void applyThumbTint() {
    if (thumb != null && (hasThumbTint || hasThumbTintMode)) {
      // mutate before wrapping so the tint does not change other drawables sharing the same state.
      thumb = DrawableCompat.wrap(thumb.mutate());
      if (hasThumbTint) {
         DrawableCompat.setTintList(thumb, thumbTintList);
      }
      if (hasThumbTintMode) {
         DrawableCompat.setTintMode(thumb, thumbTintMode);
      }
      if (thumb.isStateful()) {
        thumb.setState(seekBar.getDrawableState());
      }
    }
  }

  /**
   * Draws max + 1 marks evenly across the padded width. For example, width 200, padding 10 and 10,
   * max 4: spacing 45, marks at x = 10, 55, 100, 145, 190.
   */
  public void drawTickMarks(Canvas canvas) {
    if (thumb != null) {
      int count = seekBar.getMax();
      if (count > 1) {
        int w = thumb.getIntrinsicWidth();
        int h = thumb.getIntrinsicHeight();
        // An unknown intrinsic size (-1) gives a 2 by 2 mark.
        int halfW = w >= 0 ? w / 2 : 1;
        int halfH = h >= 0 ? h / 2 : 1;
        thumb.setBounds(-halfW, -halfH, halfW, halfH);

        float spacing = (float) (seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight()) / count;
        int saveCount = canvas.save();
        canvas.translate((float) seekBar.getPaddingLeft(), (float) (seekBar.getHeight() / 2));
        for (int i = 0; i <= count; i++) {
          thumb.draw(canvas);
          canvas.translate(spacing, 0);
        }
        // Undoes all translations so later drawing is unaffected.
        canvas.restoreToCount(saveCount);
      }
    }
  }

  public void updateThumbState() {
    if (thumb != null && thumb.isStateful()) {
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
    // Detaches the old drawable so it no longer invalidates the SeekBar.
    if (thumb != null) {
      thumb.setCallback(null);
    }
    thumb = thumbDrawable;
    if (thumbDrawable != null) {
      thumbDrawable.setCallback(seekBar);
      DrawableCompat.setLayoutDirection(thumbDrawable, ViewCompat.getLayoutDirection(seekBar));
      if (thumbDrawable.isStateful()) {
        thumbDrawable.setState(seekBar.getDrawableState());
      }
      applyThumbTint();
    }
    seekBar.invalidate();
  }
}
