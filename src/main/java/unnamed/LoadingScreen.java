/*
 * Shows an animated aura and logo while game data loads, then hands a fully built game screen to
 * the screen manager. Render drives loading in three stages. First it polls the asset manager
 * until it is done. Then a BoundaryBuilder thread derives outline line meshes for each country
 * model. Finally a PhysicsLoader thread reads the user's progress from the database and fills the
 * shared GameScreen13 with country bodies, actors and per-continent statistics. Each stage raises
 * auraStrength, which updateShaderUniforms turns into the angle uniform of both shaders, and the
 * worker threads report completion through volatile done flags.
 */
package unnamed;

import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.bullet.collision.btCollisionDispatcher;
import com.badlogic.gdx.physics.bullet.collision.btCollisionShape;
import com.badlogic.gdx.physics.bullet.collision.btCollisionWorld;
import com.badlogic.gdx.physics.bullet.collision.btDbvtBroadphase;
import com.badlogic.gdx.physics.bullet.collision.btDefaultCollisionConfiguration;
import com.badlogic.gdx.utils.BufferUtils;

import java.nio.FloatBuffer;
import com.badlogic.gdx.graphics.g3d.model.MeshPart;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.TextureAtlasData.Region;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.TimeUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.model.data.ModelData;
import com.badlogic.gdx.graphics.g3d.model.data.ModelMesh;
import com.badlogic.gdx.graphics.g3d.model.data.ModelMeshPart;
import com.badlogic.gdx.graphics.g3d.model.data.ModelNode;
import com.badlogic.gdx.graphics.g3d.model.data.ModelNodePart;

/**
 * show must run before the first render, since render draws with the sprite batch, textures and
 * shaders that show creates.
 */
public class LoadingScreen implements Screen2 {

	/** The {@link ScreenManager} which raised this screen. */
	public ScreenManager game;

	/**
	 * Game screen being assembled; render passes it to game.setScreen once both worker threads
	 * have finished.
	 */
	public GameScreen13 state;

	/**
	 * physicsStartTime is stamped when the boundary thread starts, loadStartTime when the physics
	 * thread starts.
	 */
	public long physicsStartTime, loadStartTime;

	/**
	 * Read once at construction; the banner and the emitter positions use these, while the aura,
	 * the logo and drawAura use state.screenWidth and state.screenHeight.
	 */
	public int screenWidth = GameHolder.settings.getWidth(),
			screenHeight = GameHolder.settings.getHeight();

	/**
	 * True while render is still polling the asset manager; cleared once assets finish and the
	 * boundary thread has been started.
	 */
	public boolean initializing = true;

	/** State information about the aura effect. */
	public float auraStrength = 0, loadScale = 0.77f, boundsStep = 0.07f,
			regionStep = 0.16f;

	/** The rendering canvas. */
	public SpriteBatch spriteBatch;
	/** The textures drawn while loading. */
	public Texture auraTexture, logoTexture, noWarTexture;
	/** The shader-rendered aura effects. */
	public ShaderProgram auraShader, angleShader;
	/** The position of the aura shader's "u_auraRadius" variable. */
	public int auraRadiusLocation;

	/**
	 * Extended model data produced by the boundary thread, one entry per primary track; render
	 * rebuilds primaryTracks from it after the thread's done flag is set.
	 */
	public ObjectList<ModelData> regionList = new ObjectList<ModelData>();
	/**
	 * An array of buffered 2D coordinates used to render the shader effect.
	 */
	public float[] quadVertices = { -1, -1, -1, 1, 1, -1, 1, 1 };

	/** Attribute and uniform locations of the two shaders. */
	public int positionLocation, anglePositionLocation,
			angleAuraRadiusLocation, angleHalfResolutionLocation,
			angleAngleLocation;
	/** The position of the aura shader's "u_halfResolution" variable. */
	public int halfResolutionLocation;

	/** The position of the aura shader's "u_angle" variable. */
	public int angleLocation;

	/**
	 * A buffer containing the {@link #quadVertices} coordinates rendered by the
	 * aura shader effect.
	 */
	public FloatBuffer quadBuffer = BufferUtils.newFloatBuffer(quadVertices.length);

	/**
	 * userName is embedded in both database queries; dataSource is handed to GameAssets in the
	 * constructor.
	 */
	public String userName, dataSource;

	/**
	 * Milliseconds spent waiting on the asset manager.
	 */
	public long elapsedMillis;

	/**
	 * Seconds accumulated after the physics thread finishes; the switch to the game screen waits
	 * until this reaches 0.2.
	 */
	public float finishWait = 0;

	/**
	 * Stays null until the boundary thread is done; render starts the physics thread only while
	 * this is null, so it starts just once.
	 */
	public LoadingScreen.PhysicsLoader physicsTask;

	public LoadingScreen.BoundaryBuilder boundsTask;

	/**
	 * Holds the latest database cursor; each query in PhysicsLoader reassigns it.
	 */
	public QueryResult queryResult;

	public Thread physicsThread, boundsThread;

