package unnamed;

import android.view.View;

/**
 * Measures by taking the full size given by each measure spec.
 */
public class SizeMeasurer implements SizeCalculator {

  @Override
  public SizeCalculator.Size measure(final int widthSpec, final int heightSpec) {
    // The spec mode is ignored, so AT_MOST and UNSPECIFIED also return the spec's size, which may
    // be 0.
    final int width = View.MeasureSpec.getSize(widthSpec);
    final int height = View.MeasureSpec.getSize(heightSpec);
    return new SizeCalculator.Size(width, height);
  }

}
