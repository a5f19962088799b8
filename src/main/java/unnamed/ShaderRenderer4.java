/*
 * Draws a progress-arc panel with a shader. The constructor stores the context and the SightHolder
 * state before calling init, which needs both to pick the fragment shader and cache uniform
 * locations. updateUniforms writes the resolution, size, center, normalized position and
 * progress-angle uniforms from that state. draw binds the program and renders the mesh from
 * state.gameContext.
 */
package unnamed;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector2;

/**
 * Panel drawing of the progress shader. The dirty flag changes only through finish, setDirty
 * and clearDirty.
 */
public class ShaderRenderer4 implements PanelController {
    public GameScreen2 context;
    public ShaderProgram program;
    public BitmapFont camera;
    public Camera scene;
    public SightHolder state;
    public int progressLocation;
    public int sizeLocation;
    public int centerLocation;
    public int normPositionLocation;
    public int resolutionLocation;
    public boolean finished = false;

    public ShaderRenderer4(GameScreen2 context, SightHolder state, Camera scene) {
        this.context = context;
        this.state = state;
        this.scene = scene;

        this.init();
    }

    @Override
    public void draw() {
        this.program.bind();

        state.gameContext.mesh.render(this.program, 0);
    }

    @Override
    public boolean isDirty() {
        return finished;
    }

    @Override
    public void clearDirty() {
        this.finished = false;
    }

    @Override
    public void setDirty(boolean finished) {
        this.finished = finished;
    }

    public void init() {
        this.camera = this.context.uiContext.fonts.defaultFont;

        String vsShader = Colors.vertexTimerShaderB;

        String fsShader = Colors.fragmentSsShader;

        // The fails shader is chosen only when the game is neither completed nor never played, the
        // same condition that selects the solved-minus-failed progress in updateUniforms.
        if (!state.gameCompleted && !state.neverPlayed) {
            fsShader = Colors.fragmentFailsShader;
        }

        this.program = new ShaderProgram(vsShader, fsShader);

        this.program.isCompiled();

        // updateUniforms uses these cached locations, so init must run first.
        this.resolutionLocation = this.program.getUniformLocation("u_resolution");
        this.progressLocation = this.program.getUniformLocation("u_progress");
        this.sizeLocation = this.program.getUniformLocation("u_size");
        this.centerLocation = this.program.getUniformLocation("u_center");
        this.normPositionLocation = this.program.getUniformLocation("u_normPosition");
    }

    public void finish() {
        this.finished = true;
    }

    public void updateUniforms() {
        this.program.bind();

        this.program.setUniformf(this.resolutionLocation, this.context.frameBuffer);

        this.program.setUniformf(this.sizeLocation, this.state.headerHeight);

        this.program.setUniformf(this.centerLocation, this.state.scrollOffset);
        // Maps scrollOffset to -1..1 around the center of gameContext.frameBuffer. For an 800x600
        // frame and an offset of (600,150), subtracting (400,300) gives (200,-150), and dividing
        // by (400,300) gives (0.5,-0.5).
        Vector2 norm = this.state.scrollOffset.cpy().sub(this.state.gameContext.frameBuffer.cpy().scl(0.5f));
        norm.x /= (this.state.gameContext.frameBuffer.x * 0.5f);
        norm.y /= (this.state.gameContext.frameBuffer.y * 0.5f);
        this.program.setUniformf(this.normPositionLocation, norm);

        // Nearly full (or nearly empty) progress is clamped to a fixed arc angle
        if (!this.state.gameCompleted && !this.state.neverPlayed) {
            // Share of solved items that did not fail: 10 solved and 3 failed gives 0.7, which is
            // sent as 0.7 * 6.284 = 4.3988, where 6.284 is roughly one full turn in radians.
            float progress = (this.state.solvedCount - this.state.failedCount) * 1.0f / this.state.solvedCount;
            // With solvedCount 0 the division above yields NaN or infinity, so the value is
            // replaced by 0.
            if (this.state.solvedCount == 0) progress = 0f;
            // 6.22116 equals 0.99 * 6.284, so any value strictly between 0.99 and 1 is held at the
            // 99% angle; exactly 1 still gives the full turn.
            if (progress > 0.99 && progress < 1) {
                this.program.setUniformf(this.progressLocation, 6.22116f);
            } else {
                this.program.setUniformf(this.progressLocation, progress * 6.284f);
            }
        } else {
            // solvedPercent is on a 0-100 scale here. Values just under 100 are held at the 99%
            // angle, and values in (0, 0.5) are raised to 0.03142, which is 0.5 * 6.284 / 100.
            if (this.state.solvedPercent > 99 && this.state.solvedPercent < 100) {
                this.program.setUniformf(this.progressLocation, 6.22116f);
            } else if (this.state.solvedPercent > 0 && this.state.solvedPercent < 0.5) {
                this.program.setUniformf(this.progressLocation, 0.03142f);
            } else {
                this.program.setUniformf(this.progressLocation, this.state.solvedPercent * 6.284f / 100.0f);
            }
        }
    }

    // SightHolder's names: refresh = updateUniforms, startAnimation = finish, pause = clearDirty.
    public void refresh() {
        updateUniforms();
    }

    public void startAnimation() {
        finish();
    }

    public void pause() {
        clearDirty();
    }
}
