/*
 * Shows a globe of country models: a tap picks a country by a Bullet ray test and slides up a
 * panel with its population and area ranks, arms, flag, city photos, sight photos and facts. The
 * constructor only derives sizes; show() must run before render() or any tap, as it builds the
 * batches, cameras, animations, input chain and, via buildPanel, the panel. A tap flows tapAt →
 * selectCountry, which recolours the country and boundary, rebuilds the city, fact and sight lists
 * and calls updateInfoPanel, whose image loads block on finishLoading. Selection state lives in
 * selectedSight, selectedBoundary, sightSelected and panelExpanded.
 */
package unnamed;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.bullet.collision.btBroadphaseInterface;
import com.badlogic.gdx.physics.bullet.collision.btCollisionConfiguration;
import com.badlogic.gdx.physics.bullet.collision.btCollisionObject;
import com.badlogic.gdx.physics.bullet.collision.btCollisionWorld;
import com.badlogic.gdx.physics.bullet.collision.btDispatcher;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import java.io.File;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.filechooser.FileSystemView;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.math.collision.Ray;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.viewport.ScalingViewport;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.math.Vector2;

public class CitySightsScreen implements MenuController {

	/**
	 * Static, so every instance shares it; setLabelRange sets it to range minus 25, and render
	 * draws a country name or city label only when the camera's distance to that point is below
	 * it.
	 */
	public static float pickRadius;
	/**
	 * These static fields, through regionY, are all written by updateBackgroundRegion; render
	 * passes offsetX/offsetY, pivotX/pivotY and diagonal to draw the rotating backdrop, while the
	 * region fields only cut spaceRegion out of the skin texture.
	 */
	public static int diagonal;
	public static int offsetX;
	public static int offsetY;
	public static int pivotX;
	public static int pivotY;
	public static int regionWidth;
	public static int regionHeight;
	public static int regionX;
	public static int regionY;
	/**
	 * tapAt hands collisionWorld and a pick ray to collisionGroup.pickObject; selectCountry casts
	 * a hit object's userData to CountryBody, and disposeAll disposes collisionWorld.
	 */
	public CollisionGroup collisionGroup;
	public Texture cityTexture;
	public btBroadphaseInterface broadphase;
	public btCollisionConfiguration collisionConfig;
	public btCollisionObject hitObject;
	public btCollisionWorld collisionWorld;
	public btDispatcher dispatcher;
	public Button.ButtonStyle buttonStyle;
	public Button listButton;
	public Container regionStripe;
	public Image armsImage;
	public Label.LabelStyle factLabelStyle;
	public Label rightArrowLabel;
	public ScrollPane scrollPane;
	public Animation<TextureRegion> diceAnimation;
	public OrbitCameraController cameraController;
	public GlobeInputHandler touchHandler;
	public HitArea topRightHitArea;
	public DecimalFormat areaFormat;
	public CityData selectedCity;
	public AssetLoader app;
	public WorldCamera worldCamera;
	public FileHandle cityPhotoFile;
	public TextureRegion spaceRegion;
	/**
	 * Diffuse colour attribute of the selected CountryBody's first instance; sightMaterial holds
	 * the matching boundary's. Both are recoloured in place on select and deselect. cityMaterial
	 * stays null until the first selection, which deselect and selectCountry test before restoring
	 * colours.
	 */
	public ColorAttribute cityMaterial;
	public QueryResult queryResult;
	public Settings settings;
	public QuadListener cityTapListener;
	public HudCamera hudCamera;
	public SightRecord currentSight;
	public InputDispatcher selector;
	public SpriteBatch spriteBatch;
	public CountryBody selectedSight;
	public ModelBatch modelBatch;
	public Texture sightTexture;
	public Button showMoreButton;
	public Container cityPhotoHolder;
	public Image flagImage;
	public Label countryNameLabel;
	public Animation<TextureRegion> focusAnimation;
	public HitArea topLeftHitArea;
	public FileHandle sightPhotoFile;
	public ColorAttribute sightMaterial;
	public QuadListener sightTapListener;
	public SpriteBatch backgroundBatch;
	public Texture armsTexture;
	public Button factPrevButton;
	public Container sightPhotoHolder;
	public Label populationLabel;
	public Table cityPhotoTable;
	public String selectedContinent;
	public Button factNextButton;
	public Label sightCountLabel;
	public Table factsTable;
	public Button sightPrevButton;
	public Label subtitleLabel;
	public Table contentTable;
	public Button sightNextButton;
	public Label showMoreLabel;
	public Table sightPhotoTable;
	public Button sightWikiButton;
	public Label bonusIconLabel;
	public Table stampTable;
	public Button sightInfoButton;
	public Label cityTitleLabel;
	public Label cityPopulationLabel;
	public Label factCounter;
	public Label sightTitleLabel;
	public int lineHeight;
	public Label stampDateLabel;
	public Label sightCounter;
	public Label cityCounter;
	public Label areaLabel;
	/**
	 * Initialised before the constructor body runs, so every size derived there (unitSize,
	 * smallGap, the corner points) already sees the settings width; resize overwrites it later,
	 * but the final sizes keep the construction-time value.
	 */
	public int screenWidth = GameHolder.settings.getWidth();
	public int screenHeight;
	public int halfScreenWidth;
	public int halfScreenHeight;
	public Vector2 screenSize;
	public Vector2 screenCenter;
	public final int unitSize;
	public final int tinyPad;
	public final int smallGap;
	public final int smallPad;
	public final int largeGap;
	public final int contentWidth;
	public final int cardSize;
	public final float fullWidth;
	public final float fullHeight;
	public float headerHeight;
	public final float slideDistance;
	public final float aspectRatio;
	public final int mapHeight;
	public int photoWidth;
	public int photoHeight;
	public int innerPhotoWidth;
	public final float cornerSize;
	public final Vector2 leftEdgePoint;
	public final Vector2 topRightPoint;
	public final float focusX;
	public final float focusY;
	public final float focusSize;
	public Vector2 rightEdgePoint;
	public final float cardHeightFactor;
	public final float innerWidth;
	public final float panelHeight;
	/**
	 * Seconds taken by each panel slide in collapsePanel, shrinkPanel, updateInfoPanel and
	 * expandPanel.
	 */
	public float animDuration;
	public ObjectList<Disposable> disposables;
	/**
	 * Starts at 15 and grows by the clamped delta each frame; it sets the backdrop's rotation
	 * angle and picks the dice and focus animation frames.
	 */
	public float elapsedTime;
	public boolean loaded;
	/**
	 * sightSelected turns true in selectCountry and false only in deselect; panelExpanded is set
	 * by expandPanel and cleared by shrinkPanel's last action step or by deselect. render,
	 * listButton and showMoreButton branch on both.
	 */
	public boolean sightSelected;
	public boolean panelExpanded;
	public GeoDatabase database;
	public ObjectList<CountryBody> countries;
	public ObjectList<CountryActor> countryShapes;
	public ObjectList<CountryActor> boundaryActors;
	public ObjectList<AuraActor> gameObjects;
	/**
	 * Every city of every country; filterCities copies the selected country's cities into
	 * countryCities, which render labels, and filteredCities, which the card's prev and next
	 * buttons walk.
	 */
	public ObjectList<CityData> allCities;
	public ObjectList<CityData> countryCities;
	public ObjectList<CityData> filteredCities;
	/**
	 * Rebuilt on each new selection by loadFacts and loadSights; the panel's prev and next buttons
	 * wrap around these lists.
	 */
	public ObjectList<String> factList;
	public ObjectList<SightRecord> sightList;
	public String currentFact;
	/**
	 * Scratch vectors for render; projected is overwritten for each distance test and each
	 * projection, so labels need no new vector per country or city.
	 */
	public Vector3 projected;
	public Vector3 projectedB;
	public Vector3 projectedC;
	public final Table rootTable;
	public Table headerTable;
	public CountryActor selectedBoundary;
	public float speed;
	public final Vector3 scratchVector;
	public FileHandle armsFile;
	public ScreenManager mainGame;
	public String sourceName;
	public String countryCode;
	public Stage stage;
	public Stack rootStack;
	public AuraRenderer5 auraRenderer;

	/**
	 * Derives every layout size from the settings' screen size, creates the empty lists and their
	 * alias fields, and builds the stage; textures, cameras, input and the panel are left to
	 * show().
	 */
	public CitySightsScreen(ScreenManager mainGame, String sourceName, String countryCode) {
		screenHeight = GameHolder.settings.getHeight();
		halfScreenWidth = screenWidth / 2;
		halfScreenHeight = screenHeight / 2;
		screenSize = new Vector2(screenWidth, screenHeight);
		screenCenter = new Vector2(halfScreenWidth, halfScreenHeight);
		// Worked example for a 1080 × 1920 screen: unitSize 56, tinyPad 9, smallGap 45, smallPad
		// 22, largeGap 108, contentWidth 900 and cardSize 135, all by integer division that drops
		// remainders.
		unitSize = screenWidth / 19;
		tinyPad = screenWidth / 120;
		smallGap = screenWidth / 24;
		smallPad = screenWidth / 48;
		largeGap = screenWidth / 10;
		contentWidth = screenWidth - smallGap * 4;
		cardSize = screenWidth / 8;
		fullWidth = screenWidth;
		fullHeight = screenHeight;
		headerHeight = unitSize * 8;
		// The panel's resting y while a country is shown; with unitSize 56 it is 694.4, against 0
		// when hidden and screenHeight when fully open.
		slideDistance = unitSize * 12.4f;
		aspectRatio = 1.7777778f;
		// Height of the city photo card: the width inside two side gaps at a 16:9 ratio, e.g.
		// (1080 − 90) / 1.7777778 = 556.875, cast down to 556.
		mapHeight = (int) ((screenWidth - smallGap * 2) / 1.7777778f);
		// Sight card sizes at 1080 wide: photoWidth 864, photoHeight 576 (a 3:2 box),
		// innerPhotoWidth 864 − 44 = 820, which sizes and places the visited stamp.
		photoWidth = (int) (screenWidth * 0.8f);
		photoHeight = (int) (photoWidth / 1.5f);
		innerPhotoWidth = photoWidth - smallPad * 2;
		// cornerSize is 270 at 1080 wide; leftEdgePoint and topRightPoint are the centres of the
		// two top corner squares inset by 1% of the width, e.g. (145.8, 1774.2) and (934.2,
		// 1774.2) on a 1920-tall screen.
		cornerSize = screenWidth * 0.25f;
		leftEdgePoint = new Vector2((cornerSize * 0.5f) + (screenWidth * 0.01f), screenHeight - (cornerSize * 0.5f) - (screenWidth * 0.01f));
		topRightPoint = new Vector2(screenWidth - (cornerSize * 0.5f) - (screenWidth * 0.01f), screenHeight - (0.5f * cornerSize) - (screenWidth * 0.01f));
		// A focusSize square (162 at 1080 wide) whose lower-left corner is set so it centres on
		// topRightPoint: 934.2 − 81 = 853.2. render draws the dice or focus animation there.
		focusX = topRightPoint.x - cornerSize * 0.3f;
		focusY = topRightPoint.y - cornerSize * 0.3f;
		focusSize = cornerSize * 0.6f;
		rightEdgePoint = new Vector2(0.0f, screenHeight);
		cardHeightFactor = cardSize * 0.9f;
		innerWidth = fullWidth - smallGap * 2;
		// At 1080 × 1920, cardHeightFactor is 121.5, so panelHeight = 1920 − 729 − 27 − 45 = 1119.
		panelHeight = fullHeight - cardHeightFactor * 6.0f - tinyPad * 3 - smallGap;
		animDuration = 0.3f;
		disposables = new ObjectList<>();
		elapsedTime = 15.0f;
		loaded = false;
		sightSelected = false;
		panelExpanded = false;
		database = GeoDatabase.INSTANCE;
		countries = new ObjectList<>();
		countryShapes = new ObjectList<>();
		boundaryActors = new ObjectList<>();
		gameObjects = new ObjectList<>();
		allCities = new ObjectList<>();
		countryCities = new ObjectList<>();
		filteredCities = new ObjectList<>();
		factList = new ObjectList<>();
		sightList = new ObjectList<>();
		// Must follow the list creation above; placed earlier, the aliases would copy null.
		physicsComponents = disposables;
		sights = countries;
		countryActors = countryShapes;
		boundActors = boundaryActors;
		auraActors = gameObjects;
		cities = allCities;
		auraSize = screenWidth;
		currentFact = "";
		projected = new Vector3();
		projectedB = new Vector3();
		projectedC = new Vector3();
		rootTable = new Table();
		headerTable = new Table();
		selectedBoundary = null;
		speed = 2.0f;
		scratchVector = new Vector3();
		// Gives updateInfoPanel a handle whose path() it can pass to isLoaded on the first
		// selection, before any arms image exists.
		armsFile = new FileHandle("");
		this.mainGame = mainGame;
		this.sourceName = sourceName;
		this.countryCode = countryCode;
		// StretchViewport maps the stage to exactly the screen size. The root Stack fills it, and
		// rootTable's free actors (header, panel, show-more button) are placed by absolute bounds,
		// not table cells.
		stage = new Stage(new StretchViewport(screenWidth, screenHeight));
		rootStack = new Stack();
		rootTable.setFillParent(true);
		rootStack.addActor(rootTable);
		stage.addActor(rootStack);
		rootStack.setFillParent(true);
		stage.draw();
		auraRenderer = new AuraRenderer5(this, hudCamera);
	}

