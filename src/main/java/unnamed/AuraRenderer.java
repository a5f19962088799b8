/*
 * Builds six shader programs when constructed, caches their uniform and attribute locations, and
 * uploads the values that stay fixed: resolution, half resolution, size, the two centre points and
 * a light direction. The aura, glow, light and light-rim programs each draw a four-vertex triangle
 * strip read from quadBuffer. The five-minute and main programs draw the single vertex of quadMesh
 * as a point. Values that change per frame arrive through setAuraAlpha, the percentage passed to
 * renderFiveMin, and updateMainUniforms. Every method binds its program before setting uniforms,
 * because setUniformf writes to whichever program is bound, and leaves that program bound
 * afterwards.
 */
package unnamed;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.BufferUtils;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.graphics.VertexAttribute;

public class AuraRenderer {
    /**
     * Location fields carry a numeric suffix per program: 1 aura, 2 glow, 3 light, 4 lightRim, 5
     * fiveMin, 6 main. The unsuffixed af, eu, as, au, na and sa locations belong to mainProgram,
     * and fiveMinLoc belongs to fiveMinProgram.
     */
    public int sizeLoc6;
    public int centerLoc6;
    public int normPositionLoc6;
    public int auraRadiusLoc1;
    public ShaderProgram auraProgram;
    public int halfResLoc1;
    public ShaderProgram glowProgram;
    public int positionLoc1;
    public ShaderProgram lightProgram;
    public int auraRadiusLoc2;
    public ShaderProgram lightRimProgram;
    public int halfResLoc2;
    public ShaderProgram fiveMinProgram;
    public int positionLoc2;
    public ShaderProgram mainProgram;
    public int auraRadiusLoc3;
    public int lightLoc3;
    public int halfResLoc3;
    public int positionLoc3;
    public int auraRadiusLoc4;
    public int lightLoc4;
    public int halfResLoc4;
    public int positionLoc4;
    public int resolutionLoc5;
    public int fiveMinLoc;
    public int sizeLoc5;
    public int centerLoc5;
    public int normPositionLoc5;
    public int resolutionLoc6;
    public int afLoc;
    public int euLoc;
    public int asLoc;
    public int auLoc;
    public int naLoc;
    public int saLoc;
    /**
     * Holds one vertex and one index, both set in the constructor. A static Mesh allocates GL
     * buffers, so this class must be constructed where a GL context is current.
     */
    public Mesh quadMesh = new Mesh(true, 1, 1, new VertexAttribute(1, 3, "a_position"));
    /**
     * Four 2D corners in triangle-strip order, (-1,-1), (-1,1), (1,-1), (1,1), forming two
     * triangles that cover -1..1 on both axes.
     */
    public float[] quadVertices = {-1.0f, -1.0f, -1.0f, 1.0f, 1.0f, -1.0f, 1.0f, 1.0f};
    /**
     * Eight floats, one per quadVertices entry; the constructor fills it and rewinds it.
     */
    public FloatBuffer quadBuffer = BufferUtils.newFloatBuffer(8);
    public final float maxAngle = 0.5235988f;
    public final float minAngle = 0.10471976f;
    public Vector2 halfResolution;
    public Vector2 resolution;
    public OrthographicCamera viewport;
    public int size;
    public Vector2 centerFast;
    public Vector2 centerSlow;
    public Vector3 lightDirection;

    /**
     * Writes the same value to u_auraRadius in all four strip-drawn programs, binding each one
     * first; lightRimProgram is left bound when this returns.
     */
    public void setAuraAlpha(float alpha) {
        this.auraProgram.bind();
        this.auraProgram.setUniformf(this.auraRadiusLoc1, alpha);
        this.glowProgram.bind();
        this.glowProgram.setUniformf(this.auraRadiusLoc2, alpha);
        this.lightProgram.bind();
        this.lightProgram.setUniformf(this.auraRadiusLoc3, alpha);
        this.lightRimProgram.bind();
        this.lightRimProgram.setUniformf(this.auraRadiusLoc4, alpha);
    }

