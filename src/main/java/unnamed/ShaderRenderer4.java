package unnamed;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.Colors;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector2;

/**
 * Checkpoint that draws the progress shader. The finished flag changes only through finish,
 * setFinished and clearFinished.
 */
public class ShaderRenderer4 implements Checkpoint {
    public GameContext context;
    public ShaderProgram program;
    public BitmapFont camera;
    public Camera2 scene;
    public SightHolder state;
    public int progressLocation;
    public int sizeLocation;
    public int centerLocation;
    public int normPositionLocation;
    public int resolutionLocation;
    public boolean finished = false;

    public ShaderRenderer4(GameContext context, SightHolder state, Camera2 scene) {
        this.context = context;
        this.state = state;
        this.scene = scene;

        // init reads context and state, so both must be assigned before this call.
        this.init();
    }

    @Override
    public void draw() {
        this.program.use();

        state.gameContext.mesh.draw(this.program, 0);
    }

    @Override
    public boolean isFinished() {
        return finished;
    }

    @Override
    public void clearFinished() {
        this.finished = false;
    }

    @Override
    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public void init() {
        this.camera = this.context.uiContext.database.font;

        String vsShader = Colors.vertexTimerShaderB;

        String fsShader = Colors.fragmentSsShader;

        // The fragment shader is picked once here. updateUniforms re-tests the same condition on
        // every call.
        if (state.canContinue && !state.neverPlayed) {
            fsShader = Colors.fragmentFailsShader;
        }

        this.program = new ShaderProgram(vsShader, fsShader);

        this.program.compile();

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
        // The program must be current before the setUniform calls below take effect.
        this.program.use();

        this.program.setUniform2f(this.resolutionLocation, this.context.frameBuffer);

        this.program.setUniform1f(this.sizeLocation, this.state.headerHeight);

        this.program.setUniform2f(this.centerLocation, this.state.scrollOffset);
        // Maps scrollOffset to -1..1 around the screen centre, e.g. width 1080, x 810 gives (810 -
        // 540) / 540 = 0.5.
        Vector2 norm = this.state.scrollOffset.copy().sub(this.state.gameContext.frameBuffer.copy().scale(0.5f));
        norm.x /= (this.state.gameContext.frameBuffer.x * 0.5f);
        norm.y /= (this.state.gameContext.frameBuffer.y * 0.5f);
        this.program.setUniform2f(this.normPositionLocation, norm);

        // Nearly full (or nearly empty) progress is clamped to a fixed arc angle
        if (this.state.canContinue && !this.state.neverPlayed) {
            // Share of solved items not failed, e.g. solved 10, failed 2 gives 0.8, so the arc is
            // 0.8 * 6.284 = 5.027.
            float progress = (this.state.solvedCount - this.state.failedCount) * 1.0f / this.state.solvedCount;
            if (progress > 0.99 && progress < 1) {
                // 0.99 * 6.284 = 6.22116.
                this.program.setUniform1f(this.progressLocation, 6.22116f);
            } else {
                this.program.setUniform1f(this.progressLocation, progress * 6.284f);
            }
        } else {
            if (this.state.solvedPercent > 99 && this.state.solvedPercent < 100) {
                this.program.setUniform1f(this.progressLocation, 6.22116f);
            } else if (this.state.solvedPercent > 0 && this.state.solvedPercent < 0.5) {
                // Values between 0 and 0.5 percent are raised to the 0.5 percent arc: 0.5 * 6.284
                // / 100 = 0.03142.
                this.program.setUniform1f(this.progressLocation, 0.03142f);
            } else {
                this.program.setUniform1f(this.progressLocation, this.state.solvedPercent * 6.284f / 100.0f);
            }
        }
    }
}
