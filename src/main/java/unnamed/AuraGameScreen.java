/*
 * Shows a loading screen while the game's data is prepared in three phases, then hands over to a
 * prepared RoundScreen. render first polls the asset manager. When that finishes, a
 * BoundsBuilderTask thread adds outline mesh parts to each globe model. After that, a
 * WorldLoaderTask thread builds the collision world, the per-country bodies and the statistics
 * from the database. Each phase adds its share to the shared progress value, which becomes the
 * angle uniform of two full-screen shader passes drawn between the textured sprites, and the tasks
 * report completion through volatile done flags that render checks every frame.
 */
package unnamed;

import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.bullet.collision.btCollisionDispatcher;
import com.badlogic.gdx.physics.bullet.collision.btCollisionObject;
import com.badlogic.gdx.physics.bullet.collision.btCollisionShape;
import com.badlogic.gdx.physics.bullet.collision.btCollisionWorld;
import com.badlogic.gdx.physics.bullet.collision.btDbvtBroadphase;
import com.badlogic.gdx.physics.bullet.collision.btDefaultCollisionConfiguration;
import com.badlogic.gdx.utils.BufferUtils;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import com.badlogic.gdx.graphics.g3d.model.MeshPart;
import com.badlogic.gdx.assets.loaders.ModelLoader;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.TextureAtlasData.Region;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.TimeUtils;
import com.badlogic.gdx.physics.bullet.Bullet;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.model.data.ModelData;
import com.badlogic.gdx.graphics.g3d.model.data.ModelMesh;
import com.badlogic.gdx.graphics.g3d.model.data.ModelMeshPart;
import com.badlogic.gdx.graphics.g3d.model.data.ModelNode;
import com.badlogic.gdx.graphics.g3d.model.data.ModelNodePart;
import com.badlogic.gdx.graphics.GL20;

public class AuraGameScreen implements Screen {
	public Texture auraTexture, logoTexture, noWarTexture;
	public SpriteBatch batch;
	public long elapsedMillis;

	public AuraShaderProgram auraShader;
	public AuraShaderProgram outlineShader;

	public int auraRadiusLoc;
	public int halfResolutionLoc;
	public int angleLoc;
	public int outlineAuraRadiusLoc;
	public int outlineHalfResLoc;
	public int outlineAngleLoc;

	/**
	 * Four corners spanning -1 to 1 on both axes; drawAura and drawOutline pass them as two floats
	 * per vertex and draw all four, so the shaders run over the whole viewport.
	 */
	public float[] quadVertices = {
			-1f, -1f,
			-1f, 1f,
			1f, -1f,
			1f, 1f
	};

	/**
	 * Direct buffer copy of quadVertices, filled once in the constructor and reused every frame.
	 */
	public FloatBuffer quadBuffer;
	/**
	 * True only during the asset-manager phase of render; cleared when the bounds task is started.
	 */
	public boolean isLoading = true;
	/**
	 * Fraction of loading done. During the first phase render overwrites it every frame; later
	 * only the Runnables posted by the tasks add to it.
	 */
	public float progress = 0f;
	public Thread loaderThread;
	/**
	 * 0.25 for assets, 0.1 for bounds and 0.65 for the world loader add up to 1.0, so a complete
	 * load moves progress to about 1.0 and the angle to about one full turn.
	 */
	public float progressScale = 0.25f;
	public float boundsStep = 0.1f;
	public float loaderStep = 0.65f;
	public long loaderStartTime;
	public WorldLoaderTask loaderTask;

	public Thread boundsThread;
	public BoundsBuilderTask boundsTask;
	public long boundsStartTime;
	/**
	 * Filled by the bounds task with one built model description per source model, then turned
	 * into Model objects by render once the task is done.
	 */
	public ObjectList<ModelData> countryList = new ObjectList<>();

	public ScreenManager game;
	public float fadeTimer = 0f;
	public String userName;
	public String assetsName;
	public RoundScreen gameState;
	/**
	 * Read from the settings when the screen is created; resize does not update them.
	 */
	public int screenWidth = Globals.settings.getWidth();
	public int screenHeight = Globals.settings.getHeight();

	/**
	 * Cursor reused by WorldLoaderTask; each new query replaces it.
	 */
	public QueryResult resultSet;

