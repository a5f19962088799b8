/*
 * Compiles one shader program, caches its uniform locations and draws the scene's game mesh with
 * it. The constructor runs initLocations, so the program and every location exist before draw or
 * updateUniforms is called. updateUniforms binds the program and pushes scene values into it:
 * orbit radius, center, a normalized position and six per-region fail ratios. draw only binds and
 * renders, so the mesh uses whatever uniform values were last set. A dirty flag serves the
 * PanelController interface.
 */
package unnamed;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector2;

public class ShaderRenderer implements PanelController{
    public boolean dirty = false;
    public ShaderProgram program;
    public GameScreen2 viewport;
    public StatsScreen scene;
    public OrthographicCamera camera;
    /**
     * Uniform handles are looked up once in initLocations, so updateUniforms does not search by
     * name on every call.
     */
    public int resolutionLocation;
    public int sizeLocation;
    public int centerLocation;
    public int afLocation;
    public int asLocation;
    public int auLocation;
    public int euLocation;
    public int naLocation;
    public int saLocation;
    public int normPositionLocation;

    public ShaderRenderer(GameScreen2 viewport, StatsScreen scene, OrthographicCamera camera) {
        this.viewport = viewport;
        this.scene = scene;
        this.camera = camera;
        // Building the program here makes draw and updateUniforms usable as soon as the object
        // exists.
        initLocations();
    }

    @Override
    public void draw() {
        program.bind();
        // Primitive type 0 is GL_POINTS, so the mesh vertices are drawn as points.
        scene.game.mesh.render(program, 0);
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
    public void initLocations() {
        String v = ShaderSources.vertexTimerShaderB;
        String f = ShaderSources.fragmentDiaShader;
        program = new ShaderProgram(v, f);
        // Compiled and linked by the constructor; the locations come from the linked program.
        program.isCompiled();
        resolutionLocation = program.getUniformLocation("u_resolution");
        afLocation = program.getUniformLocation("u_af");
        euLocation = program.getUniformLocation("u_eu");
        asLocation = program.getUniformLocation("u_as");
        auLocation = program.getUniformLocation("u_au");
        naLocation = program.getUniformLocation("u_na");
        saLocation = program.getUniformLocation("u_sa");
        sizeLocation = program.getUniformLocation("u_size");
        centerLocation = program.getUniformLocation("u_center");
        normPositionLocation = program.getUniformLocation("u_normPosition");
    }

    public void markDirty() {
        dirty = true;
    }
    public void updateUniforms(){
        // Binding first is required because setUniformf writes to the currently bound program.
        program.bind();
        program.setUniformf(resolutionLocation, viewport.frameBuffer);
        program.setUniformf(sizeLocation, scene.orbitRadius);
        program.setUniformf(centerLocation, scene.centerPoint);
        // cpy() keeps centerPoint and the frame buffer size from being changed by sub and scl,
        // which work in place. With an 800x600 buffer and center (600,150), pos becomes
        // (200,-150), then (0.5,-0.5) after the two divisions.
        Vector2 pos = scene.centerPoint.cpy().sub((scene.game.frameBuffer.cpy().scl(.5f)));
        pos.x = pos.x / (scene.game.frameBuffer.x * .5f);
        pos.y = pos.y / (scene.game.frameBuffer.y * .5f);
        program.setUniformf(normPositionLocation, pos);
        // ratios just below 1 are replaced by a fixed value per region
        if(scene.afFailRatio > .9 && scene.afFailRatio<1) {
            // The bounds are exclusive, so a ratio of exactly 0.9 or 1 takes the formula. The
            // constant is about 0.9*1.054, the value a ratio of 0.9 would give.
            program.setUniformf(afLocation, .949f);
        }else{
            program.setUniformf(afLocation, ((scene.afFailRatio))*1.054f);
        }
        if(scene.asFailRatio > .9 && scene.asFailRatio<1) {
            program.setUniformf(asLocation, 2.003f);
        }else{
            // Each region adds its own offset before scaling: af 0, as 1, sa 2, au 3, na 4, eu 5.
            // This puts ratios from 0 to 1 into separate bands, and the pinned value 2.003 is
            // about (0.9+1)*1.054.
            program.setUniformf(asLocation, ((scene.asFailRatio+1))*1.054f);
        }
        if(scene.auFailRatio > .9 && scene.auFailRatio<1) {
            program.setUniformf(auLocation, 4.111f);
        }else{
            program.setUniformf(auLocation, ((scene.auFailRatio+3))*1.054f);
        }
        if(scene.euFailRatio > .9 && scene.euFailRatio<1) {
            program.setUniformf(euLocation, 6.219f);
        }else{
            program.setUniformf(euLocation, ((scene.euFailRatio+5))*1.054f);
        }
        if(scene.naFailRatio > .9 && scene.naFailRatio<1) {
            program.setUniformf(naLocation, 5.165f);
        }else{
            program.setUniformf(naLocation, ((scene.naFailRatio+4))*1.054f);
        }
        if(scene.saFailRatio > .9 && scene.saFailRatio<1) {
            program.setUniformf(saLocation, 3.057f);
        }else{
            // For example, a sa ratio of 0.5 sends (0.5+2)*1.054 = 2.635.
            program.setUniformf(saLocation, ((scene.saFailRatio+2))*1.054f);
        }
    }
}