	/**
	 * E.g. range 100 gives pickRadius 75; setSpeed forwards here too.
	 */
	@Override
	public void setLabelRange(float range) {
		pickRadius = range - 25.0f;
	}

	@Override
	public boolean isGlobeScreen() {
		return true;
	}

	@Override
	public void updateEffects(float delta) {
		auraRenderer.update(delta);
	}

	@Override
	public void disableCameraControl() {
		cameraController.allowPan = false;
	}

	/**
	 * Spins on update() until it reports the queue done, blocking the calling thread; resume()
	 * calls it.
	 */
	@Override
	public void waitForAssets() {
		while (!app.assetManager.update()) {
		}
	}

	@Override
	public void pause() {

	}

	/**
	 * Screen sizes are reread from settings rather than taken from the arguments, while both
	 * cameras and the stage viewport take width and height.
	 */
	@Override
	public void resize(int width, int height) {

		screenWidth = GameHolder.settings.getWidth();
		screenHeight = GameHolder.settings.getHeight();
		auraSize = screenWidth;
		worldCamera.viewportWidth = width;
		worldCamera.viewportHeight = height;
		worldCamera.update();
		hudCamera.viewportWidth = width;
		hudCamera.viewportHeight = height;
		hudCamera.update();
		// updateBackgroundRegion reads the 'space_square' region from the skin, so it is only
		// called once that skin file is loaded.
		if (app.assetManager.isLoaded("skins/sbs/sbs-skin.json")) {
			updateBackgroundRegion(width, height);
		}
		stage.getViewport().update(width, height, true);
	}

	/**
	 * Sets up everything render and the listeners use. buildPanel runs before the cameras exist;
	 * its listeners reach cameraController and selector only when fired, after show() has
	 * finished.
	 */
	@Override
	public void show() {

		lineHeight = (int) app.preferences.countryFont.getLineHeight();
		settings = Settings.INSTANCE;
		settings.load();
		hudCamera = new HudCamera(screenWidth, screenHeight);
		hudCamera.position.set(0, 0, 0);
		hudCamera.setToOrtho(true);
		hudCamera.update();
		spriteBatch = new SpriteBatch();
		backgroundBatch = new SpriteBatch();
		// The backdrop is drawn with blending off, so its pixels replace what the clear left.
		backgroundBatch.disableBlending();
		TextureAtlas sbsAtlas = app.skin.getAtlas();
		for (Texture texture : sbsAtlas.getTextures())
			texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		Array<TextureAtlas.AtlasRegion> diceFrames = sbsAtlas.findRegions("dice");
		diceAnimation = new Animation<>(1f / 30f, diceFrames, Animation.PlayMode.LOOP);
		Array<TextureAtlas.AtlasRegion> focusFrames = sbsAtlas.findRegions("focus-on");
		TextureAtlas.AtlasRegion lastFocusFrame = focusFrames.get(focusFrames.size - 1);
		// Hold the last frame so the focus animation pauses before looping
		for (int i = 0; i < 30; i++)
			focusFrames.add(lastFocusFrame);
		// At 1/30 s per frame, the 30 copies of the last focus frame hold it for one second in
		// each loop.
		focusAnimation = new Animation<>(1f / 30f, focusFrames, Animation.PlayMode.LOOP);

		// Added to a photo holder only when its photo file is missing (see loadCities and
		// showSight); a tap then leaves for MissionScreen with a third argument of 1 for cities or
		// 2 for sights.
		cityTapListener = new QuadListener() {
			@Override
			public void tap(InputEvent event, float x, float y, int count, int button) {
				openCityMission();
			}
		};

		sightTapListener = new QuadListener() {
			@Override
			public void tap(InputEvent event, float x, float y, int count, int button) {
				openSightMission();
			}
		};

		buildPanel();
		modelBatch = new ModelBatch();
		app.preferences.countryFont.setColor(UiConstants.cyanTint);
		app.preferences.cityFont.setColor(UiConstants.paleYellow);
		// Field of view 67, placed off-axis and aimed at the origin; focusOnSelection's orbit
		// angles are also measured about the origin.
		worldCamera = new WorldCamera(67, screenWidth, screenHeight);
		worldCamera.position.set(33f, 53f, -53f);
		worldCamera.lookAt(0f, 0f, 0f);
		worldCamera.near = 0.1f;
		worldCamera.update();
		cameraController = new OrbitCameraController(this, worldCamera);
		touchHandler = new GlobeInputHandler(this);
		selector = new InputDispatcher(stage, touchHandler, cameraController);
		GameHolder.audio.setInputProcessor(selector);
		// nor().scl keeps the starting direction but sets the distance to 2 × baseZoom, e.g. 80
		// for a baseZoom of 40; zoomTo then targets 30, which is 0.75 × baseZoom.
		worldCamera.position.nor().scl(cameraController.baseZoom * 2f);
		worldCamera.update();
		cameraController.resetView();
		cameraController.zoomTo(cameraController.baseZoom * 0.75f);
		// Radius arguments of 0.4 and 0.3 × cornerSize, i.e. 108 and 81 at 1080 wide, around the
		// corner centres computed in the constructor.
		topRightHitArea = new HitArea(topRightPoint, cornerSize * 0.4f);
		topLeftHitArea = new HitArea(leftEdgePoint, cornerSize * 0.3f);
		// polygon offset fill
		GameHolder.gl.glEnable(32823);
		GameHolder.gl.glPolygonOffset(1f, 1f);
		GameHolder.gl.glViewport(0, 0, screenWidth, screenHeight);
		// vertex program point size
		GameHolder.gl.glEnable(34370);
		GameHolder.gl.glLineWidth(1.0f);
		// Panning is enabled last; disableCameraControl, also reached via reset, turns it off.
		cameraController.allowPan = true;
	}

    /**
     * countries is shuffled in place (the same list render iterates and the sights alias names);
     * then the first entry with a collision object on selectedContinent wins.
     */
    @Override
    public void selectRandomCountry() {
        app.soundEffects.playSound(app.soundEffects.diceRoll);
        countries.shuffle();
        CountryBody randomCountry = null;
        for (CountryBody current : countries) {
            if (current.collisionObject != null && current.continentCode.equals(selectedContinent)) {
                randomCountry = current;
                break;
            }
        }
        if (randomCountry != null) {
            selectCountry(randomCountry.collisionObject);
            focusOnSelection();
        } else {
            for (CountryBody current : countries) {
                if (current.collisionObject != null) {
                    randomCountry = current;
                    break;
                }
            }
            if (randomCountry != null) {
                selectCountry(randomCountry.collisionObject);
                focusOnSelection();
            }
        }
    }

    @Override
    public void dispose() {
        disposeAll();
    }

