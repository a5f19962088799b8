/*
 * Sets up six shader programs, caching their uniform and attribute locations and loading their
 * fixed uniforms from RaceScreen2 fields once, in the constructor. Four of these programs (aura,
 * halo, light, light halo) draw a quad whose corners are read from a client-side float buffer. The
 * size and resolution programs instead render the one-vertex quadMesh. Per frame, update pushes
 * the race time into the four quad shaders' radius uniforms and refreshes the six region uniforms
 * of the size shader. The draw methods then only bind a program and draw. Settings must be
 * assigned before the init methods run, because each init method reads from it.
 */
package unnamed;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.BufferUtils;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.graphics.VertexAttribute;

public class AuraRenderer8 {
    public int sizeCenterUniform;
    public int sizeNormPositionUniform;
    public int auraRadiusUniform;
    public int auraHalfResolutionUniform;
    public int auraPositionAttribute;
    public int haloRadiusUniform;
    public int haloHalfResolutionUniform;
    public int haloPositionAttribute;
    public int lightRadiusUniform;
    public int lightDirectionUniform;
    public int lightHalfResolutionUniform;
    public int lightPositionAttribute;
    public int lightHaloRadiusUniform;
    public int lightHaloDirectionUniform;
    public int lightHaloHalfResolutionUniform;
    public int lightHaloPositionAttribute;
    public int resolutionUniform;
    public int fiveMinUniform;
    public int resolutionSizeUniform;
    public int resolutionCenterUniform;
    public int resolutionNormPositionUniform;
    public int afUniform;
    public int euUniform;
    public int asUniform;
    public int auUniform;
    public int naUniform;
    public int saUniform;
    public int sizeUniform;
    /**
     * Static mesh with room for one vertex and one index. The constructor fills it with a single
     * vertex at the origin, and drawSize and drawResolution render that vertex through their own
     * programs.
     */
    public Mesh quadMesh;
    /**
     * Holds exactly eight floats copied from quadVertices. The four quad draw methods read it from
     * position 0, so its position has to stay at zero after the constructor's rewind.
     */
    public FloatBuffer quadVertexBuffer;
    /**
     * Unit vector built in the constructor. It is uploaded to u_light of the light and light halo
     * programs only during their init methods, so changing it later has no effect on those
     * programs.
     */
    public Vector3 lightDirection;
    public ShaderProgram auraShader;
    public ShaderProgram haloShader;
    public ShaderProgram lightShader;
    public ShaderProgram lightHaloShader;
    public ShaderProgram resolutionShader;
    public ShaderProgram sizeShader;
    /**
     * Four corners, two floats each, spanning -1 to 1 on both axes: (-1,-1), (-1,1), (1,-1),
     * (1,1).
     */
    public float[] quadVertices;
    public OrthographicCamera context;
    /**
     * The init methods read screenCenterPoint, screenCenter, panelSize, panelCenter and
     * hitPanelCenter only once. updateRegionUniforms reads the six progress fields on every call.
     */
    public RaceScreen2 settings;

    public AuraRenderer8(RaceScreen2 settings, OrthographicCamera context)
    {
        this.quadVertices = new float[] { -1.0f, -1.0f, -1.0f, 1.0f, 1.0f, -1.0f, 1.0f, 1.0f };
        this.quadMesh = new Mesh(true, 1, 1, new VertexAttribute(1, 3, "a_position"));
        this.shader = this.quadMesh;
        this.quadVertexBuffer = BufferUtils.newFloatBuffer(8);
        this.settings = settings;
        this.context = context;
        (this.lightDirection = new Vector3(0.0f, 0.0f, 1.0f)).rotate(Vector3.Y, -15.0f);
        // crs changes the vector it is called on, so it runs on a copy; otherwise lightDirection
        // itself would be replaced by the axis. The axis is horizontal and perpendicular to the
        // direction, so the 45-degree turn tilts the direction vertically.
        this.lightDirection.rotate(this.lightDirection.cpy().crs(Vector3.Y), 45.0f);
        // Each init method leaves its own program bound, so after construction sizeShader is the
        // bound program.
        this.initAuraShader();
        this.initHaloShader();
        this.initLightShader();
        this.initLightHaloShader();
        this.initResolutionShader();
        this.initSizeShader();
        // One vertex of three floats, matching the single three-component a_position attribute,
        // with index 0 pointing at it.
        this.quadMesh.setVertices(new float[] { 0.0f, 0.0f, 0.0f });
        this.quadMesh.setIndices(new short[] { 0 });
        // put advances the buffer position to 8. Rewinding returns it to 0 so each
        // glVertexAttribPointer call reads from the first corner.
        this.quadVertexBuffer.put(this.quadVertices);
        ((Buffer)this.quadVertexBuffer).rewind();
    }

