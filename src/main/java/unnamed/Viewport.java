package unnamed;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.glutils.HdpiUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;
import com.badlogic.gdx.math.Vector2;

/** Holds a camera together with the screen area and world size it is applied to. */
public abstract class Viewport {
	public Camera camera;

	public float zoomX;
	public float zoomY;

	public int viewX;
	public int viewY;
	public int viewWidth;
	public int viewHeight;

	/**
	 * Scratch vector shared by project and unproject. Each call overwrites its contents.
	 */
	public final Vector3 tmpVector = new Vector3();

	/** Apply the Viewport camera
	 * @param centerCamera whether to center the camera */
	public void apply(boolean centerCamera) {
		// The screen area is set first. The camera's viewport size is then given in zoom units,
		// not pixels.
		HdpiUtils.glViewport(viewX, viewY, viewWidth, viewHeight);
		camera.viewportWidth = zoomX;
		camera.viewportHeight = zoomY;

		if (centerCamera) {
			// Centering puts the world origin at the bottom-left of the visible area. For example,
			// zoom 800x480 puts the camera at (400, 240).
			camera.position.set(zoomX / 2, zoomY / 2, 0);
		}

		camera.update();
	}

	/**
	 * Implementations receive the new screen size. centerCamera has the same meaning as in apply.
	 */
	public abstract void update (int screenWidth, int screenHeight, boolean centerCamera);

	/** Draws with this viewport's camera and screen area.
	 * @param modelMatrix The model transformation matrix */
	public void draw(Matrix4 modelMatrix, Rectangle context, Rectangle batch) {
		ScissorStack.calculateScissors(camera, viewX, viewY, viewWidth, viewHeight, modelMatrix, context, batch);
	}

	/** Returns the camera for this viewport. */
	public Camera getCamera () {
		return camera;
	}

	/** Returns the viewport's screen height. */
	public int getHeight() {
		return viewHeight;
	}

	/** Returns the viewport's screen width. */
	public int getWidth() {
		return viewWidth;
	}

	/** Returns the viewport's screen X. */
	public int getX() {
		return viewX;
	}

	/** Returns the viewport's screen Y. */
	public int getY() {
		return viewY;
	}

	public float getZoomX() {
		return zoomX;
	}

	public float getZoomY() {
		return zoomY;
	}

	/** Transforms the specified screen coordinate to world coordinates.
	 * @return The vector that was passed in, transformed to world coordinates. */
	public Vector2 unproject (Vector2 screenCoords) {
		// z is fixed at 1. Only x and y are copied back.
		tmpVector.set(screenCoords.x, screenCoords.y, 1);
		camera.unproject(tmpVector, viewX, viewY, viewWidth, viewHeight);
		// The argument is modified in place and returned, so no new vector is allocated.
		screenCoords.set(tmpVector.x, tmpVector.y);
		return screenCoords;
	}

	/** Sets the camera for this viewport. */
	public void setCamera (Camera camera) {
		this.camera = camera;
	}

	/** Sets the viewport's screen bounds. */
	public void setViewport(int viewX, int viewY, int viewWidth, int viewHeight) {
		// New bounds are used by the next apply, draw, project or unproject call.
		this.viewX = viewX;
		this.viewY = viewY;
		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;
	}

	/**
	 * Takes effect on the camera only at the next apply.
	 */
	public void setZoom(float zoomX, float zoomY) {
		this.zoomX = zoomX;
		this.zoomY = zoomY;
	}

	/** Transforms the specified world coordinate to screen coordinates.
	 * @return The vector that was passed in, transformed to screen coordinates. */
	public Vector2 project(Vector2 worldCoords) {
		tmpVector.set(worldCoords.x, worldCoords.y, 1);
		camera.project(tmpVector, viewX, viewY, viewWidth, viewHeight);
		worldCoords.set(tmpVector.x, tmpVector.y);
		return worldCoords;
	}
}
