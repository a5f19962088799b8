/*
 * Compiles a shader once at construction, caches its uniform locations, and draws the view state's
 * mesh with it. updateUniforms feeds the shader the resolution, orbit radius, center and
 * normalized position plus six per-region completion values. The dirty flag is only stored and
 * toggled here, for callers that read it through PanelController.
 */
package unnamed;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector2;

/**
 * Draws the menu's point mesh with a shader whose uniforms come from the view state and render
 * context.
 */
public class ShaderRenderer3 implements PanelController
{
    public boolean dirty;
    public GameScreen2 renderContext;
    /**
     * Supplies the mesh, frame size, orbit radius, center point and the six completion shares.
     */
    public GameStatsPanel viewState;

    // Shader-related
    public ShaderProgram shader;
    public BitmapFont quad;
    public OrthographicCamera config;

    // Uniform locations
    public int resolutionLoc, sizeLoc, centerLoc;
    public int normPositionLoc, afLoc, euLoc, asLoc, auLoc, naLoc, saLoc;

    public ShaderRenderer3(GameScreen2 renderContext, GameStatsPanel viewState, OrthographicCamera config)
    {
        this.dirty = false;
        this.renderContext = renderContext;
        this.viewState = viewState;
        this.config = config;
        // Runs last so the render context assigned above is available for the font and shader
        // lookups.
        this.initialize();
    }

    @Override
    public void draw()
    {
        shader.bind();
        viewState.gameScreen.mesh.render(shader, 0);
    }

    @Override
    public boolean isDirty()
    {
        return dirty;
    }

    @Override
    public void clearDirty()
    {
        dirty = false;
    }

    @Override
    public void setDirty(boolean dirty)
    {
        this.dirty = dirty;
    }

    public void initialize()
    {
        quad = renderContext.uiContext.fonts.iconsFont;

        String vertexShader = UiConstants.vertexTimerShaderB;
        String fragmentShader = UiConstants.fragmentDiaShader;
        shader = new ShaderProgram(vertexShader, fragmentShader);
        shader.isCompiled();
        resolutionLoc = shader.getUniformLocation("u_resolution");
        afLoc = shader.getUniformLocation("u_af");
        euLoc = shader.getUniformLocation("u_eu");
        asLoc = shader.getUniformLocation("u_as");
        auLoc = shader.getUniformLocation("u_au");
        naLoc = shader.getUniformLocation("u_na");
        saLoc = shader.getUniformLocation("u_sa");

        sizeLoc = shader.getUniformLocation("u_size");
        centerLoc = shader.getUniformLocation("u_center");
        normPositionLoc = shader.getUniformLocation("u_normPosition");
    }

    // GameStatsPanel's names (docs/names.tsv: ShaderRenderer3 startAnimation / stopAnimation / placeLabels).
    public void startAnimation()
    {
        markDirty();
    }

    public void stopAnimation()
    {
        clearDirty();
    }

    public void placeLabels()
    {
        updateUniforms();
    }

    public void markDirty()
    {
        dirty = true;
    }

    public void updateUniforms()
    {
        // The program must be bound first, since setUniformf acts on the currently bound program.
        shader.bind();
        shader.setUniformf(resolutionLoc, renderContext.frameBuffer);
        shader.setUniformf(sizeLoc, viewState.orbitRadius);
        shader.setUniformf(centerLoc, viewState.centerPoint);

        // Subtracting half the frame size moves the origin to the frame center; with the divisions
        // below, an 800 by 600 frame and a center of (600, 150) gives (200, -150) and then (0.5,
        // -0.5), so the frame spans -1 to 1.
        Vector2 normPosition = viewState.centerPoint.cpy();
        normPosition = normPosition.sub(viewState.gameScreen.frameBuffer.cpy().scl(0.5f));
        // Each axis is divided by half the frame-buffer size on that axis, e.g. a frame width of 800
        // divides x by 400.
        normPosition.x /= (viewState.gameScreen.frameBuffer.x * 0.5f);
        normPosition.y /= (viewState.gameScreen.frameBuffer.y * 0.5f);

        shader.setUniformf(normPositionLoc, normPosition);
        // Each share is scaled by 1.054; a share between 0.9 and 1 uses a fixed value instead
        if (viewState.afCompletedShare > 0.9 && viewState.afCompletedShare < 1) shader.setUniformf(afLoc, 0.949f);
        else shader.setUniformf(afLoc, 1.054f * viewState.afCompletedShare);
        // Each region adds its own offset before scaling (af 0, as 1, sa 2, au 3, na 4, eu 5), and
        // each fixed value equals the scaled result at a share of 0.9, e.g. 1.054 × 1.9 ≈ 2.003
        // for as, so shares between 0.9 and 1 stay at that value; a share of 0.5 gives 1.054 × 1.5
        // = 1.581, and a share of 1 gives 2.108.
        if (viewState.asCompletedShare > 0.9 && viewState.asCompletedShare < 1) shader.setUniformf(asLoc, 2.003f);
        else shader.setUniformf(asLoc, 1.054f * (viewState.asCompletedShare+1));
        if (viewState.auCompletedShare > 0.9 && viewState.auCompletedShare < 1) shader.setUniformf(auLoc, 4.111f);
        else shader.setUniformf(auLoc, 1.054f * (viewState.auCompletedShare+3));
        if (viewState.euCompletedShare > 0.9 && viewState.euCompletedShare < 1) shader.setUniformf(euLoc, 6.219f);
        else shader.setUniformf(euLoc, 1.054f * (viewState.euCompletedShare+5));
        if (viewState.naCompletedShare > 0.9 && viewState.naCompletedShare < 1) shader.setUniformf(naLoc, 5.165f);
        else shader.setUniformf(naLoc, 1.054f * (viewState.naCompletedShare+4));
        if (viewState.saCompletedShare > 0.9 && viewState.saCompletedShare < 1) shader.setUniformf(saLoc, 3.057f);
        else shader.setUniformf(saLoc, 1.054f * (viewState.saCompletedShare+2));
    }
}
