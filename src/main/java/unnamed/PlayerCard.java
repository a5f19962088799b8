/*
 * Builds a scene2d card for one player as a Stack of layered tables sized from the screen width.
 * The layers hold a shine background, a column of colored icons, a level-styled name strip, a bar
 * of stat labels, a portrait, the avatar with a rotated name plate, and a level badge. The
 * constructor picks the level's name, background and color first, then lays out the card, because
 * the layout reads those three fields. Later children of the Stack draw over earlier ones, so the
 * order of the stack.add calls sets the layering.
 */
package unnamed;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

public class PlayerCard extends Table {
    public int cardWidth;
    public int cardHeight;
    /**
     * All padding sizes scale with screen width; at a width of 1080 they are unitPad 9, smallPad
     * 45, hairPad 22 and mediumPad 54.
     */
    public final int unitPad;
    public final int smallPad;
    public final int hairPad;
    public final int mediumPad;
    public String userName;
    public Stack stack;

    public GameAssets2 cardAssets;
    public int rank;
    public Label healthLabel;

    public String levelName;

    public Image shineImage;

    public Container redIcon;
    public Container greenIcon;
    public Container purpleIcon;
    public Container yellowIcon;
    public Table iconTable;
    public Table levelTable;
    public Container cyanIcon;
    public Label stickerLabel;
    public int level;
    public Drawable backgroundDrawable;
    public Label statLabelB;
    public Label statLabelC;
    public Label statLabelD;
    public Skin skin;
    /**
     * Field initializers run before the constructor body, so the size math there can read
     * screenWidth and screenHeight.
     */
    public int screenWidth = GameHolder.settings.getWidth();
    public int screenHeight = GameHolder.settings.getHeight();
    public TextureRegion avatarDrawable;
    public Color levelColor;

    public PlayerCard(GameAssets2 assets, String name, TextureRegion userTextureRegion, int level, int rank) {
        cardWidth = (int)(screenWidth * 0.7f);
        // Height is 1.25 times width; a 1080-wide screen gives cardWidth 756 and cardHeight 945,
        // both truncated to int.
        cardHeight = (int)((float)cardWidth / 0.8f);
        unitPad = screenWidth / 120;
        smallPad = screenWidth / 24;
        hairPad = screenWidth / 48;
        mediumPad = screenWidth / 20;
        // Only a starting value, because applyLevelStyle replaces it for every level.
        levelColor = Colors.coral;

        cardAssets = assets;
        // skin must be set before applyLevelStyle, which looks up drawables from it.
        this.skin = cardAssets.skin;
        this.userName = name;
        avatarDrawable = userTextureRegion;
        this.level = level;
        this.rank = rank;

        // Must run before layoutCard, which reads levelName, backgroundDrawable and levelColor.
        applyLevelStyle();
        layoutCard();
    }