	public int positionLoc;
	public int outlinePositionLoc;

	public AuraGameScreen(ScreenManager game, String userName, String assetsName) {
		this.game = game;
		this.userName = userName;
		this.assetsName = assetsName;
		gameState = new RoundScreen(game, userName);
		// Bullet must be initialised before WorldLoaderTask creates the collision classes, and
		// this runs well before that task starts.
		Bullet.init();
		gameState.rayPicker = new RayPicker();
		gameState.assets = new Assets(assetsName);

		quadBuffer = BufferUtils.newFloatBuffer(8);
		quadBuffer.put(quadVertices);
		((Buffer) quadBuffer).rewind();
	}

	@Override
	public void pause() {

	}

	@Override
	public void resume() {

	}

	@Override
	public void dispose() {
		disposeTextures();
		batch.dispose();
		auraShader.dispose();
		outlineShader.dispose();
	}

	@Override
	public void hide() {
	}

	@Override
	public void show() {
		// Batch sized for two sprites, the most drawn between one begin and end in render.
		batch = new SpriteBatch(2);

		auraTexture = new Texture(gameState.assets.resolver.resolve("images/aura.png"));
		logoTexture = new Texture(gameState.assets.resolver.resolve("images/logo.png"));
		noWarTexture = new Texture(Globals.sprites.internal("images/nowar.png"));

		Texture.TextureFilter filter = Texture.TextureFilter.Linear;
		noWarTexture.setFilter(filter, filter);
		auraTexture.setFilter(filter, filter);
		logoTexture.setFilter(filter, filter);

		addAura();
		// The shaders must exist before applyAuraUniforms, which uses the locations these init
		// methods store.
		initAuraShader();
		initOutlineShader();
		// The radius is a quarter of the width, for example 270 pixels on a 1080-wide screen.
		applyAuraUniforms(gameState.screenWidth * 0.25f);
		// Only queues the assets; the loading itself happens in render through update calls.
		gameState.assets.queueAssets();
		Globals.gl.glViewport(0, 0, Globals.settings.getWidth(), Globals.settings.getHeight());
		Globals.gl.glEnable(34370);
		Globals.gl.glClearColor(0f, 0.016f, 0.078f, 1f);

		Globals.settings.setContinuousRendering(true);
	}

	/**
	 * Sets the values that stay fixed for both shaders: the radius and half the screen size, which
	 * for 1080 by 1920 is (540, 960). The angle changes each frame in updateShaderTimes.
	 */
	public void applyAuraUniforms(float auraRadius) {
		float resolutionX = gameState.screenWidth;
		float resolutionY = gameState.screenHeight;
		Vector2 halfRes = new Vector2(resolutionX * 0.5f, resolutionY * 0.5f);
		auraShader.begin();
		auraShader.setUniformf(auraRadiusLoc, auraRadius);
		auraShader.setUniformf(halfResolutionLoc, halfRes);

		outlineShader.begin();
		outlineShader.setUniformf(outlineAuraRadiusLoc, auraRadius);
		outlineShader.setUniformf(outlineHalfResLoc, halfRes);
	}

