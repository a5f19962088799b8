package unnamed;

import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.graphics.Colors;

public class ProgressRenderer implements Checkpoint {
    public boolean done = false;
    public GameContext game;
    public Camera2 viewport;
    public int progressLoc;
    public fm0 shader;
    public int resolutionLoc;
    public int sizeLoc;
    public int centerLoc;
    public int normPositionLoc;
    public int colorLoc;

    public ProgressRenderer(GameContext game, Camera2 viewport) {
        this.game = game;
        this.viewport = viewport;
        loadShader();
    }

    @Override
    public void render() {
        shader.p();
        game.mesh.c0(shader, 0);
    }

    @Override
    public boolean isDone() {
        return done;
    }

    @Override
    public void reset() {
        done = false;
    }

    @Override
    public void setDone(boolean done) {
        this.done = done;
    }

    /**
     * Uniform locations are looked up once after the shader is created, then reused by every
     * drawProgress call.
     */
    public void loadShader() {
        String vert = Colors.vertexTimerShaderB;
        String frag = Colors.fragmentContShader;
        shader = new fm0(vert, frag);
        shader.a0();
        progressLoc = shader.O("u_progress");
        resolutionLoc = shader.O("u_resolution");
        sizeLoc = shader.O("u_size");
        centerLoc = shader.O("u_center");
        normPositionLoc = shader.O("u_normPosition");
        colorLoc = shader.O("u_color");
    }

    public void start() {
        done = true;
    }

    public void drawProgress(int visibleCount, pv0 cursor, float alpha, Vector3 color) {
        shader.p();
        shader.r0(resolutionLoc, game.frameBuffer);
        shader.n0(sizeLoc, visibleCount);
        shader.r0(centerLoc, cursor);
        // offset from the screen center, scaled by half the resolution
        pv0 v = cursor.b().j(game.frameBuffer.b().f(0.5f));
        // Each component is divided by half the matching frame-buffer size, so a point 250 from
        // the center of a 1000-wide buffer gives 0.5 and the edges give -1 and 1.
        v.a_5 /= game.frameBuffer.a_5 * 0.5f;
        v.b_3 /= game.frameBuffer.b_3 * 0.5f;
        shader.r0(normPositionLoc, v);
        // The progress value scales linearly with alpha: 1 sends 0.06284, 0.5 sends 0.03142.
        shader.n0(progressLoc, 0.06284f * alpha);
        shader.t0(colorLoc, color);
    }
}
