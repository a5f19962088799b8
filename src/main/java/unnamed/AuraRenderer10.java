package unnamed;

import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.BufferUtils;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import com.badlogic.gdx.graphics.Colors;

/**
 * aura rendering
 */
public class AuraRenderer10 {
    public fm0 auraShader, ringShader, progressShader, lightShader, lightAltShader, fiveMinShader;
    public final float initialAngle = 0;
    /**
     * pi/30 radians, so 60 steps make one full turn.
     */
    public final float angleStep = 0.10471976f;
    public int auraRadiusLocation, halfResolutionLocation, positionLocation, ringAuraRadiusLocation, ringHalfResolutionLocation, ringPositionLocation,
    lightLocation, lightAuraRadiusLocation, lightHalfResolutionLocation, lightPositionLocation, lightAltLightLocation,
    lightAltAuraRadiusLocation, lightAltHalfResolutionLocation, lightAltPositionLocation;
    public int progressLocation, progressResolutionLocation, progressSizeLocation, progressCenterLocation, progressColorLocation, progressNormPositionLocation, fiveMinResolutionLocation, fiveMinLocation, fiveMinSizeLocation, fiveMinCenterLocation, fiveMinNormPositionLocation;
    /**
     * Screen size is read once at construction; later resizes are not picked up.
     */
    public int screenWidth = Engine.settings.c(), screenHeight= Engine.settings.b();
    /**
     * Integer division, so an odd width of 1081 gives 540.
     */
    public int halfWidth = screenWidth / 2, halfHeight=screenHeight/2;
    public pv0 resolution = new pv0(screenWidth, screenHeight), halfResolution  = new pv0(halfWidth, halfHeight);

    public pv0 center, position;
    public float size;
    public Vector3 color, lightDirection;
    public Camera3 renderContext;

    /**
     * Single-vertex mesh that renderProgress and renderFiveMin draw as points.
     */
    public h20 quadMesh = new h20(true, 1, 1, new yv0(1, 3, "a_position"));

    /**
     * Corner order bottom-left, top-left, bottom-right, top-right makes two triangles covering
     * -1..1 as a strip.
     */
    public float[] quadVertices = {
            -1f, -1f,  // Bottom-left
            -1f,  1f,  // Top-left
            1f, -1f,  // Bottom-right
            1f,  1f   // Top-right
    };

    // Create a FloatBuffer to hold these vertices
    public FloatBuffer vertexBuffer = BufferUtils.newFloatBuffer(quadVertices.length);

    public AuraRenderer10(Camera3 renderContext, pv0 center, pv0 position, float size, Vector3 color) {
        this.renderContext = renderContext;
        this.center = center;
        this.position = position;
        this.size = size;
        this.color = color;

        // lightDirection must be set before createLightShader and createLightAltShader read it.
        lightDirection = new Vector3(0, 0, 1);
        lightDirection.rotate(Vector3.Y, -15);
        // cpy() keeps crs from overwriting lightDirection while it is also the vector being
        // rotated.
        lightDirection.rotate(lightDirection.cpy().crs(Vector3.Y), 45);

        // All fields from the arguments are assigned first because the create methods read size,
        // position, center and color.
        createAuraShader();
        createRingShader();
        createLightShader();
        createLightAltShader();
        createFiveMinShader();
        createProgressShader();

        // The one vertex sits at the origin with a single index of 0.
        quadMesh.i0(new float[]{0.0f, 0.0f, 0.0f});
        short[] indices = {0};
        quadMesh.g0(indices);
        // Rewind after put, otherwise the position stays at the end and no vertices are read. The
        // cast to Buffer avoids the covariant FloatBuffer.rewind of newer JDKs.
        vertexBuffer.put(quadVertices);
        ((Buffer) vertexBuffer).rewind();
    }

    /**
     * Only the radius changes here; it goes to the four quad shaders, not to progress or
     * five-minute.
     */
    public void render(float auraRadius) {
        auraShader.p();
        auraShader.n0(auraRadiusLocation, auraRadius);
        auraShader.r0(halfResolutionLocation, halfResolution);
        ringShader.p();
        ringShader.n0(ringAuraRadiusLocation, auraRadius);
        lightShader.p();
        lightShader.n0(lightAuraRadiusLocation, auraRadius);
        lightAltShader.p();
        lightAltShader.n0(lightAltAuraRadiusLocation, auraRadius);
    }

    public void createAuraShader() {
        auraShader = new fm0(Colors.vertexSphereShaderA, Colors.fragmentAuraShader);
        auraShader.a0();
        auraRadiusLocation = auraShader.O("u_auraRadius");
        halfResolutionLocation = auraShader.O("u_halfResolution");
        positionLocation = auraShader.K("a_position");
        // p() is called before each shader's uniforms are set, here and in every other method.
        auraShader.p();
        auraShader.r0(halfResolutionLocation, halfResolution);
    }

    public void createRingShader() {
        ringShader = new fm0(Colors.vertexSphereShaderB, Colors.fragmentCircleShader);
        ringShader.a0();
        ringAuraRadiusLocation = ringShader.O("u_auraRadius");
        ringHalfResolutionLocation = ringShader.O("u_halfResolution");
        ringPositionLocation = ringShader.K("a_position");
        ringShader.p();
        ringShader.r0(ringHalfResolutionLocation, halfResolution);
    }

