/*
 * Builds a scrollable credits and attribution page as a scene2d table and plugs it into the game's
 * screen flow. The constructor stores the shared UI context, the parent screen and the stack, then
 * calls buildLayout at once. buildLayout fills an inner table inside a vertically scrolling pane
 * with section headings, logo images and underlined link labels, and puts a back button below the
 * pane. Link handlers open a web or mail address through the platform and recolor the tapped link;
 * one handler instead replaces the whole scroll content with the license text, and another opens a
 * continent selection table. show attaches the table to the stack and records it as the game's
 * current screen, render clears the color buffer and acts and draws the shared stage, and goBack
 * detaches the table and shows the parent again.
 */
package unnamed;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.Gdx;

/**
 * Being a Table, the screen is itself the root layout actor that show adds to the stack. The
 * Screen interface is what lets it be stored as the game's current screen and receive lifecycle
 * and keyboard calls. Its root table holds two rows: the scroll pane with all credits, then the
 * back button.
 */
public class AboutScreen extends Table implements Screen {
    // Size and sizing vars
    public int screenWidth = Engine.settings.getWidth();
    /**
     * Width and height are read from Engine.settings once, when the instance is created, so a
     * later resize changes neither them nor anything derived here. Every spacing field below is
     * computed from screenWidth alone, so the layout scales with width and ignores height.
     */
    public int screenHeight = Engine.settings.getHeight();
    /**
     * Field initializers run in declaration order before the constructor body, so these values
     * already exist when buildLayout runs; screenWidth must stay declared above them. Integer
     * division truncates. At a width of 1080, spacingTiny is 1080/120 = 9, spacingLarge is 1080/24
     * = 45 and spacingSmall is 1080/48 = 22.5, cut to 22. Widths under 48 make spacingSmall zero.
     */
    public final int spacingTiny = screenWidth / 120;
    public final int spacingLarge = screenWidth / 24;
    public final int spacingSmall = screenWidth / 48;
    /**
     * At width 1080 this is 1080/17 = 63.5, truncated to 63; the value feeds bigPadding on the
     * next line.
     */
    public final int headingHeight = screenWidth / 17;
    /**
     * Scaled from the already truncated headingHeight, so rounding compounds: 63 × 2.4 = 151.2,
     * cast down to 151, while 1080 × 2.4 / 17 would give about 152.5.
     */
    public final int bigPadding = (int) (headingHeight * 2.4f);
    /**
     * The float product is cast down toward zero, so 1080 × 0.03 = 32.4 becomes 32.
     */
    public final int borderSize = (int) (screenWidth * 0.03f);

    /**
     * Static accessor for an instance's skin field, read at the moment of the call. The license
     * click handler calls it with AboutScreen.this because it runs inside an anonymous listener. A
     * null argument throws NullPointerException.
     */
    public static Skin getSkin(AboutScreen screen) {
        return screen.skin;
    }

    /**
     * Shared game context. buildLayout and the handlers read its uiContext (skin, asset manager,
     * sounds, fonts, localized bundle) and saveData for the vibration setting; show and render use
     * its rootGroup, game and stage.
     */
    public final GameScreen2 context;
    /**
     * Set from context.uiContext.skin in the constructor before buildLayout runs. The layout uses
     * this field for nearly all styles but reads the root background straight from
     * context.uiContext.skin, which is the same object at that moment.
     */
    public Skin skin;
    /**
     * Parent container shared with other screens. show adds this table to it, goBack removes it,
     * and the continent selection button hands the same stack on to the table it opens.
     */
    public Stack stack;
    /**
     * Screen whose show is called by goBack, from the back button or from any other caller of
     * goBack.
     */
    public Screen parentScreen;

    /**
     * Incoming commands are ignored; the body is empty.
     */
    @Override
    public void showMessage(String command) {

    }

    /**
     * Order matters here. context, skin and stack must be assigned before buildLayout, because the
     * layout reads skin, the asset manager and the spacing fields, and its handlers capture stack
     * and context. The finished table is not attached anywhere until show is called.
     */
    public AboutScreen(Screen parentScreen, GameScreen2 context, Stack stack) {
        this.context = context;
        skin = context.uiContext.skin;
        this.stack = stack;
        this.parentScreen = parentScreen;
        // Builds the whole widget tree synchronously, including the blocking texture loads for the
        // logos, so construction waits for those loads on the calling thread.
        buildLayout();
    }


    /**
     * Both keyboard callbacks are empty, so the layout does not react when the on-screen keyboard
     * appears or hides.
     */
    @Override
    public void onKeyboardShown() {

    }

    @Override
    public void onKeyboardHidden() {

    }

    /**
     * pause, resume and dispose do nothing. In particular, dispose unloads no textures, so the
     * logo textures remain held by the shared asset manager.
     */
    @Override
    public void pause() {

    }

    /**
     * Used by the back button. It removes the table from the stack first and then shows the
     * parent, so the parent takes over with this table already gone from the stack. goBack itself
     * does not change context.game.currentScreen.
     */
    @Override
    public void goBack() {
        stack.removeActor(this);
        parentScreen.show();
    }

    /**
     * Empty: nothing is saved on pause, so there is nothing to restore here.
     */
    @Override
    public void resume() {

    }

    /**
     * Attaches the already built table and makes it the active screen. The layout is not rebuilt,
     * so visited link colors and a license view that replaced the credits carry over between
     * calls.
     */
    @Override
    public void show() {
        // Sets visible on each direct child of the shared root group, but not on deeper
        // descendants. Actors at that level that were hidden earlier are shown again before this
        // table goes on top.
        for (Actor a : context.rootGroup.getChildren()) {
            a.setVisible(true);
        }

        // Appended as the last child of the stack, so it draws above earlier children. Stack lays
        // out each child at the stack's full size, which makes this table cover the whole stack
        // area.
        stack.addActor(this);

        // Stored on the game object reached through context, so code that consults currentScreen
        // now finds this screen.
        context.game.currentScreen = this;
        // Requests a frame through the engine settings after the actor tree has changed.
        Engine.settings.requestRendering();
    }

    @Override
    public void dispose() {

    }

    /**
     * Draws the whole shared stage each frame, not just this table.
     */
    @Override
    public void render(float delta) {
        // Clears the color buffer only; depth and stencil contents are left as they were.
        Engine.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        // act runs before draw so that actions and pending layout for this frame are applied,
        // using the frame delta, before anything is drawn.
        context.stage.act(delta);
        context.stage.draw();
    }

