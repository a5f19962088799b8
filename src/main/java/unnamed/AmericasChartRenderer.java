package unnamed;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector2;

/**
 * The three-sector chart of the Australia/America/Oceania bc panel (CityStatsPanel): one pie split
 * in thirds for North America, Oceania and South America, each third filled by its solved share.
 * Drawn like ProgressRenderer, with the frag_dia_am_oc shader on the hub's single-point mesh, as the
 * hub's active PanelController.
 */
public class AmericasChartRenderer implements PanelController {
    /** One third of the circle as the shader measures it (the same step GameState's renderer uses). */
    public static final float SECTOR = 2.102f;

    public boolean shown = false;
    public GameScreen2 game;
    public ShaderProgram shader;
    public int resolutionLoc;
    public int sizeLoc;
    public int centerLoc;
    public int normPositionLoc;
    public int pr1Loc;
    public int pr2Loc;
    public int pr3Loc;

    public AmericasChartRenderer(GameScreen2 game) {
        this.game = game;
        shader = new ShaderProgram(UiConstants.vertexTimerShaderB, UiConstants.fragmentDiaAmOcShader);
        resolutionLoc = shader.fetchUniformLocation("u_resolution", false);
        sizeLoc = shader.fetchUniformLocation("u_size", false);
        centerLoc = shader.fetchUniformLocation("u_center", false);
        normPositionLoc = shader.fetchUniformLocation("u_normPosition", false);
        pr1Loc = shader.fetchUniformLocation("u_pr_1", false);
        pr2Loc = shader.fetchUniformLocation("u_pr_2", false);
        pr3Loc = shader.fetchUniformLocation("u_pr_3", false);
    }

    @Override
    public void draw() {
        shader.bind();
        game.mesh.render(shader, 0);
    }

    @Override
    public boolean isDirty() {
        return shown;
    }

    @Override
    public void clearDirty() {
        shown = false;
    }

    @Override
    public void setDirty(boolean shown) {
        this.shown = shown;
    }

    public void start() {
        shown = true;
    }

    /**
     * Sets the chart for the screen size, its radius, its centre in stage space and the three
     * solved shares (0..1) in na, oc, sa order.
     */
    public void drawProgress(Vector2 resolution, int size, Vector2 center, float na, float oc, float sa) {
        shader.bind();
        shader.setUniformf(resolutionLoc, resolution);
        shader.setUniformf(sizeLoc, size);
        shader.setUniformf(centerLoc, center);
        // Offset from the screen centre in half-screens (-1..1 on screen), as ProgressRenderer.
        Vector2 v = center.cpy().sub(resolution.cpy().scl(0.5f));
        v.x /= resolution.x * 0.5f;
        v.y /= resolution.y * 0.5f;
        shader.setUniformf(normPositionLoc, v);
        shader.setUniformf(pr1Loc, na * SECTOR);
        shader.setUniformf(pr2Loc, oc * SECTOR + SECTOR);
        shader.setUniformf(pr3Loc, sa * SECTOR + 2 * SECTOR);
    }
}