    public void createProgressShader() {
        progressShader = new fm0(Colors.vertexTimerShaderB, Colors.fragmentContShader);
        progressShader.a0();

        progressLocation = progressShader.O("u_progress");
        progressResolutionLocation = progressShader.O("u_resolution");
        progressSizeLocation = progressShader.O("u_size");
        progressCenterLocation = progressShader.O("u_center");
        progressNormPositionLocation = progressShader.O("u_normPosition");
        progressColorLocation = progressShader.O("u_color");

        progressShader.p();
        progressShader.r0(progressResolutionLocation, resolution);
        progressShader.n0(progressSizeLocation, size);
        progressShader.r0(progressCenterLocation, position);

        // Each component ends up divided by the half resolution, e.g. 270 over 540 gives 0.5.
        pv0  normPosition = position.b().j(halfResolution);
        normPosition.a_5 = normPosition.a_5 / halfResolution.a_5;
        normPosition.b_3 = normPosition.b_3 / halfResolution.b_3;
        progressShader.r0(progressNormPositionLocation, normPosition);
        progressShader.t0(progressColorLocation, color);
    }

    public void createLightShader(){
        lightShader = new fm0(Colors.vertexSphereShaderC, Colors.fragmentShadowShader);
        lightShader.a0();
        lightAuraRadiusLocation = lightShader.O("u_auraRadius");
        lightLocation = lightShader.O("u_light");
        lightHalfResolutionLocation = lightShader.O("u_halfResolution");
        lightPositionLocation = lightShader.K("a_position");
        lightShader.p();
        lightShader.t0(lightLocation, lightDirection);
        lightShader.r0(lightHalfResolutionLocation, halfResolution);
    }

    public void createLightAltShader(){
        lightAltShader = new fm0(Colors.vertexSphereShaderD, Colors.fragmentSpecularShader);
        lightAltShader.a0();
        lightAltAuraRadiusLocation = lightAltShader.O("u_auraRadius");
        lightAltLightLocation = lightAltShader.O("u_light");
        lightAltHalfResolutionLocation = lightAltShader.O("u_halfResolution");
        lightAltPositionLocation = lightAltShader.K("a_position");
        lightAltShader.p();
        lightAltShader.t0(lightAltLightLocation, lightDirection);
        lightAltShader.r0(lightAltHalfResolutionLocation, halfResolution);
    }

    public void createFiveMinShader() {
        fiveMinShader = new fm0(Colors.vertexTimerShaderA, Colors.fragmentPointsTimer2Shader);
        fiveMinShader.a0();

        fiveMinResolutionLocation = fiveMinShader.O("u_resolution");
        fiveMinLocation = fiveMinShader.O("u_five_min");
        fiveMinSizeLocation = fiveMinShader.O("u_size");
        fiveMinCenterLocation = fiveMinShader.O("u_center");
        fiveMinNormPositionLocation = fiveMinShader.O("u_normPosition");

        fiveMinShader.p();
        fiveMinShader.r0(fiveMinResolutionLocation, resolution);
        fiveMinShader.n0(fiveMinSizeLocation, size);
        fiveMinShader.r0(fiveMinCenterLocation, center);

        pv0  normPosition = center.b().j(halfResolution);
        normPosition.a_5 = normPosition.a_5 / halfResolution.a_5;
        normPosition.b_3 = normPosition.b_3 / halfResolution.b_3;
        fiveMinShader.r0(fiveMinNormPositionLocation, normPosition);
    }

    public void renderAura() {
        auraShader.p();
        Engine.gl.m0(positionLocation);
        // Two floats per vertex with stride 0 read quadVertices as tightly packed pairs.
        Engine.gl.S(positionLocation, 2, 5126, false, 0, vertexBuffer); // GL_FLOAT
        // Draws all four vertices of quadVertices starting at index 0.
        Engine.gl.a0(5, 0, 4); // GL_TRIANGLE_STRIP
    }

    public void renderRing() {
        ringShader.p();
        Engine.gl.m0(ringPositionLocation);
        Engine.gl.S(ringPositionLocation, 2, 5126, false, 0, vertexBuffer); // GL_FLOAT
        Engine.gl.a0(5, 0, 4); // GL_TRIANGLE_STRIP
    }

    public void renderProgress() {
        progressShader.p();
        quadMesh.c0(progressShader, 0); // GL_POINTS
    }

    public void renderLight(){
        lightShader.p();
        Engine.gl.m0(lightPositionLocation);
        Engine.gl.S(lightPositionLocation, 2, 5126, false, 0, vertexBuffer); // GL_FLOAT
        Engine.gl.a0(5, 0, 4); // GL_TRIANGLE_STRIP
    }

    public void renderLightAlt() {
        lightAltShader.p();
        Engine.gl.m0(lightAltPositionLocation);
        Engine.gl.S(lightAltPositionLocation, 2, 5126, false, 0, vertexBuffer); // GL_FLOAT
        Engine.gl.a0(5, 0, 4); // GL_TRIANGLE_STRIP
    }

    /**
     * The parameter shadows the center field; here it is a step count.
     */
    public void renderFiveMin(float center) {

        fiveMinShader.p();
        // Negative counts clamp to 0; a count of 15 gives pi/2.
        float newInitialAngle = Math.max(center * angleStep, 0);
        fiveMinShader.n0(fiveMinLocation, newInitialAngle);

        quadMesh.c0(fiveMinShader, 0); // GL_POINTS
    }

    public void updateProgress(float cont) {
        progressShader.p();
        // cont 0.5 gives 3.142 and cont 1 gives 6.284.
        progressShader.n0(progressLocation, cont * 6.284f);
    }

}