	/**
	 * The game screen and its asset holder are created up front, so show can queue assets and
	 * resolve files through state.assets.
	 */
	public LoadingScreen(ScreenManager g, String userName, String dataSource) {
		this.game = g;
		this.userName = userName;
		this.dataSource = dataSource;
		this.state = new GameScreen13(game, userName);
		ShapeFactory.init();
		state.resourceCache = new CollisionGroup();
		state.assets = new GameAssets(dataSource);

		// The corners (-1,-1), (-1,1), (1,-1), (1,1), drawn as a triangle strip, form two
		// triangles covering clip space; rewinding resets the position to 0 so
		// glVertexAttribPointer reads from the first coordinate.
		quadBuffer.put(quadVertices);
		quadBuffer.rewind();
	}

	/**
	 * Broadcasts the aura radius and half the screen resolution to both
	 * shaders.
	 * 
	 * @param radius
	 *            a radius for the effect
	 */
	public void drawAura(float radius) {
		// Example: an 800x480 screen gives a half resolution of (400, 240), and show passes a
		// radius of 800 * 0.25 = 200.
		Vector2 resolution = new Vector2(state.screenWidth * 0.5f,
				state.screenHeight * 0.5f);

		// Each program must be bound while its uniforms are written; the values stay in the
		// program for later draws.
		auraShader.begin();
		auraShader.setUniformf(auraRadiusLocation, radius);
		auraShader.setUniformf(halfResolutionLocation, resolution);
		auraShader.end();

		angleShader.begin();
		angleShader.setUniformf(angleAuraRadiusLocation, radius);
		angleShader.setUniformf(angleHalfResolutionLocation, resolution);
		angleShader.end();
	}

	@Override
	public void dispose() {
		// Releases only what show created; state and its assets are not touched, since they pass
		// on to the game screen.
		disposeTextures();
		spriteBatch.dispose();
		auraShader.dispose();
		angleShader.dispose();
	}

	/**
	 * Disposes the textures drawn by this screen.
	 */
	public void disposeTextures() {
		auraTexture.dispose();
		logoTexture.dispose();
		noWarTexture.dispose();
	}

	@Override
	public void render(float delta) {
		// While the asset manager has work left, its progress (0 to 1) is scaled by loadScale, so
		// asset loading alone brings the aura to at most 0.77 of a turn.
		if (initializing) {
			// delta is in seconds, so it is scaled to milliseconds before being added.
			elapsedMillis += (delta * 1000);

			// The asset manager's progress drives the aura's angle.
			auraStrength = state.assets.assetManager.getProgress() * loadScale;
			// update() returns true once every queued asset is loaded; finishLoading then blocks
			// until anything queued by the calls before it is loaded, so loadSkin runs with it in
			// place.
			if (state.assets.assetManager.update()) {
				state.assets.onShow();
				state.assets.configureAtlasFilters();
				state.assets.registerTracks();
				state.assets.assignFonts();
				state.assets.queueSkinFonts();
				state.assets.assetManager.finishLoading();
				state.assets.loadSkin();
				state.assets.fetchButtonDrawables();
				state.assets.createSoundEffects();
				state.assets.createWinSound();
				state.assets.loadBundle();
				// Integer division: a width of 800 gives 2, 1080 also gives 2, and widths under
				// 400 give 0.
				state.assets.scaleParticles(screenWidth / 400);
				state.assets.starEmitter2.setPosition(screenWidth * 0.5f, screenHeight * .5f);
				state.assets.starEmitter3.setPosition(screenWidth * 0.5f, screenHeight * .5f);
				state.assets.starEmitter6.setPosition(screenWidth * 0.5f, screenHeight * .5f);
				// The boundary thread iterates state.assets.primaryTracks, so it is started only
				// after the calls above have run.
				boundsTask = new BoundaryBuilder();
				boundsThread = new Thread(boundsTask);
				boundsThread.start();

				physicsStartTime = TimeUtils.millis();
				initializing = false;
			}
		} else {
			// Reading the volatile done flag as true also makes the boundary thread's earlier
			// writes to regionList visible on this thread.
			if (boundsTask.isDone() && physicsTask == null) {
				state.assets.unloadMusic();
				// primaryTracks is refilled with one CountryGroup per extended model, so the
				// physics thread sees the boundary nodes too.
				state.assets.primaryTracks.clear();
				for (ModelData r : regionList) {
					state.assets.primaryTracks.add(new CountryGroup(r));
				}
				physicsTask = new PhysicsLoader();
				physicsThread = new Thread(physicsTask);
				physicsThread.start();
				loadStartTime = TimeUtils.millis();
			} else if (physicsTask != null && physicsTask.isDone()) {
				// Keeps drawing for 0.2 seconds of frame time after loading completes, about 12
				// frames at 60 frames per second, before switching screens.
				if (finishWait < 0.2f) {
					finishWait += delta;
				} else {
					// 32768 is the coverage buffer bit, 0x4100 the color and
					// depth buffer bits.
					int bit = GameHolder.settings.getBufferFormat().coverageSampling ? 32768 : 0;
					GameHolder.gl.glClear(bit | 0x4100);
					physicsTask = null;
					boundsTask = null;
					bit = GameHolder.settings.getBufferFormat().coverageSampling ? 32768 : 0;
					GameHolder.gl.glClear(bit | 0x4100);

					// Returning right after setScreen skips drawing the loading visuals in this
					// frame.
					game.setScreen(state);
					return;
				}
			}
		}

		// Each frame clears the screen and then draws in layers: aura texture, aura shader quad,
		// logo and banner, then angle shader quad.
		int bit = GameHolder.settings.getBufferFormat().coverageSampling ? 32768 : 0;
		GameHolder.gl.glClear(bit | 0x4100);

		spriteBatch.begin();
		// A square as wide as the screen and centred vertically: on 800x480 it starts at y = 240 -
		// 400 = -160 and spans 800 by 800.
		spriteBatch.draw(auraTexture, 0, state.screenHeight * 0.5f
				- state.screenWidth * 0.5f, state.screenWidth,
				state.screenWidth);
		spriteBatch.end();
		// Uniforms are refreshed before drawAuraQuad so both quads use this frame's auraStrength.
		updateShaderUniforms();
		// GL_BLEND
		GameHolder.gl.glEnable(3042);
		drawAuraQuad();

		spriteBatch.begin();
		spriteBatch.draw(logoTexture, 0, state.screenHeight * 0.5f
				- state.screenWidth * 0.5f, state.screenWidth,
				state.screenWidth);
		// The banner is half the screen wide and centred horizontally: on a width of 800 it is
		// drawn at (200, 80) with size 400 by 80.
		spriteBatch.draw(noWarTexture, screenWidth * 0.25f, screenWidth * 0.1f,
				screenWidth * 0.5f, screenWidth * 0.1f);

		spriteBatch.end();
		GameHolder.gl.glEnable(3042);
		drawLogo();
	}