    // RaceScreen2's names (docs/names.tsv: RaceScreen2 other names): shader = quadMesh (set with it),
    // setDelay = update, onSolved = updateRegionUniforms, renderBase = drawAura, renderAura = drawHalo,
    // renderHighlights = drawLightHalo, renderOverlay = drawSize, setIntensity(i) then renderTimer() =
    // drawResolution(i).
    public Mesh shader;
    public int intensity;

    public void setDelay(float raceTime) {
        update(raceTime);
    }

    public void onSolved() {
        updateRegionUniforms();
    }

    public void renderBase() {
        drawAura();
    }

    public void renderAura() {
        drawHalo();
    }

    public void renderHighlights() {
        drawLightHalo();
    }

    public void renderOverlay() {
        drawSize();
    }

    public void setIntensity(int intensity) {
        this.intensity = intensity;
    }

    /**
     * Uses the value last passed to setIntensity, or 0 if it was never called, widened from int to
     * float for u_five_min.
     */
    public void renderTimer() {
        drawResolution(intensity);
    }

    public void update(final float raceTime)
    {
        // setUniformf with a cached location writes into whichever program is bound, so each
        // program is bound before its value is set.
        this.auraShader.bind();
        // All four programs get the same raceTime through their u_auraRadius locations. Each
        // program caches its own location for that uniform.
        this.auraShader.setUniformf(this.auraRadiusUniform, raceTime);
        this.haloShader.bind();
        this.haloShader.setUniformf(this.haloRadiusUniform, raceTime);
        this.lightShader.bind();
        this.lightShader.setUniformf(this.lightRadiusUniform, raceTime);
        this.lightHaloShader.bind();
        this.lightHaloShader.setUniformf(this.lightHaloRadiusUniform, raceTime);
        // This call leaves sizeShader bound when update returns.
        this.updateRegionUniforms();
    }

    public void initAuraShader()
    {
        final String vertex = ShaderSources.vertexSphereShaderA;
        final String fragment = ShaderSources.fragmentAuraShader;
        // Every init method follows the same steps: build the program from ShaderSources, look up
        // its locations, bind it, then load the uniforms that never change afterwards.
        this.auraShader = new ShaderProgram(vertex, fragment);
        this.auraShader.isCompiled();
        this.auraRadiusUniform = this.auraShader.getUniformLocation("u_auraRadius");
        this.auraHalfResolutionUniform = this.auraShader.getUniformLocation("u_halfResolution");
        this.auraPositionAttribute = this.auraShader.getAttributeLocation("a_position");
        this.auraShader.bind();
        // Set only here, so a later change to screenCenterPoint does not reach this program.
        this.auraShader.setUniformf(this.auraHalfResolutionUniform, this.settings.screenCenterPoint);
    }

    public void initHaloShader()
    {
        final String vertex = ShaderSources.vertexSphereShaderB;
        final String fragment = ShaderSources.fragmentCircleShader;
        this.haloShader = new ShaderProgram(vertex, fragment);
        this.haloShader.isCompiled();
        this.haloRadiusUniform = this.haloShader.getUniformLocation("u_auraRadius");
        this.haloHalfResolutionUniform = this.haloShader.getUniformLocation("u_halfResolution");
        this.haloPositionAttribute = this.haloShader.getAttributeLocation("a_position");
        this.haloShader.bind();
        this.haloShader.setUniformf(this.haloHalfResolutionUniform, this.settings.screenCenterPoint);
    }

    public void initSizeShader()
    {
        final String vertex = ShaderSources.vertexTimerShaderB;
        final String fragment = ShaderSources.fragmentDiaShader;
        this.sizeShader = new ShaderProgram(vertex, fragment);
        this.sizeShader.isCompiled();
        this.afUniform = this.sizeShader.getUniformLocation("u_af");
        this.euUniform = this.sizeShader.getUniformLocation("u_eu");
        this.asUniform = this.sizeShader.getUniformLocation("u_as");
        this.auUniform = this.sizeShader.getUniformLocation("u_au");
        this.naUniform = this.sizeShader.getUniformLocation("u_na");
        this.saUniform = this.sizeShader.getUniformLocation("u_sa");
        this.sizeUniform = this.sizeShader.getUniformLocation("u_size");
        this.sizeCenterUniform = this.sizeShader.getUniformLocation("u_center");
        this.sizeNormPositionUniform = this.sizeShader.getUniformLocation("u_normPosition");
        this.sizeShader.bind();
        this.sizeShader.setUniformf(this.sizeUniform, this.settings.panelSize);
        this.sizeShader.setUniformf(this.sizeCenterUniform, this.settings.hitPanelCenter);
        // Panel centre relative to the screen centre, divided per axis by the centre's
        // coordinates. Example: centre (400,300) and hitPanelCenter (600,150) give (200,-150) and
        // then (0.5,-0.5). A zero centre component gives an infinite or NaN value. cpy keeps
        // hitPanelCenter unchanged by sub.
        final Vector2 position = this.settings.hitPanelCenter.cpy().sub(this.settings.screenCenterPoint);
        position.x /= this.settings.screenCenterPoint.x;
        position.y /= this.settings.screenCenterPoint.y;
        this.sizeShader.setUniformf(this.sizeNormPositionUniform, position);
    }

