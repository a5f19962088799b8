/*
 * Runs a loading screen that fills a GameScreen14 scene context in stages and then pushes it.
 * render() drives the stages in order: it polls the asset manager, then starts BoundsBuilder,
 * WorldLoader and SightLoader one after another, each on its own thread, moving on only when the
 * previous stage's volatile done flag is set. BoundsBuilder adds outline nodes to copies of the
 * country models and stores them in sightEntries. render() turns those into CountryGroup entries
 * of mainAssets before WorldLoader creates actors and collision bodies, and SightLoader builds the
 * sight records. The worker threads pass their progress increments to postRunnable instead of
 * writing progress themselves. Each frame turns progress into the angle uniform of two full-screen
 * shader quads, before a short fade ends in pushScreen.
 */
package unnamed;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.utils.TimeUtils;
import com.badlogic.gdx.physics.bullet.Bullet;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.bullet.collision.btCollisionDispatcher;
import com.badlogic.gdx.physics.bullet.collision.btCollisionShape;
import com.badlogic.gdx.physics.bullet.collision.btCollisionWorld;
import com.badlogic.gdx.physics.bullet.collision.btDbvtBroadphase;
import com.badlogic.gdx.physics.bullet.collision.btDefaultCollisionConfiguration;
import com.badlogic.gdx.utils.BufferUtils;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.util.Iterator;
import com.badlogic.gdx.graphics.g3d.model.data.ModelNode;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.TextureAtlasData.Region;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.graphics.g3d.model.data.ModelData;
import com.badlogic.gdx.graphics.g3d.model.data.ModelMesh;
import com.badlogic.gdx.graphics.g3d.model.data.ModelMeshPart;
import com.badlogic.gdx.graphics.g3d.model.data.ModelNodePart;
import com.badlogic.gdx.graphics.GL20;

/*
 * SightsScreen is the loading screen. Its functions are:
 * 1) to build outline ("bound") nodes around the modeled countries
 * 2) to create actors for countries and regions and place country bodies into the Bullet collision world
 * 3) to load the sight entries enabled in the user_*_sights table
 * 4) to draw the aura, logo and progress shaders while loading runs
 */
public class SightsScreen implements Screen {
	
	/**
	 * Used to push the scene context when loading ends and to reach the transliterator for sight
	 * and city names.
	 */
	public ScreenManager game;
	
	/**
	 * quadBuffer is a simple scaffold for fragment shaders to run on,
	 * as quads in the XY plane. */
	public float[] quadVertices = new float[] { -1.0f, -1.0f, -1.0f, 1.0f, 1.0f, -1.0f, 1.0f, 1.0f, };
	/**
	 * Holds four 2D vertices that form a triangle strip covering clip space from -1 to 1; the
	 * constructor fills it.
	 */
	public FloatBuffer quadBuffer = BufferUtils.newFloatBuffer(quadVertices.length);
	
	/**
	 * loading indicates whether asset loading is in progress. */

	public boolean loading = true;
	/**
	 * Runs from 0 to 1: asset loading gives up to worldWeight (0.6), and the bound, world and
	 * sight stages add 0.09, 0.28 and 0.03. For example, with all assets loaded the value is 0.6
	 * and the angle uniform is 6.28 * 0.6 = 3.768.
	 */
	public float progress = 0;
	
	/**
	 * userName names the per-user sights table and selects the users row; region goes to
	 * GameAssets and picks the country-id rewrites in SightLoader.
	 */
	public String userName, region;
	/**
	 * Built from the user name, so every query wraps it in quoteIdentifier instead of pasting it
	 * raw.
	 */
	public String userSightsTable;
	
	/* sightEntries holds the model data built by the bounds builder. */
	public ObjectList<ModelData> sightEntries = new ObjectList<ModelData>(); 
	
	/* Shaders and textures of the loading screen. */
	public ShaderProgram auraShader;
	/**
	 * Draws the same screen quad as auraShader with its own fragment source; drawAura and
	 * updateAuraShader always set both programs together.
	 */
	public ShaderProgram boundShader;
	public Texture auraTexture;
	public Texture logoTexture;
	public Texture noWarTexture;
	
	/**
	 * The uniform and attribute locations are read by loadAuraShader and loadBoundShader, and they
	 * must be set before drawAura, updateAuraShader or either quad draw runs.
	 */
	public int auraRadiusHandle;
	public int halfResolutionHandle;
	public int boundAuraRadiusHandle;
	public int boundHalfResolutionHandle;
	public int angleHandle;
	public int boundAngleHandle;
	public int positionHandle;
	public int boundPositionHandle; 
	
	/**
	 * The screen being filled by all three loaders; render() hands it to pushScreen once the fade
	 * ends.
	 */
	public GameScreen14 sceneContext;

	/**
	 * Adds up the frame time in milliseconds, and only during the asset-loading phase.
	 */
	public long elapsedMillis;
	
	/**
	 * Counts seconds after SightLoader finishes; the switch happens once it reaches 0.2.
	 */
	public float fadeTimer;
	public SpriteBatch spriteBatch;
	
	/**
	 * render() moves between stages by checking which of these is still null, so each loader is
	 * created only once.
	 */
	public WorldLoader worldLoader;
	public BoundsBuilder boundsBuilder;
	public SightLoader sightLoader;
	
	/**
	 * Clock time taken when each stage starts.
	 */
	public long loaderStartTime, worldStartTime, sightsStartTime;
	
