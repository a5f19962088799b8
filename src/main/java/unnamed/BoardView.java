package unnamed;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector2;

/**
 * The hardcore panel's board drawing: a ring of the hc progress shader around the board centre
 * (HardcoreModePanel.stagePos), textOffset across, filled to the panel's win rate. reset() takes
 * the panel's current values into the shader, start() turns the drawing on.
 */
public class BoardView implements PanelController {
    public boolean dirty = false;
    public ShaderProgram program;
    public GameScreen2 game;
    public HardcoreModePanel panel;
    public int resolutionLocation;
    public int progressLocation;
    public int sizeLocation;
    public int centerLocation;
    public int normPositionLocation;

    public BoardView(GameScreen2 game, HardcoreModePanel panel, OrthographicCamera camera) {
        this.game = game;
        this.panel = panel;
        program = new ShaderProgram(UiConstants.vertexTimerShaderB, UiConstants.fragmentHcProgressShader);
        resolutionLocation = program.getUniformLocation("u_resolution");
        progressLocation = program.getUniformLocation("u_progress");
        sizeLocation = program.getUniformLocation("u_size");
        centerLocation = program.getUniformLocation("u_center");
        normPositionLocation = program.getUniformLocation("u_normPosition");
    }

    @Override
    public void draw() {
        program.bind();
        game.mesh.render(program, 0);
    }

    @Override
    public boolean isDirty() {
        return dirty;
    }

    @Override
    public void clearDirty() {
        dirty = false;
    }

    @Override
    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public void start() {
        dirty = true;
    }

    /** Sets the uniforms from the panel: centre stagePos, size textOffset, arc winRate percent. */
    public void reset() {
        program.bind();
        program.setUniformf(resolutionLocation, game.frameBuffer);
        program.setUniformf(sizeLocation, panel.textOffset);
        program.setUniformf(centerLocation, panel.stagePos);
        Vector2 norm = panel.stagePos.cpy().sub(game.frameBuffer.cpy().scl(0.5f));
        norm.x /= game.frameBuffer.x * 0.5f;
        norm.y /= game.frameBuffer.y * 0.5f;
        program.setUniformf(normPositionLocation, norm);
        program.setUniformf(progressLocation, panel.winRate * 6.284f / 100.0f);
    }
}