    public void layoutCard() {
        add( stack = new Stack() ).width( cardWidth ).height( cardHeight );

        shineImage = new Image( skin.getDrawable( "shine") );
        shineImage.setScaling( Scaling.stretch);
        // Added first, so the shine image sits under every later layer.
        stack.add( shineImage );

        // The icon column has six rows sharing 90 percent of the card height, with the rest used
        // as a spacer; with cardHeight 945 each row is 141 pixels.
        int iconSize = (int)(cardHeight * 0.9f / 6);
        Table layoutTable = new Table();
        // This empty cell pushes the icon column to the right edge of the card.
        layoutTable.add().width( cardWidth - iconSize );
        Table menuIconTable = new Table();
        menuIconTable.setBackground( skin.getDrawable( "tint"));

        menuIconTable.add( cyanIcon = new Container(new Label("\u0439", skin, "icons-cyan-l" ) )).grow();
        menuIconTable.row();
        menuIconTable.add( greenIcon = new Container(new Label("\u0437", skin, "icons-green-l" ) )).grow();
        menuIconTable.row();
        menuIconTable.add( purpleIcon = new Container(new Label("\u0438", skin, "icons-purple-l" ))).grow();
        menuIconTable.row();
        menuIconTable.add( redIcon = new Container(new Label("%", skin, "icons-red-l" ) )).grow();
        menuIconTable.row();
        // This row holds a blank label, with tBig laid over it below.
        iconTable = new Table();
        Label t = new Label(" ", skin, "icons-orange-l" );
        iconTable.add( t ) ;
        menuIconTable.add( iconTable ).grow();
        menuIconTable.row();

        Table tBig = new Table();
        // Fills iconTable and centers its icon and sticker label over the blank label, instead of
        // being laid out as a cell.
        tBig.setFillParent( true );
        tBig.center();
        tBig.add( new Label(")", skin, "icons-orange-l" ) ).height( (float)screenWidth * 0.035f );
        tBig.row();
        tBig.add( stickerLabel = new Label("---", skin, "sticker-orange-l" )).padBottom( (float)screenWidth * 0.005f );
        iconTable.addActor(tBig);
        menuIconTable.add( yellowIcon = new Container(new Label("@", skin, "icons-yellow-l" ) )).grow();
        menuIconTable.row();
        menuIconTable.add().height( (float)cardHeight * 0.1f );

        layoutTable.add( menuIconTable ).grow();
        stack.add( layoutTable );
        Table nameTable = new Table();
        // This empty 90 percent spacer pushes the name strip into the bottom tenth of the card.
        nameTable.add().height( (float)cardHeight * 0.9f );
        nameTable.row();
        Table nameHolder = new Table();
        // The background and text color come from applyLevelStyle; the text is the bundle entry
        // for levelName.
        nameHolder.setBackground( backgroundDrawable );
        nameHolder.add().width( (float)cardWidth * 0.2f );
        Label t2 = new Label(cardAssets.bundle.get(levelName) + "  ", skin, "sticker");
        t2.setColor( levelColor );
        t2.setAlignment(1);
        nameHolder.add( t2 ).expandX().fillX();
        nameTable.add( nameHolder ).grow();
        stack.add( nameTable );
        Table bottomTable = new Table();
        stack.add( bottomTable );
        bottomTable.top().left();
        Table barTable = new Table();
        barTable.setBackground( skin.getDrawable( "tint") );
        // The bar spans the card width minus the icon column, so it ends where the icons begin.
        bottomTable.add( barTable ).height( mediumPad ).width( cardWidth - iconSize ).fill();
        barTable.add().width(screenWidth * 0.09f);
        barTable.add( new Label("\u0415", skin, "icons-green" ) ).padLeft( hairPad ).padRight( unitPad );
        // The stat labels start as placeholder dashes and are kept in fields so their text can be
        // changed later.
        barTable.add( healthLabel = new Label("---", skin, "sticker-soft" ) ).padRight( unitPad * 2 );
        barTable.add( new Label(")", skin, "icons-orange" ) ).padRight( unitPad );
        barTable.add( statLabelB = new Label("---", skin, "sticker-soft" ) ).padRight( unitPad * 2 );
        barTable.add( new Label("&", skin, "icons-gold" ) ).padRight( unitPad );
        barTable.add( statLabelC = new Label("---", skin, "sticker-soft" ) ).padRight( unitPad * 2 );
        barTable.add( new Label("N", skin, "icons-cyan" ) ).padRight( unitPad );
        barTable.add( statLabelD = new Label("---", skin, "sticker-soft" ) ).padRight( hairPad );
        Table statsTable = new Table();
        statsTable.left();
        stack.add( statsTable );
        Image playerPortrait = new Image( cardAssets.arcTexture );
        // The portrait keeps the texture's aspect ratio at full card height; a 512 by 256 texture
        // gives ratio 2 and a width of twice cardHeight.
        float ratio = (float)cardAssets.arcTexture.getWidth() / (float)cardAssets.arcTexture.getHeight();
        statsTable.add( playerPortrait ).height( cardHeight ).width( cardHeight * ratio ).fill();
        Table portraitTable = new Table();
        portraitTable.bottom().left();
        Image avatarImage = new Image( avatarDrawable );
        // Scaling.fit keeps the avatar's aspect ratio inside its cell.
        avatarImage.setScaling( Scaling.fit);
        portraitTable.add( avatarImage ).width( (float)cardWidth * 0.18f).height( (float)cardHeight * 0.12f ).padLeft( unitPad );
        stack.add( portraitTable );

        Label nameLabel = new Label( userName, skin, "sticker-user" );
        Table namePlate = new Table();
        namePlate.right();
        namePlate.add( nameLabel ).padBottom( unitPad ).padRight( hairPad );
        // Transform must be enabled for the rotation below to affect drawing.
        namePlate.setTransform( true );
        portraitTable.addActor( namePlate );

        namePlate.setWidth( (float)cardHeight * 0.85f );
        namePlate.setHeight( screenWidth / 16 );
        // Rotating 90 degrees about the top right corner stands the plate on end; its length is 85
        // percent of the card height.
        namePlate.setOrigin( namePlate.getWidth(), namePlate.getHeight());
        namePlate.setRotation( 90 );
        // 18 = top | right alignment
        namePlate.setPosition( 0, cardHeight, 18 );

        Table menuTable = new Table();
        menuTable.left();
        stack.add( menuTable );
        menuTable.bottom().left();

        Stack levelStack = new Stack();
        // The badge sits above a spacer of 12 percent of card height, which matches the avatar's
        // height, so the two do not overlap.
        menuTable.add( levelStack ).width( (float)cardWidth * 0.17f ).height( (float)cardWidth * 0.18f );
        menuTable.row();
        menuTable.add().height( (float)cardHeight * 0.12f );

        Table iconStackTable = new Table();
        iconStackTable.add( new Label("\u041b", skin, "icons-soft-tr" ) );
        levelStack.add( iconStackTable );

        levelTable = new Table();
        // A negative level shows a question mark; any other level shows the number itself.
        levelTable.add( level < 0 ? new Label("?", skin, "small-soft-tr" ) : new Label(level + "", skin, "small-soft-tr" ) );
        levelStack.add( levelTable );
    }

