/*
 * Static pass-through that sets an ObjectAnimator's auto-cancel flag.
 */
package unnamed;

import android.animation.ObjectAnimator;

public class AnimatorHelper {
  public static void applyAutoCancel(ObjectAnimator animator, boolean value) {
    animator.setAutoCancel(value);
  }
}
