/*
 * Holds one shader program compiled from two shader sources in Colors, caches the locations of its
 * six uniforms and draws the shared game mesh with it. drawProgress only binds the shader and sets
 * uniforms from a cursor, a count, an alpha and a color; draw renders the mesh. A single done flag
 * backs the dirty-flag methods.
 */
package unnamed;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector3;

public class ProgressRenderer implements PanelController {
    /**
     * Serves as the dirty flag reported by isDirty; start and setDirty(true) raise it, while reset
     * and clearDirty lower it.
     */
    public boolean done = false;
    public GameScreen2 game;
    public Camera viewport;
    public int progressLoc;
    public ShaderProgram shader;
    public int resolutionLoc;
    public int sizeLoc;
    public int centerLoc;
    public int normPositionLoc;
    public int colorLoc;

    public ProgressRenderer(GameScreen2 game, Camera viewport) {
        this.game = game;
        this.viewport = viewport;
        loadShader();
    }

    @Override
    public void draw() {
        shader.bind();
        game.mesh.render(shader, 0);
    }

    @Override
    public boolean isDirty() {
        return done;
    }

    @Override
    public void clearDirty() {
        done = false;
    }

    @Override
    public void setDirty(boolean done) {
        this.done = done;
    }

    public void loadShader() {
        String vert = Colors.vertexTimerShaderB;
        String frag = Colors.fragmentContShader;
        shader = new ShaderProgram(vert, frag);
        shader.isCompiled();
        progressLoc = shader.getUniformLocation("u_progress");
        resolutionLoc = shader.getUniformLocation("u_resolution");
        sizeLoc = shader.getUniformLocation("u_size");
        centerLoc = shader.getUniformLocation("u_center");
        normPositionLoc = shader.getUniformLocation("u_normPosition");
        colorLoc = shader.getUniformLocation("u_color");
    }

    public void start() {
        done = true;
    }

    public void reset() {
        done = false;
    }

    /**
     * Sets every uniform but draws nothing, so the mesh appears only when draw is called
     * afterwards.
     */
    public void drawProgress(int visibleCount, Vector2 cursor, float alpha, Vector3 color) {
        shader.bind();
        shader.setUniformf(resolutionLoc, game.frameBuffer);
        shader.setUniformf(sizeLoc, visibleCount);
        shader.setUniformf(centerLoc, cursor);
        // offset from the screen center, scaled by half the resolution
        Vector2 v = cursor.cpy().sub(game.frameBuffer.cpy().scl(0.5f));
        // Dividing by half the frame size maps the frame to -1..1 on each axis: with a 1080x1920
        // frame, a cursor at (810, 480) gives (270, -480) and then (0.5, -0.5).
        v.x /= game.frameBuffer.x * 0.5f;
        v.y /= game.frameBuffer.y * 0.5f;
        shader.setUniformf(normPositionLoc, v);
        shader.setUniformf(progressLoc, 0.06284f * alpha);
        shader.setUniformf(colorLoc, color);
    }
}