    public AuraRenderer(OrthographicCamera viewport, int size, Vector2 centerFast, Vector2 centerSlow) {
        // Half of getWidth() by getHeight(); a 1080 by 1920 screen gives 540 by 960.
        this.halfResolution = new Vector2(Gdx.graphics.getWidth() * 0.5f, Gdx.graphics.getHeight() * 0.5f);
        // Full-size counterpart of halfResolution, uploaded as u_resolution to the five-minute and
        // main programs.
        this.resolution = new Vector2(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        this.viewport = viewport;
        this.size = size;
        this.centerFast = centerFast;
        this.centerSlow = centerSlow;
        // Starts along +Z; the first rotation turns it 15 degrees about Y, to about (-0.259, 0,
        // 0.966).
        this.lightDirection = new Vector3(0.0f, 0.0f, 1.0f);
        this.lightDirection.rotate(Vector3.Y, -15.0f);
        // cpy() stops crs from overwriting lightDirection itself. The cross product with Y is
        // perpendicular to both vectors, so the 45 degree turn lifts the vector out of the XZ
        // plane, leaving a y component of magnitude about 0.707.
        this.lightDirection.rotate(this.lightDirection.cpy().crs(Vector3.Y), 45.0f);
        // Each init call uploads some of the fields set above, so those fields must be assigned
        // before these calls run.
        initAuraProgram();
        initGlowProgram();
        initLightProgram();
        initLightRimProgram();
        initFiveMinProgram();
        initMainProgram();
        // A single vertex at the origin with index 0, which renderFiveMin and renderMainQuad draw
        // as a point.
        this.quadMesh.setVertices(new float[]{0.0f, 0.0f, 0.0f});
        this.quadMesh.setIndices(new short[]{0});
        // The corners are copied in, and the buffer is then rewound so glVertexAttribPointer reads
        // from position 0 rather than from the end. The cast binds the call to Buffer.rewind, not
        // to the covariant FloatBuffer override that some runtimes lack.
        this.quadBuffer.put(this.quadVertices);
        ((Buffer) this.quadBuffer).rewind();
    }

    public void initAuraProgram() {
        this.auraProgram = new ShaderProgram(ShaderSources.vertexSphereShaderA, ShaderSources.fragmentAuraShader);
        this.auraProgram.isCompiled();
        this.auraRadiusLoc1 = this.auraProgram.getUniformLocation("u_auraRadius");
        this.halfResLoc1 = this.auraProgram.getUniformLocation("u_halfResolution");
        this.positionLoc1 = this.auraProgram.getAttributeLocation("a_position");
        // Binding is required before setUniformf; u_auraRadius is left for setAuraAlpha to fill.
        this.auraProgram.bind();
        this.auraProgram.setUniformf(this.halfResLoc1, this.halfResolution);
    }

    public void initGlowProgram() {
        this.glowProgram = new ShaderProgram(ShaderSources.vertexSphereShaderB, ShaderSources.fragmentCircleShader);
        this.glowProgram.isCompiled();
        this.auraRadiusLoc2 = this.glowProgram.getUniformLocation("u_auraRadius");
        this.halfResLoc2 = this.glowProgram.getUniformLocation("u_halfResolution");
        this.positionLoc2 = this.glowProgram.getAttributeLocation("a_position");
        // Same setup as the aura program; only the shader sources differ.
        this.glowProgram.bind();
        this.glowProgram.setUniformf(this.halfResLoc2, this.halfResolution);
    }

    public void initMainProgram() {
        this.mainProgram = new ShaderProgram(ShaderSources.vertexTimerShaderB, ShaderSources.fragmentDiaShader);
        this.mainProgram.isCompiled();
        this.resolutionLoc6 = this.mainProgram.getUniformLocation("u_resolution");
        this.afLoc = this.mainProgram.getUniformLocation("u_af");
        this.euLoc = this.mainProgram.getUniformLocation("u_eu");
        this.asLoc = this.mainProgram.getUniformLocation("u_as");
        this.auLoc = this.mainProgram.getUniformLocation("u_au");
        this.naLoc = this.mainProgram.getUniformLocation("u_na");
        this.saLoc = this.mainProgram.getUniformLocation("u_sa");
        this.sizeLoc6 = this.mainProgram.getUniformLocation("u_size");
        this.centerLoc6 = this.mainProgram.getUniformLocation("u_center");
        this.normPositionLoc6 = this.mainProgram.getUniformLocation("u_normPosition");
        this.mainProgram.bind();
        this.mainProgram.setUniformf(this.resolutionLoc6, this.resolution);
        this.mainProgram.setUniformf(this.sizeLoc6, (float) this.size);
        this.mainProgram.setUniformf(this.centerLoc6, this.centerSlow);
        // cpy() keeps centerSlow unchanged. The division maps pixels to -1..1 around the screen
        // centre: with a half resolution of 540 by 960, a centre of (540, 960) gives (0, 0) and
        // (1080, 1920) gives (1, 1).
        Vector2 normPosition = this.centerSlow.cpy().sub(this.halfResolution);
        normPosition.x /= this.halfResolution.x;
        normPosition.y /= this.halfResolution.y;
        this.mainProgram.setUniformf(this.normPositionLoc6, normPosition);
    }

    public void renderAura() {
        this.auraProgram.bind();
        GameHolder.gl.glEnableVertexAttribArray(this.positionLoc1);
        // Two floats per vertex, type 5126 (GL_FLOAT), stride 0 for tightly packed data, read
        // directly from quadBuffer. Draw mode 5 (GL_TRIANGLE_STRIP) over 4 vertices fills the
        // quad.
        GameHolder.gl.glVertexAttribPointer(this.positionLoc1, 2, 5126, false, 0, this.quadBuffer);
        GameHolder.gl.glDrawArrays(5, 0, 4);
    }

    public void renderGlow() {
        this.glowProgram.bind();
        // Same strip draw as renderAura, using the glow program's own attribute location.
        GameHolder.gl.glEnableVertexAttribArray(this.positionLoc2);
        GameHolder.gl.glVertexAttribPointer(this.positionLoc2, 2, 5126, false, 0, this.quadBuffer);
        GameHolder.gl.glDrawArrays(5, 0, 4);
    }

    public void renderMainQuad() {
        this.mainProgram.bind();
        // Primitive type 0 is GL_POINTS, so this draws quadMesh's one vertex using the uniforms
        // set in initMainProgram and updateMainUniforms.
        this.quadMesh.render(this.mainProgram, 0);
    }

    public void initLightProgram() {
        this.lightProgram = new ShaderProgram(ShaderSources.vertexSphereShaderC, ShaderSources.fragmentShadowShader);
        this.lightProgram.isCompiled();
        this.auraRadiusLoc3 = this.lightProgram.getUniformLocation("u_auraRadius");
        this.lightLoc3 = this.lightProgram.getUniformLocation("u_light");
        this.halfResLoc3 = this.lightProgram.getUniformLocation("u_halfResolution");
        this.positionLoc3 = this.lightProgram.getAttributeLocation("a_position");
        this.lightProgram.bind();
        // Only this program and lightRimProgram receive the direction computed in the constructor.
        this.lightProgram.setUniformf(this.lightLoc3, this.lightDirection);
        this.lightProgram.setUniformf(this.halfResLoc3, this.halfResolution);
    }

    public void initLightRimProgram() {
        this.lightRimProgram = new ShaderProgram(ShaderSources.vertexSphereShaderD, ShaderSources.fragmentSpecularShader);
        this.lightRimProgram.isCompiled();
        this.auraRadiusLoc4 = this.lightRimProgram.getUniformLocation("u_auraRadius");
        this.lightLoc4 = this.lightRimProgram.getUniformLocation("u_light");
        this.halfResLoc4 = this.lightRimProgram.getUniformLocation("u_halfResolution");
        this.positionLoc4 = this.lightRimProgram.getAttributeLocation("a_position");
        this.lightRimProgram.bind();
        this.lightRimProgram.setUniformf(this.lightLoc4, this.lightDirection);
        this.lightRimProgram.setUniformf(this.halfResLoc4, this.halfResolution);
    }

    public void renderLight() {
        this.lightProgram.bind();
        GameHolder.gl.glEnableVertexAttribArray(this.positionLoc3);
        // Same strip draw as renderAura, fed through positionLoc3.
        GameHolder.gl.glVertexAttribPointer(this.positionLoc3, 2, 5126, false, 0, this.quadBuffer);
        GameHolder.gl.glDrawArrays(5, 0, 4);
    }

    public void renderLightRim() {
        this.lightRimProgram.bind();
        GameHolder.gl.glEnableVertexAttribArray(this.positionLoc4);
        GameHolder.gl.glVertexAttribPointer(this.positionLoc4, 2, 5126, false, 0, this.quadBuffer);
        GameHolder.gl.glDrawArrays(5, 0, 4);
    }

    public void initFiveMinProgram() {
        this.fiveMinProgram = new ShaderProgram(ShaderSources.vertexTimerShaderA, ShaderSources.fragmentPointsTimer2Shader);
        this.fiveMinProgram.isCompiled();
        this.resolutionLoc5 = this.fiveMinProgram.getUniformLocation("u_resolution");
        this.fiveMinLoc = this.fiveMinProgram.getUniformLocation("u_five_min");
        this.sizeLoc5 = this.fiveMinProgram.getUniformLocation("u_size");
        this.centerLoc5 = this.fiveMinProgram.getUniformLocation("u_center");
        this.normPositionLoc5 = this.fiveMinProgram.getUniformLocation("u_normPosition");
        this.fiveMinProgram.bind();
        this.fiveMinProgram.setUniformf(this.resolutionLoc5, this.resolution);
        this.fiveMinProgram.setUniformf(this.sizeLoc5, (float) this.size);
        this.fiveMinProgram.setUniformf(this.centerLoc5, this.centerFast);
        // Same pixel-to-(-1..1) mapping as initMainProgram, but taken from centerFast.
        Vector2 normPosition = this.centerFast.cpy().sub(this.halfResolution);
        normPosition.x /= this.halfResolution.x;
        normPosition.y /= this.halfResolution.y;
        this.fiveMinProgram.setUniformf(this.normPositionLoc5, normPosition);
    }

    /**
     * Binds fiveMinProgram, sets u_five_min from percentage and the two angle constants, then
     * draws quadMesh's point.
     */
    public void renderFiveMin(float percentage) {
        this.fiveMinProgram.bind();
        this.fiveMinProgram.setUniformf(this.fiveMinLoc, Math.max(this.minAngle * percentage, this.maxAngle));
        this.quadMesh.render(this.fiveMinProgram, 0);
    }

    // Inputs just below 1 get fixed values instead of the scaled ones
    public void updateMainUniforms(float af, float as, float au, float eu, float na, float sa) {
        // Each input gets its own offset before scaling by 1.054: af 0, as 1, sa 2, au 3, na 4, eu
        // 5. With inputs in 0..1 the six uniforms therefore fall in separate bands, for example af
        // 0.5 gives 0.527.
        this.mainProgram.bind();
        // Each fixed value is the scaled result at 0.9 rounded to three places: 1.054 * 0.9 =
        // 0.9486 gives 0.949. Outputs hold flat between 0.9 and 1, and an input of 1.0 gives
        // 1.054. An input of exactly 0.9f takes the scaled branch, because that float is slightly
        // below the double 0.9.
        if (af > 0.9d && af < 1.0f) {
            this.mainProgram.setUniformf(this.afLoc, 0.949f);
        } else {
            this.mainProgram.setUniformf(this.afLoc, 1.054f * af);
        }
        if (as > 0.9d && as < 1.0f) {
            // 1.054 * (1 + 0.9) = 2.0026, rounded to the constant used here.
            this.mainProgram.setUniformf(this.asLoc, 2.003f);
        } else {
            this.mainProgram.setUniformf(this.asLoc, 1.054f * (1.0f + as));
        }
        if (au > 0.9d && au < 1.0f) {
            this.mainProgram.setUniformf(this.auLoc, 4.111f);
        } else {
            this.mainProgram.setUniformf(this.auLoc, 1.054f * (3.0f + au));
        }
        if (eu > 0.9d && eu < 1.0f) {
            // 1.054 * (5 + 0.9) = 6.2186, rounded to this value.
            this.mainProgram.setUniformf(this.euLoc, 6.219f);
        } else {
            this.mainProgram.setUniformf(this.euLoc, 1.054f * (5.0f + eu));
        }
        if (na > 0.9d && na < 1.0f) {
            this.mainProgram.setUniformf(this.naLoc, 5.165f);
        } else {
            this.mainProgram.setUniformf(this.naLoc, 1.054f * (4.0f + na));
        }
        if (sa > 0.9d && sa < 1.0f) {
            // 1.054 * (2 + 0.9) = 3.0566, rounded to this value.
            this.mainProgram.setUniformf(this.saLoc, 3.057f);
        } else {
            this.mainProgram.setUniformf(this.saLoc, 1.054f * (2.0f + sa));
        }
    }
}