    /**
     * Draws in fixed layers: rotating backdrop, aura behind, culled country models, aura over and
     * overlay, the selected outline, aura front, then sprite labels and icons, and the stage last
     * so the panel covers everything.
     */
    @Override
    public void render(float delta) {

        // Caps the step at 1/30 s, so a 0.5 s stall advances animations and the camera by only
        // 0.0333 s.
        delta = Math.min(1f / 30f, delta);
        elapsedTime += delta;
        cameraController.update(delta);
        // color and depth buffers
        GameHolder.gl.glClear(16640);
        backgroundBatch.begin();
        // Rotation is elapsedTime × 0.8 degrees about the square's centre: 12 degrees at the start
        // value of 15, and a full turn every 450 s. The diagonal-sized square keeps the screen
        // covered at every angle.
        backgroundBatch.draw(spaceRegion, offsetX, offsetY, pivotX, pivotY, diagonal, diagonal, 1.0f, 1.0f, elapsedTime * 0.8f);
        backgroundBatch.end();
        GameHolder.gl.glEnable(3042);
        auraRenderer.drawBehind();
        modelBatch.begin(worldCamera);

        // Country shapes, bodies and boundaries are skipped when their bounds lie outside the
        // camera frustum; the aura actors below are drawn without this test.
        for (CountryActor actor : countryShapes) {
            if (worldCamera.frustum.boundsInFrustum(actor.bounds)) {
                modelBatch.render(actor);
            }
        }

        for (CountryBody body : countries) {
            if (worldCamera.frustum.boundsInFrustum(body.boundsVolume)) {
                modelBatch.render(body);
            }
        }

        for (CountryActor actor : boundaryActors) {
            if (worldCamera.frustum.boundsInFrustum(actor.bounds)) {
                modelBatch.render(actor);
            }
        }

        for (AuraActor actor : gameObjects)
            modelBatch.render(actor);

        modelBatch.end();
        GameHolder.gl.glEnable(3042);
        auraRenderer.drawOver();
        auraRenderer.drawOverlay();
        // selectedBoundary is only non-null while selectedSight is set, since deselect clears
        // both; the pair is redrawn at line width 2, then the width goes back to 1 for the later
        // passes.
        if (selectedBoundary != null) {
            // depth buffer only, so the outline is drawn on top
            GameHolder.gl.glClear(256);
            GameHolder.gl.glLineWidth(2.f);
            modelBatch.begin(worldCamera);
            modelBatch.render(selectedSight);
            modelBatch.render(selectedBoundary);
            modelBatch.end();
            GameHolder.gl.glLineWidth(1.f);
            GameHolder.gl.glEnable(3042);
        }

        auraRenderer.drawFront();
        spriteBatch.begin();

        for (CountryBody body : countries) {
            projected.set(worldCamera.position);
            // A country is labelled when the camera is within pickRadius of its centre and the
            // camera distance is below the body's own distToAnnotate. The fonts are recoloured
            // each time, and the billboard sits one font line above the projected name.
            if (projected.sub(body.center).len() < pickRadius && OrbitCameraController.cameraDistance < body.distToAnnotate) {
                app.preferences.countryFont.setColor(UiConstants.cyanTint);
                app.preferences.cityFont.setColor(UiConstants.paleYellow);
                projected.set(body.center);
                worldCamera.project(projected);
                app.preferences.countryFont.draw(spriteBatch, body.displayName.toUpperCase(), projected.x, projected.y, 0, 1, false);
                body.billboard.setPosition(projected.x, projected.y + lineHeight);
                body.billboard.draw(spriteBatch);
            }

            // Below camera distance 70, a fixed globe point gets the localised
            // 'no_civilized_states_here' notice when the camera is within pickRadius of it.
            if (OrbitCameraController.cameraDistance < 70) {
                projected.set(worldCamera.position);
                Vector3 noCitiesArea = new Vector3(3.934f, 26.414f, -13.668f);
                if (projected.sub(noCitiesArea).len() < pickRadius) {
                    projected.set(noCitiesArea);
                    worldCamera.project(projected);
                    app.preferences.countryFont.draw(spriteBatch,
                            app.bundle.get("no_civilized_states_here"),
                            projected.x, projected.y, 0, 1, false);
                }
            }
        }

        // City labels come only from countryCities, which expandPanel empties and shrinkPanel
        // refills, so they vanish while the panel is open. The camera must also be closer than
        // visitRadius, set by focusOnSelection.
        if (selectedSight != null) {
            for (CityData city : countryCities) {
                projected.set(worldCamera.position);
                if (projected.sub(city.position).len() < pickRadius && OrbitCameraController.cameraDistance < selectedSight.visitRadius) {
                    projected.set(city.position);
                    worldCamera.project(projected);
                    // Solved and unsolved cities differ only in the alignment argument passed to
                    // draw.
                    if (!city.solved)
                        app.preferences.cityFont.draw(spriteBatch, city.label, projected.x, projected.y, 0, 8, false);
                    else
                        app.preferences.cityFont.draw(spriteBatch, city.label, projected.x, projected.y, 0, 16, false);
                }
            }
        }

        // Corner icon: the dice while nothing is selected, the 70%-alpha focus animation once a
        // country is, and neither while the panel is open. The colour is restored so later sprites
        // draw opaque.
        if (!panelExpanded) {
            if (!sightSelected) {
                spriteBatch.draw(diceAnimation.getKeyFrame(elapsedTime, true), focusX, focusY, focusSize, focusSize);
            } else {
                spriteBatch.setColor(1f, 1f, 1f, 0.7f);
                spriteBatch.draw(focusAnimation.getKeyFrame(elapsedTime, false), focusX, focusY, focusSize, focusSize);
                spriteBatch.setColor(1f, 1f, 1f, 1f);
            }
        }

        // Switches the corner glyph at the same 0.8 × baseZoom distance that zoomOutOrBack uses to
        // choose between zooming out and leaving.
        if (!isCountrySelected()) {
            rightArrowLabel.setText(OrbitCameraController.cameraDistance > cameraController.baseZoom * 0.8f ? "V" : "}");
        }

        spriteBatch.end();
        stage.act(delta);
        stage.draw();
    }

    /**
     * Input is detached first and pending Timer tasks are cleared, so no event or task reaches
     * this screen while it hands over to MissionScreen.
     */
    @Override
    public void goBack() {
        GameHolder.audio.setInputProcessor(null);
        Timer.instance().clear();
        app.soundEffects.stopSound(app.soundEffects.ambient);
        app.soundEffects.playSound(app.soundEffects.transition);
        if (settings.vibrationEnabled) {
            GameHolder.audio.vibrate(75);
        }
        mainGame.setScreen(new MissionScreen(mainGame, sourceName));
    }

    /**
     * Returns true when the tap was used: a hit selects that country or reopens the current one, a
     * miss with a selection deselects, and a miss with none returns false.
     */
    @Override
    public boolean tapAt(int x, int y) {
        Ray ray = worldCamera.getPickRay(x, y);
        hitObject = collisionGroup.pickObject(collisionWorld, ray);
        if (hitObject != null) {
            app.soundEffects.playSound(app.soundEffects.click);
            if (settings.vibrationEnabled) {
                GameHolder.audio.vibrate(75);
            }
            selectCountry(hitObject);
            return true;
        } else {
            if (isCountrySelected()) {
                deselect();
                return true;
            }
            return false;
        }
    }

    @Override
    public boolean hasOverlay() {
        return false;
    }

    @Override
    public boolean isCountrySelected() {
        return sightSelected;
    }