    /**
     * Called once from the constructor. Cells are added in reading order and each aboutPanel.row()
     * closes a row, so the order on screen is the order of the statements below; moving a row()
     * changes which elements share a line. Table cells center their contents by default, which
     * centers every credit line. Nothing is cleared first, so a second call would append another
     * scroll pane and back button to this table.
     */
    public void buildLayout() {
        // Root
        this.setBackground(context.uiContext.skin.getDrawable("dark"));
        // Pads the root table on all four sides by spacingSmall, for example 22 pixels at width
        // 1080, around both the scroll pane and the back button.
        this.pad(spacingSmall);
        // This is the root pane
        Table aboutPanel = new Table();
        // aboutPanel is the scroll content. Every section below is added to it, while only the
        // scroll pane and the back button go into this root table.
        ScrollPane scrollPane = new ScrollPane(aboutPanel, skin, "default");
        // Horizontal scrolling is off and vertical scrolling is on. The pane then sizes aboutPanel
        // to its own width, which gives wrapped labels with growX a fixed width to break lines
        // against instead of widening the content.
        scrollPane.setScrollingDisabled(true, false);
        // grow lets the pane take all spare room in the root table, leaving the back button row
        // only its own height; padBottom keeps a gap of spacingSmall between the two.
        this.add(scrollPane).grow().padBottom(spacingSmall);
        // Ends the first root row, so the back button added at the end of buildLayout lands below
        // the pane.
        this.row();
        // Heading
        Table libgdxHeaderTable = new Table();
        // "small-gold" is the style used for every section heading on this page; this heading is
        // wrapped in its own table.
        libgdxHeaderTable.add(new Label("APPLICATION FRAMEWORK", skin, "small-gold"));
        // Headings get spacingSmall above and spacingLarge below, for example 22 and 45 pixels at
        // width 1080.
        aboutPanel.add(libgdxHeaderTable).padBottom(spacingLarge).padTop(spacingSmall);
        aboutPanel.row();
        // libgdx logo
        context.uiContext.assetManager.setLoader(Texture.class, context.uiContext.avatarLoader);
        // Load heading logo
        context.uiContext.assetManager.load("images/libgdx.png", Texture.class);
        // finishLoading blocks until every queued asset, the logo included, has loaded, so the get
        // call that follows finds the texture ready. The avatar loader registered for Texture just
        // before stays set on the shared asset manager. The two source logo loads further down use
        // it, and so does any later Texture load through the same manager.
        context.uiContext.assetManager.finishLoading();
        // The asset manager keeps ownership of the returned texture; here it is only referenced by
        // the Image created below.
        Texture libgdxLogo = context.uiContext.assetManager.get("images/libgdx.png", Texture.class);
        // Linear filtering for both minifying and magnifying keeps the logo smooth when it is
        // scaled to its cell.
        libgdxLogo.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        Image titleImage = new Image(libgdxLogo);
        // fillY keeps the aspect ratio and scales the image until its height fills the cell. The
        // width then follows from the ratio and can end up narrower or wider than the cell.
        titleImage.setScaling(Scaling.fillY);
        // The cell size is a fraction of the width. At 1080 the cell is 1080 × 0.25 = 270 wide and
        // 1080 × 0.042 = 45.36 high, with spacingSmall below it.
        aboutPanel.add(titleImage).width(screenWidth * 0.25f).height(screenWidth * 0.042f).padBottom(spacingSmall);
        // ClickListener.clicked fires when a press that began on the image is released over it.
        // The handler opens the framework's website through the platform's net module and changes
        // nothing else, not even the image color.
        titleImage.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("https://libgdx.badlogicgames.com/");
            }
        });
        aboutPanel.row();
        // By
        Table authorTable = new Table();
        // The author credit is one inline table. Plain labels in the "default-semi-shine" style
        // carry the connecting words, including their spaces, while each name is a separate link
        // cell. All cells share one row because authorTable never calls row().
        authorTable.add(new Label("by ", skin, "default-semi-shine"));
        Label firstAuthorLabel = new Label("Alex Morgan", skin, "default");
        // Each link is a Label inside a Container so that the skin's underline drawable can be
        // drawn behind it. Container tints its background with its own color and the label draws
        // with its own, so both are set to azure to keep text and underline the same hue.
        Container<Label> firstAuthorContainer = new Container(firstAuthorLabel);
        firstAuthorLabel.setColor(Palette.azure);
        firstAuthorContainer.setColor(Palette.azure);
        firstAuthorContainer.setBackground(skin.getDrawable("white-underline"));
        // Opens a mail link through the platform, then switches label and container to indigo as a
        // visited marker. The color stays for the life of this instance; repeated taps only reopen
        // the link.
        firstAuthorContainer.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("mailto:alex.morgan@mail.example");
                firstAuthorLabel.setColor(Palette.indigo);
                firstAuthorContainer.setColor(Palette.indigo);
            }
        });
        // Cells join the same row in order: "by ", the first name link, " and ", then the second
        // name link.
        authorTable.add(firstAuthorContainer);
        authorTable.add(new Label(" and ", skin, "default-semi-shine"));
        // The second name uses the same link pattern with its own mail link, and it is tinted and
        // recolored independently of the first.
        Label secondAuthorLabel = new Label("Sam Taylor", skin, "default");
        Container<Label> secondAuthorContainer = new Container(secondAuthorLabel);
        secondAuthorLabel.setColor(Palette.azure);
        secondAuthorContainer.setColor(Palette.azure);
        secondAuthorContainer.setBackground(skin.getDrawable("white-underline"));
        secondAuthorContainer.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("mailto:sam.taylor@mail.example");
                secondAuthorLabel.setColor(Palette.indigo);
                secondAuthorContainer.setColor(Palette.indigo);
            }
        });
        authorTable.add(secondAuthorContainer);
        // Added without padding, so the license sentence on the next row reads as a continuation
        // of this line.
        aboutPanel.add(authorTable);
        aboutPanel.row();
        // License
        Table licenseTable = new Table();
        // The license sentence continues the author line on its own centered row; the spacingLarge
        // below it closes the framework section.
        licenseTable.add(new Label(" is licensed under ", skin, "default-semi-shine"));
        Label apacheLabel = new Label("Apache License 2.0", skin, "default");
        Container<Label> apacheContainer = new Container(apacheLabel);
        apacheLabel.setColor(Palette.azure);
        apacheContainer.setColor(Palette.azure);
        apacheContainer.setBackground(skin.getDrawable("white-underline"));
        // Unlike the other links, this one opens nothing outside the app. It swaps the panel's
        // content for the license text shown in place.
        apacheContainer.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                // Removes every child of the scroll content: the headings, the logos, all credit
                // rows and their listeners. The back button sits in the root table, not in
                // aboutPanel, so it survives and goBack still works. The credits are not restored
                // while this instance lives, since buildLayout runs only from the constructor.
                aboutPanel.clear();

                // Read text file from assets
                String licenseText = Engine.sprites.internal("LICENSE").readString();

                // The text is read from the LICENSE file through Engine.sprites on every tap and
                // placed in one label. No wrap is set, so lines break only where the file has line
                // breaks. AboutScreen.this reaches the outer instance from inside the anonymous
                // listener.
                Label text = new Label(licenseText, AboutScreen.getSkin(AboutScreen.this), "sticker-semi-shine");
                // grow lets the single label fill the cleared panel; with horizontal scrolling
                // disabled, the pane scrolls it only vertically.
                aboutPanel.add(text).grow();
            }
        });
        licenseTable.add(apacheContainer);
        // The spacingLarge below the license line separates the framework section from the sources
        // heading.
        aboutPanel.add(licenseTable).padBottom(spacingLarge);
        aboutPanel.row();
        // Sources of info
        aboutPanel.add(new Label("SOURCES OF INFORMATION", skin, "small-gold")).padBottom(spacingLarge);
        aboutPanel.row();

        // The two source logos sit side by side in this table, which has a "soft" background and
        // spacingSmall padding on its left and right edges.
        Table infoIconsTable = new Table();
        infoIconsTable.padRight(spacingSmall).padLeft(spacingSmall);
        infoIconsTable.setBackground(skin.getDrawable("soft"));
        // The cell is added before the logos are put into the table. Table lays out when it is
        // validated or drawn, so filling it afterwards works.
        aboutPanel.add(infoIconsTable).padBottom(spacingLarge);
        // Load source logos
        context.uiContext.assetManager.load("images/wikipedia.png", Texture.class);
        // Both logos are queued together so that the single finishLoading call below waits for
        // both at once. The Texture loader registered for the framework logo still applies here.
        context.uiContext.assetManager.load("images/wikidata.png", Texture.class);
        context.uiContext.assetManager.finishLoading();
        // Fetched after finishLoading, so the texture is already loaded; the asset manager keeps
        // ownership of it.
        Texture wikipediaLogo = context.uiContext.assetManager.get("images/wikipedia.png", Texture.class);
        wikipediaLogo.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        Image wikipediaLogoImg = new Image(wikipediaLogo);
        // fillX keeps the aspect ratio and scales until the image's width fills its cell, letting
        // the height follow.
        wikipediaLogoImg.setScaling(Scaling.fillX);
        // At width 1080 the cell is 1080 × 0.25 = 270 high and 1080 × 0.218 = 235.44 wide. space
        // applies only between neighbouring cells, never at the table's edges, which is why the
        // table itself carries left and right padding.
        infoIconsTable.add(wikipediaLogoImg).height(screenWidth * 0.25f).width(screenWidth * 0.218f).space(spacingSmall);
        // Opens the encyclopedia's site. The logo is not recolored after the tap, unlike the
        // underlined text links.
        wikipediaLogoImg.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("https://wikipedia.org");
            }
        });
        // Taken from the same batch load as the first logo, so no second wait is needed.
        Texture wikidataLogo = context.uiContext.assetManager.get("images/wikidata.png", Texture.class);
        wikidataLogo.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        Image wikidataLogoImg = new Image(wikidataLogo);
        wikidataLogoImg.setScaling(Scaling.fillX);
        // At width 1080 the cell is 1080 × 0.2 = 216 high and 1080 × 0.283 = 305.64 wide, which
        // makes it shorter and wider than the first logo's cell.
        infoIconsTable.add(wikidataLogoImg).height(screenWidth * 0.2f).width(screenWidth * 0.283f).space(spacingSmall);
        wikidataLogoImg.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("https://wikidata.org");
            }
        });
        // Ends the row holding the logo table, so the photos section starts on a new line.
        aboutPanel.row();

        // Photos&graphics
        Table attribHeaderTable = new Table();
        attribHeaderTable.add(new Label("PHOTOS AND GRAPHICS", skin, "small-gold"));
        // The usual heading spacing: spacingSmall above and spacingLarge below.
        aboutPanel.add(attribHeaderTable).padBottom(spacingLarge).padTop(spacingSmall);
        aboutPanel.row();
        // Attributions by country button
        TextButton photosAttrButton = new TextButton("PHOTO ATTRIBUTIONS BY COUNTRY", skin, "green-small");
        photosAttrButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Feedback comes first. The click sound is passed to sounds.applyVolume, and a
                // vibration of 75 milliseconds runs only when the saved vibration setting is on.
                context.uiContext.sounds.applyVolume(context.uiContext.sounds.clickSound);
                if (context.saveData.vibrationEnabled) Gdx.input.vibrate(75);
                // Builds a new ContinentSelectTable on every press, giving it the shared context,
                // the same stack and this screen as its parent, and shows it. This screen is not
                // removed from the stack here.
                new ContinentSelectTable(context, stack, AboutScreen.this).show();
            }
        });
        // The height is twice the default font's line height, for example 80 for a 40-pixel line.
        // expandX and fill stretch the button across the panel, less 2 × spacingLarge on each side
        // (90 pixels each at width 1080).
        aboutPanel.add(photosAttrButton).height(context.uiContext.fonts.defaultFont.getLineHeight() * 2).expandX().padLeft(spacingLarge * 2).padRight(spacingLarge * 2).padBottom(spacingLarge).fill();
        aboutPanel.row();
        // Attributions
        // Wikipedia
        Table photosCreditRow8 = new Table();
        // From here on, each credit line is a small inline table placed in its own aboutPanel row.
        // A padBottom of spacingSmall after a line marks the end of one credit.
        aboutPanel.add(photosCreditRow8).padBottom(spacingSmall);
        Label wikiLabel = new Label("Wikipedia Logo", skin, "default");
        Container<Label> wikiContainer = new Container(wikiLabel);
        wikiLabel.setColor(Palette.azure);
        wikiContainer.setColor(Palette.azure);
        wikiContainer.setBackground(skin.getDrawable("white-underline"));
        // As with every underlined link, the tap opens the address and then turns container and
        // label indigo. The order of the two color calls does not matter, because each tints a
        // separate part.
        wikiContainer.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("https://commons.wikimedia.org/wiki/File:Wikipedia-logo-v2-en.svg");
                wikiContainer.setColor(Palette.indigo);
                wikiLabel.setColor(Palette.indigo);
            }
        });
        photosCreditRow8.add(wikiContainer);
        photosCreditRow8.add(new Label(" is licensed under ", skin, "default-semi-shine"));
        // The license name is its own link, so this one row holds two independent links with
        // separate visited colors.
        Label wiki1Label = new Label("CC BY-SA 3.0", skin, "default");
        Container<Label> wiki1Container = new Container(wiki1Label);
        wiki1Label.setColor(Palette.azure);
        wiki1Container.setColor(Palette.azure);
        wiki1Container.setBackground(skin.getDrawable("white-underline"));
        wiki1Container.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("https://creativecommons.org/licenses/by-sa/3.0");
                wiki1Label.setColor(Palette.indigo);
                wiki1Container.setColor(Palette.indigo);
            }
        });
        photosCreditRow8.add(wiki1Container);
        // Ends the logo credit row; the row above carries its spacing through the padBottom on the
        // cell.
        aboutPanel.row();
        // Wikidata
        Table photosCreditRow9 = new Table();
        // Four cells share this row: the title link, " by ", the author link, and a trailing plain
        // " is free to use".
        aboutPanel.add(photosCreditRow9).padBottom(spacingSmall);
        Label wikidataLabel = new Label("Wikidata Logo", skin, "default");
        Container<Label> wikidataContainer = new Container(wikidataLabel);
        wikidataLabel.setColor(Palette.azure);
        wikidataContainer.setColor(Palette.azure);
        wikidataContainer.setBackground(skin.getDrawable("white-underline"));
        wikidataContainer.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("https://commons.wikimedia.org/wiki/File:Wikidata-logo-en.svg");
                wikidataContainer.setColor(Palette.indigo);
                wikidataLabel.setColor(Palette.indigo);
            }
        });
        photosCreditRow9.add(wikidataContainer);
        photosCreditRow9.add(new Label(" by ", skin, "default-semi-shine"));
        Label wikidata1Label = new Label("MapperOne", skin, "default");
        Container<Label> wikidata1Container = new Container(wikidata1Label);
        wikidata1Label.setColor(Palette.azure);
        wikidata1Container.setColor(Palette.azure);
        wikidata1Container.setBackground(skin.getDrawable("white-underline"));
        wikidata1Container.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                // Opens the author's user page on the same media site as the title link.
                Gdx.net.openURI("https://commons.wikimedia.org/wiki/User:MapperOne");
                wikidata1Label.setColor(Palette.indigo);
                wikidata1Container.setColor(Palette.indigo);
            }
        });
        photosCreditRow9.add(wikidata1Container);
        // A plain trailing label, so only the title and the author are clickable on this line.
        photosCreditRow9.add(new Label(" is free to use", skin, "default-semi-shine"));
        aboutPanel.row();
        // Beautiful stranger
        Table photosCreditRow10 = new Table();
        // This photo credit spans two rows. The title sits alone here without padding, and the
        // author line goes in the next row with padBottom spacingSmall, so the pair reads as one
        // entry.
        aboutPanel.add(photosCreditRow10);
        Label strangerLabel = new Label("Photo of Beautiful Stranger", skin, "default");
        Container<Label> strangerContainer = new Container(strangerLabel);
        strangerLabel.setColor(Palette.azure);
        strangerContainer.setColor(Palette.azure);
        strangerContainer.setBackground(skin.getDrawable("white-underline"));
        strangerContainer.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                // Opens the photo's own page on the photo site and marks this link visited.
                Gdx.net.openURI("https://unsplash.com/photos/QXevDflbl8A");
                strangerContainer.setColor(Palette.indigo);
                strangerLabel.setColor(Palette.indigo);
            }
        });
        photosCreditRow10.add(strangerContainer);
        aboutPanel.row();
        Table creditRow0 = new Table();
        // The author line of the photo credit; its padBottom closes the entry.
        aboutPanel.add(creditRow0).padBottom(spacingSmall);
        creditRow0.add(new Label("by ", skin, "default-semi-shine"));
        Label creditRow0Label = new Label("Jordan Lee", skin, "default");
        Container<Label> creditRow0Container = new Container(creditRow0Label);
        creditRow0Label.setColor(Palette.azure);
        creditRow0Container.setColor(Palette.azure);
        creditRow0Container.setBackground(skin.getDrawable("white-underline"));
        creditRow0Container.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                // Opens the author's profile; the query string written into the address is passed
                // on unchanged.
                Gdx.net.openURI("https://unsplash.com/@jordanlee?utm_source=unsplash&utm_medium=referral&utm_content=creditCopyText");
                creditRow0Label.setColor(Palette.indigo);
                creditRow0Container.setColor(Palette.indigo);
            }
        });
        creditRow0.add(creditRow0Container);
        // " on " separates the author from the hosting site, which is its own link.
        creditRow0.add(new Label(" on ", skin, "default-semi-shine"));
        Label creditRow0Label2 = new Label("Unsplash", skin, "default");
        Container<Label> creditRow0Container2 = new Container(creditRow0Label2);
        creditRow0Label2.setColor(Palette.azure);
        creditRow0Container2.setColor(Palette.azure);
        creditRow0Container2.setBackground(skin.getDrawable("white-underline"));
        creditRow0Container2.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                // The site link opens a search page on the site rather than its home page; the
                // color handling is the same as for the other links.
                Gdx.net.openURI("https://unsplash.com/search/photos/face-female?utm_source=unsplash&utm_medium=referral&utm_content=creditCopyText");
                creditRow0Label2.setColor(Palette.indigo);
                creditRow0Container2.setColor(Palette.indigo);
            }
        });
        creditRow0.add(creditRow0Container2);
        aboutPanel.row();
        // Freepik
        Table creditRow = new Table();
        // The next two-row entry, for the default user photo background: a title row without
        // padding, then an author row with padBottom.
        aboutPanel.add(creditRow);
        Label freepikLabel1 = new Label("Background for default user photos", skin, "default");
        Container<Label> freepikContainer1 = new Container(freepikLabel1);
        freepikLabel1.setColor(Palette.azure);
        freepikContainer1.setColor(Palette.azure);
        freepikContainer1.setBackground(skin.getDrawable("white-underline"));
        freepikContainer1.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                // Opens the image's page, with its fragment and query kept as written.
                Gdx.net.openURI("https://www.freepik.com/free-photo/sunlight-sunny-land-scenic-weather_1046000.htm#page=1&query=land%20background&position=20");
                freepikContainer1.setColor(Palette.indigo);
                freepikLabel1.setColor(Palette.indigo);
            }
        });
        creditRow.add(freepikContainer1);
        aboutPanel.row();
        Table creditRow1 = new Table();
        // One row: "by ", the author link, " on ", then the site link.
        aboutPanel.add(creditRow1).padBottom(spacingSmall);
        creditRow1.add(new Label("by ", skin, "default-semi-shine"));
        Label creditRow1Label = new Label("artist_one", skin, "default");
        Container<Label> creditRow1Container = new Container(creditRow1Label);
        creditRow1Label.setColor(Palette.azure);
        creditRow1Container.setColor(Palette.azure);
        creditRow1Container.setBackground(skin.getDrawable("white-underline"));
        creditRow1Container.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("https://www.freepik.com/artist-one");
                creditRow1Label.setColor(Palette.indigo);
                creditRow1Container.setColor(Palette.indigo);
            }
        });
        creditRow1.add(creditRow1Container);
        creditRow1.add(new Label(" on ", skin, "default-semi-shine"));
        Label creditRow1Label2 = new Label("freepik", skin, "default");
        Container<Label> creditRow1Container2 = new Container(creditRow1Label2);
        creditRow1Label2.setColor(Palette.azure);
        creditRow1Container2.setColor(Palette.azure);
        creditRow1Container2.setBackground(skin.getDrawable("white-underline"));
        creditRow1Container2.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                // Opens the site's home page; the same address is used again as the site link of
                // the next entry.
                Gdx.net.openURI("https://www.freepik.com");
                creditRow1Label2.setColor(Palette.indigo);
                creditRow1Container2.setColor(Palette.indigo);
            }
        });
        creditRow1.add(creditRow1Container2);
        aboutPanel.row();


        // Car photo
        Table creditRow2 = new Table();
        // A two-row entry with the same grouping: title here, author and site on the next row.
        aboutPanel.add(creditRow2);
        Label freepikLabel2 = new Label("Rain drops on car glass", skin, "default");
        Container<Label> freepikContainer2 = new Container(freepikLabel2);
        freepikLabel2.setColor(Palette.azure);
        freepikContainer2.setColor(Palette.azure);
        freepikContainer2.setBackground(skin.getDrawable("white-underline"));
        freepikContainer2.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("https://www.freepik.com/free-photo/rain-drops-car-glass_1246946.htm");
                freepikContainer2.setColor(Palette.indigo);
                freepikLabel2.setColor(Palette.indigo);
            }
        });
        creditRow2.add(freepikContainer2);
        aboutPanel.row();
        Table creditRow3 = new Table();
        // Author row for this entry, with the same four cells and closing padding as the previous
        // one.
        aboutPanel.add(creditRow3).padBottom(spacingSmall);
        creditRow3.add(new Label("by ", skin, "default-semi-shine"));
        Label creditRow3Label = new Label("artist_two", skin, "default");
        Container<Label> creditRow3Container = new Container(creditRow3Label);
        creditRow3Label.setColor(Palette.azure);
        creditRow3Container.setColor(Palette.azure);
        creditRow3Container.setBackground(skin.getDrawable("white-underline"));
        creditRow3Container.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("https://www.freepik.com/artist-two");
                creditRow3Label.setColor(Palette.indigo);
                creditRow3Container.setColor(Palette.indigo);
            }
        });
        creditRow3.add(creditRow3Container);
        creditRow3.add(new Label(" on ", skin, "default-semi-shine"));
        Label creditRow3Label2 = new Label("freepik", skin, "default");
        Container<Label> creditRow3Container2 = new Container(creditRow3Label2);
        creditRow3Label2.setColor(Palette.azure);
        creditRow3Container2.setColor(Palette.azure);
        creditRow3Container2.setBackground(skin.getDrawable("white-underline"));
        creditRow3Container2.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("https://www.freepik.com");
                creditRow3Label2.setColor(Palette.indigo);
                creditRow3Container2.setColor(Palette.indigo);
            }
        });
        creditRow3.add(creditRow3Container2);
        aboutPanel.row();



        // iPhone mockup
        Table creditRow4 = new Table();
        // A two-row entry for the phone mockup graphic.
        aboutPanel.add(creditRow4);
        Label freepikLabel3 = new Label("Hand holding iphone 6 mockup PSD freebie", skin, "default");
        Container<Label> freepikContainer3 = new Container(freepikLabel3);
        freepikLabel3.setColor(Palette.azure);
        freepikContainer3.setColor(Palette.azure);
        freepikContainer3.setBackground(skin.getDrawable("white-underline"));
        freepikContainer3.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("https://getfreeresources.com/hand-holding-iphone-6-mockup-psd-freebie/");
                freepikContainer3.setColor(Palette.indigo);
                freepikLabel3.setColor(Palette.indigo);
            }
        });
        creditRow4.add(freepikContainer3);
        aboutPanel.row();
        Table creditRow5 = new Table();
        // This author row has no " on " part, only "by " and a single link.
        aboutPanel.add(creditRow5).padBottom(spacingSmall);
        creditRow5.add(new Label("by ", skin, "default-semi-shine"));
        Label creditRow5Label = new Label("getfreeresources.com", skin, "default");
        Container<Label> creditRow5Container = new Container(creditRow5Label);
        creditRow5Label.setColor(Palette.azure);
        creditRow5Container.setColor(Palette.azure);
        creditRow5Container.setBackground(skin.getDrawable("white-underline"));
        creditRow5Container.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("https://getfreeresources.com");
                creditRow5Label.setColor(Palette.indigo);
                creditRow5Container.setColor(Palette.indigo);
            }
        });
        creditRow5.add(creditRow5Container);
        aboutPanel.row();

        // A label with wrap on reports a preferred width of zero, so growX is what gives it the
        // full panel width, less spacingLarge on each side. With horizontal scrolling off, that
        // width is the pane's, and the long sentence breaks into several lines.
        Label photosCreditRow7 = new Label("Non-mentioned photos and graphics are our own or do not require attribution and are taken from open sources, such as:", skin, "default-semi-shine");
        photosCreditRow7.setWrap(true);
        aboutPanel.add(photosCreditRow7).growX().padRight(spacingLarge).padLeft(spacingLarge);
        aboutPanel.row();
        Table photosCreditRow7l = new Table();
        // pad adds spacingSmall on all four sides around the inline pair of site links.
        aboutPanel.add(photosCreditRow7l).pad(spacingSmall);
        Label pixabayLabel = new Label("Pixabay", skin, "default");
        Container<Label> pixabayContainer = new Container(pixabayLabel);
        pixabayLabel.setColor(Palette.azure);
        pixabayContainer.setColor(Palette.azure);
        pixabayContainer.setBackground(skin.getDrawable("white-underline"));
        pixabayContainer.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                // Opens the free photo site's home page; the visited color applies to this link
                // alone.
                Gdx.net.openURI("https://pixabay.com");
                pixabayContainer.setColor(Palette.indigo);
                pixabayLabel.setColor(Palette.indigo);
            }
        });
        photosCreditRow7l.add(pixabayContainer);
        // " and " joins the two site links in one row.
        photosCreditRow7l.add(new Label(" and ", skin, "default-semi-shine"));
        Label unsplashLabel = new Label("Unsplash", skin, "default");
        Container<Label> unsplashContainer = new Container(unsplashLabel);
        unsplashLabel.setColor(Palette.azure);
        unsplashContainer.setColor(Palette.azure);
        unsplashContainer.setBackground(skin.getDrawable("white-underline"));
        unsplashContainer.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("https://unsplash.com/");
                unsplashContainer.setColor(Palette.indigo);
                unsplashLabel.setColor(Palette.indigo);
            }
        });
        photosCreditRow7l.add(unsplashContainer);
        aboutPanel.row();
        // The same wrap and growX pattern as the note above; its padBottom of spacingLarge ends
        // the photos section.
        Label photosCreditRow80 = new Label("We are infinitely grateful to their authors. You can easily find these works by using the search by the name of the Sight or City on the above resources", skin, "default-semi-shine");
        photosCreditRow80.setWrap(true);
        aboutPanel.add(photosCreditRow80).growX().padRight(spacingLarge).padLeft(spacingLarge).padBottom(spacingLarge);
        aboutPanel.row();
        // CountryFacts credit
        aboutPanel.add(new Label("FACTS ABOUT COUNTRIES", skin, "small-gold")).padBottom(spacingLarge).padTop(spacingSmall);
        aboutPanel.row();
        // A wrapped intro line, sized by growX like the earlier notes, with spacingSmall below
        // before the list.
        Label factsCreditRow1 = new Label("Information was taken from the following Internet resources:", skin, "default-semi-shine");
        factsCreditRow1.setWrap(true);
        aboutPanel.add(factsCreditRow1).growX().padRight(spacingLarge).padLeft(spacingLarge).padBottom(spacingSmall);
        aboutPanel.row();
        // Each fact source is a single link alone in its own row, centered by the default cell
        // alignment.
        Label factLabel1 = new Label("wikipedia.org", skin, "default");
        Container<Label> factContainer1 = new Container(factLabel1);
        factLabel1.setColor(Palette.azure);
        factContainer1.setColor(Palette.azure);
        factContainer1.setBackground(skin.getDrawable("white-underline"));
        factContainer1.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                // Opens the same encyclopedia address as the logo above; the two are separate
                // widgets with separate listeners.
                Gdx.net.openURI("https://wikipedia.org");
                factContainer1.setColor(Palette.indigo);
                factLabel1.setColor(Palette.indigo);
            }
        });
        aboutPanel.add(factContainer1);
        aboutPanel.row();
        Label factLabel2 = new Label("tut-cikavo.com", skin, "default");
        Container<Label> factContainer2 = new Container(factLabel2);
        factLabel2.setColor(Palette.azure);
        factContainer2.setColor(Palette.azure);
        factContainer2.setBackground(skin.getDrawable("white-underline"));
        // Same open-then-recolor handler as the first fact source.
        factContainer2.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("http://tut-cikavo.com");
                factContainer2.setColor(Palette.indigo);
                factLabel2.setColor(Palette.indigo);
            }
        });
        aboutPanel.add(factContainer2);
        aboutPanel.row();
        Label factLabel4 = new Label("mandria.ua", skin, "default");
        Container<Label> factContainer4 = new Container(factLabel4);
        factLabel4.setColor(Palette.azure);
        factContainer4.setColor(Palette.azure);
        factContainer4.setBackground(skin.getDrawable("white-underline"));
        // The third source follows the same single-link row pattern.
        factContainer4.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("https://www.mandria.ua");
                factContainer4.setColor(Palette.indigo);
                factLabel4.setColor(Palette.indigo);
            }
        });
        aboutPanel.add(factContainer4);
        aboutPanel.row();
        // A prompt line with spacingSmall above and below.
        aboutPanel.add(new Label("Please report false facts by e-mail:", skin, "default-semi-shine")).padTop(spacingSmall).padBottom(spacingSmall);
        aboutPanel.row();
        // The feedback address differs from the other links. It is a bare Label with no Container,
        // so it has no underline, and after a tap it turns violetBlue rather than indigo.
        Label factEmailLabel = new Label("feedback@mail.example", skin, "default");
        factEmailLabel.setColor(Palette.azure);
        // Opens a mail link through the platform, then recolors only the label.
        factEmailLabel.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("mailto:feedback@mail.example");
                factEmailLabel.setColor(Palette.violetBlue);
            }
        });
        // The spacingLarge below closes the facts section.
        aboutPanel.add(factEmailLabel).padBottom(spacingLarge);
        aboutPanel.row();
        // Music
        Table musicHeaderTable = new Table();
        // Heading for the sound credits. Every sound below follows the same two-row pattern.
        musicHeaderTable.add(new Label("Sounds and Music", skin, "small-gold"));
        aboutPanel.add(musicHeaderTable).padBottom(spacingLarge).padTop(spacingSmall);
        aboutPanel.row();
        // Sold break
        Table musicCreditRow4 = new Table();
        // The title sits between a plain opening quote label and a closing label holding a quote
        // plus ", by ", so it shows in quotation marks followed by the author link. The license
        // goes on the following row, whose padBottom of spacingSmall ends the entry.
        musicCreditRow4.add(new Label("\"", skin, "default-semi-shine"));
        Label musicCreditLabel4 = new Label("sold break - 8 bars", skin, "default");
        Container<Label> musicCreditContainer4 = new Container(musicCreditLabel4);
        musicCreditLabel4.setColor(Palette.azure);
        musicCreditContainer4.setColor(Palette.azure);
        musicCreditContainer4.setBackground(skin.getDrawable("white-underline"));
        musicCreditContainer4.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                // Opens the sound's own page. The author link next to it opens the author's page
                // on the same site.
                Gdx.net.openURI("https://freesound.org/people/SoundAuthorOne/sounds/9579/");
                musicCreditContainer4.setColor(Palette.indigo);
                musicCreditLabel4.setColor(Palette.indigo);
            }
        });
        musicCreditRow4.add(musicCreditContainer4);
        musicCreditRow4.add(new Label("\", by ", skin, "default-semi-shine"));
        Label musicCreditLabel42 = new Label("SoundAuthorOne", skin, "default");
        Container<Label> musicCreditContainer42 = new Container(musicCreditLabel42);
        musicCreditLabel42.setColor(Palette.azure);
        musicCreditContainer42.setColor(Palette.azure);
        musicCreditContainer42.setBackground(skin.getDrawable("white-underline"));
        musicCreditContainer42.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("https://freesound.org/people/SoundAuthorOne/");
                musicCreditLabel42.setColor(Palette.indigo);
                musicCreditContainer42.setColor(Palette.indigo);
            }
        });
        musicCreditRow4.add(musicCreditContainer42);
        aboutPanel.add(musicCreditRow4);
        aboutPanel.row();
        Table musicCreditRow42 = new Table();
        // The license row of the first sound: plain words, then the license name as a link.
        musicCreditRow42.add(new Label(" is licensed under ", skin, "default-semi-shine"));
        Label musicCreditLabel43 = new Label("CC BY 3.0", skin, "default");
        Container<Label> musicCreditContainer43 = new Container(musicCreditLabel43);
        musicCreditLabel43.setColor(Palette.azure);
        musicCreditContainer43.setColor(Palette.azure);
        musicCreditContainer43.setBackground(skin.getDrawable("white-underline"));
        musicCreditContainer43.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                // Opens the license page. The same open-then-recolor pattern repeats for every
                // license link below.
                Gdx.net.openURI("https://creativecommons.org/licenses/by/3.0/");
                musicCreditLabel43.setColor(Palette.indigo);
                musicCreditContainer43.setColor(Palette.indigo);
            }
        });
        musicCreditRow42.add(musicCreditContainer43);
        // The padBottom of spacingSmall on the license row is what separates this sound from the
        // next.
        aboutPanel.add(musicCreditRow42).padBottom(spacingSmall);
        aboutPanel.row();
        // Emotional piano
        Table musicCreditRow = new Table();
        // The second sound credit, with the same layout of quoted title, author and license.
        musicCreditRow.add(new Label("\"", skin, "default-semi-shine"));
        Label musicCreditLabel = new Label("Emotional Piano", skin, "default");
        Container<Label> musicCreditContainer = new Container(musicCreditLabel);
        musicCreditLabel.setColor(Palette.azure);
        musicCreditContainer.setColor(Palette.azure);
        musicCreditContainer.setBackground(skin.getDrawable("white-underline"));
        musicCreditContainer.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                // The address ends in a bare "#", which is passed to openURI unchanged.
                Gdx.net.openURI("https://freesound.org/people/SoundAuthorTwo/sounds/189175/#");
                musicCreditContainer.setColor(Palette.indigo);
                musicCreditLabel.setColor(Palette.indigo);
            }
        });
        musicCreditRow.add(musicCreditContainer);
        musicCreditRow.add(new Label("\", by ", skin, "default-semi-shine"));
        Label musicCreditLabel2 = new Label("SoundAuthorTwo", skin, "default");
        Container<Label> musicCreditContainer2 = new Container(musicCreditLabel2);
        musicCreditLabel2.setColor(Palette.azure);
        musicCreditContainer2.setColor(Palette.azure);
        musicCreditContainer2.setBackground(skin.getDrawable("white-underline"));
        musicCreditContainer2.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("https://freesound.org/people/SoundAuthorTwo/");
                musicCreditLabel2.setColor(Palette.indigo);
                musicCreditContainer2.setColor(Palette.indigo);
            }
        });
        musicCreditRow.add(musicCreditContainer2);
        aboutPanel.add(musicCreditRow);
        aboutPanel.row();
        Table musicCreditRow2 = new Table();
        musicCreditRow2.add(new Label(" is licensed under ", skin, "default-semi-shine"));
        // This entry's license is a public domain dedication rather than an attribution license;
        // the layout is identical.
        Label musicCreditLabel3 = new Label("CC0 1.0", skin, "default");
        Container<Label> musicCreditContainer3 = new Container(musicCreditLabel3);
        musicCreditLabel3.setColor(Palette.azure);
        musicCreditContainer3.setColor(Palette.azure);
        musicCreditContainer3.setBackground(skin.getDrawable("white-underline"));
        musicCreditContainer3.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("https://creativecommons.org/publicdomain/zero/1.0/");
                musicCreditLabel3.setColor(Palette.indigo);
                musicCreditContainer3.setColor(Palette.indigo);
            }
        });
        musicCreditRow2.add(musicCreditContainer3);
        aboutPanel.add(musicCreditRow2).padBottom(spacingSmall);
        aboutPanel.row();
        // Glass shatter 1
        Table credit22 = new Table();
        // Each sound credit builds two tables, three plain labels, and three link labels, each in
        // its own Container with its own listener.
        credit22.add(new Label("\"", skin, "default-semi-shine"));
        Label credit22Label = new Label("glass shatter", skin, "default");
        Container<Label> credit22Container = new Container(credit22Label);
        credit22Label.setColor(Palette.azure);
        credit22Container.setColor(Palette.azure);
        credit22Container.setBackground(skin.getDrawable("white-underline"));
        credit22Container.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("https://freesound.org/people/SoundAuthorThree/sounds/41348/");
                credit22Container.setColor(Palette.indigo);
                credit22Label.setColor(Palette.indigo);
            }
        });
        credit22.add(credit22Container);
        credit22.add(new Label("\", by ", skin, "default-semi-shine"));
        Label credit22Label2 = new Label("SoundAuthorThree", skin, "default");
        Container<Label> credit22Container2 = new Container(credit22Label2);
        credit22Label2.setColor(Palette.azure);
        credit22Container2.setColor(Palette.azure);
        credit22Container2.setBackground(skin.getDrawable("white-underline"));
        credit22Container2.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("https://freesound.org/people/SoundAuthorThree/");
                credit22Label2.setColor(Palette.indigo);
                credit22Container2.setColor(Palette.indigo);
            }
        });
        credit22.add(credit22Container2);
        aboutPanel.add(credit22);
        aboutPanel.row();
        Table credit222 = new Table();
        credit222.add(new Label(" is licensed under ", skin, "default-semi-shine"));
        Label credit222Label = new Label("CC BY 3.0", skin, "default");
        Container<Label> credit222Container = new Container(credit222Label);
        credit222Label.setColor(Palette.azure);
        credit222Container.setColor(Palette.azure);
        credit222Container.setBackground(skin.getDrawable("white-underline"));
        credit222Container.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                // The attribution license link, the same address as the first sound's license
                // link, but with its own widgets.
                Gdx.net.openURI("https://creativecommons.org/licenses/by/3.0/");
                credit222Label.setColor(Palette.indigo);
                credit222Container.setColor(Palette.indigo);
            }
        });
        credit222.add(credit222Container);
        aboutPanel.add(credit222).padBottom(spacingSmall);
        aboutPanel.row();
        // Success 2
        Table credit23 = new Table();
        // The credit for the success sound, built the same way.
        credit23.add(new Label("\"", skin, "default-semi-shine"));
        Label credit23Label = new Label("success 2", skin, "default");
        Container<Label> credit23Container = new Container(credit23Label);
        credit23Label.setColor(Palette.azure);
        credit23Container.setColor(Palette.azure);
        credit23Container.setBackground(skin.getDrawable("white-underline"));
        credit23Container.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("https://freesound.org/people/SoundAuthorFour/sounds/171670/");
                credit23Container.setColor(Palette.indigo);
                credit23Label.setColor(Palette.indigo);
            }
        });
        credit23.add(credit23Container);
        credit23.add(new Label("\", by ", skin, "default-semi-shine"));
        Label credit23Label2 = new Label("SoundAuthorFour", skin, "default");
        Container<Label> credit23Container2 = new Container(credit23Label2);
        credit23Label2.setColor(Palette.azure);
        credit23Container2.setColor(Palette.azure);
        credit23Container2.setBackground(skin.getDrawable("white-underline"));
        credit23Container2.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("https://freesound.org/people/SoundAuthorFour/");
                credit23Label2.setColor(Palette.indigo);
                credit23Container2.setColor(Palette.indigo);
            }
        });
        credit23.add(credit23Container2);
        aboutPanel.add(credit23);
        aboutPanel.row();
        Table credit232 = new Table();
        // A public domain dedication row for this sound.
        credit232.add(new Label(" is licensed under ", skin, "default-semi-shine"));
        Label credit232Label = new Label("CC0 1.0", skin, "default");
        Container<Label> credit232Container = new Container(credit232Label);
        credit232Label.setColor(Palette.azure);
        credit232Container.setColor(Palette.azure);
        credit232Container.setBackground(skin.getDrawable("white-underline"));
        credit232Container.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("https://creativecommons.org/publicdomain/zero/1.0/");
                credit232Label.setColor(Palette.indigo);
                credit232Container.setColor(Palette.indigo);
            }
        });
        credit232.add(credit232Container);
        aboutPanel.add(credit232).padBottom(spacingSmall);
        aboutPanel.row();
        // Btn402
        Table credit25 = new Table();
        // The button sound credit; the label text keeps the asset's own spelling.
        credit25.add(new Label("\"", skin, "default-semi-shine"));
        Label credit25Label = new Label("btn402", skin, "default");
        Container<Label> credit25Container = new Container(credit25Label);
        credit25Label.setColor(Palette.azure);
        credit25Container.setColor(Palette.azure);
        credit25Container.setBackground(skin.getDrawable("white-underline"));
        credit25Container.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("https://freesound.org/people/SoundAuthorFive/sounds/26777/");
                credit25Container.setColor(Palette.indigo);
                credit25Label.setColor(Palette.indigo);
            }
        });
        credit25.add(credit25Container);
        credit25.add(new Label("\", by ", skin, "default-semi-shine"));
        Label credit25Label2 = new Label("SoundAuthorFive", skin, "default");
        Container<Label> credit25Container2 = new Container(credit25Label2);
        credit25Label2.setColor(Palette.azure);
        credit25Container2.setColor(Palette.azure);
        credit25Container2.setBackground(skin.getDrawable("white-underline"));
        credit25Container2.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("https://freesound.org/people/SoundAuthorFive/");
                credit25Label2.setColor(Palette.indigo);
                credit25Container2.setColor(Palette.indigo);
            }
        });
        credit25.add(credit25Container2);
        aboutPanel.add(credit25);
        aboutPanel.row();
        Table credit252 = new Table();
        // An attribution license row.
        credit252.add(new Label(" is licensed under ", skin, "default-semi-shine"));
        Label credit252Label = new Label("CC BY 3.0", skin, "default");
        Container<Label> credit252Container = new Container(credit252Label);
        credit252Label.setColor(Palette.azure);
        credit252Container.setColor(Palette.azure);
        credit252Container.setBackground(skin.getDrawable("white-underline"));
        credit252Container.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("https://creativecommons.org/licenses/by/3.0/");
                credit252Label.setColor(Palette.indigo);
                credit252Container.setColor(Palette.indigo);
            }
        });
        credit252.add(credit252Container);
        aboutPanel.add(credit252).padBottom(spacingSmall);
        aboutPanel.row();
        // Switch ON
        Table credit28 = new Table();
        // The light switch credit: the title link shows the sound's full name in quotes.
        credit28.add(new Label("\"", skin, "default-semi-shine"));
        Label credit28Label = new Label("Switch ON - Livingroom", skin, "default");
        Container<Label> credit28Container = new Container(credit28Label);
        credit28Label.setColor(Palette.azure);
        credit28Container.setColor(Palette.azure);
        credit28Container.setBackground(skin.getDrawable("white-underline"));
        credit28Container.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("https://freesound.org/people/SoundAuthorSix/sounds/218115/");
                credit28Container.setColor(Palette.indigo);
                credit28Label.setColor(Palette.indigo);
            }
        });
        credit28.add(credit28Container);
        credit28.add(new Label("\", by ", skin, "default-semi-shine"));
        Label credit28Label2 = new Label("SoundAuthorSix", skin, "default");
        Container<Label> credit28Container2 = new Container(credit28Label2);
        credit28Label2.setColor(Palette.azure);
        credit28Container2.setColor(Palette.azure);
        credit28Container2.setBackground(skin.getDrawable("white-underline"));
        credit28Container2.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("https://freesound.org/people/SoundAuthorSix/");
                credit28Label2.setColor(Palette.indigo);
                credit28Container2.setColor(Palette.indigo);
            }
        });
        credit28.add(credit28Container2);
        aboutPanel.add(credit28);
        aboutPanel.row();
        Table credit282 = new Table();
        // An attribution license row for the switch sound.
        credit282.add(new Label(" is licensed under ", skin, "default-semi-shine"));
        Label credit282Label = new Label("CC BY 3.0", skin, "default");
        Container<Label> credit282Container = new Container(credit282Label);
        credit282Label.setColor(Palette.azure);
        credit282Container.setColor(Palette.azure);
        credit282Container.setBackground(skin.getDrawable("white-underline"));
        credit282Container.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("https://creativecommons.org/licenses/by/3.0/");
                credit282Label.setColor(Palette.indigo);
                credit282Container.setColor(Palette.indigo);
            }
        });
        credit282.add(credit282Container);
        aboutPanel.add(credit282).padBottom(spacingSmall);
        aboutPanel.row();
        // Cash Register
        Table credit29 = new Table();
        // The cash register credit, with the same two-row layout.
        credit29.add(new Label("\"", skin, "default-semi-shine"));
        Label credit29Label = new Label("Cash Register", skin, "default");
        Container<Label> credit29Container = new Container(credit29Label);
        credit29Label.setColor(Palette.azure);
        credit29Container.setColor(Palette.azure);
        credit29Container.setBackground(skin.getDrawable("white-underline"));
        credit29Container.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("https://freesound.org/people/SoundAuthorSeven/sounds/201159/");
                credit29Container.setColor(Palette.indigo);
                credit29Label.setColor(Palette.indigo);
            }
        });
        credit29.add(credit29Container);
        credit29.add(new Label("\", by ", skin, "default-semi-shine"));
        Label credit29Label2 = new Label("SoundAuthorSeven", skin, "default");
        Container<Label> credit29Container2 = new Container(credit29Label2);
        credit29Label2.setColor(Palette.azure);
        credit29Container2.setColor(Palette.azure);
        credit29Container2.setBackground(skin.getDrawable("white-underline"));
        credit29Container2.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("https://freesound.org/people/SoundAuthorSeven/");
                credit29Label2.setColor(Palette.indigo);
                credit29Container2.setColor(Palette.indigo);
            }
        });
        credit29.add(credit29Container2);
        aboutPanel.add(credit29);
        aboutPanel.row();
        Table credit292 = new Table();
        // The license row; its padBottom closes the entry.
        credit292.add(new Label(" is licensed under ", skin, "default-semi-shine"));
        Label credit292Label = new Label("CC BY 3.0", skin, "default");
        Container<Label> credit292Container = new Container(credit292Label);
        credit292Label.setColor(Palette.azure);
        credit292Container.setColor(Palette.azure);
        credit292Container.setBackground(skin.getDrawable("white-underline"));
        credit292Container.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("https://creativecommons.org/licenses/by/3.0/");
                credit292Label.setColor(Palette.indigo);
                credit292Container.setColor(Palette.indigo);
            }
        });
        credit292.add(credit292Container);
        aboutPanel.add(credit292).padBottom(spacingSmall);
        aboutPanel.row();
        // Click
        Table credit31 = new Table();
        // The click sound credit; this one shares nothing with the click sound played by the
        // buttons except the name.
        credit31.add(new Label("\"", skin, "default-semi-shine"));
        Label credit31Label = new Label("Click", skin, "default");
        Container<Label> credit31Container = new Container(credit31Label);
        credit31Label.setColor(Palette.azure);
        credit31Container.setColor(Palette.azure);
        credit31Container.setBackground(skin.getDrawable("white-underline"));
        credit31Container.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("https://freesound.org/people/SoundAuthorEight/sounds/256116/");
                credit31Container.setColor(Palette.indigo);
                credit31Label.setColor(Palette.indigo);
            }
        });
        credit31.add(credit31Container);
        credit31.add(new Label("\", by ", skin, "default-semi-shine"));
        Label credit31Label2 = new Label("SoundAuthorEight", skin, "default");
        Container<Label> credit31Container2 = new Container(credit31Label2);
        credit31Label2.setColor(Palette.azure);
        credit31Container2.setColor(Palette.azure);
        credit31Container2.setBackground(skin.getDrawable("white-underline"));
        credit31Container2.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("https://freesound.org/people/SoundAuthorEight/");
                credit31Label2.setColor(Palette.indigo);
                credit31Container2.setColor(Palette.indigo);
            }
        });
        credit31.add(credit31Container2);
        aboutPanel.add(credit31);
        aboutPanel.row();
        Table credit312 = new Table();
        // A public domain dedication row.
        credit312.add(new Label(" is licensed under ", skin, "default-semi-shine"));
        Label credit312Label = new Label("CC0 1.0", skin, "default");
        Container<Label> credit312Container = new Container(credit312Label);
        credit312Label.setColor(Palette.azure);
        credit312Container.setColor(Palette.azure);
        credit312Container.setBackground(skin.getDrawable("white-underline"));
        credit312Container.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("https://creativecommons.org/publicdomain/zero/1.0/");
                credit312Label.setColor(Palette.indigo);
                credit312Container.setColor(Palette.indigo);
            }
        });
        credit312.add(credit312Container);
        aboutPanel.add(credit312).padBottom(spacingSmall);
        aboutPanel.row();
        // Dramatic 2
        Table credit35 = new Table();
        // The dramatic cue credit.
        credit35.add(new Label("\"", skin, "default-semi-shine"));
        Label credit35Label = new Label("Dramatic2", skin, "default");
        Container<Label> credit35Container = new Container(credit35Label);
        credit35Label.setColor(Palette.azure);
        credit35Container.setColor(Palette.azure);
        credit35Container.setBackground(skin.getDrawable("white-underline"));
        credit35Container.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("https://freesound.org/people/SoundAuthorNine/sounds/76058/");
                credit35Container.setColor(Palette.indigo);
                credit35Label.setColor(Palette.indigo);
            }
        });
        credit35.add(credit35Container);
        credit35.add(new Label("\", by ", skin, "default-semi-shine"));
        Label credit35Label2 = new Label("SoundAuthorNine", skin, "default");
        Container<Label> credit35Container2 = new Container(credit35Label2);
        credit35Label2.setColor(Palette.azure);
        credit35Container2.setColor(Palette.azure);
        credit35Container2.setBackground(skin.getDrawable("white-underline"));
        credit35Container2.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("https://freesound.org/people/SoundAuthorNine/");
                credit35Label2.setColor(Palette.indigo);
                credit35Container2.setColor(Palette.indigo);
            }
        });
        credit35.add(credit35Container2);
        aboutPanel.add(credit35);
        aboutPanel.row();
        Table credit352 = new Table();
        // An attribution license row.
        credit352.add(new Label(" is licensed under ", skin, "default-semi-shine"));
        Label credit352Label = new Label("CC BY 3.0", skin, "default");
        Container<Label> credit352Container = new Container(credit352Label);
        credit352Label.setColor(Palette.azure);
        credit352Container.setColor(Palette.azure);
        credit352Container.setBackground(skin.getDrawable("white-underline"));
        credit352Container.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("https://creativecommons.org/licenses/by/3.0/");
                credit352Label.setColor(Palette.indigo);
                credit352Container.setColor(Palette.indigo);
            }
        });
        credit352.add(credit352Container);
        aboutPanel.add(credit352).padBottom(spacingSmall);
        aboutPanel.row();
        // Error
        Table credit32 = new Table();
        // The error sound credit. The author's display name contains spaces.
        credit32.add(new Label("\"", skin, "default-semi-shine"));
        Label credit32Label = new Label("Error", skin, "default");
        Container<Label> credit32Container = new Container(credit32Label);
        credit32Label.setColor(Palette.azure);
        credit32Container.setColor(Palette.azure);
        credit32Container.setBackground(skin.getDrawable("white-underline"));
        credit32Container.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                // The spaces in the author's name appear in the address as %20, because raw spaces
                // are not allowed in a URI; the visible label keeps the spaces.
                Gdx.net.openURI("https://freesound.org/people/Sound%20Author%20Ten/sounds/142608/");
                credit32Container.setColor(Palette.indigo);
                credit32Label.setColor(Palette.indigo);
            }
        });
        credit32.add(credit32Container);
        credit32.add(new Label("\", by ", skin, "default-semi-shine"));
        Label credit32Label2 = new Label("Sound Author Ten", skin, "default");
        Container<Label> credit32Container2 = new Container(credit32Label2);
        credit32Label2.setColor(Palette.azure);
        credit32Container2.setColor(Palette.azure);
        credit32Container2.setBackground(skin.getDrawable("white-underline"));
        credit32Container2.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                // The author page link uses the same percent-encoded name.
                Gdx.net.openURI("https://freesound.org/people/Sound%20Author%20Ten/");
                credit32Label2.setColor(Palette.indigo);
                credit32Container2.setColor(Palette.indigo);
            }
        });
        credit32.add(credit32Container2);
        aboutPanel.add(credit32);
        aboutPanel.row();
        Table credit322 = new Table();
        // An attribution license row.
        credit322.add(new Label(" is licensed under ", skin, "default-semi-shine"));
        Label credit322Label = new Label("CC BY 3.0", skin, "default");
        Container<Label> credit322Container = new Container(credit322Label);
        credit322Label.setColor(Palette.azure);
        credit322Container.setColor(Palette.azure);
        credit322Container.setBackground(skin.getDrawable("white-underline"));
        credit322Container.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("https://creativecommons.org/licenses/by/3.0/");
                credit322Label.setColor(Palette.indigo);
                credit322Container.setColor(Palette.indigo);
            }
        });
        credit322.add(credit322Container);
        aboutPanel.add(credit322).padBottom(spacingSmall);
        aboutPanel.row();
        // FlipCard
        Table credit37 = new Table();
        // The card flip credit. The same author appears again on the whistle credit further down,
        // with separate link widgets there.
        credit37.add(new Label("\"", skin, "default-semi-shine"));
        Label credit37Label = new Label("flipCard", skin, "default");
        Container<Label> credit37Container = new Container(credit37Label);
        credit37Label.setColor(Palette.azure);
        credit37Container.setColor(Palette.azure);
        credit37Container.setBackground(skin.getDrawable("white-underline"));
        credit37Container.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("https://freesound.org/people/SoundAuthorEleven/sounds/84322/");
                credit37Container.setColor(Palette.indigo);
                credit37Label.setColor(Palette.indigo);
            }
        });
        credit37.add(credit37Container);
        credit37.add(new Label("\", by ", skin, "default-semi-shine"));
        Label credit37Label2 = new Label("SoundAuthorEleven", skin, "default");
        Container<Label> credit37Container2 = new Container(credit37Label2);
        credit37Label2.setColor(Palette.azure);
        credit37Container2.setColor(Palette.azure);
        credit37Container2.setBackground(skin.getDrawable("white-underline"));
        credit37Container2.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("https://freesound.org/people/SoundAuthorEleven/");
                credit37Label2.setColor(Palette.indigo);
                credit37Container2.setColor(Palette.indigo);
            }
        });
        credit37.add(credit37Container2);
        aboutPanel.add(credit37);
        aboutPanel.row();
        Table credit372 = new Table();
        // A public domain dedication row.
        credit372.add(new Label(" is licensed under ", skin, "default-semi-shine"));
        Label credit372Label = new Label("CC0 1.0", skin, "default");
        Container<Label> credit372Container = new Container(credit372Label);
        credit372Label.setColor(Palette.azure);
        credit372Container.setColor(Palette.azure);
        credit372Container.setBackground(skin.getDrawable("white-underline"));
        credit372Container.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("https://creativecommons.org/publicdomain/zero/1.0/");
                credit372Label.setColor(Palette.indigo);
                credit372Container.setColor(Palette.indigo);
            }
        });
        credit372.add(credit372Container);
        aboutPanel.add(credit372).padBottom(spacingSmall);
        aboutPanel.row();
        // Ding Small Bell
        Table credit38 = new Table();
        // The small bell credit.
        credit38.add(new Label("\"", skin, "default-semi-shine"));
        Label credit38Label = new Label("Ding Ding Small Bell", skin, "default");
        Container<Label> credit38Container = new Container(credit38Label);
        credit38Label.setColor(Palette.azure);
        credit38Container.setColor(Palette.azure);
        credit38Container.setBackground(skin.getDrawable("white-underline"));
        credit38Container.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("https://freesound.org/people/SoundAuthorTwelve/sounds/173932/");
                credit38Container.setColor(Palette.indigo);
                credit38Label.setColor(Palette.indigo);
            }
        });
        credit38.add(credit38Container);
        credit38.add(new Label("\", by ", skin, "default-semi-shine"));
        Label credit38Label2 = new Label("SoundAuthorTwelve", skin, "default");
        Container<Label> credit38Container2 = new Container(credit38Label2);
        credit38Label2.setColor(Palette.azure);
        credit38Container2.setColor(Palette.azure);
        credit38Container2.setBackground(skin.getDrawable("white-underline"));
        credit38Container2.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("https://freesound.org/people/SoundAuthorTwelve/");
                credit38Label2.setColor(Palette.indigo);
                credit38Container2.setColor(Palette.indigo);
            }
        });
        credit38.add(credit38Container2);
        aboutPanel.add(credit38);
        aboutPanel.row();
        Table credit382 = new Table();
        // A public domain dedication row.
        credit382.add(new Label(" is licensed under ", skin, "default-semi-shine"));
        Label credit382Label = new Label("CC0 1.0", skin, "default");
        Container<Label> credit382Container = new Container(credit382Label);
        credit382Label.setColor(Palette.azure);
        credit382Container.setColor(Palette.azure);
        credit382Container.setBackground(skin.getDrawable("white-underline"));
        credit382Container.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("https://creativecommons.org/publicdomain/zero/1.0/");
                credit382Label.setColor(Palette.indigo);
                credit382Container.setColor(Palette.indigo);
            }
        });
        credit382.add(credit382Container);
        aboutPanel.add(credit382).padBottom(spacingSmall);
        aboutPanel.row();
        // Heavy HeartBeat
        Table credit39 = new Table();
        // The heartbeat credit; its sound page address ends in a bare "#", passed on unchanged.
        credit39.add(new Label("\"", skin, "default-semi-shine"));
        Label credit39Label = new Label("Heavy Heartbeat", skin, "default");
        Container<Label> credit39Container = new Container(credit39Label);
        credit39Label.setColor(Palette.azure);
        credit39Container.setColor(Palette.azure);
        credit39Container.setBackground(skin.getDrawable("white-underline"));
        credit39Container.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("https://freesound.org/people/SoundAuthorThirteen/sounds/276578/#");
                credit39Container.setColor(Palette.indigo);
                credit39Label.setColor(Palette.indigo);
            }
        });
        credit39.add(credit39Container);
        credit39.add(new Label("\", by ", skin, "default-semi-shine"));
        Label credit39Label2 = new Label("SoundAuthorThirteen", skin, "default");
        Container<Label> credit39Container2 = new Container(credit39Label2);
        credit39Label2.setColor(Palette.azure);
        credit39Container2.setColor(Palette.azure);
        credit39Container2.setBackground(skin.getDrawable("white-underline"));
        credit39Container2.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("https://freesound.org/people/SoundAuthorThirteen/");
                credit39Label2.setColor(Palette.indigo);
                credit39Container2.setColor(Palette.indigo);
            }
        });
        credit39.add(credit39Container2);
        aboutPanel.add(credit39);
        aboutPanel.row();
        Table credit392 = new Table();
        // A public domain dedication row.
        credit392.add(new Label(" is licensed under ", skin, "default-semi-shine"));
        Label credit392Label = new Label("CC0 1.0", skin, "default");
        Container<Label> credit392Container = new Container(credit392Label);
        credit392Label.setColor(Palette.azure);
        credit392Container.setColor(Palette.azure);
        credit392Container.setBackground(skin.getDrawable("white-underline"));
        credit392Container.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("https://creativecommons.org/publicdomain/zero/1.0/");
                credit392Label.setColor(Palette.indigo);
                credit392Container.setColor(Palette.indigo);
            }
        });
        credit392.add(credit392Container);
        aboutPanel.add(credit392).padBottom(spacingSmall);
        aboutPanel.row();
        // Sad Whisle
        Table credit43 = new Table();
        // A second credit for an author already listed above. Widgets are never shared between
        // rows, since a scene2d actor can have only one parent.
        credit43.add(new Label("\"", skin, "default-semi-shine"));
        Label credit43Label = new Label("sadWhisle", skin, "default");
        Container<Label> credit43Container = new Container(credit43Label);
        credit43Label.setColor(Palette.azure);
        credit43Container.setColor(Palette.azure);
        credit43Container.setBackground(skin.getDrawable("white-underline"));
        credit43Container.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("https://freesound.org/people/SoundAuthorEleven/sounds/84327/");
                credit43Container.setColor(Palette.indigo);
                credit43Label.setColor(Palette.indigo);
            }
        });
        credit43.add(credit43Container);
        credit43.add(new Label("\", by ", skin, "default-semi-shine"));
        Label credit43Label2 = new Label("SoundAuthorEleven", skin, "default");
        Container<Label> credit43Container2 = new Container(credit43Label2);
        credit43Label2.setColor(Palette.azure);
        credit43Container2.setColor(Palette.azure);
        credit43Container2.setBackground(skin.getDrawable("white-underline"));
        credit43Container2.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("https://freesound.org/people/SoundAuthorEleven/");
                credit43Label2.setColor(Palette.indigo);
                credit43Container2.setColor(Palette.indigo);
            }
        });
        credit43.add(credit43Container2);
        aboutPanel.add(credit43);
        aboutPanel.row();
        Table credit432 = new Table();
        // A public domain dedication row.
        credit432.add(new Label(" is licensed under ", skin, "default-semi-shine"));
        Label credit432Label = new Label("CC0 1.0", skin, "default");
        Container<Label> credit432Container = new Container(credit432Label);
        credit432Label.setColor(Palette.azure);
        credit432Container.setColor(Palette.azure);
        credit432Container.setBackground(skin.getDrawable("white-underline"));
        credit432Container.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("https://creativecommons.org/publicdomain/zero/1.0/");
                credit432Label.setColor(Palette.indigo);
                credit432Container.setColor(Palette.indigo);
            }
        });
        credit432.add(credit432Container);
        aboutPanel.add(credit432).padBottom(spacingSmall);
        aboutPanel.row();
        // Camera click
        Table credit45 = new Table();
        // The camera shutter credit.
        credit45.add(new Label("\"", skin, "default-semi-shine"));
        Label credit45Label = new Label("camera click_NIKON", skin, "default");
        Container<Label> credit45Container = new Container(credit45Label);
        credit45Label.setColor(Palette.azure);
        credit45Container.setColor(Palette.azure);
        credit45Container.setBackground(skin.getDrawable("white-underline"));
        credit45Container.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("https://freesound.org/people/SoundAuthorFourteen/sounds/178186/");
                credit45Container.setColor(Palette.indigo);
                credit45Label.setColor(Palette.indigo);
            }
        });
        credit45.add(credit45Container);
        credit45.add(new Label("\", by ", skin, "default-semi-shine"));
        Label credit45Label2 = new Label("SoundAuthorFourteen", skin, "default");
        Container<Label> credit45Container2 = new Container(credit45Label2);
        credit45Label2.setColor(Palette.azure);
        credit45Container2.setColor(Palette.azure);
        credit45Container2.setBackground(skin.getDrawable("white-underline"));
        credit45Container2.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("https://freesound.org/people/SoundAuthorFourteen/");
                credit45Label2.setColor(Palette.indigo);
                credit45Container2.setColor(Palette.indigo);
            }
        });
        credit45.add(credit45Container2);
        aboutPanel.add(credit45);
        aboutPanel.row();
        Table credit452 = new Table();
        // An attribution license row.
        credit452.add(new Label(" is licensed under ", skin, "default-semi-shine"));
        Label credit452Label = new Label("CC BY 3.0", skin, "default");
        Container<Label> credit452Container = new Container(credit452Label);
        credit452Label.setColor(Palette.azure);
        credit452Container.setColor(Palette.azure);
        credit452Container.setBackground(skin.getDrawable("white-underline"));
        credit452Container.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("https://creativecommons.org/licenses/by/3.0/");
                credit452Label.setColor(Palette.indigo);
                credit452Container.setColor(Palette.indigo);
            }
        });
        credit452.add(credit452Container);
        aboutPanel.add(credit452).padBottom(spacingSmall);
        aboutPanel.row();
        // Slap2
        Table credit512 = new Table();
        // The slap sound credit.
        credit512.add(new Label("\"", skin, "default-semi-shine"));
        Label credit512Label = new Label("Slap 2", skin, "default");
        Container<Label> credit512Container = new Container(credit512Label);
        credit512Label.setColor(Palette.azure);
        credit512Container.setColor(Palette.azure);
        credit512Container.setBackground(skin.getDrawable("white-underline"));
        credit512Container.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("https://freesound.org/people/SoundAuthorFifteen/sounds/395347/");
                credit512Container.setColor(Palette.indigo);
                credit512Label.setColor(Palette.indigo);
            }
        });
        credit512.add(credit512Container);
        credit512.add(new Label("\", by ", skin, "default-semi-shine"));
        Label credit512Label2 = new Label("SoundAuthorFifteen", skin, "default");
        Container<Label> credit512Container2 = new Container(credit512Label2);
        credit512Label2.setColor(Palette.azure);
        credit512Container2.setColor(Palette.azure);
        credit512Container2.setBackground(skin.getDrawable("white-underline"));
        credit512Container2.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("https://freesound.org/people/SoundAuthorFifteen/");
                credit512Label2.setColor(Palette.indigo);
                credit512Container2.setColor(Palette.indigo);
            }
        });
        credit512.add(credit512Container2);
        aboutPanel.add(credit512);
        aboutPanel.row();
        Table credit5122 = new Table();
        // A public domain dedication row.
        credit5122.add(new Label(" is licensed under ", skin, "default-semi-shine"));
        Label credit5122Label = new Label("CC0 1.0", skin, "default");
        Container<Label> credit5122Container = new Container(credit5122Label);
        credit5122Label.setColor(Palette.azure);
        credit5122Container.setColor(Palette.azure);
        credit5122Container.setBackground(skin.getDrawable("white-underline"));
        credit5122Container.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("https://creativecommons.org/publicdomain/zero/1.0/");
                credit5122Label.setColor(Palette.indigo);
                credit5122Container.setColor(Palette.indigo);
            }
        });
        credit5122.add(credit5122Container);
        aboutPanel.add(credit5122).padBottom(spacingSmall);
        aboutPanel.row();
        // Light switch 4
        Table credit55 = new Table();
        // The light switch credit; the label keeps the sound's file-style name.
        credit55.add(new Label("\"", skin, "default-semi-shine"));
        Label credit55Label = new Label("jp_lightswitch04", skin, "default");
        Container<Label> credit55Container = new Container(credit55Label);
        credit55Label.setColor(Palette.azure);
        credit55Container.setColor(Palette.azure);
        credit55Container.setBackground(skin.getDrawable("white-underline"));
        credit55Container.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("https://freesound.org/people/SoundAuthorSixteen/sounds/391697/");
                credit55Container.setColor(Palette.indigo);
                credit55Label.setColor(Palette.indigo);
            }
        });
        credit55.add(credit55Container);
        credit55.add(new Label("\", by ", skin, "default-semi-shine"));
        Label credit55Label2 = new Label("SoundAuthorSixteen", skin, "default");
        Container<Label> credit55Container2 = new Container(credit55Label2);
        credit55Label2.setColor(Palette.azure);
        credit55Container2.setColor(Palette.azure);
        credit55Container2.setBackground(skin.getDrawable("white-underline"));
        credit55Container2.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("https://freesound.org/people/SoundAuthorSixteen/");
                credit55Label2.setColor(Palette.indigo);
                credit55Container2.setColor(Palette.indigo);
            }
        });
        credit55.add(credit55Container2);
        aboutPanel.add(credit55);
        aboutPanel.row();
        Table credit552 = new Table();
        // The last sound's license row; its padBottom leads into the fonts heading.
        credit552.add(new Label(" is licensed under ", skin, "default-semi-shine"));
        Label credit552Label = new Label("CC0 1.0", skin, "default");
        Container<Label> credit552Container = new Container(credit552Label);
        credit552Label.setColor(Palette.azure);
        credit552Container.setColor(Palette.azure);
        credit552Container.setBackground(skin.getDrawable("white-underline"));
        credit552Container.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("https://creativecommons.org/publicdomain/zero/1.0/");
                credit552Label.setColor(Palette.indigo);
                credit552Container.setColor(Palette.indigo);
            }
        });
        credit552.add(credit552Container);
        aboutPanel.add(credit552).padBottom(spacingSmall);
        aboutPanel.row();
        // Fonts
        Table fontsCreditLabelTable = new Table();
        // The fonts heading, wrapped in a table and given the usual heading spacing.
        fontsCreditLabelTable.add(new Label("Fonts", skin, "small-gold"));
        aboutPanel.add(fontsCreditLabelTable).padBottom(spacingLarge).padTop(spacingSmall);
        aboutPanel.row();
        // Play
        Table creditRow62 = new Table();
        // Font credits reuse the two-row layout of quoted title, author and license. The links
        // open the font's page, the designer's listing and the license page.
        creditRow62.add(new Label("\"", skin, "default-semi-shine"));
        Label creditLabel272 = new Label("Play", skin, "default");
        Container<Label> creditContainer272 = new Container(creditLabel272);
        creditLabel272.setColor(Palette.azure);
        creditContainer272.setColor(Palette.azure);
        creditContainer272.setBackground(skin.getDrawable("white-underline"));
        creditContainer272.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("https://www.fontsquirrel.com/fonts/play");
                creditContainer272.setColor(Palette.indigo);
                creditLabel272.setColor(Palette.indigo);
            }
        });
        creditRow62.add(creditContainer272);
        creditRow62.add(new Label("\", by ", skin, "default-semi-shine"));
        Label creditLabel2722 = new Label("Casey Quinn", skin, "default");
        Container<Label> creditContainer2722 = new Container(creditLabel2722);
        creditLabel2722.setColor(Palette.azure);
        creditContainer2722.setColor(Palette.azure);
        creditContainer2722.setBackground(skin.getDrawable("white-underline"));
        creditContainer2722.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                // Opens the designer's listing on the font site.
                Gdx.net.openURI("https://www.fontsquirrel.com/fonts/list/foundry/casey-quinn");
                creditLabel2722.setColor(Palette.indigo);
                creditContainer2722.setColor(Palette.indigo);
            }
        });
        creditRow62.add(creditContainer2722);
        aboutPanel.add(creditRow62);
        aboutPanel.row();
        // The license row for the first font.
        Table creditRow622 = new Table();
        creditRow622.add(new Label(" is licensed under ", skin, "default-semi-shine"));
        Label creditLabel2723 = new Label("SIL Open Font License", skin, "default");
        Container<Label> creditContainer2723 = new Container(creditLabel2723);
        creditLabel2723.setColor(Palette.azure);
        creditContainer2723.setColor(Palette.azure);
        creditContainer2723.setBackground(skin.getDrawable("white-underline"));
        creditContainer2723.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                // The visible license name and the link target differ in form: the label names the
                // license, while the link opens this font's license page on the font site.
                Gdx.net.openURI("https://www.fontsquirrel.com/license/play");
                creditLabel2723.setColor(Palette.indigo);
                creditContainer2723.setColor(Palette.indigo);
            }
        });
        creditRow622.add(creditContainer2723);
        aboutPanel.add(creditRow622).padBottom(spacingSmall);
        aboutPanel.row();
        // BEBAS NEUE
        Table creditRow63 = new Table();
        // The second font credit. Its author link points to a different font site than the title
        // link.
        creditRow63.add(new Label("\"", skin, "default-semi-shine"));
        Label creditLabel2721 = new Label("BEBAS NEUE", skin, "default");
        Container<Label> creditContainer2721 = new Container(creditLabel2721);
        creditLabel2721.setColor(Palette.azure);
        creditContainer2721.setColor(Palette.azure);
        creditContainer2721.setBackground(skin.getDrawable("white-underline"));
        creditContainer2721.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("https://www.fontsquirrel.com/fonts/bebas-neue");
                creditContainer2721.setColor(Palette.indigo);
                creditLabel2721.setColor(Palette.indigo);
            }
        });
        creditRow63.add(creditContainer2721);
        creditRow63.add(new Label("\", by ", skin, "default-semi-shine"));
        Label creditLabel2732 = new Label("Dharma Type", skin, "default");
        Container<Label> creditContainer2732 = new Container(creditLabel2732);
        creditLabel2732.setColor(Palette.azure);
        creditContainer2732.setColor(Palette.azure);
        creditContainer2732.setBackground(skin.getDrawable("white-underline"));
        creditContainer2732.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("https://www.fontspring.com/foundry/dharma-type");
                creditLabel2732.setColor(Palette.indigo);
                creditContainer2732.setColor(Palette.indigo);
            }
        });
        creditRow63.add(creditContainer2732);
        aboutPanel.add(creditRow63);
        aboutPanel.row();
        Table creditRow632 = new Table();
        // The license row for the second font.
        creditRow632.add(new Label(" is licensed under ", skin, "default-semi-shine"));
        Label creditLabel27222 = new Label("SIL Open Font License", skin, "default");
        Container<Label> creditContainer27222 = new Container(creditLabel27222);
        creditLabel27222.setColor(Palette.azure);
        creditContainer27222.setColor(Palette.azure);
        creditContainer27222.setBackground(skin.getDrawable("white-underline"));
        creditContainer27222.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("https://www.fontsquirrel.com/license/bebas-neue");
                creditLabel27222.setColor(Palette.indigo);
                creditContainer27222.setColor(Palette.indigo);
            }
        });
        creditRow632.add(creditContainer27222);
        aboutPanel.add(creditRow632).padBottom(spacingSmall);
        aboutPanel.row();
        // ROBOTO
        Table creditRow64 = new Table();
        // The third font credit, same layout.
        creditRow64.add(new Label("\"", skin, "default-semi-shine"));
        Label creditLabel2741 = new Label("ROBOTO 2014", skin, "default");
        Container<Label> creditContainer2741 = new Container(creditLabel2741);
        creditLabel2741.setColor(Palette.azure);
        creditContainer2741.setColor(Palette.azure);
        creditContainer2741.setBackground(skin.getDrawable("white-underline"));
        creditContainer2741.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("https://www.fontsquirrel.com/fonts/roboto-2014");
                creditContainer2741.setColor(Palette.indigo);
                creditLabel2741.setColor(Palette.indigo);
            }
        });
        creditRow64.add(creditContainer2741);
        creditRow64.add(new Label("\", by ", skin, "default-semi-shine"));
        Label creditLabel2742 = new Label("Robin Hayes", skin, "default");
        Container<Label> creditContainer2742 = new Container(creditLabel2742);
        creditLabel2742.setColor(Palette.azure);
        creditContainer2742.setColor(Palette.azure);
        creditContainer2742.setBackground(skin.getDrawable("white-underline"));
        creditContainer2742.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("https://www.fontsquirrel.com/fonts/list/foundry/robin-hayes");
                creditLabel2742.setColor(Palette.indigo);
                creditContainer2742.setColor(Palette.indigo);
            }
        });
        creditRow64.add(creditContainer2742);
        aboutPanel.add(creditRow64);
        aboutPanel.row();
        Table creditRow642 = new Table();
        creditRow642.add(new Label(" is licensed under ", skin, "default-semi-shine"));
        // The label names an Apache license, while the link opens that font's license page on the
        // font site.
        Label creditLabel27422 = new Label("Apache License 2.0", skin, "default");
        Container<Label> creditContainer27422 = new Container(creditLabel27422);
        creditLabel27422.setColor(Palette.azure);
        creditContainer27422.setColor(Palette.azure);
        creditContainer27422.setBackground(skin.getDrawable("white-underline"));
        creditContainer27422.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("https://www.fontsquirrel.com/license/roboto-2014");
                creditLabel27422.setColor(Palette.indigo);
                creditContainer27422.setColor(Palette.indigo);
            }
        });
        creditRow642.add(creditContainer27422);
        aboutPanel.add(creditRow642).padBottom(spacingSmall);
        aboutPanel.row();
        // ARIMO
        Table creditRow65 = new Table();
        // The last font credit; its license row below is the final row of the scroll content.
        creditRow65.add(new Label("\"", skin, "default-semi-shine"));
        Label creditLabel2751 = new Label("ARIMO", skin, "default");
        Container<Label> creditContainer2751 = new Container(creditLabel2751);
        creditLabel2751.setColor(Palette.azure);
        creditContainer2751.setColor(Palette.azure);
        creditContainer2751.setBackground(skin.getDrawable("white-underline"));
        creditContainer2751.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("https://www.fontsquirrel.com/fonts/arimo");
                creditContainer2751.setColor(Palette.indigo);
                creditLabel2751.setColor(Palette.indigo);
            }
        });
        creditRow65.add(creditContainer2751);
        creditRow65.add(new Label("\", by ", skin, "default-semi-shine"));
        Label creditLabel2752 = new Label("Ascender Fonts", skin, "default");
        Container<Label> creditContainer2752 = new Container(creditLabel2752);
        creditLabel2752.setColor(Palette.azure);
        creditContainer2752.setColor(Palette.azure);
        creditContainer2752.setBackground(skin.getDrawable("white-underline"));
        creditContainer2752.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("https://www.fontsquirrel.com/fonts/list/foundry/ascender-fonts");
                creditLabel2752.setColor(Palette.indigo);
                creditContainer2752.setColor(Palette.indigo);
            }
        });
        creditRow65.add(creditContainer2752);
        aboutPanel.add(creditRow65);
        aboutPanel.row();
        Table creditRow652 = new Table();
        creditRow652.add(new Label(" is licensed under ", skin, "default-semi-shine"));
        Label creditLabel27522 = new Label("Apache License 2.0", skin, "default");
        Container<Label> creditContainer27522 = new Container(creditLabel27522);
        creditLabel27522.setColor(Palette.azure);
        creditContainer27522.setColor(Palette.azure);
        creditContainer27522.setBackground(skin.getDrawable("white-underline"));
        creditContainer27522.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("https://www.fontsquirrel.com/license/arimo");
                creditLabel27522.setColor(Palette.indigo);
                creditContainer27522.setColor(Palette.indigo);
            }
        });
        creditRow652.add(creditContainer27522);
        // The final row of aboutPanel; the scroll content ends here.
        aboutPanel.add(creditRow652).padBottom(spacingSmall);
        aboutPanel.row();
        // Return button
        TextButton button = new TextButton(context.uiContext.bundle.get("Back"), skin, "lighter-small");
        button.addListener(new ChangeListener() {
            public void changed(ChangeEvent event, Actor actor) {
                // Same feedback as the attribution button: the click sound first, then a
                // 75-millisecond vibration only if vibration is enabled.
                context.uiContext.sounds.applyVolume(context.uiContext.sounds.clickSound);
                if (context.saveData.vibrationEnabled) Gdx.input.vibrate(75);
                // goBack detaches this table from the stack and shows the parent screen.
                goBack();
            }
        });
        // Added to the root table, not to aboutPanel, in the row after the scroll pane. It
        // therefore stays visible while the credits scroll and after the license view replaces
        // them. Its height is twice the default font's line height, and expandX with fill
        // stretches it across the padded root width.
        this.add(button).height(context.uiContext.fonts.defaultFont.getLineHeight() * 2).expandX().fill();
    }
}