    public void drawAura()
    {
        this.auraShader.bind();
        // Binds the program, then feeds its a_position from quadVertexBuffer, two floats per
        // vertex with no stride, and draws the four corners.
        GameHolder.gl.glEnableVertexAttribArray((int)this.auraPositionAttribute);
        GameHolder.gl.glVertexAttribPointer((int)this.auraPositionAttribute, 2, 5126, false, 0, (Buffer)this.quadVertexBuffer);
        GameHolder.gl.glDrawArrays(5, 0, 4);
    }

    public void drawHalo()
    {
        this.haloShader.bind();
        GameHolder.gl.glEnableVertexAttribArray((int)this.haloPositionAttribute);
        GameHolder.gl.glVertexAttribPointer((int)this.haloPositionAttribute, 2, 5126, false, 0, (Buffer)this.quadVertexBuffer);
        GameHolder.gl.glDrawArrays(5, 0, 4);
    }

    public void drawSize()
    {
        this.sizeShader.bind();
        // Draws the one-vertex mesh with primitive type 0 through sizeShader. The region uniforms
        // it uses come from the last updateRegionUniforms call.
        this.quadMesh.render(this.sizeShader, 0);
    }

    public void drawLight()
    {
        this.lightShader.bind();
        GameHolder.gl.glEnableVertexAttribArray((int)this.lightPositionAttribute);
        GameHolder.gl.glVertexAttribPointer((int)this.lightPositionAttribute, 2, 5126, false, 0, (Buffer)this.quadVertexBuffer);
        GameHolder.gl.glDrawArrays(5, 0, 4);
    }

    public void drawLightHalo()
    {
        this.lightHaloShader.bind();
        GameHolder.gl.glEnableVertexAttribArray((int)this.lightHaloPositionAttribute);
        GameHolder.gl.glVertexAttribPointer((int)this.lightHaloPositionAttribute, 2, 5126, false, 0, (Buffer)this.quadVertexBuffer);
        GameHolder.gl.glDrawArrays(5, 0, 4);
    }

    public void drawResolution(final float fiveMin)
    {
        this.resolutionShader.bind();
        // u_five_min is the only uniform here that changes per draw. All the others were set in
        // initResolutionShader.
        this.resolutionShader.setUniformf(this.fiveMinUniform, fiveMin);
        this.quadMesh.render(this.resolutionShader, 0);
    }

    public void updateRegionUniforms()
    {
        this.sizeShader.bind();
        // ratios between 0.9 and 1 are replaced by fixed values
        if (this.settings.africaProgress > 0.9 && this.settings.africaProgress < 1.0f) {
            this.sizeShader.setUniformf(this.afUniform, 0.949f);
        }
        else {
            // Each region gets a band one unit wide, starting at its offset and scaled by 1.054.
            // Africa starts at 0, Asia 1, South America 2, Australia 3, North America 4, Europe 5.
            // Example: africaProgress 0.5 gives 0.527, and 1.0 gives 1.054.
            this.sizeShader.setUniformf(this.afUniform, this.settings.africaProgress * 1.054f);
        }
        if (this.settings.asiaProgress > 0.9 && this.settings.asiaProgress < 1.0f) {
            // 2.003 is (1 + 0.9) × 1.054 rounded to three places, so Asia holds the value that
            // progress 0.9 would give. Each fixed value below follows the same pattern: 4.111,
            // 6.219, 5.165 and 3.057 for offsets 3, 5, 4 and 2.
            this.sizeShader.setUniformf(this.asUniform, 2.003f);
        }
        else {
            // Example: asiaProgress 0.5 gives 1.5 × 1.054 = 1.581. Progress exactly 0.9 is not
            // inside the open range and takes this branch, giving 2.0026.
            this.sizeShader.setUniformf(this.asUniform, (1.0f + this.settings.asiaProgress) * 1.054f);
        }
        if (this.settings.australiaProgress > 0.9 && this.settings.australiaProgress < 1.0f) {
            this.sizeShader.setUniformf(this.auUniform, 4.111f);
        }
        else {
            this.sizeShader.setUniformf(this.auUniform, (3.0f + this.settings.australiaProgress) * 1.054f);
        }
        if (this.settings.europeProgress > 0.9 && this.settings.europeProgress < 1.0f) {
            this.sizeShader.setUniformf(this.euUniform, 6.219f);
        }
        else {
            this.sizeShader.setUniformf(this.euUniform, (5.0f + this.settings.europeProgress) * 1.054f);
        }
        if (this.settings.northAmericaProgress > 0.9 && this.settings.northAmericaProgress < 1.0f) {
            this.sizeShader.setUniformf(this.naUniform, 5.165f);
        }
        else {
            this.sizeShader.setUniformf(this.naUniform, (4.0f + this.settings.northAmericaProgress) * 1.054f);
        }
        if (this.settings.southAmericaProgress > 0.9 && this.settings.southAmericaProgress < 1.0f) {
            this.sizeShader.setUniformf(this.saUniform, 3.057f);
        }
        else {
            this.sizeShader.setUniformf(this.saUniform, (2.0f + this.settings.southAmericaProgress) * 1.054f);
        }
    }

