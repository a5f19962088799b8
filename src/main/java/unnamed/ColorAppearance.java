/*
 * Precomputes the constants a colour-appearance model reuses for every colour under one viewing
 * condition, from a white point in XYZ, an adapting luminance, a background lightness (L*) and a
 * surround value. create turns the white into cone responses, derives per-channel adaptation
 * gains, a luminance adaptation factor, background terms and the white's achromatic response, then
 * hands them all to the constructor; the getters only read the stored fields.
 */
package unnamed;

public final class ColorAppearance {

    public final float[] rgbFactors;
    public final float impact;
    public final float fl;
    public final float flRoot;
    public final float factor;
    public final float achromatic;
    public final float backgroundN;
    public final float nbb;
    public final float ncb;
    public final float z;
    
    // Background set to gray at 50% lightness.
    public static final ColorAppearance DEFAULT = ColorAppearance.create(ColorMath.WHITE_POINT,
            (float) (ColorMath.lstarToY(50) * 63.66197723675813 / 100.0), 50, 2.0f,
            /* discounting= */ false);

    /**
     * Stores values exactly as given, with no checks; the parameter order differs from the field
     * order (backgroundN first, rgbFactors seventh), so positional calls must follow it.
     */
    public ColorAppearance(float backgroundN, float achromatic, float nbb, float ncb, float impact,
            float factor, float[] rgbFactors, float fl, float flRoot, float z) {
        this.backgroundN = backgroundN;
        this.achromatic = achromatic;
        this.nbb = nbb;
        this.ncb = ncb;
        this.impact = impact;
        this.factor = factor;
        this.rgbFactors = rgbFactors;
        this.fl = fl;
        this.flRoot = flRoot;
        this.z = z;
    }

    public static ColorAppearance create(
            float[] whitePoint,
            float adaptingLuminance,
            float backgroundLstar,
            float surround,
            boolean discounting) {

        final float[] xyz = whitePoint;
        // Each cone response of the white is one row of CONE_MATRIX dotted with the white point's
        // X, Y and Z.
        final float rW = (xyz[0] * ColorMath.CONE_MATRIX[0][0]) + (xyz[1] * ColorMath.CONE_MATRIX[0][1]) + (xyz[2] * ColorMath.CONE_MATRIX[0][2]);
        final float gW = (xyz[0] * ColorMath.CONE_MATRIX[1][0]) + (xyz[1] * ColorMath.CONE_MATRIX[1][1]) + (xyz[2] * ColorMath.CONE_MATRIX[1][2]);
        final float bW = (xyz[0] * ColorMath.CONE_MATRIX[2][0]) + (xyz[1] * ColorMath.CONE_MATRIX[2][1]) + (xyz[2] * ColorMath.CONE_MATRIX[2][2]);

        // Maps surround linearly: the DEFAULT surround 2.0 gives 1.0, and surround 0 gives 0.8.
        final float factor = surround / 10f + 0.8f;
        // The fraction passed is 0 at the start of each segment and 1 at its end: factor 1.0 gives
        // (1.0 - 0.9) * 10 = 1 with the 0.59–0.69 pair, and factor 0.8 gives 0 with the 0.525–0.59
        // pair.
        final float impact = (factor >= 0.9) ? ColorMath.interpolate(0.59f, 0.69f, ((factor - 0.9f) * 10f))
                : ColorMath.interpolate(0.525f, 0.59f,  ((factor - 0.8f) * 10f));

        final float cFactor = discounting
                ? 1f
                : (factor * (1f - (0.2777778f * ((float) Math.exp((-adaptingLuminance - 42f) / 92f)))));

        float cF = cFactor;
        // Clamping to 0..1 keeps each gain computed next between 1 (cF = 0) and 100 divided by its
        // cone response (cF = 1).
        cF = (cF > 1.0) ? 1.0f : (cF < 0.0) ? 0.0f : cF;

        final float rgbDFactor = cF * (100.0f / rW) + 1.0f - cF;
        final float gDFactor = cF * (100.0f / gW) + 1.0f - cF;
        final float bDFactor = cF * (100.0f / bW) + 1.0f - cF;

        final float[] rgbFactors = new float[] {rgbDFactor, gDFactor, bDFactor};

        // With adaptingLuminance 0, k is 1 and k4F is 0, so fl comes out 0 and flRoot does too.
        final float k = 1.0f / (5.0f * adaptingLuminance + 1.0f);
        final float k4 = k * k * k * k;
        final float k4F = 1.0f - k4;

        final float fl = k4 * adaptingLuminance + 0.1f * k4F * k4F * (float) Math.cbrt(5.0 * adaptingLuminance);
        final float n = ColorMath.lstarToY(backgroundLstar) / whitePoint[1];
        final float z = (float) Math.sqrt(n) + 1.48f;

        final float nbb = 0.725f / (float) Math.pow(n, 0.2);
        final float ncb = nbb;

        final float[] rgbApFactors = {
                   (float) Math.pow(rgbFactors[0] * fl * rW / 100.0, 0.42),
                   (float) Math.pow(rgbFactors[1] * fl * gW / 100.0, 0.42),
                   (float) Math.pow(rgbFactors[2] * fl * bW / 100.0, 0.42)
        };

        // Compresses each value as 400x / (x + 27.13), which stays below 400 for positive x.
        final float[] rgbAp = new float[] {
                (400 * rgbApFactors[0]) / (rgbApFactors[0] + 27.13f),
                (400 * rgbApFactors[1]) / (rgbApFactors[1] + 27.13f),
                (400 * rgbApFactors[2]) / (rgbApFactors[2] + 27.13f)
        };

        // Weights red, green and blue 2 : 1 : 0.05 and scales by nbb to give the white's
        // achromatic response.
        final float A = (2 * rgbAp[0] + rgbAp[1] + (0.05f * rgbAp[2])) * nbb;

        return new ColorAppearance(n, A , nbb, ncb, impact, factor, rgbFactors, fl, (float) Math.pow(fl, 0.25), z);
    }
    
    public float getAchromatic() {
        return achromatic;
    }
    
    public float getImpact() {
        return impact;
    }
    
    public float getFl() {
        return fl;
    }
    
    public float getFlRoot() {
        return flRoot;
    }
    
    public float getBackgroundN() {
        return backgroundN;
    }
    
    public float getNbb() {
        return nbb;
    }
    
    public float getFactor() {
        return factor;
    }
    
    public float getNcb() {
        return ncb;
    }
    
    /**
     * Returns the held array itself, so the three gains are shared with the caller.
     */
    public float[] getRgbFactors() {
        return rgbFactors;
    }
    
    public float getZ() {
        return z;
    }
}
