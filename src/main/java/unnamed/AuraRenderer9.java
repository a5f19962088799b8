/*
 * Draws a layered screen effect with six GLSL programs built from UiConstants sources. Four of
 * them draw the four-vertex quad held in vertexBuffer, and the main and fiveMin programs draw the
 * one-vertex quadMesh. The constructor compiles every program, caches its uniform and attribute
 * locations, and uploads the values that never change afterwards: resolution, half resolution,
 * light direction, size and the two screen points. Later calls change only per-frame values:
 * setAuraRadius sends one radius to the four quad programs, setColorUniforms feeds six factors to
 * the main program, and drawFiveMinPass sets a time-based spread. Each draw method binds its own
 * program first, and the field initializers call Gdx.graphics and build a Mesh, so a GL context
 * must exist before construction.
 */
package unnamed;

import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.BufferUtils;

import java.nio.Buffer;
import java.nio.FloatBuffer;

public class AuraRenderer9 {
    public Camera owner;
    public ShaderProgram auraShader, haloShader, lightShader, lightHaloShader, fiveMinShader, mainShader;
    public int auraRadiusLocA, halfResolutionLocA, positionLocA;
    public int auraRadiusLocB, halfResolutionLocB, positionLocB;
    public int resolutionLocF, uniformFactor0, uniformFactor3, uniformFactor1, uniformFactor2, uniformFactor4, uniformFactor5;
    public int uniformSize, uniformCenter, uniformNormPosition;
    public int auraRadiusLocC, lightLocC, halfResolutionLocC, positionLocC;
    public int auraRadiusLocD, lightLocD, halfResolutionLocD, positionLocD;
    public int resolutionLocE, fiveMinLoc, sizeLocE, centerLocE, normPositionLocE;
    /**
     * Read once from the screen size when the object is built; every pixel-to-unit conversion
     * below divides by it.
     */
    public Vector2 halfResolution = new Vector2(Gdx.graphics.getWidth() * 0.5f, Gdx.graphics.getHeight() * 0.5f);
    public Vector2 resolution = new Vector2(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
    public int size;
    /**
     * center holds the constructor's cursorScreen and normPosition its centerScreen; the fiveMin
     * program is fed center, the main program normPosition.
     */
    public Vector2 center, normPosition;
    public Vector3 lightDirection;
    /**
     * Static mesh with room for one vertex and one index, each vertex being three floats under
     * a_position; the constructor fills it with the origin.
     */
    public Mesh quadMesh = new Mesh(true, 1, 1, new VertexAttribute(1, 3, "a_position"));
    /**
     * Eight floats, enough for the four two-component vertices of quadVertices, which span -1..1
     * on both axes.
     */
    public FloatBuffer vertexBuffer = BufferUtils.newFloatBuffer(8);
    public float[] quadVertices = new float[]{-1.0f, -1.0f, -1.0f, 1.0f, 1.0f, -1.0f, 1.0f, 1.0f};
    public final float spreadAngle = 1.0471976f;
    /**
     * A tenth of spreadAngle, so time * spreadStep first exceeds the spreadAngle floor once time
     * passes 10.
     */
    public final float spreadStep = 0.10471976f;

    public AuraRenderer9(Camera owner, int rayCount, Vector2 cursorScreen, Vector2 centerScreen) {
        this.owner = owner;
        this.size = rayCount;
        this.center = cursorScreen;
        this.normPosition = centerScreen;
        lightDirection = new Vector3(0f, 0f, 1.0f);
        // Starts from +Z, turns -15 degrees about Y, then 45 degrees about the axis given by the
        // cross product of that result with Y; cpy keeps crs from overwriting lightDirection
        // before it is rotated.
        lightDirection.rotate(Vector3.Y, -15.0f);
        lightDirection.rotate(lightDirection.cpy().crs(Vector3.Y), 45.0f);
        // These must run after size, center, normPosition and lightDirection are set, because each
        // init uploads those values at once.
        initAuraShader(); initHaloShader(); initLightShader(); initLightHaloShader(); initFiveMinShader(); initMainShader();
        quadMesh.setVertices(new float[]{0.0f, 0.0f, 0.0f});
        quadMesh.setIndices(new short[]{0});
        // put leaves the buffer position at 8, so the rewind after it is needed for
        // glVertexAttribPointer to read from the first float; the cast calls the Buffer method
        // directly.
        vertexBuffer.put(quadVertices);
        ((Buffer) vertexBuffer).rewind();
    }

    /**
     * setUniformf writes to whichever program is bound, hence a bind before each write;
     * lightHaloShader is left bound on return.
     */
    public void setAuraRadius(float radius) {
        auraShader.bind();
        auraShader.setUniformf(auraRadiusLocA, radius);
        haloShader.bind();
        haloShader.setUniformf(auraRadiusLocB, radius);
        lightShader.bind(); 
        lightShader.setUniformf(auraRadiusLocC, radius); 
        lightHaloShader.bind(); 
        lightHaloShader.setUniformf(auraRadiusLocD, radius);
    }

    public void initAuraShader() {
        auraShader = new ShaderProgram(UiConstants.vertexSphereShaderA, UiConstants.fragmentAuraShader);
        auraShader.isCompiled();
        auraRadiusLocA = auraShader.getUniformLocation("u_auraRadius");
        halfResolutionLocA = auraShader.getUniformLocation("u_halfResolution");
        positionLocA = auraShader.getAttributeLocation("a_position");
        auraShader.bind();
        // Half resolution is fixed here, while the aura radius stays unset until setAuraRadius is
        // called.
        auraShader.setUniformf(halfResolutionLocA, halfResolution);
    }

    public void initHaloShader() {
        haloShader = new ShaderProgram(UiConstants.vertexSphereShaderB, UiConstants.fragmentCircleShader);
        haloShader.isCompiled();
        auraRadiusLocB = haloShader.getUniformLocation("u_auraRadius");
        halfResolutionLocB = haloShader.getUniformLocation("u_halfResolution");
        positionLocB = haloShader.getAttributeLocation("a_position");
        haloShader.bind();
        haloShader.setUniformf(halfResolutionLocB, halfResolution);
    }

    public void initMainShader() {
        mainShader = new ShaderProgram(UiConstants.vertexTimerShaderB, UiConstants.fragmentDiaShader);
        mainShader.isCompiled();
        resolutionLocF = mainShader.getUniformLocation("u_resolution");
        uniformFactor0 = mainShader.getUniformLocation("u_af"); 
        uniformFactor3 = mainShader.getUniformLocation("u_eu"); 
        uniformFactor1 = mainShader.getUniformLocation("u_as"); 
        uniformFactor2 = mainShader.getUniformLocation("u_au");
        uniformFactor4 = mainShader.getUniformLocation("u_na"); 
        uniformFactor5 = mainShader.getUniformLocation("u_sa");
        uniformSize = mainShader.getUniformLocation("u_size");
        uniformCenter = mainShader.getUniformLocation("u_center");
        uniformNormPosition = mainShader.getUniformLocation("u_normPosition");
        mainShader.bind();
        mainShader.setUniformf(resolutionLocF, resolution);
        mainShader.setUniformf(uniformSize, size);
        // u_center receives the raw pixel point, and u_normPosition the same point mapped to
        // -1..1.
        mainShader.setUniformf(uniformCenter, normPosition);
        // Subtracting and dividing by half the screen maps pixels to -1..1: with a width of 1080,
        // half is 540 and x = 810 gives (810 - 540) / 540 = 0.5.
        Vector2 tempNormPosition = normPosition.cpy().sub(halfResolution);
        tempNormPosition.x /= halfResolution.x;
        tempNormPosition.y /= halfResolution.y;
        mainShader.setUniformf(uniformNormPosition, tempNormPosition);
    }

    public void drawAuraPass() {
        auraShader.bind();
        Gdx.gl.glEnableVertexAttribArray(positionLocA);
        // Points the attribute at the client-side buffer, two floats per vertex, tightly packed
        // (stride 0).
        Gdx.gl.glVertexAttribPointer(positionLocA, 2, 5126, false, 0, vertexBuffer);
        // Draws all four vertices of quadVertices, starting from the first.
        Gdx.gl.glDrawArrays(5, 0, 4);
    }

    public void drawHaloPass() {
        haloShader.bind();
        Gdx.gl.glEnableVertexAttribArray(positionLocB);
        Gdx.gl.glVertexAttribPointer(positionLocB, 2, 5126, false, 0, vertexBuffer);
        Gdx.gl.glDrawArrays(5, 0, 4);
    }

    public void drawMainPass() {
        mainShader.bind();
        // Draws the single origin vertex and index set in the constructor.
        quadMesh.render(mainShader, 0);
    }

    public void drawLightPass() {
        lightShader.bind();
        Gdx.gl.glEnableVertexAttribArray(positionLocC);
        Gdx.gl.glVertexAttribPointer(positionLocC, 2, 5126, false, 0, vertexBuffer);
        Gdx.gl.glDrawArrays(5, 0, 4);
    }

    public void drawLightHaloPass() {
        lightHaloShader.bind();
        Gdx.gl.glEnableVertexAttribArray(positionLocD); Gdx.gl.glVertexAttribPointer(positionLocD, 2, 5126, false, 0, vertexBuffer);
        Gdx.gl.glDrawArrays(5, 0, 4);
    }

    public void drawFiveMinPass(float time) {
        fiveMinShader.bind();
        // The spread grows with time but never drops below spreadAngle: time 5 gives 0.524, which
        // is raised to 1.047, and time 20 gives 2.094.
        float spread = Math.max(time * spreadStep, spreadAngle);
        fiveMinShader.setUniformf(fiveMinLoc, spread);
        quadMesh.render(fiveMinShader, 0);
    }

    /**
     * Each input is offset (0, 1, 3, 5, 4, 2 in order), then scaled by 1.054; color4 to color6 go
     * to u_eu, u_na and u_sa.
     */
    public void setColorUniforms(float color1, float color2, float color3, float color4, float color5, float color6) {
        mainShader.bind();
        // values just below 1 map to fixed uniform values
        if (color1 > 0.9 && color1 < 1.0) { 
            // Each fixed value equals its formula evaluated at 0.9 (here 0.9 * 1.054 ≈ 0.949), so
            // inputs strictly between 0.9 and 1.0 all collapse to the value at 0.9, while exactly
            // 0.9 and 1.0 still use the formula.
            mainShader.setUniformf(uniformFactor0, 0.949f);
        } else { 
            mainShader.setUniformf(uniformFactor0, color1 * 1.054f);
        }
        if (color2 > 0.9 && color2 < 1.0) { 
            mainShader.setUniformf(uniformFactor1, 2.003f); 
        } else { 
            mainShader.setUniformf(uniformFactor1, (color2 + 1.0f) * 1.054f); 
        }
        if (color3 > 0.9 && color3 < 1.0) { 
            // For example, color3 = 0.95 yields 4.111, while color3 = 1.0 yields (1 + 3) * 1.054 =
            // 4.216.
            mainShader.setUniformf(uniformFactor2, 4.111f); 
        } else { 
            mainShader.setUniformf(uniformFactor2, (color3 + 3.0f) * 1.054f); 
        }
        if (color4 > 0.9 && color4 < 1.0) { 
            mainShader.setUniformf(uniformFactor3, 6.219f); 
        } else { 
            mainShader.setUniformf(uniformFactor3, (color4 + 5.0f) * 1.054f); 
        }
        if (color5 > 0.9 && color5 < 1.0) { 
            mainShader.setUniformf(uniformFactor4, 5.165f); 
        } else { 
            mainShader.setUniformf(uniformFactor4, (color5 + 4.0f) * 1.054f); 
        }
        if (color6 > 0.9 && color6 < 1.0) { 
            mainShader.setUniformf(uniformFactor5, 3.057f); 
        } else { 
            mainShader.setUniformf(uniformFactor5, (color6 + 2.0f) * 1.054f); 
        }
    }

    public void initLightShader() {
        lightShader = new ShaderProgram(UiConstants.vertexSphereShaderC, UiConstants.fragmentShadowShader);
        lightShader.isCompiled();
        auraRadiusLocC = lightShader.getUniformLocation("u_auraRadius");
        lightLocC = lightShader.getUniformLocation("u_light");
        halfResolutionLocC = lightShader.getUniformLocation("u_halfResolution");
        positionLocC = lightShader.getAttributeLocation("a_position");
        lightShader.bind();
        // The light direction is uploaded only here, so rotating lightDirection later would not
        // reach this program without a new upload.
        lightShader.setUniformf(lightLocC, lightDirection);
        lightShader.setUniformf(halfResolutionLocC, halfResolution);
    }

    public void initLightHaloShader() {
        lightHaloShader = new ShaderProgram(UiConstants.vertexSphereShaderD, UiConstants.fragmentSpecularShader);
        lightHaloShader.isCompiled();
        auraRadiusLocD = lightHaloShader.getUniformLocation("u_auraRadius");
        lightLocD = lightHaloShader.getUniformLocation("u_light");
        halfResolutionLocD = lightHaloShader.getUniformLocation("u_halfResolution");
        positionLocD = lightHaloShader.getAttributeLocation("a_position");
        lightHaloShader.bind();
        lightHaloShader.setUniformf(lightLocD, lightDirection);
        lightHaloShader.setUniformf(halfResolutionLocD, halfResolution);
    }

    public void initFiveMinShader() {
        fiveMinShader = new ShaderProgram(UiConstants.vertexTimerShaderA, UiConstants.fragmentPointsTimer2Shader);
        fiveMinShader.isCompiled();
        resolutionLocE = fiveMinShader.getUniformLocation("u_resolution");
        fiveMinLoc = fiveMinShader.getUniformLocation("u_five_min");
        sizeLocE = fiveMinShader.getUniformLocation("u_size");
        centerLocE = fiveMinShader.getUniformLocation("u_center");
        normPositionLocE = fiveMinShader.getUniformLocation("u_normPosition");
        fiveMinShader.bind();
        fiveMinShader.setUniformf(resolutionLocE, resolution);
        fiveMinShader.setUniformf(sizeLocE, size);
        fiveMinShader.setUniformf(centerLocE, center);
        // Same pixel-to-unit mapping as in initMainShader, applied to center.
        Vector2 tempNormPosition = center.cpy().sub(halfResolution);
        tempNormPosition.x /= halfResolution.x; 
        tempNormPosition.y /= halfResolution.y;
        fiveMinShader.setUniformf(normPositionLocE, tempNormPosition);
    }
}
