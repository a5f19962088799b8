/*
 * Shared static values for a libGDX game: portrait resolutions for ResolutionFileResolver, model
 * file names, a frame-rate target, RGBA colours, timer numbers, GLSL shader sources, and helpers
 * that build Wikipedia links, cut a glyph out of a font page, and format numbers and times. The
 * shader strings are read from internal files while the class initialises. The first use of any
 * member therefore needs Gdx.files to be ready, and a missing file fails initialisation of the
 * whole class. Many later fields are aliases that hold the same Color, String or builder object as
 * an earlier field. libGDX Color is mutable, so changing one alias's components changes every
 * field that shares that object.
 */
package unnamed;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.loaders.resolvers.ResolutionFileResolver;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class UiConstants {

    /**
     * A builder with no fields; its articleUrl method, like both static methods, just calls build,
     * and urlBuilder at the end of the class refers to this same object.
     */
    public static final WikiUrlBuilder defaultBatch = new WikiUrlBuilder();
    /**
     * Each entry gives a width, a height and the folder name used by ResolutionFileResolver, which
     * picks one entry for the current screen and looks for an asset inside that folder before
     * falling back to the plain path. Every entry is portrait, with width below height, and
     * heights never decrease down the list.
     */
    public static final ResolutionFileResolver.Resolution[] SCREEN_SPECS = new ResolutionFileResolver.Resolution[]{
            new ResolutionFileResolver.Resolution(320, 480, "320x480"),
            new ResolutionFileResolver.Resolution(480, 800, "480x800"),
            new ResolutionFileResolver.Resolution(480, 854, "480x854"),
            new ResolutionFileResolver.Resolution(540, 960, "540x960"),
            new ResolutionFileResolver.Resolution(600, 1024, "600x1024"),
            new ResolutionFileResolver.Resolution(720, 1280, "720x1280"),
            new ResolutionFileResolver.Resolution(800, 1280, "800x1280"),
            new ResolutionFileResolver.Resolution(720, 1440, "720x1440"),
            new ResolutionFileResolver.Resolution(1080, 1920, "1080x1920"),
            new ResolutionFileResolver.Resolution(1200, 1920, "1200x1920"),
            new ResolutionFileResolver.Resolution(1080, 2160, "1080x2160"),
            new ResolutionFileResolver.Resolution(1080, 2280, "1080x2280"),
            new ResolutionFileResolver.Resolution(1080, 2340, "1080x2340"),
            new ResolutionFileResolver.Resolution(1440, 2560, "1440x2560"),
            new ResolutionFileResolver.Resolution(1600, 2560, "1600x2560"),
            new ResolutionFileResolver.Resolution(1440, 2960, "1440x2960"),
            new ResolutionFileResolver.Resolution(1440, 3040, "1440x3040"),
    };

    /**
     * Not final, so any code can change it at runtime, and readers see whatever value it holds
     * when they read it.
     */
    public static int targetFps = 90;
    /**
     * One-element arrays of .g3db file names, libGDX's binary model format; final fixes only the
     * array reference, so the elements can still be replaced.
     */
    public static final String[] sceneFilesA = new String[] {"00b.g3db"};
    public static final String[] sceneFilesB = new String[] {"00s.g3db"};

    /** Address of a Wikipedia page from its host (such as "en.wikipedia.org") and its title. */
    public static class WikiUrlBuilder {
        public static String build(String host, String page) {
            return "https://" + host + "/wiki/" + page.replace(' ', '_');
        }

        /** build under SightTitleEditor's name. */
        public static String buildUrl(String host, String page) {
            return build(host, page);
        }

        /** The same address under the name GameState calls (UiConstants.links.articleUrl). */
        public String articleUrl(String host, String page) {
            // Instance form of build; the builder holds no fields, so every instance returns the
            // same address for the same arguments.
            return build(host, page);
        }
    }

    /**
     * libGDX Color takes red, green, blue and alpha as floats from 0 to 1, with alpha last, so
     * translucentNavy below is 80 percent opaque.
     */
    public static final Color cyanTint = new Color(0.31764707f, 1.0f, 1.0f, 1.0f);
    public static final Color deepNavy = new Color(0.08235294f, 0.0f, 0.27058825f, 1.0f);
    public static final Color paleRose = new Color(1.0f, 0.9411765f, 0.9019608f, 1.0f);
    public static final Color translucentNavy = new Color(0.14901961f, 0.12156863f, 0.41960785f, 0.8f);
    public static final Color creamYellow = new Color(1.0f, 0.89411765f, 0.6862745f, 1.0f);
    public static final Color silverGray = new Color(0.7529412f, 0.7529412f, 0.827451f, 1.0f);
    public static final Color orangeAccent = new Color(0.9607843f, 0.49803922f, 0.19607843f, 1.0f);
    public static final Color nearBlack = new Color(0.07058824f, 0.07058824f, 0.07058824f, 1.0f);
    public static final Color darkGray = new Color(0.17254902f, 0.17254902f, 0.17254902f, 1.0f);
    public static final Color slateGray = new Color(0.23529412f, 0.24313726f, 0.2509804f, 1.0f);
    public static final Color steelGray = new Color(0.29411766f, 0.3137255f, 0.33333334f, 1.0f);
    public static final Color midGray = new Color(0.35f, 0.38f, 0.39f, 1.00f);
    public static final Color lightGray = new Color(0.51f, 0.55f, 0.56f, 1.00f);
    public static final Color skyBlue = new Color(0.6f, 0.8f, 1.0f, 1.0f);
    /**
     * White at alpha 0.25, 0.5 and 0.7 respectively, from here to whiteSeventy.
     */
    public static final Color whiteQuarter = new Color(1.0f, 1.0f, 1.0f, 0.25f);
    public static final Color whiteHalf = new Color(1.0f, 1.0f, 1.0f, 0.5f);
    public static final Color whiteSeventy = new Color(1.0f, 1.0f, 1.0f, 0.7f);
    public static final Color paleYellow = new Color(0.9f, 0.9f, 0.34f, 1.00f);
    public static final Color violetBlue = new Color(0.4f, 0.31f, 0.86f, 1.00f);
    public static final Color magenta = new Color(0.78f, 0.0f, 0.78f, 1.00f);
    public static final Color purple = new Color(0.59f, 0.26f, 0.86f, 1.00f);
    public static final Color pinkMagenta = new Color(1.00f, 0.0f, 0.86f, 1.00f);
    public static final Color orangeBright = new Color(1.00f, 0.48f, 0.09f, 1.00f);
    public static final Color mint = new Color(0.10f, 0.85f, 0.62f, 1.00f);
    public static final Color coral = new Color(1.00f, 0.24f, 0.33f, 1.00f);
    public static final Color pink = new Color(1.00f, 0.24f, 0.64f, 1.00f);
    public static final Color azure = new Color(0.00f, 0.69f, 0.88f, 1.00f);
    public static final Color teal = new Color(0.05490196f, 0.6862745f, 0.6862745f, 1.0f);
    public static final Color green = new Color(0.06666667f, 0.64705884f, 0.24313726f, 1.0f);
    public static final Color lavender = new Color(0.50f, 0.41f, 1.00f, 1.00f);
    public static final Color red = new Color(1.00f, 0.29f, 0.40f, 1.00f);
    public static final Color amber = new Color(1.00f, 0.58f, 0.09f, 1.00f);
    public static final Color lightYellow = new Color(1.00f, 1.00f, 0.40f, 1.00f);
    public static final Color khaki = new Color(0.70f, 0.70f, 0.27f, 1.00f);
    public static final Color indigo = new Color(0.3f, 0.21f, 0.65f, 1.00f);
    public static final Color plum = new Color(0.49f, 0.00f, 0.49f, 1.00f);
    public static final Color brown = new Color(0.65882355f, 0.30588236f, 0.06666667f, 1.0f);
    public static final Color jade = new Color(0.08f, 0.65f, 0.47f, 1.00f);
    public static final Color maroon = new Color(0.6666667f, 0.16862746f, 0.23921569f, 1.0f);
    public static final Color raspberry = new Color(0.67f, 0.16f, 0.43f, 1.00f);
    public static final Color ocean = new Color(0.00f, 0.51f, 0.65f, 1.00f);
    public static final Color petrol = new Color(0.047058824f, 0.5372549f, 0.5372549f, 1.0f);
    public static final Color forest = new Color(0.05882353f, 0.50980395f, 0.17254902f, 1.0f);
    public static final Color steelBlue = new Color(0.40f, 0.64f, 0.90f, 1.00f);
    public static final Color gold = new Color(1.00f, 0.80f, 0.00f, 1.00f);
    public static final Color tan = new Color(0.8f, 0.5f, 0.3f, 1.0f);
    public static final Color lightAzure = new Color(0.39f, 0.69f, 0.89f, 1.00f);
    /**
     * navy and navyDeep have the same components but are two objects: equals holds between them,
     * yet changing one leaves the other as it was. The same goes for slateDeep and slateDark,
     * darkGreen and darkGreen2, and darkBlue and darkBlue2.
     */
    public static final Color navy = new Color(0.039215688f, 0.25882354f, 0.5686275f, 1.0f);
    public static final Color white = new Color(1.00f, 1.00f, 1.00f, 1.00f);
    public static final Color sky = new Color(0.00f, 0.78431374f, 1.00f, 1.00f);

    public static final Color cobalt = new Color(0.05882353f, 0.37254903f, 0.7647059f, 1.0f);
    public static final Color paleBlue = new Color(0.95f, 0.95f, 1.00f, 1.00f);
    public static final Color midnight = new Color(0.03137255f, 0.19607843f, 0.39215687f, 1.0f);
    public static final Color slateDeep = new Color(0.2f, 0.2f, 0.3f, 1.0f);
    public static final Color navyDeep = new Color(0.039215688f, 0.25882354f, 0.5686275f, 1.0f);
    public static final Color darkGreen = new Color(0.019607844f, 0.49019608f, 0.14117648f, 1.0f);
    /**
     * goldAlias, goldAlias2, goldAlias3 and goldAlias4 each copy the reference of the one before,
     * so all of them are the very object in gold; setting gold's alpha would change them and every
     * other field assigned from gold.
     */
    public static final Color goldAlias = gold;
    public static final Color grayBlue = new Color(0.45f, 0.45f, 0.55f, 1.00f);
    public static final Color gray = new Color(0.5f, 0.5f, 0.5f, 1.0f);
    public static final Color goldAlias2 = goldAlias;
    public static final Color slateDark = new Color(0.2f, 0.2f, 0.3f, 1.0f);
    public static final Color lightSlate = new Color(0.75f, 0.75f, 0.85f, 1.0f);
    public static final Color gray2 = new Color(0.5f, 0.5f, 0.6f, 1.0f);
    public static final Color dimSlate = new Color(0.35f, 0.35f, 0.45f, 1.0f);
    public static final Color lightGray2 = new Color(0.6f, 0.6f, 0.7f, 1.0f);
    public static final Color paleRoseAlias = paleRose;
    public static final Color goldAlias3 = goldAlias2;
    public static final Color darkGreen2 = new Color(0.019607844f, 0.49019608f, 0.14117648f, 1.0f);
    public static final Color salmon = new Color(1.00f, 0.23f, 0.33f, 1.00f);
    public static final Color goldAlias4 = goldAlias3;

    /**
     * Non-final ints: any code can reassign them, and readers see the current value rather than
     * one fixed when the reading class was compiled.
     */
    public static int timerSeedA = 103995;
    public static int timerSeedB = 8985;
    public static int timerSeedC = 19655;
    public static int timerSeedD = 3925;
    public static int timerSeedE = 32635;
    public static int timerSeedF = 10030;
    public static int timerSeedG = 8765;
    public static int timerSeedH = 32720;

    public static final Color paleYellow2 = new Color(1.0f, 1.0f, 0.69f, 1.0f);
    public static final Color darkBlue = new Color(0.019607844f, 0.12941177f, 0.27450982f, 1.0f);
    /**
     * timerLimitA and timerLimitB start equal but are separate variables; maxPoints, MAX_POINTS
     * and HIGHSCORE_SCALE copy timerLimitB's value once, during class initialisation.
     */
    public static int timerLimitA = 17200;
    public static int timerLimitB = 17200;
    public static int timerLimitC = 176330;
    public static final Color darkBlue2 = new Color(0.019607844f, 0.12941177f, 0.27450982f, 1.0f);
    /**
     * Each line reads its file again, in declaration order while the class initialises.
     * vertex_sphere3.glsl is therefore read five times and vertex_timer.glsl three times, into
     * separate but equal strings.
     */
    public static final String vertexDevcamShader = Gdx.files.internal("data/vertex_devcam.glsl").readString();
    public static final String vertexSphereShaderA = Gdx.files.internal("data/vertex_sphere3.glsl").readString();
    public static final String vertexSphereShaderB = Gdx.files.internal("data/vertex_sphere3.glsl").readString();
    public static final String vertexSphereShaderC = Gdx.files.internal("data/vertex_sphere3.glsl").readString();
    public static final String vertexSphereShaderD = Gdx.files.internal("data/vertex_sphere3.glsl").readString();
    public static final String vertexTimerShaderA = Gdx.files.internal("data/vertex_timer.glsl").readString();
    public static final String vertexTimerShaderB = Gdx.files.internal("data/vertex_timer.glsl").readString();
    public static final String vertexPcShader = Gdx.files.internal("data/vertex_pc.glsl").readString();
    public static final String vertexSphereShaderE = Gdx.files.internal("data/vertex_sphere3.glsl").readString();
    public static final String vertexTimerShaderC = Gdx.files.internal("data/vertex_timer.glsl").readString();

    public static final String fragmentDevcamShader = Gdx.files.internal("data/fragment_devcam.glsl").readString();
    public static final String fragmentAuraShader = Gdx.files.internal("data/fragment_aura.glsl").readString();
    public static final String fragmentHcAuraShader = Gdx.files.internal("data/fragment_hc_aura.glsl").readString();
    public static final String fragmentCircleShader = Gdx.files.internal("data/fragment_circle.glsl").readString();
    public static final String fragmentHcCircleShader = Gdx.files.internal("data/fragment_hc_circle.glsl").readString();
    public static final String fragmentShadowShader = Gdx.files.internal("data/fragment_shadow.glsl").readString();
    public static final String fragmentSpecularShader = Gdx.files.internal("data/fragment_specular.glsl").readString();
    public static final String fragmentTimer2Shader = Gdx.files.internal("data/fragment_timer2.glsl").readString();
    public static final String fragmentPointsTimer2Shader = Gdx.files.internal("data/fragment_points_timer2.glsl").readString();
    public static final String fragmentHcTimer2Shader = Gdx.files.internal("data/fragment_hc_timer2.glsl").readString();
    public static final String fragmentHcProgressShader = Gdx.files.internal("data/fragment_hc_progress.glsl").readString();
    public static final String fragmentDiaShader = Gdx.files.internal("data/frag_dia.glsl").readString();
    public static final String fragmentSectorShader = Gdx.files.internal("data/fragment_sector.glsl").readString();
    public static final String fragmentSectorHcShader = Gdx.files.internal("data/fragment_sector_hc.glsl").readString();
    public static final String fragmentFlashShader = Gdx.files.internal("data/fragment_flash.glsl").readString();
    public static final String fragmentFlashHcShader = Gdx.files.internal("data/fragment_flash_hc.glsl").readString();
    public static final String fragmentLoadingHcShader = Gdx.files.internal("data/fragment_loading_hc.glsl").readString();
    /**
     * fragmentSsShader reads fragment_ss.glsl, while fragmentSsShaderAlt further down reads
     * frag_ss.glsl, a different file.
     */
    public static final String fragmentSsShader = Gdx.files.internal("data/fragment_ss.glsl").readString();
    public static final String fragmentContShader = Gdx.files.internal("data/fragment_cont.glsl").readString();
    public static final String fragmentFailsShader = Gdx.files.internal("data/fragment_fails.glsl").readString();
    public static final String fragmentSbsShader = Gdx.files.internal("data/frag_sbs.glsl").readString();
    public static final String fragmentExtShader = Gdx.files.internal("data/frag_ext.glsl").readString();
    public static final String fragmentFomShader = Gdx.files.internal("data/frag_fom.glsl").readString();
    public static final String fragmentBcShader = Gdx.files.internal("data/frag_bc.glsl").readString();
    public static final String fragmentSsShaderAlt = Gdx.files.internal("data/frag_ss.glsl").readString();
    public static final String fragmentHcShader = Gdx.files.internal("data/frag_hc.glsl").readString();
    public static final String fragmentDiaAmOcShader = Gdx.files.internal("data/frag_dia_am_oc.glsl").readString();

    /** createGlyphLayout under GameScreen14's name. */
    public static TextureRegion glyphRegion(BitmapFont font, char character) {
        // Same result as createGlyphLayout, including the filter change on the shared page
        // texture.
        return createGlyphLayout(font, character);
    }

    public static TextureRegion createGlyphLayout(BitmapFont font, char character) {
        // Returns null when the font has no glyph for the character, so callers must check before
        // drawing.
        BitmapFont.Glyph glyph = font.getData().getGlyph(character);
        if (glyph == null) {
            return null;
        }

        // The new region is cut from the whole texture behind this page, using the glyph's source
        // rectangle in pixels.
        TextureRegion region = font.getRegion(glyph.page);

        TextureRegion glyphRegion = new TextureRegion(
                region.getTexture(),
                glyph.srcX,
                glyph.srcY,
                glyph.width,
                glyph.height
        );

        // setFilter acts on the Texture object itself, which the font and every other region on
        // that page share, so after this call all of them are sampled with linear filtering.
        glyphRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        return glyphRegion;
    }

    /**
     * Negative values become "--". Other values get two decimals in the default locale, so 3.14159
     * gives "3.14", or "3,14" where the comma is the decimal mark. NaN is not below zero and comes
     * out as "NaN".
     */
    public static String formatDecimal(float value) {
        if (value < 0) {
            return "--";
        }

        return String.format("%.2f", value);
    }

    /**
     * Below one million the full count is grouped in the default locale, so 999999 gives
     * "999,999". From one million up, integer division drops the last three digits, so 1234567
     * gives "1,234 K". Negative counts take the first branch.
     */
    public static String formatCount(int count) {
        if (count < 1_000_000) {
            return String.format("%,d", count);
        }
        else {
            return String.format("%,d", count / 1000) + " K";
        }
    }

    /**
     * Like formatCount, but it switches at 100000 and leaves small counts ungrouped: 99999 gives
     * "99999" and 123456 gives "123 K".
     */
    public static String formatCountShort(int count) {
        if (count < 100_000) {
            return "" + count;
        }
        else {
            return String.format("%,d", count / 1000) + " K";
        }
    }

    /**
     * Negative time gives "--:--". Zero gives "00:00", as does any value under one second once the
     * cast below drops the fraction.
     */
    public static String formatTime(float seconds) {
        if (seconds < 0) {
            return "--:--";
        }
        if (seconds == 0) {
            return "00:00";
        }

        int total_seconds = (int) seconds;

        // Example 3725.9 seconds: the cast leaves 3725, minutes are (3725 / 60) % 60 = 2, hours
        // are 3725 / 3600 = 1 with no wrap at 24, and seconds are 3725 % 60 = 5.
        int minutes = (total_seconds / 60) % 60;
        int hours = (total_seconds / 3600);
        total_seconds = total_seconds % 60;

        if (hours == 0) {
            // Positional indexes skip the zero hours argument, so 75 seconds prints "01:15".
            return String.format("%2$02d:%3$02d", hours, minutes, total_seconds);
        }
        else {
            // Hours are unpadded and unbounded, so 3725 seconds prints "1:02:05".
            return String.format("%1$d:%2$02d:%3$02d", hours, minutes, total_seconds);
        }
    }

    // Aliases of the fields above under the names the bc games use (docs/names.tsv, colour lines).
    public static final Color GREEN = green;
    /**
     * Each alias holds the same Color object as its source, so COUNTRY, countryColor and grayBlue
     * change together if any one of them is mutated.
     */
    public static final Color COUNTRY = grayBlue;
    public static final Color countryColor = grayBlue;
    public static final Color BORDER = lightSlate;
    public static final Color boundaryColor = lightSlate;
    public static final Color COUNTRY_SELECTED = mint;
    public static final Color markerHighlight = mint;
    public static final Color selectedHighlight = mint;
    public static final Color COUNTRY_FAILED = salmon;
    public static final Color wrongHighlight = salmon;
    public static final Color RED = red;
    public static final Color NA_COLOR = red;
    public static final Color errorRed = red;
    public static final Color wrongColor = red;
    public static final Color wrongEffect = red;
    public static final Color SA_COLOR = lavender;
    public static final Color AS_COLOR = coral;
    public static final Color YELLOW = lightYellow;
    public static final Color yellow = lightYellow;
    public static final Color ORANGE = orangeBright;
    public static final Color orange = orangeBright;
    public static final Color GOLD = gold;
    public static final Color FIREWORK = gold;
    public static final Color LOCKED = dimSlate;
    public static final Color INACTIVE = dimSlate;
    public static final Color dimmed = dimSlate;
    public static final Color grey = dimSlate;
    public static final Color COIN_SYMBOL = nearBlack;
    public static final Color coinSymbol = nearBlack;
    public static final Color TEXT = paleRose;
    public static final Color timerText = white;
    public static final Color ACCENT = orangeAccent;
    public static final Color accent = orangeAccent;
    public static final Color blue = steelBlue;
    public static final Color POPULATION_ICON = teal;
    public static final Color populationIcon = teal;
    public static final Color spaceTint = darkBlue;
    /**
     * Color.CYAN is libGDX's own shared constant object. cyan, euColor, europeIconColor,
     * colorEurope and europeColor all point at it, so changing any of them changes Color.CYAN for
     * the whole application.
     */
    public static final Color cyan = Color.CYAN;
    /**
     * Copies timerLimitB's int value during initialisation; reassigning timerLimitB later leaves
     * these three at the value it held then.
     */
    public static final int maxPoints = timerLimitB;
    public static final int MAX_POINTS = timerLimitB;
    public static final int HIGHSCORE_SCALE = timerLimitB;
    /**
     * Three more builders with no fields; any of them, or the static build, gives the same address
     * for the same host and page.
     */
    public static final WikiUrlBuilder articleUrl = new WikiUrlBuilder();
    public static final WikiUrlBuilder wikiUrls = new WikiUrlBuilder();
    public static final WikiUrlBuilder links = new WikiUrlBuilder();
    public static final Color correctColor = mint;
    public static final Color accentColor = orangeAccent;
    public static final Color boundColor = lightSlate;
    public static final Color highlightColor = skyBlue;
    public static final Color countryWrongColor = salmon;
    public static final Color warningColor = lightYellow;
    public static final Color timerColor = white;
    public static final Color countryCorrectColor = mint;
    public static final Color secondaryColor = violetBlue;
    public static final Color scoreColor = gold;
    public static final Color iconOverlayColor = white;
    public static final Color failColor = coral;

    // Aliases of the fields above under the names the sbs and ext screens use (docs/names.tsv, colour and shader lines).
    public static final Color afColor = amber;
    /**
     * Each continent colour is one of the earlier objects: for example, afColor and africaColor
     * are amber, and naColor, northAmericaColor and NA_COLOR are all the red object.
     */
    public static final Color africaColor = amber;
    public static final Color asColor = coral;
    public static final Color asiaColor = coral;
    public static final Color asiaIconColor = coral;
    public static final Color euColor = Color.CYAN;
    public static final Color europeIconColor = Color.CYAN;
    public static final Color naColor = red;
    public static final Color northAmericaColor = red;
    public static final Color northAmericaIconColor = red;
    /**
     * green is also reached as GREEN, grass, australiaColor, colorRight and successColor, so those
     * all change together.
     */
    public static final Color ocColor = green;
    public static final Color australiaColor = green;
    public static final Color grass = green;
    public static final Color saColor = lavender;
    public static final Color southAmericaColor = lavender;
    public static final Color southAmericaIconColor = lavender;
    public static final Color highlight = sky;
    public static final Color resultPulse = sky;
    public static final Color selectBase = navy;
    public static final Color pulseColor = navy;
    public static final Color fontColor = paleRose;
    public static final Color lightText = paleRose;
    public static final Color labelColor = paleRose;
    public static final Color mutedText = silverGray;
    public static final Color softText = silverGray;
    public static final Color darkText = nearBlack;
    public static final Color iconShadow = nearBlack;
    public static final Color coinSymbolColor = nearBlack;
    public static final Color dimColor = dimSlate;
    public static final Color lockedColor = dimSlate;
    public static final Color goldColor = gold;
    public static final Color selectedColor = mint;
    public static final Color paintedColor = slateDark;
    public static final Color failPulseColor = salmon;
    public static final Color toggleColor = paleYellow;
    /**
     * These share the String objects of the fields they name, so their text comes from the file
     * those fields read. auraFragmentShader holds fragment_sector.glsl, not fragment_aura.glsl,
     * and angleFragmentShader holds fragment_flash.glsl.
     */
    public static final String quadVertexShader = vertexSphereShaderE;
    public static final String angleFragmentShader = fragmentFlashShader;
    public static final String auraFragmentShader = fragmentSectorShader;

    /** formatDecimal under the name the ext panels call (docs/names.tsv: formatFailRate). */
    public static String formatFailRate(float value) {
        // Negative rates print "--" and others get two decimals, so 0.5 gives "0.50".
        return formatDecimal(value);
    }

    /** createGlyphLayout under the name the race screens call (docs/names.tsv: glyphDrawable). */
    public static TextureRegion glyphDrawable(BitmapFont font, char character) {
        // Can return null for a missing glyph, and switches the page texture to linear filtering,
        // exactly as createGlyphLayout does.
        return createGlyphLayout(font, character);
    }
    // More aliases of the fields above under the names single screens use (docs/names.tsv colour lines).
    public static final Color colorRight = green;
    public static final Color successColor = green;
    public static final Color countryTintDefault = grayBlue;
    public static final Color markerDefault = grayBlue;
    /**
     * colorAccent is amber, not the orangeAccent object used by ACCENT, accent and accentColor.
     */
    public static final Color colorAccent = amber;
    public static final Color boundTintDefault = lightSlate;
    public static final Color borderDefault = lightSlate;
    public static final Color colorLocked = dimSlate;
    public static final Color colorDisabled = dimSlate;
    /**
     * colorWrong and errorColor share red, while countryTintWrong and wrongHighlight use salmon, a
     * separate object.
     */
    public static final Color colorWrong = red;
    public static final Color errorColor = red;
    public static final Color colorPoints = gold;
    public static final Color colorDanger = lightYellow;
    public static final Color countryTintWrong = salmon;
    public static final Color colorAsia = coral;
    public static final Color colorNorthAmerica = red;
    public static final Color countryTintRight = mint;
    public static final Color rightHighlight = mint;
    public static final Color colorSouthAmerica = lavender;
    public static final Color colorTimer = white;
    public static final Color timeColor = white;
    public static final Color colorHighlight = skyBlue;
    public static final Color textColor = paleRose;
    public static final Color factTextColor = paleRose;
    public static final Color colorPopulation = teal;
    public static final Color populationColor = teal;
    public static final Color colorEurope = Color.CYAN;
    public static final Color europeColor = Color.CYAN;
    public static final Color colorCoin = gold;
    public static final Color coinColor = gold;
    public static final Color sparkColor = gold;
    public static final Color colorSecondary = violetBlue;
    /**
     * The same object as defaultBatch at the top of the class.
     */
    public static final WikiUrlBuilder urlBuilder = defaultBatch;
}