	/**
	 * Draws the same four-vertex strip as drawAuraQuad, but through angleShader and its own
	 * attribute location, since the two programs may place a_position differently.
	 */
	public void drawLogo() {
		angleShader.begin();
		// Enable and set the position attribute (2 GL_FLOAT components)
		GameHolder.gl.glEnableVertexAttribArray(anglePositionLocation);
		GameHolder.gl.glVertexAttribPointer(anglePositionLocation, 2, 5126, false, 0,
				quadBuffer);

		// Render to the full-screen quad as a triangle strip
		GameHolder.gl.glDrawArrays(5, 0, 4);
		angleShader.end();
	}

	/**
	 * Renders the full-screen shader effect; qualities of the shader are
	 * determined by {@link #updateShaderUniforms()}.
	 */
	public void drawAuraQuad() {
		auraShader.begin();

		// Enable and set the position attribute (2 GL_FLOAT components)
		GameHolder.gl.glEnableVertexAttribArray(positionLocation);
		// Stride 0 means the two floats per vertex are tightly packed in quadBuffer, whose
		// position must still be 0.
		GameHolder.gl.glVertexAttribPointer(positionLocation, 2, 5126, false, 0,
				quadBuffer);

		// Render to the full-screen quad as a triangle strip
		GameHolder.gl.glDrawArrays(5, 0, 4);
		auraShader.end();
	}

	@Override
	public void show() {
		// A capacity of two sprites matches the most drawn between one begin and end in render:
		// the logo and the banner.
		spriteBatch = new SpriteBatch(2);
		auraTexture = new Texture(state.assets.fileResolver.resolve("images/aura.png"));
		logoTexture = new Texture(state.assets.fileResolver.resolve("images/logo.png"));
		noWarTexture = new Texture(GameHolder.sprites.internal("images/nowar.png"));
		// Linear filtering smooths the textures, which render stretches to sizes that depend on
		// the screen.
		noWarTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		auraTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		logoTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		addLayer();
		// Both shaders must exist before drawAura, which sets uniforms on each through the
		// locations stored here.
		loadAuraShader();
		loadAngleShader();
		this.drawAura(state.screenWidth * 0.25f);
		// Queues the assets that render then polls through the asset manager.
		state.assets.queueAssets();
		GameHolder.gl.glViewport(0, 0, GameHolder.settings.getWidth(), GameHolder.settings.getHeight());
		// GL_VERTEX_PROGRAM_POINT_SIZE
		GameHolder.gl.glEnable(34370);
		// Near-black blue, used by every glClear in render.
		GameHolder.gl.glClearColor(0f, 0.016f, 0.078f, 1f);
		GameHolder.settings.setContinuousRendering(true);
	}

	/**
	 * Wraps the globe model in an AuraActor and adds it to the game screen's extra models before
	 * that screen is shown.
	 */
	public void addLayer() {
		AuraActor a = new AuraActor(state.assets.globeModel);
		this.state.extraModels.add(a);
	}

	/**
	 * Configures a new {@link #angleShader} effect and stores the
	 * "u_auraRadius", "u_halfResolution", "u_angle" and "a_position"
	 * locations.
	 */
	public void loadAngleShader() {
		String vert = Colors.quadVertexShader;
		String frag = Colors.angleFragmentShader;

		angleShader = new ShaderProgram(vert, frag);
		angleShader.isCompiled();

		// GL ignores uniform writes to location -1, which is what a name the program does not use
		// resolves to.
		angleAuraRadiusLocation = angleShader.getUniformLocation("u_auraRadius");
		angleHalfResolutionLocation = angleShader.getUniformLocation("u_halfResolution");
		angleAngleLocation = angleShader.getUniformLocation("u_angle");
		anglePositionLocation = angleShader.getAttributeLocation("a_position");
	}