    public void initLightShader()
    {
        final String vertex = ShaderSources.vertexSphereShaderC;
        final String fragment = ShaderSources.fragmentShadowShader;
        this.lightShader = new ShaderProgram(vertex, fragment);
        this.lightShader.isCompiled();
        this.lightRadiusUniform = this.lightShader.getUniformLocation("u_auraRadius");
        this.lightDirectionUniform = this.lightShader.getUniformLocation("u_light");
        this.lightHalfResolutionUniform = this.lightShader.getUniformLocation("u_halfResolution");
        this.lightPositionAttribute = this.lightShader.getAttributeLocation("a_position");
        this.lightShader.bind();
        // Only the light and light halo programs receive lightDirection.
        this.lightShader.setUniformf(this.lightDirectionUniform, this.lightDirection);
        this.lightShader.setUniformf(this.lightHalfResolutionUniform, this.settings.screenCenterPoint);
    }

    public void initLightHaloShader()
    {
        final String vertex = ShaderSources.vertexSphereShaderD;
        final String fragment = ShaderSources.fragmentSpecularShader;
        this.lightHaloShader = new ShaderProgram(vertex, fragment);
        this.lightHaloShader.isCompiled();
        this.lightHaloRadiusUniform = this.lightHaloShader.getUniformLocation("u_auraRadius");
        this.lightHaloDirectionUniform = this.lightHaloShader.getUniformLocation("u_light");
        this.lightHaloHalfResolutionUniform = this.lightHaloShader.getUniformLocation("u_halfResolution");
        this.lightHaloPositionAttribute = this.lightHaloShader.getAttributeLocation("a_position");
        this.lightHaloShader.bind();
        this.lightHaloShader.setUniformf(this.lightHaloDirectionUniform, this.lightDirection);
        this.lightHaloShader.setUniformf(this.lightHaloHalfResolutionUniform, this.settings.screenCenterPoint);
    }

    public void initResolutionShader()
    {
        final String vertex = ShaderSources.vertexTimerShaderA;
        final String fragment = ShaderSources.fragmentTimer2Shader;
        this.resolutionShader = new ShaderProgram(vertex, fragment);
        this.resolutionShader.isCompiled();
        this.resolutionUniform = this.resolutionShader.getUniformLocation("u_resolution");
        this.fiveMinUniform = this.resolutionShader.getUniformLocation("u_five_min");
        this.resolutionSizeUniform = this.resolutionShader.getUniformLocation("u_size");
        this.resolutionCenterUniform = this.resolutionShader.getUniformLocation("u_center");
        this.resolutionNormPositionUniform = this.resolutionShader.getUniformLocation("u_normPosition");
        this.resolutionShader.bind();
        // u_resolution takes screenCenter, while u_normPosition below is normalised against
        // screenCenterPoint, which is a different field.
        this.resolutionShader.setUniformf(this.resolutionUniform, this.settings.screenCenter);
        this.resolutionShader.setUniformf(this.resolutionSizeUniform, this.settings.panelSize);
        this.resolutionShader.setUniformf(this.resolutionCenterUniform, this.settings.panelCenter);
        // Same normalisation as in initSizeShader, but using panelCenter instead of
        // hitPanelCenter.
        final Vector2 position = this.settings.panelCenter.cpy().sub(this.settings.screenCenterPoint);
        position.x /= this.settings.screenCenterPoint.x;
        position.y /= this.settings.screenCenterPoint.y;
        this.resolutionShader.setUniformf(this.resolutionNormPositionUniform, position);
    }
}
