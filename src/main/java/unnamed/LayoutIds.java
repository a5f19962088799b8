/*
 * Integer resource ids for an icon, a label and a title view.
 */
package unnamed;

public final class LayoutIds {
    public static final int iconId = 2131230815;
    public static final int labelId = 2131230868;
    public static final int titleId = 2131230908;
}