	/**
	 * Configures a new {@link #auraShader} effect and stores the
	 * "u_auraRadius", "u_halfResolution", "u_angle" and "a_position"
	 * locations.
	 */
	public void loadAuraShader() {
		String vert = Colors.quadVertexShader;
		// Shares the vertex shader with angleShader; only the fragment shader differs.
		String frag = Colors.auraFragmentShader;

		auraShader = new ShaderProgram(vert, frag);
		auraShader.isCompiled();

		auraRadiusLocation = auraShader.getUniformLocation("u_auraRadius");
		halfResolutionLocation = auraShader.getUniformLocation("u_halfResolution");
		angleLocation = auraShader.getUniformLocation("u_angle");
		positionLocation = auraShader.getAttributeLocation("a_position");
	}

	/**
	 * Broadcasts the current {@link #auraStrength} as an angle to both
	 * shaders.
	 */
	public void updateShaderUniforms() {
		auraShader.begin();
		// auraStrength reaches 0.77 from asset loading, gains up to 0.07 from the boundary thread
		// and 0.16 from the physics thread, so the angle approaches 6.28 radians; 0.5 gives 3.14.
		auraShader.setUniformf(angleLocation, 6.28f * auraStrength);
		auraShader.end();
		angleShader.begin();
		angleShader.setUniformf(angleAngleLocation, 6.28f * auraStrength);
		angleShader.end();
	}