    /**
     * Assembles the country info panel: header with name and wiki link, population and area,
     * arms and flag, the city photo card, the sights card, the facts panel and the show-more button.
     */
    public final void buildPanel() {

        // The header square is cornerSize wide at the top-left, inset by 1% of the width; its
        // centre is leftEdgePoint, the point hitsLeftButton tests around.
        rootTable.addActor(headerTable);
        headerTable.setBounds(screenWidth * 0.01f, screenHeight - cornerSize - (screenWidth * 0.01f), cornerSize, cornerSize);
        rightArrowLabel = new Label("}", app.skin, "big-icons");
        rightArrowLabel.setColor(UiConstants.whiteSeventy);
        headerTable.add(rightArrowLabel);
        // listButton is the whole sliding panel: a full-screen tinted button whose cells hold the
        // title, stripe and scroll pane. Its anchor y, with alignment 10, moves between 0
        // (collapsePanel, deselect), slideDistance (updateInfoPanel, shrinkPanel) and screenHeight
        // (expandPanel).
        listButton = new Button(new Button.ButtonStyle(app.skin.getDrawable("tint"),
                app.skin.getDrawable("tint"), app.skin.getDrawable("tint")));
        listButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                // A tap anywhere on the resting panel opens it, but only with a country selected
                // and the panel not already open.
                if (!panelExpanded && sightSelected)
                    expandPanel();
            }
        });
        rootTable.addActor(listButton);
        listButton.setBackground(app.skin.getDrawable("tint"));
        listButton.top();
        listButton.setBounds(0, 0, screenWidth, screenHeight);
        listButton.setPosition(0, 0, 10);

        Table titleTable = new Table();
        listButton.add(titleTable).height(unitSize * 2).growX();
        titleTable.add().expandX();
        titleTable.add().height(unitSize).width(unitSize).fill();
        Label.LabelStyle extraSmallMedium = new Label.LabelStyle(app.preferences.titleFont, UiConstants.paleYellow2);
        countryNameLabel = new Label("Wybrzeże Kości Słoniowej", extraSmallMedium);
        titleTable.add(countryNameLabel).pad(smallPad);
        Button wikiButton = new Button(app.skin, "white-border");

        wikiButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                app.soundEffects.playSound(app.soundEffects.click);
                if (settings.vibrationEnabled) {
                    GameHolder.audio.vibrate(75);
                }
                // Builds a Wikipedia link whose host is the bundle's 'localField' string from
                // character 6 on, plus '.wikipedia.org'; the string must be at least 6 characters
                // long or substring throws. The same key names the SQL column in loadFacts and
                // loadSights.
                GameHolder.net.openURI(UiConstants.urlBuilder.build(app.bundle.get("localField").substring(6) +
                        ".wikipedia.org", selectedSight.displayName));
            }
        });

        wikiButton.add(new Label(">", app.skin, "icons"));
        wikiButton.setColor(1f, 1f, 1f, 0.5f);
        titleTable.add(wikiButton).height(unitSize).width(unitSize).fill();
        titleTable.add().expandX();
        listButton.row();
        regionStripe = new Container<>();
        regionStripe.setBackground(app.skin.getDrawable("cyan"));
        listButton.add(regionStripe).height(unitSize / 10).expandX().fill();
        listButton.row();
        contentTable = new Table();
        contentTable.top();
        ScrollPane.ScrollPaneStyle scrollPaneStyle = new ScrollPane.ScrollPaneStyle(
                null, null, null,
                null, app.skin.getDrawable("vscroll-lighter"));

        scrollPane = new ScrollPane(contentTable, scrollPaneStyle);
        // padBottom equals showMoreButton's height, 1.6 × unitSize, so the last rows can scroll
        // clear of that button.
        listButton.add(scrollPane).grow().padBottom(unitSize * 1.6f);
        Table infoRow1 = new Table();
        contentTable.add(infoRow1).height(unitSize * 1.4f).growX();
        Label kIcon = new Label("k", app.skin, "icons");
        kIcon.setColor(UiConstants.skyBlue);
        infoRow1.add().expandX();
        infoRow1.add(kIcon).height(unitSize).padRight(smallPad);
        populationLabel = new Label("0", new Label.LabelStyle(app.preferences.infoFont,
                UiConstants.paleRose));
        infoRow1.add(populationLabel).height(unitSize).padRight(smallGap);
        infoRow1.add().expandX();
        Label expandIcon = new Label("Ы", app.skin, "icons");
        expandIcon.setColor(UiConstants.skyBlue);
        infoRow1.add(expandIcon).height(unitSize).padRight(smallPad);
        // Groups thousands and keeps at most one decimal, e.g. 1234567.0 → '1,234,567' and 41543.5
        // → '41,543.5'.
        areaFormat = new DecimalFormat("###,###.#");
        areaLabel = new Label(this.areaFormat.format(0.0) + "km\u00b2", new Label.LabelStyle(app.preferences.infoFont,
                UiConstants.paleRose));
        infoRow1.add(areaLabel).height(unitSize);
        infoRow1.add().expandX();
        contentTable.row();
        Table armsFlagRow = new Table();
        contentTable.add(armsFlagRow).height(unitSize * 4).padTop(unitSize * 0.5f).padBottom(unitSize);
        armsImage = new Image(app.skin.getRegion("clear"));
        armsImage.setScaling(Scaling.fit);
        armsFlagRow.add(armsImage).height(unitSize * 4).space(smallGap * 3);
        // The flag cell's width is fixed once from the 'ukr' region's proportions: a 300 × 200
        // region gives 1.5 and a cell 6 × unitSize wide. Flags set later by updateInfoPanel are
        // fitted into that cell by Scaling.fit. This local aspectRatio hides the field of the same
        // name.
        TextureRegion flagRegion = app.worldFlagsAtlas.findRegion("ukr");
        float aspectRatio = (flagRegion.getRegionWidth() * 1f) / (flagRegion.getRegionHeight());
        flagImage = new Image(app.worldFlagsAtlas.findRegion("ukr"));
        flagImage.setScaling(Scaling.fit);
        armsFlagRow.add(flagImage).height(unitSize * 4).width(unitSize * 4 * aspectRatio);
        contentTable.row();
        Table infoRow4w = new Table();
        contentTable.add(infoRow4w).height(unitSize * 1.4f);
        contentTable.row();
        Label sightsIcon = new Label("3", app.skin, "icons");
        sightsIcon.setColor(UiConstants.gold);
        infoRow4w.add(sightsIcon).height(unitSize).padRight(smallPad);
        subtitleLabel = new Label("0", new Label.LabelStyle(app.preferences.infoFont, UiConstants.paleRose));
        infoRow4w.add(subtitleLabel).height(unitSize).padRight(smallGap);
        infoRow4w.add(new Label("( ", new Label.LabelStyle(app.preferences.infoFont, UiConstants.lightGray)));
        Label passportIcon = new Label("k", app.skin, "icons");
        passportIcon.setColor(UiConstants.midGray);
        infoRow4w.add(passportIcon).height(unitSize).padRight(smallPad);
        sightCountLabel = new Label("0", new Label.LabelStyle(app.preferences.infoFont, UiConstants.lightGray));
        infoRow4w.add(sightCountLabel).height(unitSize);
		cityPhotoTable = new Table();
		// City card, mapHeight tall and two gaps narrower than the screen; what it holds depends
		// on whether cities are unlocked.
		contentTable.add(cityPhotoTable).padTop(smallGap).height(mapHeight).width(screenWidth - smallGap * 2).fill();

		// cityTitleLabel, bonusIconLabel, cityPhotoHolder, cityPopulationLabel and cityCounter
		// exist only in this branch. loadCities uses them and is only reached when the same state
		// is 1, via updateInfoPanel or the nav buttons created here.
		if (mainGame.unlocks.getCitiesState() == 1) {
			Table bonusBar = new Table();
			bonusBar.setBackground(app.skin.getDrawable("tint-125"));
			bonusIconLabel = new Label("", app.skin, "icons");
			bonusIconLabel.setColor(UiConstants.gold);
			bonusBar.add(bonusIconLabel).right().padRight(smallPad);
			cityTitleLabel = new Label("", new Label.LabelStyle(app.preferences.infoFont, UiConstants.paleRose));
			bonusBar.add(cityTitleLabel).left();
			// The card is a three-column grid: full-width bars span all three columns, and the
			// middle cell of the middle row grows to hold cityPhotoHolder.
			cityPhotoTable.add(bonusBar).height(unitSize).expandX().fill().colspan(3);
			cityPhotoTable.row();
			Button infoButton = new Button(app.skin, "white-border");
			infoButton.addListener(new ChangeListener() {
				@Override
				public void changed(ChangeListener.ChangeEvent event, Actor actor) {
					app.soundEffects.playSound(app.soundEffects.click);
					if (settings.vibrationEnabled) {
						GameHolder.audio.vibrate(75);
					}
					GameHolder.net.openURI(UiConstants.urlBuilder.build(app.bundle.get("localField").substring(6) +
							".wikipedia.org", selectedCity.title));
				}
			});
			infoButton.add(new Label(">", app.skin, "icons"));
			infoButton.setColor(1f, 1f, 1f, 0.7f);
			cityPhotoTable.add(infoButton)
					.width(unitSize * 1.2f).height(unitSize * 1.2f).pad(tinyPad);
			cityPhotoTable.add().expandX();
			cityPhotoTable.add()
					.width(unitSize * 1.2f).height(unitSize * 1.2f).pad(tinyPad);
			cityPhotoTable.row();
			cityPhotoTable.add().expandY();
			cityPhotoHolder = new Container<>();
			cityPhotoTable.add(cityPhotoHolder).grow();
			cityPhotoTable.add().expandY();
			cityPhotoTable.row();
			Button detailsButton = new Button(new Button.ButtonStyle());
			detailsButton.add(new Label("q", new Label.LabelStyle(app.preferences.iconFont,
					new Color(1f, 1f, 1f, 0.7f))));
			detailsButton.addListener(new ChangeListener() {
				@Override
				public void changed(ChangeListener.ChangeEvent event, Actor actor) {
					app.soundEffects.playSound(app.soundEffects.click);
					if (settings.vibrationEnabled) {
						GameHolder.audio.vibrate(75);
					}
					// Opens the selected city's country through resultListener; without a listener
					// the tap only clicks and vibrates.
					if (mainGame.resultListener != null) {
						mainGame.resultListener.openCountry(
								selectedCity.countryCode
						);
					}
				}
			});
			cityPhotoTable.add().width(unitSize * 1.2f).height(unitSize * 1.2f).pad(tinyPad);
			cityPhotoTable.add().expandX();
			cityPhotoTable.add(detailsButton)
					.width(unitSize * 1.2f).height(unitSize * 1.2f).pad(tinyPad);
			cityPhotoTable.row();
            Table cityInfoBar = new Table();
			cityInfoBar.setBackground(app.skin.getDrawable("tint-125"));
            Label bonusIcon = new Label("k", app.skin, "icons");
			bonusIcon.setColor(UiConstants.lightGray);
			cityInfoBar.add(bonusIcon).right().padRight(smallPad);
			cityPopulationLabel = new Label("0", new Label.LabelStyle(
                    app.preferences.infoFont, UiConstants.paleRose));
            cityInfoBar.add(cityPopulationLabel).left();
            cityPhotoTable.add(cityInfoBar).height(unitSize).expandX().fill().colspan(3);
            contentTable.row();
			Table cityNavBar = new Table();
			contentTable.add(cityNavBar).height(unitSize * 1.8f)
					.expandX().fill().padBottom(smallGap);
			Button prevCity = new Button(new Button.ButtonStyle());
			prevCity.add(new Label("\u0429", new Label.LabelStyle(
					app.preferences.iconFont, UiConstants.lightGray)));
			prevCity.addListener(new ChangeListener() {
				@Override
				public void changed(ChangeListener.ChangeEvent event, Actor actor) {
					app.soundEffects.playSound(app.soundEffects.click);
					if (settings.vibrationEnabled) {
						GameHolder.audio.vibrate(75);
					}
					// An empty list does nothing. Otherwise this steps back with wrap-around, e.g.
					// index 0 of 5 → (0 + 5 − 1) % 5 = 4. If selectedCity is absent, indexOf gives
					// −1 and this picks index 3, while next picks 0.
					if (filteredCities.size == 0) return;
					int idx = filteredCities.indexOf(selectedCity, true);
					loadCities(filteredCities.get(
							(idx + filteredCities.size - 1) % filteredCities.size
					));
				}
			});
			cityNavBar.add(prevCity).width(screenWidth / 3).fill();
			cityCounter = new Label("", new Label.LabelStyle(app.preferences.infoFont, UiConstants.lightGray));
			cityCounter.setAlignment(1);
			cityNavBar.add(cityCounter).grow();
			Button nextCity = new Button(new Button.ButtonStyle());
			nextCity.add(new Label("Ъ", new Label.LabelStyle(
					app.preferences.iconFont, UiConstants.lightGray)));
			nextCity.addListener(new ChangeListener() {
				@Override
				public void changed(ChangeListener.ChangeEvent event, Actor actor) {
					app.soundEffects.playSound(app.soundEffects.click);
					if (settings.vibrationEnabled) {
						GameHolder.audio.vibrate(75);
					}
					// Steps forward with wrap-around, e.g. index 4 of 5 → (4 + 1) % 5 = 0.
					if (filteredCities.size == 0) return;
					int idx = filteredCities.indexOf(selectedCity, true);
					loadCities(filteredCities.get(
							(idx + 1) % filteredCities.size
					));
				}
			});
			cityNavBar.add(nextCity).width(screenWidth / 3).fill();
		} else {
			// Cities locked: a bordered card with the localised hint and no navigation.
			cityPhotoTable.setBackground(app.skin.getDrawable("white-border"));
			cityPhotoTable.pad(smallPad);
			Label locked = new Label(
					app.bundle.get("to_see_cities"),
					new Label.LabelStyle(app.preferences.hintFont, UiConstants.gold));
			locked.setAlignment(1);
			locked.setWrap(true);
			cityPhotoTable.add(locked).grow();
		}
        contentTable.row();
		if (mainGame.unlocks.getSightsState() == 1) {
			Table sightPhotoRow = new Table();
			contentTable.add(sightPhotoRow).expandX().height(photoHeight).fill();
			sightPrevButton = new Button(new Button.ButtonStyle());
			sightPrevButton.add(new Label("\u0429", new Label.LabelStyle(
					app.preferences.iconFont, UiConstants.lightGray)));
			sightPhotoRow.add(sightPrevButton).grow();
			sightPrevButton.addListener(new ChangeListener() {
				@Override
				public void changed(ChangeListener.ChangeEvent event, Actor actor) {
					app.soundEffects.playSound(app.soundEffects.click);
					if (settings.vibrationEnabled) {
						GameHolder.audio.vibrate(75);
					}
					// Does nothing with one sight or none; otherwise wraps backwards, e.g. index 0
					// of 3 → 2. indexOf compares by identity, which finds currentSight because
					// showSight stores the list's own object.
					if (sightList.size > 1) {
						int idx = sightList.indexOf(currentSight, true);
						showSight(sightList.get(
								(idx + sightList.size - 1) % sightList.size
						));
						stage.draw();
					}
				}
			});
            Table photoTableContainer = new Table();
            photoTableContainer.setBackground(app.skin.getDrawable("card"));
            sightPhotoRow.add(photoTableContainer).width(photoWidth).height(photoHeight).fill();
			sightNextButton = new Button(new Button.ButtonStyle());
			sightNextButton.add(new Label("Ъ", new Label.LabelStyle(
					app.preferences.iconFont, UiConstants.lightGray)));
			sightPhotoRow.add(sightNextButton).grow();
			sightNextButton.addListener(new ChangeListener() {
				@Override
				public void changed(ChangeListener.ChangeEvent event, Actor actor) {
					app.soundEffects.playSound(app.soundEffects.click);
					if (settings.vibrationEnabled) {
						GameHolder.audio.vibrate(75);
					}
					if (sightList.size > 1) {
						int idx = sightList.indexOf(currentSight, true);
						showSight(sightList.get(
								(idx + 1) % sightList.size
						));
						stage.draw();
					}
				}
			});
			sightPhotoTable = new Table();
			// Starts on the download background; showSight swaps in the photo, an error image or
			// another placeholder.
			sightPhotoTable.setBackground(app.skin.getDrawable("download_sights_pack"));
			stampTable = new Table();
			stampTable.setBackground(app.skin.getDrawable("stamp"));
			stampTable.setColor(UiConstants.coral);
			// Transform is on so the 5-degree rotation applies to the stamp. At innerPhotoWidth
			// 820 the stamp is 273 × 147.6, with its anchor at (410, 49.2). It stays hidden until
			// showSight finds a visited sight.
			stampTable.setTransform(true);
			stampTable.setWidth(innerPhotoWidth / 3);
			stampTable.setHeight(innerPhotoWidth * 0.18f);
			sightPhotoTable.addActor(stampTable);
			stampTable.setPosition(innerPhotoWidth / 2, innerPhotoWidth * 0.06f, 1);
			stampTable.setOrigin(1);
			stampTable.setRotation(5);
			stampTable.add().height(innerPhotoWidth / 11);
			stampTable.row();
			// Timestamp.toString starts with yyyy-mm-dd, so the first 10 characters give the date;
			// showSight replaces this with the visit date.
			stampDateLabel = new Label(new Timestamp(new Date().getTime()).toString().substring(0, 10),
					app.skin, "small-red");
			stampTable.add(stampDateLabel);
			stampTable.setVisible(false);
			sightWikiButton = new Button(app.skin, "white-border");
			sightWikiButton.addListener(new ChangeListener() {
				@Override
				public void changed(ChangeListener.ChangeEvent event, Actor actor) {
					app.soundEffects.playSound(app.soundEffects.click);
					if (settings.vibrationEnabled) {
						GameHolder.audio.vibrate(75);
					}
					if (currentSight != null) {
						GameHolder.net.openURI(UiConstants.urlBuilder.build(app.bundle.get("localField").substring(6) +
								".wikipedia.org", currentSight.wikiTitle));
					}
				}
			});
			sightWikiButton.add(new Label(">", app.skin, "icons"));
			sightWikiButton.setColor(1f, 1f, 1f, 0.7f);
			sightPhotoTable.add(sightWikiButton)
					.width(unitSize * 1.2f).height(unitSize * 1.2f).pad(tinyPad);
			sightPhotoTable.add().expandX();
			sightPhotoTable.add()
					.width(unitSize * 1.2f).height(unitSize * 1.2f).pad(tinyPad);
			sightPhotoTable.row();
			sightPhotoTable.add().expandY();
			sightPhotoHolder = new Container<>();
			sightPhotoTable.add(sightPhotoHolder).grow();
			sightPhotoTable.add().expandY();
			sightPhotoTable.row();
			sightInfoButton = new Button(new Button.ButtonStyle());
			sightInfoButton.add(new Label("q", new Label.LabelStyle(
					app.preferences.iconFont, new Color(1f, 1f, 1f, 0.7f))));
			sightInfoButton.addListener(new ChangeListener() {
				@Override
				public void changed(ChangeListener.ChangeEvent event, Actor actor) {
					app.soundEffects.playSound(app.soundEffects.click);
					if (settings.vibrationEnabled) {
						GameHolder.audio.vibrate(75);
					}
					// Opens the first country id in currentSight's list; loadSights sets
					// countryIds for each record from the comma-split column.
					if (mainGame.resultListener != null) {
						mainGame.resultListener.openCountry(
								currentSight.countryIds.get(0)
						);
					}
				}
			});
			sightPhotoTable.add().width(unitSize * 1.2f).height(unitSize * 1.2f).pad(tinyPad);
			sightPhotoTable.add().expandX();
			sightPhotoTable.add(sightInfoButton)
					.width(unitSize * 1.2f).height(unitSize * 1.2f).pad(tinyPad);
			photoTableContainer.add(sightPhotoTable).padLeft(smallPad).padRight(smallPad).padTop(smallPad).grow();
			photoTableContainer.row();
			sightTitleLabel = new Label("xxxxxxx", app.skin, "small-royal");
			photoTableContainer.add(sightTitleLabel).height(smallGap * 2);
			sightCounter = new Label("", new Label.LabelStyle(app.preferences.infoFont, UiConstants.lightGray));
			sightCounter.setAlignment(1);
			contentTable.row();
			contentTable.add(sightCounter).height(unitSize * 1.2f).expandX().fill();
			// The hint shows unless all three sight packs are unlocked; loadSights skips rows from
			// any locked pack.
			if (mainGame.unlocks.getFirstSightsPackState() != 1 || mainGame.unlocks.getSecondSightsPackState() != 1 ||
					mainGame.unlocks.getThirdSightsPackState() != 1) {
				contentTable.row();
                Table lockedSightsBar = new Table();
				contentTable.add(lockedSightsBar).padLeft(smallGap).padRight(smallGap).grow();
				Label lockedSightsHint = new Label(
						app.bundle.get("to_see_more_sights"),
						new Label.LabelStyle(app.preferences.infoFont, UiConstants.mint));
				lockedSightsHint.setAlignment(1);
				lockedSightsHint.setWrap(true);
				lockedSightsBar.add(lockedSightsHint).grow();
			}
		} else {
            Table sightsLockedTable = new Table();
			sightsLockedTable.pad(smallPad);
			sightsLockedTable.setBackground(app.skin.getDrawable("white-border"));
            contentTable.add(sightsLockedTable).width(photoWidth).height(photoHeight).padTop(smallGap).fill();
			Label locked = new Label(app.bundle.get("to_see_sights"),
					new Label.LabelStyle(app.preferences.hintFont, UiConstants.gold));
			locked.setAlignment(1);
			locked.setWrap(true);
            sightsLockedTable.add(locked).grow();
		}
		factsTable = new Table();
		factsTable.setBackground(app.skin.getDrawable("tint-125"));
		contentTable.row();
        contentTable.add(factsTable).pad(smallGap).grow();
		// showFact rebuilds these first contents on each selection; the prev and next buttons are
		// created here and placed in a row by showFact.
		if (mainGame.unlocks.getFactsState() == 1) {
			factLabelStyle = new Label.LabelStyle(app.preferences.infoFont, UiConstants.creamYellow);
			factsTable.add(new Label("* * *", factLabelStyle)).height(unitSize * 1.2f);
			factsTable.row();
			Label factBody = new Label(currentFact, factLabelStyle);
			factBody.setAlignment(1);
			factBody.setWrap(true);
			factsTable.add(factBody).grow();
			factsTable.row();
			Table factNav = new Table();
			factsTable.add(factNav).height(unitSize * 1.4f).expandX().fill().padBottom(smallPad);
			factPrevButton = new Button(new Button.ButtonStyle());
			factPrevButton.add(new Label("\u0429", new Label.LabelStyle(
					app.preferences.iconFont, UiConstants.creamYellow)));
			factNav.add().width(screenWidth / 3).expandY().fill();
			factPrevButton.addListener(new ChangeListener() {
				@Override
				public void changed(ChangeListener.ChangeEvent event, Actor actor) {
					app.soundEffects.playSound(app.soundEffects.click);
					if (settings.vibrationEnabled) {
						GameHolder.audio.vibrate(75);
					}
					if (factList.size == 0) return;
					// Identity indexOf finds currentFact because showFact stores the list's own
					// String. From the initial value, which is not a list element, it returns −1,
					// so next gives index 0 and prev gives size − 2 when size is 2 or more.
					int idx = factList.indexOf(currentFact, true);
					showFact(factList.get(
							(idx + factList.size - 1) % factList.size
					));
					stage.draw();
					// Scrolls to y 0 of contentTable, its bottom, where the facts table is the
					// last row, so the newly shown fact stays in view.
					scrollPane.scrollTo(0, 0, 0, 0);
				}
			});
			factCounter = new Label("", factLabelStyle);
			factCounter.setAlignment(1);
			factNav.add(factCounter).grow();
			factNextButton = new Button(new Button.ButtonStyle());
			factNextButton.add(new Label("Ъ", new Label.LabelStyle(
					app.preferences.iconFont, UiConstants.creamYellow))).left();
			factNav.add(factNextButton).width(screenWidth / 3).expandY().fill();
			factNextButton.addListener(new ChangeListener() {
				@Override
				public void changed(ChangeListener.ChangeEvent event, Actor actor) {
					app.soundEffects.playSound(app.soundEffects.click);
					if (settings.vibrationEnabled) {
						GameHolder.audio.vibrate(75);
					}
					if (factList.size == 0) return;
					int idx = factList.indexOf(currentFact, true);
					showFact(factList.get(
							(idx + 1) % factList.size
					));
					stage.draw();
					scrollPane.scrollTo(0, 0, 0, 0);
				}
			});
		} else {
			Label lockedFacts = new Label(app.bundle.get("to_see_facts"),
					new Label.LabelStyle(app.preferences.hintFont, UiConstants.gold));
			lockedFacts.setAlignment(1);
			lockedFacts.setWrap(true);
			factsTable.add(lockedFacts).pad(smallGap).grow();
		}
		// The style object is kept in buttonStyle so updateInfoPanel can change its up drawable to
		// the continent colour; the button shows it on its next draw.
		buttonStyle = new Button.ButtonStyle(app.skin.getDrawable("cyan"),
				app.skin.getDrawable("semi-shine"), null);
		showMoreButton = new Button(buttonStyle);
		showMoreLabel = new Label(app.bundle.get("show_more"), app.skin, "small-medium");
		showMoreButton.add(showMoreLabel);
		rootTable.addActor(showMoreButton);
		// A bottom bar 1.6 × unitSize tall; updateInfoPanel shows it after its slide, and
		// collapsePanel hides it.
		showMoreButton.setBounds(0, 0, screenWidth, unitSize * 1.6f);
		showMoreButton.setVisible(false);
		showMoreButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeListener.ChangeEvent event, Actor actor) {
				if (settings.vibrationEnabled) {
					GameHolder.audio.vibrate(75);
				}
				// Toggles: open → shrinkPanel; closed with a selection → expandPanel; no selection
				// → only the vibration.
				if (panelExpanded) shrinkPanel();
				else if (sightSelected) expandPanel();
			}
		});
	}

	/**
	 * Turns the selected country's position into orbit angles and a distance and hands them to
	 * rotateTo; needs selectedSight set, and collapse() also calls it.
	 */
	@Override
	public void focusOnSelection() {
		// Distance that fits the country's bounding box into the view, clamped to the allowed zoom range
		float cameraDistance = MathUtils.clamp(Math.max(Math.max(selectedSight.boundsVolume.getWidth(),
				selectedSight.boundsVolume.getHeight()), selectedSight.boundsVolume.getDepth()) * 1.2f
				* worldCamera.viewportHeight / (float) (Math.tan(Math.toRadians(33.5)) * worldCamera.viewportWidth * 2.0)
				+ 30.0f, 34.0f, 65.0f);
		// Worked example at 1080 × 1920 with a largest bound of 20: 24 × 1920 / (tan 33.5° × 2160
		// ≈ 1429.7) ≈ 32.2, plus 30 gives 62.2, inside [34, 65]. visitRadius becomes 64, the
		// distance render uses for city labels.
		selectedSight.visitRadius = (int) cameraDistance + 2;
		// Polar angle from the +y axis, and azimuth around it from x and z: a centre of (0, 10,
		// 10) gives acos(0.7071) = 45° and atan2(0, 10) = 0°.
		float polarAngle = (float) Math.toDegrees(Math.acos(selectedSight.center.y / selectedSight.center.len()));
		float azimuth = (float) Math.toDegrees(MathUtils.atan2(selectedSight.center.x, selectedSight.center.z));
        // Leftover spin velocities are zeroed so they do not carry on through rotateTo's move.
        OrbitCameraController.rollVelocity = 0;
        OrbitCameraController.pitchVelocity = 0;
        OrbitCameraController.panVelocity = 0;
		cameraController.rotateTo(azimuth, polarAngle, cameraDistance);
	}

    /**
     * Clears the selection and everything derived from it, recolours the last country and boundary
     * back to navy and white, then slides the panel out.
     */
    public void deselect() {
		sightSelected = false;
		selectedBoundary = null;
		selectedSight = null;
		countryCities.clear();
		filteredCities.clear();
		sightList.clear();
		// cityMaterial is null until the first selection, so a deselect before any selection skips
		// the recolouring.
		if (cityMaterial != null) {
			cityMaterial.color.set(UiConstants.navy);
			sightMaterial.color.set(UiConstants.white);
		}
		panelExpanded = false;
		collapsePanel();
	}

    /**
     * Disposes app first and drops the reference, then the collision world, each country body, the
     * registered disposables, the stage, the three batches and the aura mesh.
     */
    public void disposeAll() {

        app.dispose();
		app = null;
		collisionWorld.dispose();
		for (CountryBody country : countries) country.dispose();
		countries.clear();
		for (Disposable disposable : disposables) disposable.dispose();
		stage.dispose();
		spriteBatch.dispose();
		backgroundBatch.dispose();
		modelBatch.dispose();
		auraRenderer.mesh.dispose();
	}

    @Override
    public boolean hitsLeftButton(float x, float y) {
        // Input y grows downward, so it is flipped against screenHeight before the test, e.g. y
        // 100 on a 1920-tall screen becomes 1820, near leftEdgePoint's 1774.2.
        return topLeftHitArea.contains(x, screenHeight - y);
    }

    /**
     * Hides the show-more bar at once and clears pending actions so a running slide cannot end
     * elsewhere, then plays the swoosh and slides the panel's anchor to y 0.
     */
    public void collapsePanel() {
		showMoreButton.setVisible(false);
		listButton.clearActions();
		listButton.addAction(
				Actions.sequence(
						Actions.run(new Runnable() {
							@Override
							public void run() {
								app.soundEffects.playSound(app.soundEffects.swoosh);
							}
						}),
						Actions.moveToAligned(0, 0, 10, animDuration)
				)
		);
	}

    /**
     * Returns the open panel to its resting slide position. Touch on the button and the scroll
     * pane is off during the move, the pane jumps to its top (y = content height − 1) and loses
     * scroll focus, and filterCities refills the city lists that expandPanel emptied.
     */
    public void shrinkPanel() {

        showMoreButton.setTouchable(Touchable.disabled);
		scrollPane.setTouchable(Touchable.disabled);
		scrollPane.scrollTo(0, contentTable.getHeight() - 1, 0, 1);
		stage.setScrollFocus(null);
		filterCities();
		rightArrowLabel.setText("}");
		listButton.clearActions();
		listButton.addAction(Actions.sequence(Actions.run(new Runnable() {
					@Override
					public void run() {
						app.soundEffects.playSound(app.soundEffects.swoosh);
					}
				}),
				Actions.moveToAligned(0, slideDistance, 10, animDuration),
				Actions.run(new Runnable() {
					@Override
					public void run() {
						// Runs only after the slide: camera input returns to the selector and the
						// flag and label switch back, so a tap mid-slide cannot start a second
						// toggle.
						selector.addProcessor(cameraController);
						panelExpanded = false;
						showMoreLabel.setText(app.bundle.get("show_more"));
						showMoreButton.setTouchable(Touchable.enabled);
					}
				})));
	}

	@Override
	public void fastForward(float amount) {
		// Runs once per whole or partial unit, e.g. 2.5 → 3 calls of act(1). Each step is longer
		// than animDuration 0.3, so one call finishes any slide.
		for (int i = 0; i < amount; i++) {
			stage.act(1);
		}
	}

    @Override
    public boolean hitsRightButton(float x, float y) {
        // Same y flip as hitsLeftButton, tested against the top-right area centred on
        // topRightPoint.
        return topRightHitArea.contains(x, screenHeight - y);
    }

    /**
     * Looks for the sight's photo on external volumes, then in local storage, then in the sights pack,
     * and records where it was found.
     */
    public final FileHandle findSightPhoto(SightRecord sight) {
        // The code written to sight.photo and saved to the database is 3 for an external volume, 2
        // for local storage, 1 for the pack and 0 for none. When sight.type is 8, file and record
        // are keyed by the lower-cased title; otherwise by sourceId.
        ArrayList<String> roots = new ArrayList<>();
        FileHandle result = null;

        switch (GameHolder.platform.getType()) {
            case Android:
                try {
                    for (String path : mainGame.storage.getVolumePaths()) {
                        // Emulated volume paths are kept only when they also contain 'sdcard', and
                        // every kept root gets a trailing slash. Any failure is rethrown as
                        // ExecutorException, so the search stops.
                        if (path.toLowerCase().contains("emulated")) {
                            if (!path.toLowerCase().contains("sdcard")) continue;
                        }
                        roots.add(path + "/");
                    }
                } catch (Throwable error) {
                    throw new ExecutorException("Error getting StorageHelper: AndroidStorageHelper", error);
                }
                break;

            case Desktop:
                FileSystemView.getFileSystemView();
                File[] drives = File.listRoots();
                for (File drive : drives) {
                    // Skips any root whose absolute path contains 'C', e.g. 'C:\' is skipped and
                    // 'D:\' kept.
                    if (drive.getAbsolutePath().contains("C")) continue;
                    roots.add(drive.getAbsolutePath());
                }
                break;
            default:
                break;
        }

        // The first root holding the file wins; other platforms leave roots empty and go straight
        // to local storage.
        for (String root : roots) {
            if (sight.type != 8) {
                FileHandle fileHandle = GameHolder.sprites.absolute(root + "GeoAssets/sights/" + sight.sourceId + ".jpg");
                if (fileHandle.exists()) {
                    result = GameHolder.sprites.absolute(root + "GeoAssets/sights/" + sight.sourceId + ".jpg");
                    sight.photo = 3;
                    database.setDefaultSightPhoto(sight.sourceId, 3);
                    break;
                }
            } else {
                FileHandle fileHandle = GameHolder.sprites.absolute(root + "GeoAssets/sights/" + sight.title.toLowerCase() + ".jpg");
                if (fileHandle.exists()) {
                    result = GameHolder.sprites.absolute(root + "GeoAssets/sights/" + sight.title.toLowerCase() + ".jpg");
                    sight.photo = 3;
                    database.setCreatedSightPhoto(sight.title, 3);
                    break;
                }
            }
        }

        if (result == null) {
            if (sight.type != 8) {
                FileHandle fileHandle = GameHolder.sprites.local("GeoAssets/sights/" + sight.sourceId + ".jpg");
                if (fileHandle.exists()) {
                    // Existence is checked with a local handle, but the result is built as an
                    // absolute handle from the local storage path plus the same relative path.
                    result = GameHolder.sprites.absolute(GameHolder.sprites.getLocalStoragePath() +
                            "GeoAssets/sights/" + sight.sourceId + ".jpg");
                    sight.photo = 2;
                    database.setDefaultSightPhoto(sight.sourceId, 2);
                }
            } else {
                FileHandle fileHandle = GameHolder.sprites.local("GeoAssets/sights/" + sight.title.toLowerCase() + ".jpg");
                if (fileHandle.exists()) {
                    result = GameHolder.sprites.absolute(GameHolder.sprites.getLocalStoragePath() +
                            "GeoAssets/sights/" + sight.title.toLowerCase() + ".jpg");
                    sight.photo = 2;
                    database.setCreatedSightPhoto(sight.title, 2);
                }
            }
        }

        // resolvePath may return null; only an existing file under 'pack2' is used.
        if (result == null) {
            if (sight.type != 8) {
                String packPath = mainGame.packManager.resolvePath("pack2",
                        "sights" + File.separator + sight.sourceId + ".jpg");
                if (packPath != null) {
                    FileHandle fileHandle = GameHolder.sprites.absolute(packPath);
                    if (fileHandle.exists()) {
                        result = new FileHandle(packPath);
                        sight.photo = 1;
                        database.setDefaultSightPhoto(sight.sourceId, 1);
                    }
                }
            } else {
                String packPath = mainGame.packManager.resolvePath("pack2",
                        "sights" + File.separator + sight.title.toLowerCase() + ".jpg");
                if (packPath != null) {
                    FileHandle fileHandle = GameHolder.sprites.absolute(packPath);
                    if (fileHandle.exists()) {
                        result = new FileHandle(packPath);
                        sight.photo = 1;
                        database.setCreatedSightPhoto(sight.title, 1);
                    }
                }
            }
        }

        // Nothing found: code 0 is recorded and null returned, which showSight turns into a
        // placeholder.
        if (result == null) {
            sight.photo = 0;
            if (sight.type != 8) {
                database.setDefaultSightPhoto(sight.sourceId, 0);
            } else {
                database.setCreatedSightPhoto(sight.title, 0);
            }
        }

        return result;
    }

    public void zoomOutOrBack() {

        // Close in, this zooms out to 0.9 × baseZoom; otherwise it leaves. With baseZoom 50,
        // distance 30 < 40 zooms to 45, and the next call, at 45 ≥ 40, calls goBack.
        if (OrbitCameraController.cameraDistance < 0.8f * cameraController.baseZoom) {
            cameraController.zoomTo(cameraController.baseZoom * 0.9f);
        } else {
			goBack();
		}
    }

    /**
     * Selecting the current country again refocuses it, marks both materials dark green and opens
     * the panel. A new country restores the old colours and rebuilds everything for itself.
     */
    public final void selectCountry(btCollisionObject collObj) {

        sightSelected = true;
        // Compares the hit's userData with the current selection by reference; cityMaterial is
        // already set on this path because an earlier call selected this country.
        if (selectedSight == collObj.userData) {
            focusOnSelection();
            cityMaterial.color.set(UiConstants.darkGreen);
            sightMaterial.color.set(UiConstants.darkGreen);
            expandPanel();
        } else {
            rightArrowLabel.setText("}");
            if (cityMaterial != null) {
                cityMaterial.color.set(UiConstants.navy);
                sightMaterial.color.set(UiConstants.white);
            }
            selectedSight = (CountryBody) collObj.userData;
			// Remembered so selectRandomCountry prefers countries on the same continent.
			selectedContinent = selectedSight.continentCode;
            focusOnSelection();
            cityMaterial = (ColorAttribute) selectedSight.instances.get(0)
                    .get(ColorAttribute.Diffuse);
            cityMaterial.color.set(UiConstants.darkGreen);
            // Finds the boundary actor named 'bound_' plus the iso code, keeps it for render's
            // outline pass and colours it mint.
            for (CountryActor actor : boundaryActors) {
                if (actor.boundName.equals(
                        "bound_" + selectedSight.isoCode)) {
                    selectedBoundary = actor;
                    sightMaterial = (ColorAttribute) actor.instances.get(0)
                            .get(ColorAttribute.Diffuse);
                    sightMaterial.color.set(UiConstants.mint);
                }
            }
            // The city, fact and sight lists must be rebuilt before updateInfoPanel, which picks
            // random entries from them; facts and sights load only when unlocked.
            filterCities();

            if (mainGame.unlocks.getFactsState() == 1) {
                loadFacts(selectedSight.isoCode);
            }

            if (mainGame.unlocks.getSightsState() == 1) {
                loadSights(selectedSight.isoCode);
            }

            updateInfoPanel();

        }
    }

    public void updateBackgroundRegion(int width, int height) {
        /* Compute the actual rectangle that bounds the rotated region */
        final int actualRotatedRegionWidth = (int)(Math.floor(
                Math.sqrt(width * width + height * height)));
        // Side of a square that covers the screen at any rotation: the screen diagonal, e.g.
        // sqrt(1080² + 1920²) ≈ 2202.9 → 2202. Centring it gives pivot 1101, offsetX −561 and
        // offsetY −141.
        final int actualRotatedRegionHeight = actualRotatedRegionWidth;
        diagonal = actualRotatedRegionWidth;
        pivotX = actualRotatedRegionWidth / 2;
        pivotY = actualRotatedRegionHeight / 2;
        offsetX =  (int)(0 - ((actualRotatedRegionWidth - width) / 2f));
        offsetY = (int)(0 - ((actualRotatedRegionHeight - height) / 2f));
        int rotatedRegionWidth = app.skin.getRegion("space_square").getRegionWidth();
        int rotatedRegionHeight = rotatedRegionWidth;
        // TextureRegion takes x, y, width and height, so regionWidth/regionHeight are the offset
        // and regionX/regionY the size. A 4096 texture gives the centred 2202 cut from (947, 947);
        // a texture smaller than the diagonal is used whole and stretched.
        if (rotatedRegionWidth >= actualRotatedRegionWidth) {
            regionX = actualRotatedRegionWidth;
            regionY = actualRotatedRegionHeight;
            regionWidth = (rotatedRegionWidth - actualRotatedRegionWidth) / 2;
            regionHeight = (rotatedRegionHeight - actualRotatedRegionHeight) / 2;
        } else {
            regionX = rotatedRegionWidth;
            regionY = rotatedRegionHeight;
            regionWidth = 0;
            regionHeight = 0;
        }
        spaceRegion = new TextureRegion(app.skin.getRegion("space_square"), regionWidth, regionHeight, regionX, regionY);
    }

    /**
     * Rebuilds both city lists from allCities for the selected country, in allCities order; with
     * cities locked both stay empty. selectedSight must be set.
     */
    public final void filterCities() {
        countryCities.clear();
        filteredCities.clear();
        if (mainGame.unlocks.getCitiesState() == 1) {
            for (CityData city : allCities) {
                if (city.countryCode.equals(selectedSight.isoCode)) {
                    countryCities.add(city);
                    filteredCities.add(city);
                }
            }
        }
    }

    /**
     * Shows one city on the card. The previous photo is unloaded only if loaded. A 'pack1' photo
     * that exists is loaded synchronously with the photo loader, and a failed load shows
     * 'crash_photo'. A missing file or path shows the download image and makes the card a tap
     * target for the city mission.
     */
    public void loadCities(CityData city) {
        selectedCity = city;
        if (cityPhotoFile != null && app.assetManager.isLoaded(cityPhotoFile.path())) {
            app.assetManager.unload(cityPhotoFile.path());
            cityPhotoFile = null;
        }
        String cityPhotoPath = mainGame.packManager.resolvePath(
                "pack1",
                "cities" + File.separator + selectedCity.id + ".jpg"
        );
        if (cityPhotoPath != null) {
            FileHandle fileHandle = GameHolder.sprites.absolute(cityPhotoPath);
            if (fileHandle.exists()) {
                app.assetManager.setLoader(Texture.class,
                        app.fontTextureLoader);
                cityPhotoFile = new FileHandle(cityPhotoPath);
                try {
                    app.assetManager.load(cityPhotoFile.path(), Texture.class);
                    app.assetManager.finishLoading();
                    cityTexture = (Texture) app.assetManager.get(cityPhotoFile.path());
                    cityTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
                    cityPhotoTable.setBackground(new TextureDrawable(new TextureRegion(cityTexture)));
                    cityPhotoHolder.removeListener(cityTapListener);
                } catch (Exception badImage) {
                    badImage.printStackTrace();
                    cityPhotoTable.setBackground(app.skin.getDrawable("crash_photo"));
                    cityPhotoHolder.removeListener(cityTapListener);
                }
            } else {
                cityPhotoTable.setBackground(app.skin.getDrawable("download_cities_pack"));
                cityPhotoHolder.addListener(cityTapListener);
                cityPhotoHolder.setTouchable(Touchable.enabled);
            }
        } else {
            cityPhotoTable.setBackground(app.skin.getDrawable("download_cities_pack"));
            cityPhotoHolder.addListener(cityTapListener);
            cityPhotoHolder.setTouchable(Touchable.enabled);
        }

        cityTitleLabel.setText(selectedCity.title);
        bonusIconLabel.setText(selectedCity.failed ? "3" : "");
        // Format '%,d' groups by the default locale, e.g. 1234567 → '1,234,567'.
        cityPopulationLabel.setText(String.format("%,d", Integer.valueOf(selectedCity.population)));
        // Counter such as '3  /  7', from the city's position in filteredCities plus one.
        cityCounter.setText(filteredCities.indexOf(selectedCity, true) + 1
                + "  /  " + filteredCities.size);
    }

    /**
     * Fills the panel for selectedSight and slides it to its resting position. Ranks count the
     * countries with a strictly larger value, plus one, so ties share a rank: 40 larger countries
     * give rank 41, and an empty result gives 0.
     */
    public void updateInfoPanel() {
        listButton.clearActions();
        scrollPane.setTouchable(Touchable.disabled);
        countryNameLabel.setText(selectedSight.displayName);
        queryResult = database.rawQuery("SELECT count(*) FROM countries WHERE population > " + selectedSight.population);
        int rankPop = queryResult.next() ? queryResult.getInt(0) + 1 : 0;
        populationLabel.setText(String.format("%,d", Integer.valueOf(selectedSight.population)) + "    (" + rankPop + ")");
        queryResult = database.rawQuery("SELECT count(*) FROM countries WHERE area > " + selectedSight.area);
        int rankArea = queryResult.next() ? queryResult.getInt(0) + 1 : 0;
        areaLabel.setText(this.areaFormat.format(selectedSight.area) + "  km\u00b2    (" + rankArea + ")");
        subtitleLabel.setText(selectedSight.capitalName);
        sightCountLabel.setText(String.format("%,d", Integer.valueOf(selectedSight.sightCount)) + " )");
        // The previous arms texture is unloaded, and the unload finished, before the new one is
        // queued.
        if (app.assetManager.isLoaded(this.armsFile.path())) {
            app.assetManager.unload(this.armsFile.path());
            app.assetManager.finishLoading();
        }
        // Arms are internal PNG files named by iso code; if none exists or loading fails, the
        // 'clear' drawable is shown instead.
        String armsPath = "images" + File.separator + "arms" + File.separator + selectedSight.isoCode + ".png";
        boolean armsLoaded = false;
        if (GameHolder.sprites.internal(armsPath).exists()) {
            this.armsFile = new FileHandle(armsPath);
            // A city or sight photo left the photo loader set; the arms are internal files.
            app.assetManager.setLoader(Texture.class, app.textureLoader);
            try {
                app.assetManager.load(this.armsFile.path(), Texture.class);
                app.assetManager.finishLoading();
                this.armsTexture = (Texture) app.assetManager.get(this.armsFile.path());
                this.armsTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
                armsImage.setDrawable(new TextureDrawable(new TextureRegion(this.armsTexture)));
                armsLoaded = true;
            } catch (Exception armsIssue) {
                armsIssue.printStackTrace();
            }
        }
        if (!armsLoaded) {
            armsImage.setDrawable(app.skin.getDrawable("clear"));
        }
        stage.draw();
        flagImage.setDrawable(new TextureDrawable(app.worldFlagsAtlas.findRegion(selectedSight.isoCode)));
        // Colours both the stripe and the show-more button's up state by continent; an unknown
        // code keeps the previous colour.
        switch (selectedSight.continentCode) {
            case "af":
                regionStripe.setBackground(app.skin.getDrawable("yellow"));
                buttonStyle.up = app.skin.getDrawable("yellow");
                break;
            case "as":
                regionStripe.setBackground(app.skin.getDrawable("purple"));
                buttonStyle.up = app.skin.getDrawable("purple");
                break;
            case "au":
                regionStripe.setBackground(app.skin.getDrawable("green"));
                buttonStyle.up = app.skin.getDrawable("green");
                break;
            case "eu":
                regionStripe.setBackground(app.skin.getDrawable("cyan"));
                buttonStyle.up = app.skin.getDrawable("cyan");
                break;
            case "na":
                regionStripe.setBackground(app.skin.getDrawable("red"));
                buttonStyle.up = app.skin.getDrawable("red");
                break;
            case "sa":
                regionStripe.setBackground(app.skin.getDrawable("orange"));
                buttonStyle.up = app.skin.getDrawable("orange");
                break;
            default:
                break;
        }
        // The old city photo is unloaded, with any error logged, then a random city of the country
        // is shown if it has any.
        if (mainGame.unlocks.getCitiesState() == 1) {
            try {
                if (cityPhotoFile != null) {
                    app.assetManager.unload(cityPhotoFile.path());
                    app.assetManager.finishLoading();
                }
            } catch (Exception missingPhoto) {
                missingPhoto.printStackTrace();
            }
            if (filteredCities.size > 0) {
                loadCities(filteredCities.random());
            }
        }
        // Facts are shown only when unlocked; otherwise factsTable keeps the locked hint from
        // buildPanel.
        if (mainGame.unlocks.getFactsState() == 1) {
            showFact(factList.random());
        }
        // showSight also handles null, showing the no-sights state and hiding the sight buttons.
        if (mainGame.unlocks.getSightsState() == 1) {
            try {
                if (sightPhotoFile != null) {
                    app.assetManager.unload(sightPhotoFile.path());
                    app.assetManager.finishLoading();
                }
            } catch (Exception photoIssue) {
                photoIssue.printStackTrace();
            }
            showSight(sightList.random());
        }
        stage.draw();
        // Scrolls toward the top of the content; touch on the pane stays off until expandPanel
        // enables it.
        scrollPane.scrollTo(0, scrollPane.getHeight(), 5, 5);
        // The show-more bar appears only after the slide completes.
        listButton.addAction(
                Actions.sequence(
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                app.soundEffects.playSound(app.soundEffects.swoosh);
                            }
                        }),
                        Actions.moveToAligned(0, slideDistance, 10, animDuration),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                showMoreButton.setVisible(true);
                            }
                        })
                )
        );
    }

	/**
	 * Opens the panel to full screen. cameraController is removed from the selector so drags reach
	 * the scroll pane instead of the globe, and countryCities is emptied so no city labels draw
	 * under the panel; shrinkPanel undoes both.
	 */
	public void expandPanel() {

		showMoreButton.setTouchable(Touchable.disabled);
		scrollPane.setTouchable(Touchable.enabled);
		scrollPane.scrollTo(0, 0, 5, 5);
		scrollPane.setScrollbarsVisible(true);
		panelExpanded = true;
		selector.removeProcessor(cameraController);
		rightArrowLabel.setText("");
		countryCities.clear();
		listButton.clearActions();
		listButton.addAction(
				Actions.sequence(
						Actions.run(new Runnable() {
							@Override
							public void run() {
								app.soundEffects.playSound(app.soundEffects.swoosh);
							}
						}),
						Actions.moveToAligned(0,
								screenHeight, 10, animDuration),
						Actions.run(new Runnable() {
							@Override
							public void run() {
								showMoreLabel.setText(
										app.bundle.get("show_less"));
								showMoreButton.setTouchable(Touchable.enabled);
							}
						})
				)
		);
	}

    public void showFact(String fact) {
        currentFact = fact;
        // Rebuilds factsTable each time: a header, the wrapped fact text and a new navigation row,
        // into which the existing prev and next buttons and the counter are moved.
        factsTable.clear();
        factsTable.add(new Label("* * *", factLabelStyle)).padTop(smallPad);
        factsTable.row();
        Label factBody = new Label(fact, factLabelStyle);
        factBody.setAlignment(1);
        factBody.setWrap(true);
        factsTable.add(factBody).padLeft(smallPad).padRight(smallPad).padBottom(smallPad).grow();
        factsTable.row();
        // Identity indexOf finds the fact when it is the list's own object, e.g. the second of 5
        // shows '2  /  5'.
        factCounter.setText(factList.indexOf(fact, true) + 1
                + "  /  " + factList.size);
        Table navTable = new Table();
        factsTable.add(navTable).height(unitSize * 1.4f).expandX().fill().padBottom(smallPad);
        navTable.add(factPrevButton).width(screenWidth / 3).expandY().fill();
        navTable.add(factCounter).grow();
        navTable.add(factNextButton).width(screenWidth / 3).expandY().fill();
    }

    public void showSight(SightRecord sight) {
        currentSight = sight;
        // Unloads the previous sight photo only while the manager still holds it; updateInfoPanel
        // may already have unloaded it.
        if (sightPhotoFile != null && app.assetManager.isLoaded(sightPhotoFile.path())) {
            app.assetManager.unload(sightPhotoFile.path());
            sightPhotoFile = null;
        }
        if (sight != null) {
            sightPhotoFile = findSightPhoto(sight);
            if (sightPhotoFile != null) {
                // The texture loader is replaced on the shared asset manager, so every later
                // Texture load but the arms' uses it. finishLoading blocks until the photo is ready.
                app.assetManager.setLoader(Texture.class,
                        app.fontTextureLoader);
                try {
                    app.assetManager.load(sightPhotoFile.path(), Texture.class);
                    app.assetManager.finishLoading();
                    sightTexture = (Texture) app.assetManager.get(sightPhotoFile.path());
                    sightTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
                    sightPhotoTable.setBackground(new TextureDrawable(new TextureRegion(sightTexture)));
                    sightPhotoHolder.removeListener(sightTapListener);
                } catch (Exception badImage) {
                    badImage.printStackTrace();
                    sightPhotoTable.setBackground(app.skin.getDrawable("crash_photo"));
                    sightPhotoHolder.removeListener(sightTapListener);
                }
            } else if (currentSight.type != 8) {
                // No photo and a type other than 8: the download image, and a tap leaves for the
                // sight mission. Type 8 gets 'taking_photo' with no tap target.
                sightPhotoTable.setBackground(app.skin.getDrawable("download_sights_pack"));
                sightPhotoHolder.addListener(sightTapListener);
                sightPhotoHolder.setTouchable(Touchable.enabled);
            } else {
                sightPhotoTable.setBackground(app.skin.getDrawable("taking_photo"));
                sightPhotoHolder.removeListener(sightTapListener);
            }
            if (currentSight.visited) {
                stampTable.setVisible(true);
                // dateAdded is in seconds; × 1000 gives the milliseconds Timestamp needs, and the
                // first 10 characters are the date.
                stampDateLabel.setText(new Timestamp(currentSight.dateAdded * 1000L).toString().substring(0, 10));
            } else {
                stampTable.setVisible(false);
            }
            String title = currentSight.wikiTitle;
            // Titles longer than 38 characters keep 36 plus '...', e.g. a 45-character title
            // becomes 39 characters.
            if (title.length() > 38) {
                title = title.substring(0, 36) + "...";
            }
            sightTitleLabel.setText(title);
            // Counter such as '2  /  6', from the sight's identity position in sightList plus one.
            sightCounter.setText((sightList.indexOf(currentSight, true) + 1)
                    + "  /  " + sightList.size);
            sightNextButton.setVisible(true);
            sightPrevButton.setVisible(true);
            sightWikiButton.setVisible(true);
            sightInfoButton.setVisible(true);
        } else {
            // No sight: placeholder image, localised texts, and all four sight buttons hidden so
            // none acts on a null currentSight.
            sightPhotoHolder.removeListener(sightTapListener);
            sightPhotoTable.setBackground(app.skin.getDrawable("taking_photo"));
            stampTable.setVisible(false);
            sightTitleLabel.setText(app.bundle.get("no_sights_now"));
            sightCounter.setText(app.bundle.get("you_can_create"));
            sightNextButton.setVisible(false);
            sightPrevButton.setVisible(false);
            sightWikiButton.setVisible(false);
            sightInfoButton.setVisible(false);
        }
    }

    public void openCityMission() {
        // Same teardown as goBack, but the mission screen gets a third argument of 1 for cities;
        // openSightMission passes 2.
        GameHolder.audio.setInputProcessor(null);
        Timer.instance().clear();
        app.soundEffects.stopSound(app.soundEffects.ambient);
        app.soundEffects.playSound(app.soundEffects.transition);
        if (settings.vibrationEnabled) GameHolder.audio.vibrate(75);
        mainGame.setScreen(new MissionScreen(mainGame,
                sourceName, 1));
    }

    public void openSightMission() {
        GameHolder.audio.setInputProcessor(null);
        Timer.instance().clear();
        app.soundEffects.stopSound(app.soundEffects.ambient);
        app.soundEffects.playSound(app.soundEffects.transition);
        if (settings.vibrationEnabled) GameHolder.audio.vibrate(75);
        mainGame.setScreen(new MissionScreen(mainGame,
                sourceName, 2));
    }

    public void loadFacts(String source) {

        factList.clear();
        // Selects the bundle's 'localField' column of facts for the given country id. Null rows
        // and rows under 3 characters are dropped, and the rest pass through translator.translate
        // with 3.
        queryResult = database.rawQuery(
                "SELECT " + app.bundle.get("localField") +
                        " FROM facts " + " WHERE country_id = '" +
                        source + "';");

        while (queryResult.next()) {
            String fact = queryResult.getString(0);
            if (fact != null && fact.length() > 2) {
                fact = mainGame.translator
                        .translate(fact, 3);
                factList.add(fact);
            }
        }
    }

	public void loadSights(String countrySource) {

		sightList.clear();

		// Builds a UNION of default and created sights whose country_ids contain the code; UNION
		// drops duplicate rows. Columns are read by index: 0 title_en, 1 local title, 2 id, 3 pck,
		// 4 visited, 5 country_ids.
		QueryBuilder query = new QueryBuilder(
				"SELECT DISTINCT title_en, " +
						app.bundle.get("localField") +
						", _id, pck, visited, " +
						" country_ids FROM sights_default  WHERE country_ids LIKE '%" +
						countrySource + "%'");

		// For three codes, rows tagged with an extra id are added unless RecognitionTags reports
		// that tag for countryCode; the same clauses are repeated for the created table below.
		if (countrySource.equals("mar") && (!RecognitionTags.INSTANCE.hasWshTag(countryCode))) {
			query.append(" OR country_ids LIKE '%wsh%'");
		} else if (countrySource.equals("srb") && (!RecognitionTags.INSTANCE.hasKosTag(countryCode))) {
			query.append(" OR country_ids LIKE '%kos%'");
		} else if (countrySource.equals("chn") && (!RecognitionTags.INSTANCE.hasTpeTag(countryCode))) {
			query.append(" OR country_ids LIKE '%tpe%'");
		} else if (countrySource.equals("pak") && (countryCode.equals("pak"))) {
			query.append(" OR title_en = 'A\u00e16''\u042d\u00df\u00ea\u0178'");
		} else if (countrySource.equals("ind") && (countryCode.equals("ind"))) {
			query.append(" OR title_en = '\u00d9\u00a5\u00ffx\u0440fq\u00bb\u043a\u0439\u041ed' OR title_en = 'q\u0411\u00c7h\u00da\u010dk\u00bb\u0421\"\u04290\u00d4\u00df\u00ea' OR title_en = 'E3\u0440d\u0432\u00fa\u00d16\u0411s\u0490\u00cd\u00ea' OR title_en = '\u00d7o\u0429\u00b47\u0418\u0444\u00f3\u0430\u0432y\u0490\u0429\u00b47m!\u0454\u00f1'");
		}

		// Created sights use rowid in the id column.
		query.append(" UNION SELECT DISTINCT title_en, " +
				app.bundle.get("localField") + ", rowid, pck, visited, " +
				" country_ids FROM sights_created " +
				" WHERE country_ids LIKE '%" + countrySource + "%' ");

		if (countrySource.equals("mar") && (!RecognitionTags.INSTANCE.hasWshTag(countryCode))) {
			query.append(" OR country_ids LIKE '%wsh%'");
		} else if (countrySource.equals("srb") && (!RecognitionTags.INSTANCE.hasKosTag(countryCode))) {
			query.append(" OR country_ids LIKE '%kos%'");
		} else if (countrySource.equals("chn") && (!RecognitionTags.INSTANCE.hasTpeTag(countryCode))) {
			query.append(" OR country_ids LIKE '%tpe%'");
		}

		queryResult = database.rawQuery(query.toString());
		while (queryResult.next()) {
			// && binds tighter than ||, so each pck value (6, 9, 12) is paired with its own pack
			// state, and a row from a locked pack is skipped.
			if ((queryResult.getInt(3) == 6) && (mainGame.unlocks.getFirstSightsPackState() != 1) ||
					(queryResult.getInt(3) == 9) && (mainGame.unlocks.getSecondSightsPackState() != 1) ||
					(queryResult.getInt(3) == 12) && (mainGame.unlocks.getThirdSightsPackState() != 1)) {
				continue;
			}
			// Local titles shorter than 2 characters after trimming count as missing.
			String localTitle = queryResult.getString(1);
			if (localTitle != null && localTitle.trim().length() < 2) {
				localTitle = null;
			}
			String wikiTitle;
			// For pck other than 8, both titles pass through the translator with pck as its second
			// argument; pck 8 keeps title_en as read.
			if (queryResult.getInt(3) != 8) {
				wikiTitle = mainGame.translator.translate(queryResult.getString(0),
						queryResult.getInt(3));
				if (localTitle != null) {
					localTitle = mainGame.translator.translate(localTitle,
							queryResult.getInt(3));
				}
			} else {
				wikiTitle = queryResult.getString(0);
			}
			SightRecord sightRecord = new SightRecord(wikiTitle,
					app.bundle.get("localField"), localTitle,
					mainGame.translator, queryResult.getInt(3));
			sightRecord.sourceId = queryResult.getInt(2);
			sightRecord.visited = queryResult.getInt(4) > 0;
			// country_ids is split on commas, e.g. 'srb,kos' → ['srb', 'kos']; sightInfoButton
			// opens the first.
			sightRecord.countryIds = new ObjectList<>(queryResult.getString(5).split(","));
			sightList.add(sightRecord);
		}
	}

	// The loader GameScreen12 fills the lists under these names: each is the same list as the field
	// named beside it (set once in the constructor). auraSize is screenWidth (the loader draws its
	// aura texture auraSize x auraSize, as the twin loaders draw it screenWidth x screenWidth).
	public ObjectList<Disposable> physicsComponents; // = disposables
	public ObjectList<CountryBody> sights; // = countries
	public ObjectList<CountryActor> countryActors; // = countryShapes
	public ObjectList<CountryActor> boundActors; // = boundaryActors
	public ObjectList<AuraActor> auraActors; // = gameObjects
	public ObjectList<CityData> cities; // = allCities
	public int auraSize;

	// MenuController's and Screen's members under this screen's own names.
	@Override
	public void setSpeed(float speed) {
		// setSpeed reaches setLabelRange, so speed 100 sets pickRadius 75.
		setLabelRange(speed);
	}

	@Override
	public boolean isBusy() {
		// Always true, since isGlobeScreen is.
		return isGlobeScreen();
	}

	@Override
	public void setDelay(float delay) {
		// setDelay hands its value to updateEffects as the aura renderer's step.
		updateEffects(delay);
	}

	@Override
	public void reset() {
		// reset only turns camera panning off.
		disableCameraControl();
	}

	@Override
	public void resume() {
		// resume blocks until the asset queue is empty.
		waitForAssets();
	}

	@Override
	public void nextCity() {
		// nextCity selects and focuses a random country, preferring the last selected continent.
		selectRandomCountry();
	}

	@Override
	public void returnToMenu() {
		// returnToMenu leaves through goBack.
		goBack();
	}

	/** Game.setScreen hides this screen when it leaves for the mission screen: its resources go. */
	@Override
	public void hide() {
		dispose();
	}

	@Override
	public boolean isInside(int x, int y) {
		// isInside is tapAt, so a call also selects or deselects a country and plays feedback.
		return tapAt(x, y);
	}

	@Override
	public boolean isVisible() {
		// Always false, since hasOverlay is.
		return hasOverlay();
	}

	@Override
	public boolean isExpanded() {
		// isExpanded reports whether a country is selected, not whether the panel is open.
		return isCountrySelected();
	}

	@Override
	public void collapse() {
		// collapse refocuses the camera on the selection and needs selectedSight set.
		focusOnSelection();
	}

	@Override
	public boolean isOnCloseButton(float x, float y) {
		// Tests the flipped point against the top-left hit area.
		return hitsLeftButton(x, y);
	}

	@Override
	public void setProgress(float progress) {
		// setProgress forwards to fastForward, which steps the stage once per whole or partial
		// unit.
		fastForward(progress);
	}

	@Override
	public boolean isOnMenuArea(float x, float y) {
		// Tests the flipped point against the top-right hit area.
		return hitsRightButton(x, y);
	}
}