	/**
	 * The four shares add up to exactly 1.0, so a full run turns the progress angle once around
	 * (6.28 radians).
	 */
	public float worldWeight = 0.6f, boundsStep = 0.09f, worldStep = 0.28f, sightsStep = 0.03f;
	/**
	 * Shared by the constructor, WorldLoader and SightLoader; the stages run one after another, so
	 * only one thread uses it at a time.
	 */
	public QueryResult cursor;
	public Thread worldThread, boundsThread, sightsThread;
	/**
	 * Set from the pck values switched on for the user; hasPack8 adds the created-sights unions in
	 * SightLoader.
	 */
	public boolean hasPack8 = false, hasPack6 = false, hasPack9 = false, hasPack10 = false, hasPack11 = false, hasPack12 = false;
	/**
	 * Read from the settings; they place the emitters and the banner, while the aura and logo use
	 * the scene context's own dimensions.
	 */
	public int screenWidth, screenHeight;
	
	/** 
	 * Constructor sets up screen dimensions, the scene context and its assets, fills the quad buffer
	 * and reads which sight packs are switched on for the user.
	 *
	 * @param game
	 * @param userName
	 * @param region
	 */
	public SightsScreen (ScreenManager game, String userName, String region) {
		this.game = game;
		
		screenWidth = GameHolder.settings.getWidth();
		screenHeight = GameHolder.settings.getHeight();
		 
		this.userName = userName;
		this.region = region;
		/*
		 * Here are some universal variables
		 */
		userSightsTable = "user_" + userName + "_sights";
		// The scene context has to exist first, because its picker, assets and database are used
		// in the next lines.
		sceneContext = new GameScreen14(game, userName);
		// Runs before any loader thread calls ShapeFactory.createShape.
		ShapeFactory.initialize();
		sceneContext.picker = new RayPicker();
		sceneContext.assets = new GameAssets(region);
		
		// put leaves the buffer position at the end, and the rewind after it resets it to zero so
		// glVertexAttribPointer reads from the first vertex.
		quadBuffer.put(quadVertices);
		((Buffer) quadBuffer).rewind();
		 
		// DISTINCT gives each switched-on pack number once.
		cursor = sceneContext.database.query("SELECT DISTINCT pck FROM " + quoteIdentifier(userSightsTable) + " WHERE isOn = 1");
		// Each matching pack number sets its flag, and any other number is ignored; a user with
		// packs 6 and 8 on gets hasPack6 and hasPack8 only.
		while (cursor.next()) 
			switch (cursor.getInt(0)) {
				case 6: hasPack6 = true; break;
				case 8: hasPack8 = true; break;
				case 9: hasPack9 = true; break;
				case 10: hasPack10 = true; break;
				case 11: hasPack11 = true; break;
				case 12: hasPack12 = true; break;
			}
	} 

