package unnamed;

import com.badlogic.gdx.math.Interpolation;

// Alias of com.badlogic.gdx.math.Interpolation: the curves under the names the screens use (docs/names.tsv, Interpolations line).
public abstract class Interpolations extends Interpolation {
    /** Interpolation.PowOut under the name a caller gives its type. */
    public static class DelegateInterpolation extends Interpolation.PowOut {
        public DelegateInterpolation(int power) {
            super(power);
        }
    }

    /** Slide-ins: pow2Out. */
    public static final DelegateInterpolation smooth = new DelegateInterpolation(2);
    public static final Interpolation slide = Interpolation.pow2Out;
    public static final Interpolation panelSlide = Interpolation.pow2Out;
    public static final Interpolation smoother = Interpolation.pow2Out;

    /** Choice exits: swingOut. */
    public static final Interpolation accel = Interpolation.swingOut;
    public static final Interpolation swingIn = Interpolation.swingOut;
    public static final Interpolation buttonSlide = Interpolation.swingOut;
    public static final Interpolation slideSlow = Interpolation.swingOut;

    /** Other exits and icon flights: pow2In. */
    public static final Interpolation overshoot = Interpolation.pow2In;
    public static final Interpolation slideOut = Interpolation.pow2In;
    public static final Interpolation iconFlight = Interpolation.pow2In;
    public static final Interpolation fade = Interpolation.pow2In;

    /** Award zooms: pow5Out. */
    public static final Interpolation bounce = Interpolation.pow5Out;
    public static final Interpolation elastic = Interpolation.pow5Out;
    public static final Interpolation easeOut = Interpolation.pow5Out;
    public static final Interpolation easeInOut = Interpolation.pow5Out;
    public static final Interpolation zoom = Interpolation.pow5Out;
    public static final Interpolation awardZoom = Interpolation.pow5Out;
}