	@Override
	public void render(float delta) {
		// Phase one accumulates elapsedMillis (a delta of 0.016 seconds adds 16) and maps
		// asset-manager progress into the first quarter.
		if (isLoading) {
			elapsedMillis += 1000 * delta;
			progress = gameState.assets.assets.getProgress() * progressScale;

			// update returns true once every queued asset is loaded. The steps below use those
			// assets and queue the skin, which finishLoading then loads synchronously before
			// loadSkin.
			if (gameState.assets.assets.update()) {
				gameState.assets.configureFlags();
				gameState.assets.collectTextures();
				gameState.assets.assignFonts();
				gameState.assets.queueSkin();

				gameState.assets.assets.finishLoading();
				gameState.assets.loadSkin();
				gameState.assets.loadAnswerDrawables();
				gameState.assets.createSounds();
				gameState.assets.createWinSound();
				gameState.assets.loadBundle();

				// Integer division: a width of 1080 gives a scale of 2.
				gameState.assets.scaleEmitters(screenWidth / 400);
				gameState.assets.starEmitter2.setPosition(screenWidth * 0.5f, screenHeight * 0.5f);
				gameState.assets.starEmitter3.setPosition(screenWidth * 0.5f, screenHeight * 0.5f);
				gameState.assets.starEmitter6.setPosition(screenWidth * 0.5f, screenHeight * 0.5f);

				// The bounds task starts only after the assets are final, because its run reads
				// gameState.assets.textures. From here on progress is no longer overwritten, since
				// isLoading is now false.
				boundsTask = new BoundsBuilderTask();
				loaderThread = new Thread(boundsTask);
				loaderThread.start();
				boundsStartTime = Clock.now();
				isLoading = false;
			}
		} else if (boundsTask.isDone() && loaderTask == null) {
			gameState.assets.unloadTextures();
			gameState.assets.textures.clear();
			for (ModelData region : countryList) {
				gameState.assets.textures.add(new Model(region));
			}

			loaderTask = new WorldLoaderTask();
			boundsThread = new Thread(loaderTask);
			boundsThread.start();
			loaderStartTime = Clock.now();
		} else if (loaderTask != null && loaderTask.isDone()) {
			if (fadeTimer < 0.2f) {
				fadeTimer += delta;
			} else {
				Globals.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT | (Globals.settings.getBufferFormat().coverageSampling ? GL20.GL_COVERAGE_BUFFER_BIT_NV : 0));
				loaderTask = null;
				boundsTask = null;
				game.showScreen(gameState);
				return;
			}
		}