	@Override
	public void hide() {
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void resize(int width, int height) {

	}

	/**
	 * For every country node of every primary track, finds the edges of each mesh part that belong
	 * to only one triangle and adds them as a line mesh part, drawn by a new 'bound_' node;
	 * results go to regionList and done is set last.
	 */
	public class BoundaryBuilder implements Runnable {

		/**
		 * Node count across all primary tracks, used to split boundsStep into per-node increments.
		 */
		public int totalRegionWeight;

		/**
		 * Volatile so the render thread sees this flag, and the writes made before it.
		 */
		public volatile boolean done = false;

		/**
		 * Scratch lists reused and cleared for each mesh part: edgeTriangles holds the part's
		 * triangles, vertArray the line indices.
		 */
		public ObjectList<LoadingScreen.Triangle> edgeTriangles = new ObjectList<LoadingScreen.Triangle>(
				1000);

		public ObjectList<Short> vertArray = new ObjectList<Short>();

		/**
		 * A linear scan, so testing every edge of a part takes time quadratic in its triangle
		 * count. Matching is by index, not position. Example: for (0,1,2) and (2,1,3), edge 1-2 of
		 * the first is shared, while 0-1 and 2-0 are free.
		 */
		public boolean isEdgeFree(short a, short b, Triangle me,
				ObjectList<LoadingScreen.Triangle> triangles) {
			for (int i = 0; i < triangles.size; i++) {
				Triangle t = triangles.get(i);
				// Ignore the current triangle.
				if (t == me) {
					continue;
				}
				// Only count triangles which contain both key vertices.
				if ((a == t.vertexA || a == t.vertexB || a == t.vertexC)
						&& (b == t.vertexA || b == t.vertexB || b == t.vertexC)) {
					// If another triangle shares these two vertices, the edge
					// is not free
					return false;
				}
			}
			// If no triangle shares that edge, it is free
			return true;
		}

		public boolean isDone() {
			return done;
		}

		@Override
		public void run() {
			totalRegionWeight = 0;
			for (Model g : state.assets.primaryTracks) {
				totalRegionWeight += g.nodes.size;
			}
			for (Model g : state.assets.primaryTracks) {
				// Copy the model's data so boundary nodes can be added to it.
				GlobeModelBuilder t = new GlobeModelBuilder();
				t.build(g);
				// Declared outside the node loop, so each lookup below replaces the previous
				// result.
				ModelMesh part = null;
				ModelMeshPart mesh = null;

				for (ModelNode b : t.nodes) {
					// Skip boundary, hidden and arctic nodes.
					if (b.id.startsWith("bound")
							|| b.id.startsWith("_")
							|| b.id.startsWith("arc")) {
						continue;
					}
					// The boundary node copies the country node's rotation
					// and mesh.
					Bone node = new Bone();

					// PhysicsLoader sends node ids starting with 'bound' to modelsB, and this loop
					// skips them.
					node.id = "bound_" + b.id;
					node.rotation = new Quaternion(b.rotation);
					node.meshId = b.meshId;
					// Each part of the source node yields one boundary mesh part and one node
					// part.
					for (int i = 0; i < b.parts.length; i++) {
						ModelNodePart ma = b.parts[i];
						// Find the mesh the node references.
						for (ModelMesh p : t.meshes) {
							if (p.id.equals(b.meshId)) {
								part = p;
								break;
							}
						}
						// Find the mesh part this node part refers to.
						for (ModelMeshPart m : part.parts) {
							if (m.id.equals(ma.meshPartId)) {
								mesh = m;
							}
						}
						vertArray.clear();
						edgeTriangles.clear();
						// build a list of all triangles.
						for (int j = 0; j < mesh.indices.length; j += 3) {
							short a = mesh.indices[j], b2 = mesh.indices[j + 1], c = mesh.indices[j + 2];
							LoadingScreen.Triangle tri = new LoadingScreen.Triangle(a, b2, c);
							edgeTriangles.add(tri);
						}

						// find all boundary vertices.
						for (LoadingScreen.Triangle tri : edgeTriangles) {
							// An edge no other triangle shares lies on the
							// boundary; keep both of its vertices.
							if (isEdgeFree(tri.vertexA, tri.vertexB, tri, edgeTriangles)) {
								// Continuing the example, (0,1,2) adds 0,1 and 2,0, and (2,1,3)
								// adds 1,3 and 3,2: eight indices, four segments tracing the
								// outline.
								vertArray.add(tri.vertexA);
								vertArray.add(tri.vertexB);
							}

							if (isEdgeFree(tri.vertexB, tri.vertexC, tri, edgeTriangles)) {
								vertArray.add(tri.vertexB);
								vertArray.add(tri.vertexC);
							}

							if (isEdgeFree(tri.vertexC, tri.vertexA, tri, edgeTriangles)) {
								vertArray.add(tri.vertexC);
								vertArray.add(tri.vertexA);
							}
						}
						// Create a new boundary mesh part, drawn as lines.
						ModelMeshPart boundary = new ModelMeshPart();
						boundary.id = mesh + "_bound";
						// The count is always even, since each free edge adds two indices.
						boundary.indices = new short[vertArray.size];
						for (int j = 0; j < vertArray.size; j++) {
							boundary.indices[j] = vertArray.get(j);
						}
						// Primitive type 1 is GL_LINES, so each consecutive pair of indices is
						// drawn as one segment.
						boundary.primitiveType = 1;
						// The mesh's parts array is rebuilt with the new part appended, since Java
						// arrays cannot grow.
						ObjectList<ModelMeshPart> list = new ObjectList<ModelMeshPart>(part.parts);
						list.add(boundary);
						part.parts = list.toArray(ModelMeshPart.class);
						// build a new MeshAttribute to associate the node with
						// the boundary mesh.
						MeshAttribute patt = new MeshAttribute();

						patt.materialId = "bound";
						// Links the node part to the new mesh part through the id string assigned
						// above.
						patt.meshPartId = boundary.id;
						ObjectList<ModelNodePart> nodeBounds = new ObjectList<ModelNodePart>();
						// Append this bound to the node's existing parts.
						if (node.parts != null) {
							nodeBounds.addAll(node.parts);
						}
						nodeBounds.add(patt);
						node.parts = nodeBounds.toArray(ModelNodePart.class);
					}
					t.nodes.add(node);
					// Progress is added through postRunnable rather than written from this worker
					// thread; each node adds boundsStep / totalRegionWeight, e.g. 0.07 / 140 =
					// 0.0005.
					GameHolder.preferences.postRunnable(new Runnable() {
						@Override
						public void run() {
							auraStrength += boundsStep / totalRegionWeight;
						}
					});
				}

				// The extended model data is turned into models once every
				// region is done.
				regionList.add(t);
			}
			// Notify the Screen that the boundary meshes are ready.
			done = true;
		}
	}

	/**
	 * Builds the collision world, loads the user's saved totals, turns each node into a
	 * CountryBody, a CountryActor or nothing, then derives per-continent ratios and badges; done
	 * is set last.
	 */
	public class PhysicsLoader implements Runnable {

		@Override
		public void run() {
			// n is scratch for the latitude axis below. The flag scale makes billboards twice the
			// font line height: a line height of 24 over a 'ukr' region height of 32 gives 1.5.
			Vector3 n = new Vector3();

			// Scale applied to the flag sprites.
			float diameter = state.assets.dataStore.playRegularFont.getLineHeight() * 2
					/ state.assets.tinyFlagsAtlas.findRegion("ukr").getRegionHeight();

			// The world must exist before the loop, which adds collision objects to it.
			state.collisionConfig = new btDefaultCollisionConfiguration();
			state.dispatcher = new btCollisionDispatcher(state.collisionConfig);
			state.broadphase = new btDbvtBroadphase();
			state.collisionWorld = new btCollisionWorld(state.dispatcher,
					state.broadphase, state.collisionConfig);
			state.disposables.add(state.broadphase);
			state.disposables.add(state.dispatcher);
			state.disposables.add(state.collisionConfig);
			// Single quotes are doubled to keep the name inside the SQL string literal.
			queryResult = state.database
					.query("SELECT ext_time, ext_timer, ext_points FROM users WHERE name = '"
							+ userName.replace("'", "''") + "'");
			// If the user has no row, the game screen keeps its defaults.
			if (queryResult.next()) {
				state.elapsedTime = queryResult.getInt(0);
				state.timeDisplayValue = state.elapsedTime;
				state.roundTime = queryResult.getInt(1);
				// ext_timer 45 gives a penalty of 15; 75 gives 0.
				state.penaltyTime = Math.max(0f, 60f - state.roundTime);
				state.penaltyTimeDisplay = state.penaltyTime;
				state.scoreDisplay = queryResult.getInt(2);
				state.totalScore = (int) state.scoreDisplay;
				state.displayedScoreValue = state.scoreDisplay;
			}

			// Set before any progress is posted, because the posted runnables divide by it.
			totalWeight = 0;
			for (CountryGroup g : state.assets.primaryTracks) {
				totalWeight += g.nodes.size;
			}
			for (int i = 0; i < state.assets.primaryTracks.size; i++) {
				CountryGroup g2 = state.assets.primaryTracks.get(i);
				for (int j = 0; j < g2.nodes.size; j++) {
					CityItem e2 = g2.nodes.get(j);
					// Routing: three-letter ids other than 'rus' become CountryBody entries, 'rus'
					// gets a plain actor, ids not starting with 'bound' or '_' get coloured
					// actors, 'bound' ids go to modelsB, and '_' ids get nothing.
					if (e2.id.length() == 3) {
						if (!e2.id.equals("rus")) {
							// The user name is quoted as an SQL identifier.
							String quotedUser = userName.replace("\"", "\"\"");
							// Joins the user's table with countries and cities on this id, keeping
							// only the capital city; localField from the bundle picks the
							// localized name column for both tables.
							queryResult = state.database
									.query("SELECT \"user_"
											+ quotedUser
											+ "\".ext_time, "
											+ "\"user_"
											+ quotedUser
											+ "\".ext_s_fails, "
											+ "\"user_"
											+ quotedUser
											+ "\".ext_f_fails, "
											+ "\"user_"
											+ quotedUser
											+ "\".ext_c_fails, "
											+ "countries."
											+ state.assets.bundle
													.get("localField")
											+ ", "
											+ "cities."
											+ state.assets.bundle
													.get("localField")
											+ ", "
											+ "cities.latitude + cities.lat_shift, "
											+ "cities.longitude + cities.long_shift, "
											+ "countries.continent_id, "
											+ "countries.name_as_capital, "
											+ "countries.lat_shift, "
											+ "countries.long_shift, "
											+ "countries.cap_flip, "
											+ "countries.name_as_fake, "
											+ "countries.dist_to_annotate FROM \"user_"
											+ quotedUser + "\", "
											+ "countries, "
											+ "cities WHERE "
											+ "\"user_"
											+ quotedUser
											+ "\"._id = '"
											+ (e2.id)
											+ "' AND countries._id = '"
											+ (e2.id)
											+ "' AND "
											+ "countries._id = '"
											+ (e2.id)
											+ "' AND "
											+ "cities.country_id = countries._id AND "
											+ "cities.capital = 1;");
							int extTime, extSFails, extFFails, extCFails;
							String capitalField, countryField, continentField;
							float capitalLatitude, capitalLongitude, latShift, longShift;
							boolean solved, extSf, extFf, extCf, nameAsCapital, capFlip;
							boolean nameAsFake;
							int distToAnnotate;
							// A node with no matching row gets no CountryBody but still counts
							// toward progress.
							if (queryResult.next()) {
								extTime = queryResult.getInt(0);
								extSFails = queryResult.getInt(1);
								extFFails = queryResult.getInt(2);
								extCFails = queryResult.getInt(3);
								// The formatter gets 0 for the country name and 1 for the capital;
								// a null capital stays null.
								countryField = (game.nameFormatter.format(
										queryResult.getString(4), 0));
								capitalField = queryResult.getString(5);
								if (capitalField != null) {
									capitalField = (game.nameFormatter.format(
											capitalField, 1));
								}

								capitalLatitude = queryResult.getFloat(6);
								capitalLongitude = queryResult.getFloat(7);
								continentField = queryResult.getString(8);
								// Integer flags count as true only when positive.
								nameAsCapital = queryResult.getInt(9) > 0 ? true
										: false;
								latShift = queryResult.getFloat(10);
								longShift = queryResult.getFloat(11);
								capFlip = queryResult.getInt(12) > 0 ? true
										: false;
								nameAsFake = queryResult.getInt(13) > 0 ? true
										: false;
								distToAnnotate = queryResult.getInt(14);
								if (extSFails > 0) {
									extSf = true;
								} else {
									extSf = false;
								}
								if (extFFails > 0) {
									extFf = true;
								} else {
									extFf = false;
								}
								if (extCFails > 0) {
									extCf = true;
								} else {
									extCf = false;
								}
								btCollisionShape shape;
								// A negative ext_time marks the country unsolved: it gets a static
								// collision shape from the matching node of secondaryTracks at
								// index i and counts toward its continent's rounds left. Otherwise
								// it counts as solved and gets no shape.
								if (!(extTime >= 0)) {
									shape = ShapeFactory
											.obtainStaticNodeShape(
													state.assets.secondaryTracks
															.get(i)
															.getNode(e2.id),
													true);
									// Misses are added in both branches; a continent_id outside
									// the six codes matches no case and changes no continent
									// total, and a null one makes the switch throw
									// NullPointerException.
									switch (continentField) {
									case "af":
										state.afRoundsLeft++;
										if (extSf) {
											state.afRound1Misses += extSFails;
										}
										if (extFf) {
											state.afRound2Misses += extFFails;
										}
										if (extCf) {
											state.afRound3Misses += extCFails;
										}
										break;
									case "as":
										state.asRoundsLeft++;
										if (extSf) {
											state.asRound1Misses += extSFails;
										}
										if (extFf) {
											state.asRound2Misses += extFFails;
										}
										if (extCf) {
											state.asRound3Misses += extCFails;
										}
										break;
									case "au":
										state.auRoundsLeft++;
										if (extSf) {
											state.auRound1Misses += extSFails;
										}
										if (extFf) {
											state.auRound2Misses += extFFails;
										}
										if (extCf) {
											state.auRound3Misses += extCFails;
										}
										break;
									case "eu":
										state.euRoundsLeft++;
										if (extSf) {
											state.euRound1Misses += extSFails;
										}
										if (extFf) {
											state.euRound2Misses += extFFails;
										}
										if (extCf) {
											state.euRound3Misses += extCFails;
										}
										break;
									case "na":
										state.naRoundsLeft++;
										if (extSf) {
											state.naRound1Misses += extSFails;
										}
										if (extFf) {
											state.naRound2Misses += extFFails;
										}
										if (extCf) {
											state.naRound3Misses += extCFails;
										}
										break;
									case "sa":
										state.saRoundsLeft++;
										if (extSf) {
											state.saRound1Misses += extSFails;
										}
										if (extFf) {
											state.saRound2Misses += extFFails;
										}
										if (extCf) {
											state.saRound3Misses += extCFails;
										}
										break;
									}
									solved = false;
								} else {
									state.countryTally++;
									switch (continentField) {
									case "af":
										state.afSolved++;
										if (extSf) {
											state.afRound1Misses += extSFails;
										}
										if (extFf) {
											state.afRound2Misses += extFFails;
										}
										if (extCf) {
											state.afRound3Misses += extCFails;
										}
										break;
									case "as":
										state.asSolved++;
										if (extSf) {
											state.asRound1Misses += extSFails;
										}
										if (extFf) {
											state.asRound2Misses += extFFails;
										}
										if (extCf) {
											state.asRound3Misses += extCFails;
										}
										break;
									case "au":
										state.auSolved++;
										if (extSf) {
											state.auRound1Misses += extSFails;
										}
										if (extFf) {
											state.auRound2Misses += extFFails;
										}
										if (extCf) {
											state.auRound3Misses += extCFails;
										}
										break;
									case "eu":
										state.euSolved++;
										if (extSf) {
											state.euRound1Misses += extSFails;
										}
										if (extFf) {
											state.euRound2Misses += extFFails;
										}
										if (extCf) {
											state.euRound3Misses += extCFails;
										}
										break;
									case "na":
										state.naSolved++;
										if (extSf) {
											state.naRound1Misses += extSFails;
										}
										if (extFf) {
											state.naRound2Misses += extFFails;
										}
										if (extCf) {
											state.naRound3Misses += extCFails;
										}
										break;
									case "sa":
										state.saSolved++;
										if (extSf) {
											state.saRound1Misses += extSFails;
										}
										if (extFf) {
											state.saRound2Misses += extFFails;
										}
										if (extCf) {
											state.saRound3Misses += extCFails;
										}
										break;
									}
									solved = true;
									shape = null;
								}
								CountryBody e3 = new CountryBody(
										state.assets.primaryTracks.get(i),
										e2.id,
										countryField,
										continentField,
										shape,
										solved);
								e3.capitalName = capitalField;
								// selectable is cleared unless name_as_fake is positive.
								if (!nameAsFake) {
									e3.selectable = false;
								}
								e3.nameAsCapital = nameAsCapital;
								e3.capitalLatitude = capitalLatitude;
								e3.capitalLongitude = capitalLongitude;
								e3.hasSuccessFails = extSf;
								e3.hasFailFails = extFf;
								e3.hasCapitalFails = extCf;
								e3.distToAnnotate = distToAnnotate;
								// Never below 60, otherwise 10 less than distToAnnotate: 100 gives
								// 90, 50 gives 60.
								e3.innerAnnotateDistance = Math.max(e3.distToAnnotate - 10, 60);
								// Only solved countries go into activeCountries; every country
								// with a row goes into countries.
								if (solved) {
									state.activeCountries.add(e3);
								}
								// The longitude shift comes first, about Y, in degrees as
								// Vector3.rotate takes them.
								if (longShift != 0) {
									e3.direction.rotate(Vector3.Y,
											(longShift));
								}
								if (latShift != 0) {
									// (x, y, z) crossed with (0, 1, 0) is (-z, 0, x): a horizontal
									// axis perpendicular to the shifted direction, so rotating
									// about it tilts the direction toward or away from Y.
									n.set(e3.direction).crs(Vector3.Y).y = 0;
									e3.direction.rotate(n,
											(latShift));
								}
								// Latitude turns X about Z, then longitude turns it about Y, at
								// radius 29.9: (0, 0) gives (29.9, 0, 0), latitude 90 gives (0,
								// 29.9, 0).
								e3.capitalPosition = Vector3.X.cpy()
										.rotate(Vector3.Z,
												capitalLatitude)
										.rotate(Vector3.Y,
												capitalLongitude)
										.scl(29.9f);
								e3.billboard = new Billboard(state.assets.tinyFlagsAtlas.findRegion(e2.id));
								e3.billboard.setOriginCenter();
								e3.billboard.setScale(diameter);
								e3.capitalFlipped = capFlip;
								if (e3.collisionObject != null) {
									state.collisionWorld.addCollisionObject(e3.collisionObject);
								}
								state.countries.add(e3);
							}
						} else {
							// 'rus' gets only a midnight-coloured actor and no CountryBody.
							CountryActor a2 = new CountryActor(state.assets.primaryTracks.get(i), e2.id);
							a2.materials.get(0).set(ColorUtil.toAttribute(Colors.midnight));
							state.modelsA.add(a2);
						}
					} else if (!e2.id.startsWith("bound")) {
						if (!e2.id.startsWith("_")) {
							CountryActor a2 = new CountryActor(
									state.assets.primaryTracks.get(i),
									e2.id);
							// 'arctic' is coloured paleBlue, every other id on this route cobalt.
							if (e2.id.equals("arctic")) {
								a2.materials.get(0).set(ColorUtil.toAttribute(Colors.paleBlue));
							} else {
								a2.materials.get(0).set(ColorUtil.toAttribute(
										Colors.cobalt));
							}
							state.modelsA.add(a2);
						}
					} else {
						CountryActor a2 = new CountryActor(state.assets.primaryTracks.get(i), e2.id);
						state.modelsB.add(a2);
					}
					// Posted for every node, whatever its route, so this stage adds regionStep in
					// total, e.g. 0.16 / 200 = 0.0008 per node.
					GameHolder.preferences.postRunnable(new Runnable() {
						@Override
						public void run() {
							auraStrength += regionStep / totalWeight;
						}
					});
				}
			}

			// The ratio is solved over solved plus left: 3 and 1 give 0.75. A badge needs at least
			// one solved, none left and zero misses in that round; the same rule repeats for each
			// continent below.
			if (state.afSolved == 0) {
				state.afRatio = 0;
			} else {
				state.afRatio = state.afSolved
						/ (float) (state.afSolved + state.afRoundsLeft);
				if (state.afRoundsLeft == 0) {
					if (state.afRound1Misses == 0) {
						state.afBadge1 = true;
					}
					if (state.afRound2Misses == 0) {
						state.afBadge2 = true;
					}
					if (state.afRound3Misses == 0) {
						state.afBadge3 = true;
					}
				}
			}
			if (state.asSolved == 0) {
				state.asRatio = 0;
			} else {
				state.asRatio = state.asSolved
						/ (float) (state.asSolved + state.asRoundsLeft);
				if (state.asRoundsLeft == 0) {
					if (state.asRound1Misses == 0) {
						state.asBadge1 = true;
					}
					if (state.asRound2Misses == 0) {
						state.asBadge2 = true;
					}
					if (state.asRound3Misses == 0) {
						state.asBadge3 = true;
					}
				}
			}
			if (state.auSolved == 0) {
				state.auRatio = 0;
			} else {
				state.auRatio = state.auSolved
						/ (float) (state.auSolved + state.auRoundsLeft);
				if (state.auRoundsLeft == 0) {
					if (state.auRound1Misses == 0) {
						state.auBadge1 = true;
					}
					if (state.auRound2Misses == 0) {
						state.auBadge2 = true;
					}
					if (state.auRound3Misses == 0) {
						state.auBadge3 = true;
					}
				}
			}
			if (state.euSolved == 0) {
				state.euRatio = 0;
			} else {
				state.euRatio = state.euSolved
						/ (float) (state.euSolved + state.euRoundsLeft);
				if (state.euRoundsLeft == 0) {
					if (state.euRound1Misses == 0) {
						state.euBadge1 = true;
					}
					if (state.euRound2Misses == 0) {
						state.euBadge2 = true;
					}
					if (state.euRound3Misses == 0) {
						state.euBadge3 = true;
					}
				}
			}
			if (state.naSolved == 0) {
				state.naRatio = 0;
			} else {
				state.naRatio = state.naSolved
						/ (float) (state.naSolved + state.naRoundsLeft);
				if (state.naRoundsLeft == 0) {
					if (state.naRound1Misses == 0) {
						state.naBadge1 = true;
					}
					if (state.naRound2Misses == 0) {
						state.naBadge2 = true;
					}
					if (state.naRound3Misses == 0) {
						state.naBadge3 = true;
					}
				}
			}
			if (state.saSolved == 0) {
				state.saRatio = 0;
			} else {
				state.saRatio = state.saSolved
						/ (float) (state.saSolved + state.saRoundsLeft);
				if (state.saRoundsLeft == 0) {
					if (state.saRound1Misses == 0) {
						state.saBadge1 = true;
					}
					if (state.saRound2Misses == 0) {
						state.saBadge2 = true;
					}
					if (state.saRound3Misses == 0) {
						state.saBadge3 = true;
					}
				}
			}
			// Solved countries plus the ones still left on every continent.
			state.unusedCounter = state.countryTally + state.afRoundsLeft
					+ state.asRoundsLeft + state.auRoundsLeft
					+ state.euRoundsLeft + state.naRoundsLeft
					+ state.saRoundsLeft;

			// Shuffled after all bodies are added; activeCountries keeps node order.
			state.countries.shuffle();

			// Notify the Screen that the model and physics data have
			// finished loading.
			done = true;
		}

		public volatile boolean done = false;

		/**
		 * Node count over all primary tracks, the divisor for each regionStep increment.
		 */
		public int totalWeight;

		public boolean isDone() {
			return done;
		}
	}
	
	/**
	 * Holds the three vertex indices of one triangle from a mesh part's index array; isEdgeFree
	 * compares instances by reference to skip the triangle being tested.
	 */
	public class Triangle {

		public short vertexA;
		public short vertexB;
		public short vertexC;

		public Triangle(short a, short b, short c) {
			vertexA = a;
			vertexB = b;
			vertexC = c;
		}
	}
}