    public final void applyLevelStyle() {
        // Determine style by level (use 10-unit bands). Negative levels map to "lvXX", levels above 98 to "lv10".
        int band;
        // Integer division bands the levels by tens: 37 gives band 3 and lv03, and 98 gives band
        // 9. The cap keeps band between minus one and ten.
        if (level < 0) band = -1; else band = (level <= 98) ? (level / 10) : 10;
        switch (band) {
            case -1: // unknown
                levelName = "lvXX";
                backgroundDrawable = skin.getDrawable("soft");
                levelColor = Colors.coral;
                break;
            case 0:
                levelName = "lv00";
                backgroundDrawable = skin.getDrawable("lv00");
                levelColor = Colors.coral;
                break;
            case 1:
                levelName = "lv01";
                // Bands 0 and 1 share the lv00 drawable and differ only in name and color.
                backgroundDrawable = skin.getDrawable("lv00");
                levelColor = Colors.indigo;
                break;
            case 2:
                levelName = "lv02";
                backgroundDrawable = skin.getDrawable("lv01");
                levelColor = Colors.indigo;
                break;
            case 3:
                levelName = "lv03";
                backgroundDrawable = skin.getDrawable("lv03");
                // Bands 3 and 4 use the same text color.
                levelColor = new Color(0f, 0.07450981f, 0.49803922f, 1f);
                break;
            case 4:
                levelName = "lv04";
                backgroundDrawable = skin.getDrawable("lv04");
                levelColor = new Color(0f, 0.07450981f, 0.49803922f, 1f);
                break;
            case 5:
                levelName = "lv05";
                backgroundDrawable = skin.getDrawable("lv05");
                levelColor = new Color(0.34117648f, 0f, 0.49803922f, 1f);
                break;
            case 6:
                levelName = "lv06";
                backgroundDrawable = skin.getDrawable("lv06");
                levelColor = new Color(0.49803922f, 0f, 0.21568628f, 1f);
                break;
            case 7:
                levelName = "lv07";
                backgroundDrawable = skin.getDrawable("lv07");
                levelColor = new Color(0.41960785f, 0.16470589f, 0f, 1f);
                break;
            case 8:
                levelName = "lv08";
                backgroundDrawable = skin.getDrawable("lv08");
                levelColor = new Color(0.8039216f, 0.8039216f, 0.84313726f, 1f);
                break;
            case 9:
                levelName = "lv09";
                backgroundDrawable = skin.getDrawable("lv09");
                levelColor = new Color(1f, 0.94509804f, 0.6784314f, 1f);
                break;
            case 10:
                levelName = "lv10";
                backgroundDrawable = skin.getDrawable("lv10");
                levelColor = new Color(0.9411765f, 0.98039216f, 1f, 1f);
                break;
            default:
                break;
        }
    }
}