		// Every phase falls through to here, so the loading picture is drawn on each frame until
		// the switch.
		Globals.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT | (Globals.settings.getBufferFormat().coverageSampling ? GL20.GL_COVERAGE_BUFFER_BIT_NV : 0));

		batch.begin();
		// Square of side screenWidth, centered vertically: on 1080 by 1920 it spans y 420 to 1500.
		batch.draw(auraTexture, 0, gameState.screenHeight * 0.5f - gameState.screenWidth * 0.5f, gameState.screenWidth, gameState.screenWidth);
		batch.end();
		// Angle uniforms are set before drawAura so both passes use this frame's progress.
		updateShaderTimes();
		Globals.gl.glEnable(3042);
		drawAura();
		batch.begin();
		batch.draw(logoTexture, 0, gameState.screenHeight * 0.5f - gameState.screenWidth * 0.5f, gameState.screenWidth, gameState.screenWidth);
		// Strip half the width wide and a tenth of it tall, centered horizontally: on a 1080-wide
		// screen it is 540 by 108 at (270, 108).
		batch.draw(noWarTexture, screenWidth * 0.25f, screenWidth * 0.1f, screenWidth * 0.5f, screenWidth * 0.1f);
		batch.end();
		Globals.gl.glEnable(3042);
		drawOutline();
	}

	@Override
	public void resize(int width, int height) {

	}

	public void addAura() {
		// Creates the aura actor from the assets' overlay and keeps it among the round's
		// decorations.
		AuraActor auraActor = new AuraActor(gameState.assets.overlay);

		gameState.decorations.add(auraActor);
	}

	public void disposeTextures() {
		auraTexture.dispose();
		logoTexture.dispose();
		noWarTexture.dispose();
	}

	public void drawOutline() {
		// Binds the outline shader and feeds quadBuffer to its position attribute, drawing all
		// four vertices.
		outlineShader.begin();
		Globals.gl.glEnableVertexAttribArray(outlinePositionLoc);
		Globals.gl.glVertexAttribPointer(outlinePositionLoc, 2, 5126, false, 0, quadBuffer);
		Globals.gl.glDrawArrays(5, 0, 4);
	}

	public void drawAura() {
		// Same steps as drawOutline, but with the aura shader and its own attribute location.
		auraShader.begin();
		Globals.gl.glEnableVertexAttribArray(positionLoc);
		Globals.gl.glVertexAttribPointer(positionLoc, 2, 5126, false, 0, quadBuffer);
		Globals.gl.glDrawArrays(5, 0, 4);
	}

	public void initOutlineShader() {
		// Uses the same vertex shader as initAuraShader with a different fragment shader. The
		// locations are stored in the outline fields that applyAuraUniforms, updateShaderTimes and
		// drawOutline read.
		String vs = UiConstants.vertexSphereShaderE;
		String fs = UiConstants.fragmentFlashShader;
		outlineShader = new AuraShaderProgram(vs, fs);
		outlineShader.checkCompiled();

		outlineAuraRadiusLoc = outlineShader.getUniformLocation("u_auraRadius");
		outlineHalfResLoc = outlineShader.getUniformLocation("u_halfResolution");
		outlineAngleLoc = outlineShader.getUniformLocation("u_angle");
		outlinePositionLoc = outlineShader.getAttributeLocation("a_position");
	}

	public void initAuraShader() {
		String vs = UiConstants.vertexSphereShaderE;
		String fs = UiConstants.fragmentSectorShader;
		auraShader = new AuraShaderProgram(vs, fs);
		auraShader.checkCompiled();

		// Locations are looked up once so the per-frame calls can pass ints instead of names.
		auraRadiusLoc = auraShader.getUniformLocation("u_auraRadius");
		halfResolutionLoc = auraShader.getUniformLocation("u_halfResolution");
		angleLoc = auraShader.getUniformLocation("u_angle");
		positionLoc = auraShader.getAttributeLocation("a_position");
	}

	public void updateShaderTimes() {
		auraShader.begin();
		// Turns progress into an angle: 0.5 gives 3.14, a half turn.
		auraShader.setUniformf(angleLoc, progress * 6.28f);
		outlineShader.begin();
		outlineShader.setUniformf(outlineAngleLoc, progress * 6.28f);
	}

	/**
	 * Three vertex indices of one triangle, read in order from a mesh part's index array.
	 */
	public class Triangle {
		public short indexA, indexB, indexC;

		public Triangle(short indexA, short indexB, short indexC) {
			this.indexA = indexA;
			this.indexB = indexB;
			this.indexC = indexC;
		}
	}

	/**
	 * Adds to every country model an outline ("bound") mesh part made of the edges that belong to only one triangle.
	 */
	public class BoundsBuilderTask implements Runnable {
		/**
		 * Node count over all source models, summed before building, so each node's progress step
		 * is boundsStep divided by it.
		 */
		public int totalBoundsCount;
		/**
		 * volatile so the render thread sees the value written after all countryList additions.
		 */
		public volatile boolean done = false;
		/**
		 * Reused for each mesh part and cleared before each is filled.
		 */
		public ObjectList<Triangle> triangles = new ObjectList<>(1000);
		/**
		 * Pairs of indices, two per outline edge, in the order they are found.
		 */
		public ObjectList<Short> boundaryVertices = new ObjectList<>();

		// an edge is on the outline when no other triangle contains both of its vertices
		public boolean isEdgeFree(short from, short to, Triangle currentTriangle, ObjectList<Triangle> triList) {
			// Scans every triangle of the part, so a full pass over n triangles costs about 3n²
			// checks. For (0,1,2) and (2,1,3), edge 1-2 of the first is found in the second and is
			// not free, while 0-1 and 2-0 are.
			for (int k = 0, s = triList.size; k < s; k++) {
				Triangle otherTri = triList.get(k);

				// Compares by identity, so only the triangle being tested is skipped; a second
				// triangle with the same indices still counts as a neighbour.
				if (otherTri != currentTriangle) {
					if ((from == otherTri.indexA || from == otherTri.indexB || from == otherTri.indexC) && (to == otherTri.indexA || to == otherTri.indexB || to == otherTri.indexC)) {
						return false;
					}
				}
			}
			return true;
		}

		public boolean isDone() {
			return done;
		}

		@Override
		public void run() {
			totalBoundsCount = 0;

			for (Model v : gameState.assets.textures) {
				totalBoundsCount += v.nodes.size;
			}

			for (Model v : gameState.assets.textures) {
				// The builder holds the model's description; the nodes and meshes below are edited
				// in it, and it is then stored in countryList.
				GlobeModelBuilder builder = new GlobeModelBuilder();
				builder.build(v);
				ModelMesh boundMesh = null;
				ModelMeshPart boundPart = null;

				for (ModelNode n : builder.nodes) {
					// Nodes with these prefixes, including outlines made earlier, get no outline
					// of their own.
					if (n.id.startsWith("bound") || n.id.startsWith("_") || n.id.startsWith("arc")) {
						continue;
					}

					// The new node takes the source node's rotation and mesh and will list one
					// outline part per source part.
					ModelNode boundNode = new ModelNode();
					boundNode.id = "bound_" + n.id;
					boundNode.rotation = new Quaternion(n.rotation);
					boundNode.meshId = n.meshId;

					for (int mi = 0; mi < n.parts.length; mi++) {
						ModelNodePart m = n.parts[mi];

						// Finds the mesh named by the node; the part search below then keeps the
						// last part whose id matches.
						for (ModelMesh o : builder.meshes) {
							if (o.id.equals(n.meshId)) {
								boundMesh = o;
								break;
							}
						}

						for (ModelMeshPart p : boundMesh.parts) {
							if (p.id.equals(m.meshPartId)) {
								boundPart = p;
							}
						}

						boundaryVertices.clear();
						triangles.clear();

						// Indices are read in triples, one triangle each.
						for (int i = 0; i < boundPart.indices.length; i += 3) {
							short vertex1 = boundPart.indices[i];
							short vertex2 = boundPart.indices[i + 1];
							short vertex3 = boundPart.indices[i + 2];

							Triangle newTriangle = new Triangle(vertex1, vertex2, vertex3);
							triangles.add(newTriangle);
						}

						// Each free edge adds its two indices. For the two triangles above this
						// gives 0-1, 2-0, 1-3 and 3-2: eight indices for four edges.
						for (Triangle currentTriangle : triangles) {
							if (isEdgeFree(currentTriangle.indexA, currentTriangle.indexB, currentTriangle, triangles)) {
								boundaryVertices.add(currentTriangle.indexA);
								boundaryVertices.add(currentTriangle.indexB);
							}

							if (isEdgeFree(currentTriangle.indexB, currentTriangle.indexC, currentTriangle, triangles)) {
								boundaryVertices.add(currentTriangle.indexB);
								boundaryVertices.add(currentTriangle.indexC);
							}

							if (isEdgeFree(currentTriangle.indexC, currentTriangle.indexA, currentTriangle, triangles)) {
								boundaryVertices.add(currentTriangle.indexC);
								boundaryVertices.add(currentTriangle.indexA);
							}
						}

						ModelMeshPart newPart = new ModelMeshPart();
						newPart.id = boundPart + "_bound";
						newPart.indices = new short[boundaryVertices.size];

						for (int q = 0; q < boundaryVertices.size; q++) {
							newPart.indices[q] = boundaryVertices.get(q);
						}

						newPart.primitiveType = 1;

						// The parts array is replaced with a copy that has the new part appended,
						// since an array can't grow.
						ObjectList<ModelMeshPart> list = new ObjectList<>(boundMesh.parts);
						list.add(newPart);
						boundMesh.parts = list.toArray(ModelMeshPart.class);

						ModelNodePart boundAttr = new ModelNodePart();
						boundAttr.materialId = "bound";
						boundAttr.meshPartId = newPart.id;
						ObjectList<ModelNodePart> attList = new ObjectList<>();

						// parts is null on the first source part, so the list starts empty then.
						if (boundNode.parts != null) {
							attList.addAll(boundNode.parts);
						}

						attList.add(boundAttr);

						boundNode.parts = attList.toArray(ModelNodePart.class);

					}

					// A source node with no parts leaves parts null, and no outline node is added
					// for it.
					if (boundNode.parts != null) {
						builder.nodes.add(boundNode);
					}

					// Posted as a Runnable instead of changing progress here on the worker thread.
					// With 200 nodes each step is 0.1 / 200 = 0.0005; skipped nodes post nothing,
					// so this phase can add less than 0.1.
					Globals.preferences.postRunnable(new Runnable() {

						@Override
						public void run() {
							progress += boundsStep / totalBoundsCount;

						}
					});

				}
				countryList.add(builder);
			}

			// Set last so all of countryList is in place before render sees the flag.
			done = true;
		}

	}

	public class WorldLoaderTask implements Runnable {
		/**
		 * Node count over all models, divided into loaderStep for each node's progress step.
		 */
		public int totalCount;
		/**
		 * volatile and set at the very end of run, so render reads finished results.
		 */
		public volatile boolean done = false;

		public boolean isDone() {
			return done;
		}

		@Override
		public void run() {

			// Scale that makes a flag sprite twice the font's line height: with a line height of
			// 30 and a region 60 high, the scale is 1.
			float worldScale = gameState.assets.fonts.playRegularFont.getLineHeight() * 2f / gameState.assets.flagsAtlas.findRegion("ukr").getRegionHeight();

			Vector3 axis = new Vector3();

			// The configuration is created first because both the dispatcher and the world take
			// it.
			gameState.collisionConfig = new btDefaultCollisionConfiguration();
			gameState.dispatcher = new btCollisionDispatcher(gameState.collisionConfig);
			gameState.broadphase = new btDbvtBroadphase();
			gameState.collisionWorld = new btCollisionWorld(gameState.dispatcher, gameState.broadphase, gameState.collisionConfig);
			gameState.models.add(gameState.broadphase);
			gameState.models.add(gameState.dispatcher);
			gameState.models.add(gameState.collisionConfig);

			// Doubling single quotes keeps the name inside the string literal. Without a row, the
			// fields below keep their values.
			resultSet = gameState.database.query("SELECT " + "fom_time, " + "fom_timer, " + "fom_points " + "FROM users WHERE name = '" + userName.replace("'", "''") + "'");

			if (resultSet.next()) {
				gameState.totalTime = resultSet.getInt(0);

				gameState.displayedTime = gameState.totalTime;
				gameState.countryTime = resultSet.getInt(1);
				gameState.points = resultSet.getInt(2);

				// The displayed values start equal to the loaded ones.
				gameState.targetPoints = (int)gameState.points;
				gameState.displayedPoints = gameState.points;
			}

			// Counts all nodes; with one posted step per node below, this phase adds loaderStep in
			// total.
			totalCount = 0;
			for (Model x : gameState.assets.textures) {
				totalCount += x.nodes.size;
			}

			// the user name is part of a quoted table name
			String safeUserName = userName.replace("\"", "\"\"");

			// Index ci also picks the matching extraTextures model for collision shapes, so both
			// lists must be in the same order.
			for (int ci = 0; ci < gameState.assets.textures.size; ci++) {
				Model v = gameState.assets.textures.get(ci);

				for (int i = 0; i < v.nodes.size; i++) {
					Node quiz = v.nodes.get(i);

					// Three-letter ids are countries; the other nodes are sorted by prefix below.
					if (quiz.id.length() == 3) {
						if (!quiz.id.equals("rus")) {
							// Retries until a row with an unshown fact comes back; the random
							// order picks one such fact.
							while (true) {
								resultSet = gameState.database.query("SELECT " + "\"user_" + safeUserName + "\".fom_time, " + "\"user_" + safeUserName + "\".fom_fails, " + "countries." + gameState.assets.bundle.get("localField") + ", "
										+ "countries.continent_id, " + "countries.lat_shift, " + "countries.long_shift, " + "countries.name_as_fake, " + "countries.dist_to_annotate, " + "countries.population, " + "facts."
										+ gameState.assets.bundle.get("localField") + ", " + "facts.rowid " + "FROM \"user_" + safeUserName + "\", countries, facts WHERE \"user_" + safeUserName + "\"._id = '" + quiz.id
										+ "' AND countries._id = '" + quiz.id + "' AND facts.country_id = '" + quiz.id + "' AND facts.shown = 0 AND countries._id = '" + quiz.id + "' ORDER BY RANDOM() LIMIT 1;");

								if (resultSet.next()) {
									// Column order follows the SELECT: 0 time, 1 fails, 2
									// localized name, 3 continent, 4 latitude shift, 5 longitude
									// shift, 6 alias flag, 7 annotation distance, 8 population, 9
									// fact, 10 fact row id.
									int fomTime = resultSet.getInt(0);
									int fomFails = resultSet.getInt(1);
									String az = game.textStore.decode(resultSet.getString(2), 2);

									String continentId = resultSet.getString(3);
									float latOffset = resultSet.getFloat(4);
									float longOffset = resultSet.getFloat(5);

									boolean aliasExists = resultSet.getInt(6) > 0;
									int distToAnnotate = resultSet.getInt(7);
									int population = resultSet.getInt(8);
									String factKey = resultSet.getString(9);

									// Only strings longer than two characters go through decode;
									// shorter ones and null are kept as read.
									if (factKey != null && factKey.length() > 2) {
										factKey = game.textStore.decode(factKey, 3);
									}

									boolean hasFails = fomFails > 0;

									btCollisionShape shape;
									boolean yieldable;

									// a negative time means the country is still left to play
									if (fomTime < 0) {
										// Only countries still to play get a collision shape,
										// taken from the matching node in extraTextures.
										shape = Bullet.obtainStaticNodeShape(gameState.assets.extraTextures.get(ci).getNode(quiz.id), true);

										// Unknown continent codes fall to default, so such a
										// country enters no left count and is missing from
										// countriesLeft and countriesTotal.
										switch (continentId) {
											case "af":
												gameState.afLeft++;

												if (hasFails) {
													gameState.afFails += fomFails;
												}

											break;
											case "as":
												gameState.asLeft++;

												if (hasFails) {
													gameState.asFails += fomFails;
												}

											break;
											case "au":
												gameState.auLeft++;

												if (hasFails) {
													gameState.auFails += fomFails;
												}

											break;
											case "eu":
												gameState.euLeft++;

												if (hasFails) {
													gameState.euFails += fomFails;
												}

											break;
											case "na":
												gameState.naLeft++;

												if (hasFails) {
													gameState.naFails += fomFails;
												}

											break;
											case "sa":
												gameState.saLeft++;

												if (hasFails) {
													gameState.saFails += fomFails;
												}

											break;
											default:
											break;
										}

										yieldable = false;
									} else {
										// countriesDone rises before the switch, so a done country
										// with an unknown continent is still counted there.
										gameState.countriesDone++;

										switch (continentId) {
											case "af":
												gameState.afDone++;

												if (hasFails) {
													gameState.afFails += fomFails;
												}

											break;
											case "as":
												gameState.asDone++;

												if (hasFails) {
													gameState.asFails += fomFails;
												}

											break;
											case "au":
												gameState.auDone++;

												if (hasFails) {
													gameState.auFails += fomFails;
												}

											break;
											case "eu":
												gameState.euDone++;

												if (hasFails) {
													gameState.euFails += fomFails;
												}

											break;
											case "na":
												gameState.naDone++;

												if (hasFails) {
													gameState.naFails += fomFails;
												}

											break;
											case "sa":
												gameState.saDone++;

												if (hasFails) {
													gameState.saFails += fomFails;
												}

											break;
											default:
											break;
										}

										yieldable = true;
										shape = null;
									}

									CountryBody quie = new CountryBody(gameState.assets.textures.get(ci), quiz.id, az, continentId, shape, yieldable);
									quie.hasFails = hasFails;

									// hasAlias is only ever set to false here; otherwise the value
									// CountryBody gives it stays.
									if (!aliasExists) {
										quie.hasAlias = false;
									}

									quie.distToAnnotate = distToAnnotate;
									quie.population = population;
									quie.fact = factKey;
									quie.factId = resultSet.getInt(10);

									// Played countries are kept in doneCountries as well as in
									// countries.
									if (yieldable) {
										gameState.doneCountries.add(quie);
									}

									// Longitude is applied first so the latitude axis is computed
									// from the turned position; libGDX rotate takes degrees.
									if (longOffset != 0f) {
										quie.position.rotate(Vector3.Y, longOffset);
									}

									if (latOffset != 0f) {
										// The cross product with the Y axis gives a horizontal
										// axis at right angles to the position, for example (0, 0,
										// 1) for (1, 0, 0). Rotating about it moves the point
										// toward or away from a pole.
										axis.set(quie.position).crs(Vector3.Y).y = 0f;
										quie.position.rotate(axis, latOffset);
									}

									quie.billboard = new Sprite(gameState.assets.flagsAtlas.findRegion(quiz.id));
									quie.billboard.setOriginCenter();
									quie.billboard.setScale(worldScale);
									btCollisionObject starBody = quie.collisionObject;

									// A null collision object is skipped.
									if (starBody != null) {
										gameState.collisionWorld.addCollisionObject(starBody);
									}

									gameState.countries.add(quie);

									break;
								} else {
									// every fact was shown already, start over
									gameState.database.execute("UPDATE facts SET shown = 0 WHERE country_id = '" + quiz.id + "'");
								}
							}
						} else {
							// A node with this id is drawn as an outline in the dark color instead
							// of becoming a playable body.
							OutlineInstance irkutsk = new OutlineInstance(gameState.assets.textures.get(ci), quiz.id);
							irkutsk.materials.get(0).set(ColorAttribute.createDiffuse(UiConstants.midnight));
							gameState.outlines.add(irkutsk);
						}
					} else if (quiz.id.startsWith("bound")) {
						// Nodes made by BoundsBuilderTask go to borderOutlines.
						OutlineInstance actorTorus = new OutlineInstance(gameState.assets.textures.get(ci), quiz.id);
						gameState.borderOutlines.add(actorTorus);
					} else if (!quiz.id.startsWith("_")) {
						OutlineInstance lake = new OutlineInstance(gameState.assets.textures.get(ci), quiz.id);

						if (quiz.id.equals("arctic")) {
							lake.materials.get(0).set(ColorAttribute.createDiffuse(UiConstants.paleBlue));
						} else {
							lake.materials.get(0).set(ColorAttribute.createDiffuse(UiConstants.cobalt));
						}

						gameState.outlines.add(lake);
					}

					// One posted step per node, including skipped ones: with 400 nodes each adds
					// 0.65 / 400 = 0.001625.
					Globals.preferences.postRunnable(new Runnable() {

						@Override
						public void run() {
							progress += loaderStep / totalCount;

						}
					});
				}
			}

			// The share is done over done plus left, so 12 done and 4 left give 0.75. With none
			// done the share is 0 and the division is skipped, which matters when left is also 0;
			// perfect needs at least one done, none left and no fails.
			if (gameState.afDone == 0) {
				gameState.afShare = 0;
			} else {
				gameState.afShare = (float)gameState.afDone / (gameState.afDone + gameState.afLeft);

				if (gameState.afLeft == 0 && gameState.afFails == 0) {
					gameState.afPerfect = true;
				}
			}

			if (gameState.asDone == 0) {
				gameState.asShare = 0;
			} else {
				gameState.asShare = (float)gameState.asDone / (gameState.asDone + gameState.asLeft);

				if (gameState.asLeft == 0 && gameState.asFails == 0) {
					gameState.asPerfect = true;
				}
			}

			if (gameState.auDone == 0) {
				gameState.auShare = 0;
			} else {
				gameState.auShare = (float)gameState.auDone / (gameState.auDone + gameState.auLeft);

				if (gameState.auLeft == 0 && gameState.auFails == 0) {
					gameState.auPerfect = true;
				}
			}

			if (gameState.euDone == 0) {
				gameState.euShare = 0;
			} else {
				gameState.euShare = (float)gameState.euDone / (gameState.euDone + gameState.euLeft);

				if (gameState.euLeft == 0 && gameState.euFails == 0) {
					gameState.euPerfect = true;
				}
			}

			if (gameState.naDone == 0) {
				gameState.naShare = 0;
			} else {
				gameState.naShare = (float)gameState.naDone / (gameState.naDone + gameState.naLeft);

				if (gameState.naLeft == 0 && gameState.naFails == 0) {
					gameState.naPerfect = true;
				}
			}

			if (gameState.saDone == 0) {
				gameState.saShare = 0;
			} else {
				gameState.saShare = (float)gameState.saDone / (gameState.saDone + gameState.saLeft);

				if (gameState.saLeft == 0 && gameState.saFails == 0) {
					gameState.saPerfect = true;
				}
			}

			// Sum of the six continent counts only.
			gameState.countriesLeft = gameState.afLeft + gameState.asLeft + gameState.auLeft + gameState.euLeft + gameState.naLeft + gameState.saLeft;
			gameState.countriesTotal = gameState.countriesDone + gameState.countriesLeft;

			// Shuffled after all countries are added, so the order is random on each load.
			gameState.countries.shuffle();

			// Set last so render switches screens only after all the state above is written.
			done = true;
		}

	}
}
