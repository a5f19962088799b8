/*
 * Gives continent, answer-state and interface roles their own names for colours defined in
 * UiConstants, and passes glyph lookups for icon fonts through. Each constant holds the very Color
 * object of the UiConstants field it names, so some roles share one object: dimSlate, salmon,
 * slateDark and red each serve two.
 */
package unnamed;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

// Alias of UiConstants (docs/names.tsv: Palette; colour names as the UiConstants colour-alias lines).
public class Palette extends UiConstants {
    /**
     * Color is mutable, so calling set on any of these recolours every role sharing that object
     * and the UiConstants field too.
     */
    public static final Color AFRICA = UiConstants.amber;
    public static final Color ASIA = UiConstants.coral;
    public static final Color AUSTRALIA = UiConstants.green;
    public static final Color NORTH_AMERICA = UiConstants.red;
    public static final Color SOUTH_AMERICA = UiConstants.lavender;
    public static final Color DISABLED = UiConstants.dimSlate;
    public static final Color INACTIVE = UiConstants.dimSlate;
    public static final Color GOLD = UiConstants.gold;
    public static final Color COIN_SYMBOL = UiConstants.nearBlack;
    public static final Color SLOW = UiConstants.lightYellow;
    public static final Color VERY_SLOW = UiConstants.red;
    public static final Color CORRECT_COUNTRY = UiConstants.mint;
    public static final Color WRONG_COUNTRY = UiConstants.salmon;
    /**
     * Failed and wrong answers are painted alike, as are painted and skipped countries below.
     */
    public static final Color FAILED_COUNTRY = UiConstants.salmon;
    public static final Color PAINTED_COUNTRY = UiConstants.slateDark;
    public static final Color SKIPPED_COUNTRY = UiConstants.slateDark;
    public static final Color BORDER = UiConstants.lightSlate;
    public static final Color TIME_TEXT = UiConstants.white;
    public static final Color FACT_TEXT = UiConstants.paleRose;
    public static final Color HIGHLIGHT = UiConstants.skyBlue;
    public static final Color ACCENT = UiConstants.orangeAccent;
    public static final Color POPULATION_ICON = UiConstants.teal;
    /** CountrySelectTable: the Europe heading (UiConstants.europeColor) and the title (orangeBright, as its twin CountryPicker). */
    public static final Color EUROPE = UiConstants.europeColor;
    public static final Color TITLE = UiConstants.orangeBright;

    /** UiConstants.createGlyphLayout: the glyph of an icon font as a region. */
    public static TextureRegion glyph(BitmapFont font, char character) {
        // Hands the font and character on unchanged and returns whatever createGlyphLayout gives
        // back.
        return UiConstants.createGlyphLayout(font, character);
    }
}