	/** Returns the given name as a double-quoted SQL identifier, doubling any embedded double quotes. */
	private static String quoteIdentifier (String name) {
		// For example, my"table becomes "my""table", so the name cannot close the quoted
		// identifier early.
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

	/**
	 * Each program must be bound with begin() before setUniformf, so the radius and
	 * half-resolution go into each program in its own begin/end pair. For example, a screen 800
	 * wide gives a radius of 200 from show() and a half-resolution of (400, height / 2).
	 */
	public void drawAura (float radius) {  
		Vector2 halfResolution = new Vector2(sceneContext.screenWidth * 0.5f, sceneContext.screenHeight * 0.5f);
		 
		auraShader.begin();
		auraShader.setUniformf(auraRadiusHandle, radius); 
		auraShader.setUniformf(halfResolutionHandle, halfResolution);
		auraShader.end();
		
		boundShader.begin();
		boundShader.setUniformf(boundAuraRadiusHandle, radius); 
		boundShader.setUniformf(boundHalfResolutionHandle, halfResolution);
		boundShader.end();
	}
	
	@Override
	public void resize (int width, int height) { 
	}
	
	@Override
	public void pause() { 
		
	}
	
	@Override
	public void resume() { 
		
	}

	/** The loader is left for good when its game screen is set: its textures are freed. */
	@Override
	public void hide() {
		// show() creates the textures, batch and shaders again, so disposing them here does not
		// stop a later show.
		dispose();
	}
 
	/**
	 * Creates the sprite batch and textures, loads the shaders, queues the assets
	 * and sets up the GL state for the loading screen.
	 */
	@Override
	public void show () { 
		
		// The batch holds two sprites per flush.
		spriteBatch = new SpriteBatch(2);
		auraTexture = new Texture(sceneContext.assets.fontResolver.resolve("images/aura.png"));
		logoTexture = new Texture(sceneContext.assets.fontResolver.resolve("images/logo.png"));
		noWarTexture = new Texture(GameHolder.sprites.internal("images/nowar.png"));
		noWarTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		auraTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		logoTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		
		// The shaders must be loaded before drawAura, because drawAura uses the handles that the
		// load methods set.
		addOverlay();
		loadAuraShader();
		loadBoundShader();
		drawAura (sceneContext.screenWidth * 0.25f);
		
		// The assets are queued so that the assetManager.update() calls in render() have work to
		// do.
		sceneContext.assets.queueAssets();
		 
		GameHolder.gl.glViewport(0, 0, GameHolder.settings.getWidth(), GameHolder.settings.getHeight());
		
		GameHolder.gl.glEnable(34370);
		GameHolder.gl.glClearColor(0, 0.016f, 0.078f, 1);
		
		// Continuous rendering keeps render() running every frame while the worker threads run,
		// because stage changes are only noticed there.
		GameHolder.settings.setContinuousRendering(true);

	}
	
	/**
	 * Creates the overlay actor and adds it to the effect list.
	 */
	public void addOverlay () {
		AuraActor auraActor;

		// The overlay takes the background music from the assets, and the effect list of the scene
		// context holds it.
		auraActor = new AuraActor (sceneContext.assets.backgroundMusic);
		sceneContext.effectList.add(auraActor);

	}
	
	/**
	 * Disposes of textures used in this screen.
	 */
	public void disposeTextures () {

		// Frees only the three textures made in show(); the batch and shaders are freed in
		// dispose().
		auraTexture.dispose();
		logoTexture.dispose();
		noWarTexture.dispose();
	}
	
	@Override
	public void dispose () {
		
		// Assumes show() has run, because every object freed here is created there.
		disposeTextures();
		spriteBatch.dispose();
		auraShader.dispose();
		boundShader.dispose();
	}
	
	@Override
	public void render (float delta) {
		
		// Each frame takes at most one branch: the asset phase, or the first matching later stage,
		// which the null checks and done flags put in order.
		if (loading) {
			
			// delta is in seconds, so a 16 ms frame adds 16.
			elapsedMillis += 1000 * delta; 
			
			// Rewritten each frame rather than added to; half of the assets loaded gives 0.3.
			progress = sceneContext.assets.assetManager.getProgress() * worldWeight;
			
			// update() returns true once the queue is empty, and the setup steps below then run
			// once on the render thread.
			if (sceneContext.assets.assetManager.update()) {
						
				sceneContext.assets.onHidden();
			 
				sceneContext.assets.configureFlagTextures();
				sceneContext.assets.registerAssets();
				sceneContext.assets.fetchFonts();
				// queueSkin puts the skin in the queue and finishLoading blocks until it is
				// loaded, so loadSkin can read it at once.
				sceneContext.assets.queueSkin();
				sceneContext.assets.assetManager.finishLoading();
				sceneContext.assets.loadSkin();
				
				sceneContext.assets.fetchAnswerButtons();
				sceneContext.assets.initSoundEffects ();
				sceneContext.assets.initWinSound();
				sceneContext.assets.loadBundle();
	
				// Integer division: a width of 1080 gives 2, and any width under 400 gives 0.
				sceneContext.assets.scaleEmitters(screenWidth / 400);
				
				// All three emitters are placed at the screen centre.
				sceneContext.assets.starEmitter2.setPosition(screenWidth * 0.5f, screenHeight * 0.5f);
				sceneContext.assets.starEmitter3.setPosition(screenWidth * 0.5f, screenHeight * 0.5f);
				sceneContext.assets.starEmitter6.setPosition(screenWidth * 0.5f, screenHeight * 0.5f);
				
				// The bounds stage reads mainAssets on its own thread while this thread keeps
				// drawing.
				boundsBuilder = new BoundsBuilder ();
				boundsThread = new Thread (boundsBuilder);
				boundsThread.start ();
				 
				worldStartTime = Clock.millis();
								
				// From the next frame on, the else-if chain below runs instead of the asset phase.
				loading = false;

			}
		}
		else if (boundsBuilder.isDone() && this.worldLoader == null) {			

			// Runs once, when the bounds are done and no world loader exists. mainAssets is
			// cleared and rebuilt from sightEntries, so the models that WorldLoader uses include
			// the added outline parts.
			sceneContext.assets.unloadTextures();
			sceneContext.assets.mainAssets.clear();
			
			for (ModelData region : sightEntries) 
				sceneContext.assets.mainAssets.add (new CountryGroup(region));
			 
			// Starting the thread here and leaving worldLoader non-null keeps this branch from
			// running again.
			worldLoader = new WorldLoader ();
			worldThread = new Thread (worldLoader);
			worldThread.start ();
			loaderStartTime = Clock.millis();
			
		}
		else if (worldLoader != null && worldLoader.isDone() && sightLoader == null){
			 
			// Starts only after the world stage is done, so it does not share the cursor with
			// WorldLoader.
			sightLoader = new SightLoader();
			sightsThread = new Thread(sightLoader);
			sightsThread.start();
			sightsStartTime = Clock.millis();
			
		}
		else if (sightLoader != null && sightLoader.isDone() && fadeTimer < 0.2f) {
			
			// At 60 frames per second the 0.2 second fade takes about 12 frames.
			fadeTimer += delta;
			
		}
		else if (sightLoader != null && sightLoader.isDone() && fadeTimer >= 0.2f) {
			
			// Clear the screen before switching (color and depth buffers, plus 0x8000 when the flag is set)
			GameHolder.gl.glClear((GameHolder.settings.getBufferFormat().coverageSampling ? 32768 : 0) | 0x4100);
			 
			// Release the loaders and switch to the game screen
			worldLoader = null;
			// The finished loaders are let go before control passes to the game screen.
			boundsBuilder = null;
		
			// The return after this skips the drawing below on the frame that switches screens.
			game.pushScreen(sceneContext);
			 
			return;
		}

		GameHolder.gl.glClear((GameHolder.settings.getBufferFormat().coverageSampling ? 32768 : 0) | 0x4100);

		// Background aura image
		spriteBatch.begin();	
		// Drawn as a square of side screenWidth, centred vertically; on a 480x800 screen it is
		// 480x480 at y = 400 - 240 = 160.
		spriteBatch.draw(auraTexture, 0, sceneContext.screenHeight * 0.5f - sceneContext.screenWidth * 0.5f, sceneContext.screenWidth, sceneContext.screenWidth);
		spriteBatch.end();
		 
		// Sets the angle from this frame's progress before the aura quad uses it.
		updateAuraShader();
		GameHolder.gl.glEnable(GL20.GL_BLEND);
		drawAuraQuad(); 
		spriteBatch.begin();
		 
		spriteBatch.draw(logoTexture, 0, sceneContext.screenHeight * 0.5f - sceneContext.screenWidth * 0.5f, sceneContext.screenWidth, sceneContext.screenWidth);
		// The banner is half the width wide and a tenth of the width tall; at width 800 it is
		// 400x80 at (200, 80).
		spriteBatch.draw(noWarTexture, screenWidth * 0.25f, screenWidth * 0.1f, screenWidth * 0.5f, screenWidth * 0.1f);
		spriteBatch.end();
 		
		GameHolder.gl.glEnable(GL20.GL_BLEND);
		// Drawn last, so the outline shader lies over the logo and the banner.
		drawBoundsQuad();
		
	}
	 
	/**
	 * Gives the shader two floats per vertex, tightly packed, from quadBuffer, and draws all four
	 * vertices as one strip covering the screen.
	 */
	public void drawBoundsQuad () {
		 
		boundShader.begin();
		GameHolder.gl.glEnableVertexAttribArray(boundPositionHandle);
		// 5126 = GL_FLOAT, 5 = GL_TRIANGLE_STRIP
		GameHolder.gl.glVertexAttribPointer(boundPositionHandle, 2, 5126, false, 0, this.quadBuffer);
		GameHolder.gl.glDrawArrays(5, 0, 4);
		boundShader.end();

	}

	/**
	 * Same drawing steps as drawBoundsQuad, using the aura program and its position attribute.
	 */
	public void drawAuraQuad () {
 
		auraShader.begin();
		GameHolder.gl.glEnableVertexAttribArray(positionHandle);
		// 5126 = GL_FLOAT, 5 = GL_TRIANGLE_STRIP
		GameHolder.gl.glVertexAttribPointer(positionHandle, 2, 5126, false, 0, this.quadBuffer);
		GameHolder.gl.glDrawArrays(5, 0, 4);
		auraShader.end();

	}
	
	/** Here bounds shader is initialized with vertexSphereShaderE and fragmentFlashShader. Then some handles
	 * are loaded depending on exported variables in the shader program that are used to assign attribute
	 * values in other methods. */
	public void loadBoundShader () {
		
		String vertSourceE = UiConstants.vertexSphereShaderE;
		String fragSourceF = UiConstants.fragmentFlashShader;
		
		boundShader = new ShaderProgram(vertSourceE, fragSourceF);
		// The result of isCompiled is not checked, and the location lookups below run either way.
		boundShader.isCompiled();
		
		boundAuraRadiusHandle = boundShader.getUniformLocation("u_auraRadius");
		boundHalfResolutionHandle = boundShader.getUniformLocation("u_halfResolution");
		boundAngleHandle = boundShader.getUniformLocation("u_angle");
		boundPositionHandle = boundShader.getAttributeLocation("a_position");
		
	}
	
	/** Here aura shader is initialized with vertexSphereShaderE and fragmentSectorShader. Then some handles
	 * are loaded depending on exported variables in the shader program that are used to assign attribute
	 * values in other methods. */
	public void loadAuraShader () {
		
		String vertSourceE = UiConstants.vertexSphereShaderE;
		String fragSourceF = UiConstants.fragmentSectorShader;
		
		auraShader = new ShaderProgram(vertSourceE, fragSourceF);
		auraShader.isCompiled();
		
		auraRadiusHandle = auraShader.getUniformLocation("u_auraRadius");
		halfResolutionHandle = auraShader.getUniformLocation("u_halfResolution");
		angleHandle = auraShader.getUniformLocation("u_angle");
		positionHandle = auraShader.getAttributeLocation("a_position");
		
	}

	/** Updates the progress angle in both shaders. */
	public void updateAuraShader () {
		
		auraShader.begin();
		// A progress of 0.5 gives an angle of 3.14.
		auraShader.setUniformf(angleHandle, 6.28f * progress);
		auraShader.end();
		
		boundShader.begin();
		boundShader.setUniformf(boundAngleHandle, 6.28f * progress);
		boundShader.end();
		
	} 
	
	/** Builds outline ("bound") nodes from the exposed edges of every country mesh part. */
	public class BoundsBuilder implements Runnable {
		
		/**
		 * Volatile, so the render thread sees the write that ends run() and everything written
		 * before it.
		 */
		public volatile boolean done;
		/**
		 * Reused for each mesh part and cleared before every new part.
		 */
		public ObjectList<Triangle> triangles;
		/**
		 * Holds pairs of vertex indices; each pair is one edge that only its own triangle uses.
		 */
		public ObjectList<Short> boundaryVertices;
		
		BoundsBuilder () { 
			done = false;
			 
			triangles = new ObjectList<Triangle>(1000); 
			boundaryVertices = new ObjectList<Short>();
			
		}
		
		/** Checks whether the edge v0-v1 of the given {@link Triangle} is shared with no other triangle of the set. */
		public boolean isEdgeExposed (short v0, short v1, Triangle tri, ObjectList <Triangle> tris) {
			
			// Scans every triangle, so checking a whole part takes time that grows with the square
			// of its triangle count. An edge counts as shared whenever another triangle holds both
			// vertices, in either order. For example, with (0,1,2) and (1,3,2), edge 1-2 is shared
			// and edge 0-1 is exposed.
			Triangle other;
			
			for (int i=0; i < tris.size; i++) {
				
				other = tris.get(i);
				
				if (other != tri && (v0 == other.vertexA || v0 == other.vertexB || v0 == other.vertexC) &&
						(v1 == other.vertexA || v1 == other.vertexB || v1 == other.vertexC)) {
					
					return false;
					
				} 
			}
			
			return true;
			
		} 
		
		public boolean isDone () {
			return done;
		}

		/**
		 * The total node count of all models, used as the divisor of each bound-progress step.
		 */
		public int boundCount;
		
		@Override
		public void run () { 
			 
			ModelNode node;
			ModelMeshPart part0;
			Triangle t;
			
			// Reset so that the total counts only this run.
			this.boundCount = 0;
			 
			for (Model assets : sceneContext.assets.mainAssets)
				boundCount += assets.nodes.size;
			
			for (Model assets : sceneContext.assets.mainAssets) {
				
				// Builds an editable model description from the model; outline meshes and nodes
				// are added to it, and then the description itself goes into sightEntries.
				GlobeModelBuilder builder = new GlobeModelBuilder ();
				builder.build (assets);
				
				// These hold the lookup result for the node part being processed.
				ModelMesh mesh = null;
				ModelMeshPart part1 = null;
				
				for (Iterator<ModelNode> iterator = builder.nodes.iterator (); iterator.hasNext (); ) {

					node = iterator.next();
					
					// Nodes whose ids start with bound, _ or arc are skipped, so the bound_ nodes
					// added during this loop are not outlined again.
					if (!(node.id.startsWith ("bound") || node.id.startsWith ("_") || node.id.startsWith("arc"))) {
						
						// The outline node copies the source node's rotation and mesh id, and its
						// parts are added one by one below.
						ModelNode node0 = new ModelNode();
						node0.id = "bound_" + node.id;
						node0.rotation = new Quaternion(node.rotation);
						node0.meshId = node.meshId;
						
						for (int k = 0; k < node.parts.length; k++) {
							
								// Create a bound for the part k
								ModelNodePart attr = node.parts[k];
	
								// Finds the mesh that the node uses by id, and then the mesh part
								// that the node part names; if several parts match, the last one
								// is used.
								for (ModelMesh part2 : builder.meshes)
									if (part2.id.equals(node.meshId)) {
										mesh = part2;
										break;
									}
								
								for (ModelMeshPart part : mesh.parts)
									if (part.id.equals(attr.meshPartId))
										part1 = part;
								
								boundaryVertices.clear();
								triangles.clear();
								
								// Collect all triangles for the current part
								for (int i=0; i < part1.indices.length; i += 3) {
									
									// Indices are read three at a time as a triangle list, so each
									// group of three is one face.
									short vertexA = part1.indices[i];
									short vertexB = part1.indices[i + 1]; 
									short vertexC = part1.indices[i + 2];
									
									t = new Triangle(vertexA, vertexB, vertexC);
									triangles.add(t);

								}
								 
								// Each edge of each triangle is tested; for triangle (0,1,2) with
								// only 1-2 shared, the list gets 0,1 then 2,0.
								for (Iterator<Triangle> iterator2 = triangles.iterator(); iterator2.hasNext(); ) {
									
									t = iterator2.next();
									
									if (isEdgeExposed (t.vertexA, t.vertexB, t, triangles)) {
										boundaryVertices.add(t.vertexA);
										boundaryVertices.add(t.vertexB);
									}
									
									if (isEdgeExposed (t.vertexB, t.vertexC, t, triangles)) {
										boundaryVertices.add(t.vertexB);
										boundaryVertices.add(t.vertexC);
									}
									
									if (isEdgeExposed (t.vertexC, t.vertexA, t, triangles)) {
										boundaryVertices.add(t.vertexC);
										boundaryVertices.add(t.vertexA);
									}
								}
								
								// Add the outline part to the mesh and a reference to it to the bound node
								part0 = new ModelMeshPart();
								// The id is part1's string form plus _bound, and the node part
								// below refers to it by this same string.
								part0.id = part1 + "_bound";
								part0.indices = new short[boundaryVertices.size];
								
								for (int i=0; i < boundaryVertices.size; i++) 
									part0.indices[i] = boundaryVertices.get(i);
								
								// In OpenGL, 1 is GL_LINES, so each index pair draws one outline
								// edge.
								part0.primitiveType = 1;
								
								// The parts array is grown by copying it into a list, adding the
								// outline part and converting it back.
								ObjectList<ModelMeshPart> u1 = new ObjectList<ModelMeshPart>(mesh.parts);
								u1.add (part0);
								mesh.parts = u1.toArray(ModelMeshPart.class);
								
								ModelNodePart attr0 = new ModelNodePart();
								attr0.materialId = "bound";
								attr0.meshPartId = part0.id;
									 
								// node0.parts is null for the first part and then grows by one
								// entry for each part.
								ObjectList<ModelNodePart> u2 = new ObjectList<ModelNodePart>();
								if (node0.parts != null)
									u2.addAll(node0.parts);
								u2.add(attr0);
								
								node0.parts = u2.toArray(ModelNodePart.class);
								 
								// The outline node is added after its last part, so it carries one
								// outline part per source part; a node with no parts gets no
								// outline node.
								if (k == node.parts.length - 1)
									builder.nodes.add(node0);
								
						}
						
						// One step is posted for each outlined node.
						GameHolder.preferences.postRunnable (new Runnable() {
							public void run () {
								progress += boundsStep / boundCount;
							}
						});
					}
				}

				sightEntries.add(builder);

			}
			// Set only after sightEntries is filled, so render() sees every model when isDone()
			// returns true.
			done = true;
		}
		
	}
	
	public class WorldLoader implements Runnable {
		
		public volatile boolean done;
		/**
		 * The number of cities in all primaryTracks groups, used as the divisor of the
		 * world-progress step.
		 */
		public int sceneCount;
		
		WorldLoader () {
			done = false;
		}
		
		public boolean isDone () {
			return done;
		}
		
		/**
		 * Sets up the collision world, reads the user's saved statistics and creates actors
		 * for every country, region and bound node of the loaded groups.
		 */
		@Override
		public void run () {
			
			CityItem city;
			String name;
			CountryActor countryActor;
			CountryBody bodyActor;
			Vector3 pitch = new Vector3();
			btCollisionShape collisionShape;
						
			// Billboard scale: twice the default font line height over the width of a flag region
			float scaleCyrillic = sceneContext.assets.fonts.playRegularFont.getLineHeight() * 2 / sceneContext.assets.flagsAtlas.findRegion("ukr").getRegionWidth();
			
			// The dispatcher needs the configuration, and the world needs all three, so they are
			// created in this order.
			sceneContext.collisionConfig = new btDefaultCollisionConfiguration ();
			sceneContext.dispatcher = new btCollisionDispatcher (sceneContext.collisionConfig);
			sceneContext.broadphase = new btDbvtBroadphase();
			sceneContext.collisionWorld = new btCollisionWorld (sceneContext.dispatcher, sceneContext.broadphase, sceneContext.collisionConfig);
			
			sceneContext.models.add(sceneContext.broadphase);
			sceneContext.models.add(sceneContext.dispatcher);
			sceneContext.models.add(sceneContext.collisionConfig);
			
			// Single quotes in the name are doubled, so O'Neil is matched as one string literal.
			cursor = sceneContext.database.query ("SELECT ss_time, ss_timer, ss_points, ss_stars FROM users WHERE name = '"
					+ userName.replace("'", "''") + "'");
			
			// With no matching row, the scene context fields keep the values they already had.
			if (cursor.next ()) {
				
				sceneContext.totalTime = cursor.getInt(0);
				sceneContext.displayedTotalTime = sceneContext.totalTime;
				sceneContext.savedTimer = cursor.getInt(1);
				sceneContext.elapsedTime = sceneContext.savedTimer;
				// The countdown never drops below 5: an elapsed time of 20 gives 40, and one of 58
				// gives 5.
				sceneContext.countdown = Math.max(5f, 60f - sceneContext.elapsedTime);
				sceneContext.displayedCountdown = sceneContext.countdown;
				sceneContext.score = cursor.getInt(2);
				sceneContext.displayedScore = (int) sceneContext.score;
				sceneContext.displayedScore2 = sceneContext.score;
				sceneContext.starCount = cursor.getInt(3);
				
			}
			
			sceneCount = 0;
			
			for (CountryGroup assets : sceneContext.assets.primaryTracks)
				sceneCount += assets.cities.size;
			 
			// Index i reads mainAssets, primaryTracks and extraAssets at the same position, so
			// these lists must line up entry for entry.
			for (int i=0; i < sceneContext.assets.mainAssets.size; i ++) {
				
				CountryGroup assets = sceneContext.assets.primaryTracks.get(i);

				for (int k=0; k < assets.cities.size; k ++) { 
					
					city = assets.cities.get(k);
					 
					// Three-letter names are looked up in the countries table by _id, except rus,
					// which becomes a plain decoration coloured midnight.
					if (city.name.length () == 3) {
						
						if (!city.name.equals("rus")) {
							// The localField value from the bundle picks the column with the
							// localized country name.
							cursor = sceneContext.database.query ("SELECT " + sceneContext.assets.bundle.get("localField")
							+ ", continent_id, lat_shift, long_shift, dist_to_annotate FROM  countries WHERE "
							+ "_id = '" + city.name + "';");
							 
							// A code with no countries row gets no actor at all, but it still adds
							// its progress step.
							if (cursor.next()) {
								 
								name = cursor.getString(0);
								String continent = cursor.getString(1);
								float latitudeShift = cursor.getFloat(2);
								float longitudeShift = cursor.getFloat(3);
								int annotateDistance = cursor.getInt(4);
								  
								// The collision shape comes from the node of the same name in the
								// extraAssets entry at the same index.
								collisionShape = ShapeFactory.createShape(sceneContext.assets.extraAssets.get(i).getNode(city.name), true);
								
								bodyActor = new CountryBody (sceneContext.assets.mainAssets.get(i), city.name, name, continent, collisionShape, false);
								bodyActor.materials.get(0).set(ColorAttribute.createDiffuse (UiConstants.navy));
								bodyActor.distToAnnotate = annotateDistance;
								// Vector3.rotate takes degrees, so the shifts from the table are
								// in degrees.
								if (longitudeShift != 0)
									bodyActor.direction.rotate(Vector3.Y, longitudeShift);
								if (latitudeShift != 0) {
									// Zeroing y of direction × Y gives a horizontal axis at right
									// angles to the direction; turning about it tilts the
									// direction by the latitude shift.
									pitch.set(bodyActor.direction).crs(Vector3.Y).y = 0;
									bodyActor.direction.rotate(pitch, latitudeShift);
								}
								 
								// The flag region with the country's code becomes a billboard
								// centred on its middle and scaled by scaleCyrillic.
								bodyActor.billboard = new Billboard(sceneContext.assets.flagsAtlas.findRegion(city.name));
								bodyActor.billboard.setOriginCenter();
								bodyActor.billboard.setScale(scaleCyrillic);
								// These country bodies are the only objects this file adds to the
								// collision world.
								sceneContext.collisionWorld.addCollisionObject(bodyActor.collisionObject);
								
								sceneContext.targets.add(bodyActor); 
							}
						}
						else {
							countryActor = new CountryActor (sceneContext.assets.mainAssets.get(i), city.name);
							countryActor.materials.get(0).set(ColorAttribute.createDiffuse (UiConstants.midnight));
							sceneContext.decorations.add(countryActor);
						}
						 
					}
					else if (city.name.startsWith("bound")) { 
						// Outline nodes made by BoundsBuilder go to boundObjects without a colour
						// change.
						countryActor = new CountryActor (sceneContext.assets.mainAssets.get(i), city.name);
						sceneContext.boundObjects.add (countryActor);
						 
					}
					else if (!city.name.startsWith("_")){  
						// Other names get a decoration, arctic in pale blue and the rest in
						// cobalt; names starting with _ get no actor.
						countryActor = new CountryActor (sceneContext.assets.mainAssets.get(i), city.name);
						if (city.name.equals("arctic"))
							countryActor.materials.get(0).set(ColorAttribute.createDiffuse (UiConstants.paleBlue));
						else
							countryActor.materials.get(0).set(ColorAttribute.createDiffuse (UiConstants.cobalt));
						sceneContext.decorations.add (countryActor);
					} 
						
					// One step per city, so all cities together add worldStep; 200 cities add
					// 0.0014 each.
					GameHolder.preferences.postRunnable (new Runnable() {
						public void run () {
							progress += worldStep / sceneCount;	
						}
					});

				}
			}

			done = true;
		}
		
	}
	
	/**
	 * SightLoader loads the sights switched on in the user's sights table, from the default
	 * sights and, when pack 8 is on, from the created sights. Its products are stored in
	 * sceneContext.playedSights and sceneContext.sightQueue.
	 */
	public class SightLoader implements Runnable {
	
		public volatile boolean done;
		/**
		 * The divisor of the sight-progress step, taken from countSights for the user.
		 */
		public int sightCount;
		
		SightLoader () {
			done = false;
		}
		
		public boolean isDone () {
			return done;
		}
		
		/**
		 * run() fills sceneContext.playedSights; sights not yet solved go into sightQueue,
		 * solved ones are counted in sightsFound.
		 */
		@Override
		public void run () {	
			
			String locationName, sightName, typeLabel, city;
			ObjectList<String> countryIds;
			int typeName;
			float latitude, longitude;
			boolean pending, ready;
			SightRecord rm;
			
			sightCount = sceneContext.database.countSights(userName);
			
			String sightsTable = quoteIdentifier(userSightsTable);
			
			// The first part joins the user table to default sights, their types and their city;
			// it returns 15 columns.
			String query = "SELECT DISTINCT " + sightsTable + ".title_en, sights_default." + sceneContext.assets.bundle.get("localField") + ", sights_default.type, "
			+ "sight_types." + sceneContext.assets.bundle.get("localField") + ", sights_default.country_ids, sights_default.latitude, sights_default.longitude, " + sightsTable + ".solved, "
			+ sightsTable + ".fails , sights_default.city_en, cities." + sceneContext.assets.bundle.get("localField") + ", sights_default.sight_author, sights_default.pck, "
			+ "sights_default._id, sights_default.visited FROM " + sightsTable + ", sights_default, sight_types, cities WHERE "
			+ sightsTable + ".title_en = sights_default.title_en AND " + sightsTable + ".isOn = 1 AND sights_default.type = sight_types.type AND sights_default.city_en = cities.title_en";
			StringBuilder queryBuilder = new StringBuilder(query);
			// This part covers default sights with no city and repeats city_en in the local-city
			// column, so the UNION still lines up 15 columns.
			query = " UNION SELECT DISTINCT " + sightsTable + ".title_en, sights_default." + sceneContext.assets.bundle.get("localField") + ", sights_default.type, "
			+ "sight_types." + sceneContext.assets.bundle.get("localField") + ", sights_default.country_ids, sights_default.latitude, sights_default.longitude, " + sightsTable + ".solved, "
			+ sightsTable + ".fails , sights_default.city_en, sights_default.city_en, sights_default.sight_author, sights_default.pck, "
			+ "sights_default._id, sights_default.visited FROM " + sightsTable + ", sights_default, sight_types WHERE "
			+ sightsTable + ".title_en = sights_default.title_en AND " + sightsTable + ".isOn = 1 AND sights_default.type = sight_types.type AND sights_default.city_en IS NULL";
			queryBuilder.append(query);
			
			// With pack 8 on, the same two parts are added for created sights, which use rowid as
			// their id.
			if (hasPack8) {
			
				query = " UNION SELECT DISTINCT " + sightsTable + ".title_en, sights_created." + sceneContext.assets.bundle.get("localField") + ", sights_created.type, "
				+ "sight_types." + sceneContext.assets.bundle.get("localField") + ", sights_created.country_ids, sights_created.latitude, sights_created.longitude, " + sightsTable + ".solved, "
				+ sightsTable + ".fails , sights_created.city_en, cities." + sceneContext.assets.bundle.get("localField") + ", sights_created.sight_author, sights_created.pck, "
				+ "sights_created.rowid, sights_created.visited FROM " + sightsTable + ", sights_created, sight_types, cities WHERE "
				+ sightsTable + ".title_en = sights_created.title_en AND " + sightsTable + ".isOn = 1 AND sights_created.type = sight_types.type "
				+ " AND sights_created.city_en = cities.title_en";
				queryBuilder.append(query);
				query = " UNION SELECT DISTINCT " + sightsTable + ".title_en, sights_created." + sceneContext.assets.bundle.get("localField") + ", sights_created.type, "
				+ "sight_types." + sceneContext.assets.bundle.get("localField") + ", sights_created.country_ids, sights_created.latitude, sights_created.longitude, " + sightsTable + ".solved, "
				+ sightsTable + ".fails , sights_created.city_en, sights_created.city_en, sights_created.sight_author, sights_created.pck, "
				+ "sights_created.rowid, sights_created.visited FROM " + sightsTable + ", sights_created, sight_types WHERE "
				+ sightsTable + ".title_en = sights_created.title_en AND " + sightsTable + ".isOn = 1 AND sights_created.type = sight_types.type AND sights_created.city_en IS NULL";
				queryBuilder.append(query);
			
			}
			
			cursor = sceneContext.database.query (queryBuilder.toString());
			 
			while (cursor.next()) {
				
				// Columns: 0 title_en, 1 local title, 2 type, 3 local type label, 4 country_ids, 5 latitude, 6 longitude,
				// 7 solved, 8 fails, 9 city_en, 10 local city name, 11 sight_author, 12 pck, 13 id, 14 visited
				
				locationName = cursor.getString(1);
				// A local title that is null or shorter than two characters after trimming counts
				// as missing.
				if (locationName == null || locationName.trim().length () < 2)
					locationName = null;
				
				// Names from pack 8 are kept as stored, and all others are transliterated using
				// their pack number.
				if (cursor.getInt(12) != 8) {
					sightName = game.transliterator.transliterate (cursor.getString(0), cursor.getInt(12));	
					if (locationName != null)
						locationName = game.transliterator.transliterate (locationName, cursor.getInt(12));
				}	
				else 
					sightName = cursor.getString(0);

				typeName = cursor.getInt(2);
				typeLabel = cursor.getString(3);
				// The comma list becomes a list of codes; "fra,ita" gives [fra, ita].
				countryIds = new ObjectList<String>(cursor.getString(4).split(","));
				
				// Without the kos tag, kos is dropped when srb is present; otherwise srb is
				// inserted just before it, so [kos] becomes [srb, kos].
				if (!RecognitionTags.INSTANCE.hasKosTag(region) && countryIds.contains ("kos", false)) {
					if (countryIds.contains ("srb", false))
						countryIds.removeValue("kos", false);
					else
						countryIds.insert(countryIds.indexOf("kos", false), "srb");
				}
				 
				// The same rule applies to wsh with mar.
				if (!RecognitionTags.INSTANCE.hasWshTag(region) && countryIds.contains ("wsh", false)) {
					if (countryIds.contains ("mar", false))
						countryIds.removeValue("wsh", false);
					else
						countryIds.insert(countryIds.indexOf("wsh", false), "mar");
				}
				
				// The same rule applies to tpe with chn, and it is also gated by hasWshTag.
				if (!RecognitionTags.INSTANCE.hasWshTag(region) && countryIds.contains ("tpe", false)) {
					if (countryIds.contains ("chn", false))
						countryIds.removeValue("tpe", false);
					else
						countryIds.insert(countryIds.indexOf("tpe", false), "chn");
				}
				
				// For these regions and sight names, the region's own code is put first in the
				// list.
				if (region.equals("pak") && sightName.equalsIgnoreCase("Dal Lake"))
					countryIds.insert(0, "pak");
				if (region.equals("ind") && (sightName.equalsIgnoreCase("Nanga Parbat") 
						|| sightName.equalsIgnoreCase("Ladyfinger Peak") 
						|| sightName.equalsIgnoreCase("Biafo Glacier") 
						|| sightName.equalsIgnoreCase("K2 - Chogori - 8611") ))
					countryIds.insert(0, "ind");
			 
				city = cursor.getString(9);
				
				// Prefer the local city name when it is present
				if (cursor.getString(10) != null && cursor.getString(10).length() > 1)
					city = cursor.getString(10);	
				
				// City names are always transliterated with the code 5.
				if (city != null)
					city = game.transliterator.transliterate(city, 5);
				

				latitude = cursor.getFloat(5);
				longitude = cursor.getFloat(6);				
				// A solved count above zero marks the sight as found, and a fails count above zero
				// sets rm.failed.
				pending = cursor.getInt(7) > 0;
				ready = cursor.getInt(8) > 0;

				rm = new SightRecord (sightName, sceneContext.assets.bundle.get("localField"), locationName, game.transliterator, cursor.getInt(12));
				
				// rm.type takes the pack number, while typeId holds the sight type from column 2.
				rm.type = cursor.getInt(12);
				rm.sourceId = cursor.getInt(13);
				rm.typeId = typeName;
				rm.typeName = typeLabel;
				rm.countryIds = countryIds;
				rm.city_ = city;
				rm.latitude = latitude;
				rm.longitude = longitude;
				rm.pending = pending;
				rm.failed = ready;
				// The point lies on a sphere of radius 29.85; latitude 0 and longitude 90 turn X
				// into (0,0,-1), giving (0,0,-29.85).
				rm.position = Vector3.X.cpy().rotate(Vector3.Z, latitude).rotate(Vector3.Y, longitude).scl(29.85f);
							
				rm.visited = cursor.getInt(14) > 0;

				sceneContext.playedSights.add(rm);
				
				// Unsolved sights are queued to be asked, and solved ones are only counted.
				if (!pending) sceneContext.sightQueue.add(rm);
				else sceneContext.sightsFound += 1;

				GameHolder.preferences.postRunnable (new Runnable() {
					public void run () {
						progress += sightsStep / sightCount;
					}
				});

			}
			
			// Shuffled once after every row is read, so the play order is random.
			sceneContext.sightQueue.shuffle();
			 
			// Gives a percentage with one decimal: 3 found and 5 queued give 3000 / 8 = 375, which
			// is 37.5. With no sights the 0/0 is NaN, which the int cast turns into 0.
			sceneContext.correctPercent = (int)(sceneContext.sightsFound * 1000f / (sceneContext.sightsFound + sceneContext.sightQueue.size)) / 10f;
			// Set to the total number of sights loaded, found and queued together.
			sceneContext.wrongCount = sceneContext.sightsFound + sceneContext.sightQueue.size;
			
			// Written last, so render() sees the filled queue and counters once isDone() returns
			// true.
			done = true;
		}

	}
	
	/**
	 * Holds the three vertex indices of one face, for the edge checks in BoundsBuilder.
	 */
	public class Triangle {
	
		public short vertexA, vertexB, vertexC;
		
		public Triangle(short vertexA, short vertexB, short vertexC) {
			this.vertexA = vertexA;
			this.vertexB = vertexB;
			this.vertexC = vertexC;
		}
	}
	
}
