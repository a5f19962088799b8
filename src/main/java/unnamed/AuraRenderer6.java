package unnamed;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.BufferUtils;

import java.nio.Buffer;
import java.nio.FloatBuffer;

/**
 * Holds six shader programs: four draw a full-screen quad as a triangle strip and two draw a
 * single point. Uniforms that never change are uploaded once, when each program is created.
 */
public class AuraRenderer6 {

    /**
     * The smallest angle drawFiveMin will pass, π/3 (about 1.047).
     */
    public final float fieldOfViewRadians = (float)Math.PI*1/3f;
    /**
     * About π/30, added per unit of timeElapsed.
     */
    public final float angleStepRadians = 0.1047197551f;
    public int screenWidth = xp.a_7.c();
    public int screenHeight = xp.a_7.b();
    /**
     * Integer halves: a 1081-wide screen gives 540.
     */
    public int halfScreenWidth = screenWidth/2;
    public int halfScreenHeight = screenHeight/2;
    /**
     * Taken once at construction; nothing in this class updates them.
     */
    public pv0 screenSize = new pv0(screenWidth, screenHeight);
    public pv0 halfScreenSize = new pv0(halfScreenWidth, halfScreenHeight);
    public Camera3 cameraSource;
    public pv0 center;
    public pv0 targetPosition;
    public float auraSize;
    public Vector3 color;
    public Vector3 lightDirection;
    public fm0 leftAuraShader;
    public fm0 rightAuraShader;
    public fm0 lightShaderA;
    public fm0 lightShaderB;
    public fm0 fiveMinShader;
    public fm0 progressShader;
    public int leftAuraRadiusLocation;
    public int leftHalfResolutionLocation;
    public int leftPositionLocation;
    public int rightAuraRadiusLocation;
    public int rightHalfResolutionLocation;
    public int rightPositionLocation;
    public int lightAuraRadiusLocation;
    public int lightLocation;
    public int lightHalfResolutionLocation;
    public int lightPositionLocation;
    public int lightBAuraRadiusLocation;
    public int lightBLocation;
    public int lightBHalfResolutionLocation;
    public int lightBPositionLocation;
    public int fiveMinResolutionLocation;
    public int fiveMinLocation;
    public int fiveMinSizeLocation;
    public int fiveMinCenterLocation;
    public int fiveMinNormPositionLocation;
    public int progressResolutionLocation;
    public int progressLocation;
    public int progressSizeLocation;
    public int progressCenterLocation;
    public int progressNormPositionLocation;
    public int progressColorLocation;
    /**
     * Holds one point, given coordinates (0, 0, 0) and index 0 in the constructor, for
     * drawProgress and drawFiveMin.
     */
    public h20 quadMesh = new h20(true, 1, 1,
        new yv0(1, 3, "a_position"));
    /**
     * Clip-space corners in triangle-strip order, so four vertices cover the whole screen.
     */
    public float[] quadVertices = {
        -1.0f, -1.0f,
        -1.0f, 1.0f,
        1.0f, -1.0f,
        1.0f, 1.0f
    };
    /**
     * Eight floats, one xy pair per corner.
     */
    public FloatBuffer quadVertexBuffer = BufferUtils.i(8);

    public AuraRenderer6(Camera3 cameraSource, pv0 position, pv0 progressPos, float auraSize, Vector3 color) {
        this.cameraSource = cameraSource;
        center = position;
        this.targetPosition = progressPos;
        this.auraSize = auraSize;
        this.color = color;
        // Starts along +Z, turns −15° about Y, then tilts 45° about the axis perpendicular to
        // both. cpy() keeps crs from overwriting lightDirection.
        lightDirection = new Vector3(0, 0, 1f);
        lightDirection.rotate(Vector3.Y,-15f);
        lightDirection.rotate(lightDirection.cpy().crs(Vector3.Y), 45f);
        // Created only after every field they upload is set: lightDirection, center,
        // targetPosition, auraSize and color.
        createLeftShader();
        createRightShader();
        createLightShader();
        createLightBShader();
        createFiveMinShader();
        createProgressShader();
        quadMesh.i0(new float[] {0.0f, 0.0f, 0.0f});
        short[] indices = new short[] { 0 };
        quadMesh.g0(indices);
        quadVertexBuffer.put(quadVertices);
        ((Buffer) quadVertexBuffer).rewind(); // Reset the buffer position to the beginning before rendering
    }

    /**
     * Sends the time to the four quad programs; fiveMin and progress receive theirs in drawFiveMin
     * and updateProgress.
     */
    public void renderAuras(float timeElapsed) {
        leftAuraShader.p();
        leftAuraShader.n0(leftAuraRadiusLocation, timeElapsed);
        rightAuraShader.p();
        rightAuraShader.n0(rightAuraRadiusLocation, timeElapsed);
        lightShaderA.p();
        lightShaderA.n0(lightAuraRadiusLocation, timeElapsed);
        lightShaderB.p();
        lightShaderB.n0(lightBAuraRadiusLocation, timeElapsed);
    }

    public void createLeftShader() {
        leftAuraShader = new fm0(UiConstants.vertexSphereShaderA, UiConstants.fragmentAuraShader);
        leftAuraRadiusLocation = leftAuraShader.O("u_auraRadius");
        leftHalfResolutionLocation = leftAuraShader.O("u_halfResolution");
        leftPositionLocation = leftAuraShader.K("a_position");

        leftAuraShader.p();
        leftAuraShader.r0(leftHalfResolutionLocation, halfScreenSize);
    }

    public void createRightShader() {
        rightAuraShader = new fm0(UiConstants.vertexSphereShaderB, UiConstants.fragmentCircleShader);
        rightAuraRadiusLocation = rightAuraShader.O("u_auraRadius");
        rightHalfResolutionLocation = rightAuraShader.O("u_halfResolution");
        rightPositionLocation = rightAuraShader.K("a_position");

        rightAuraShader.p();
        rightAuraShader.r0(rightHalfResolutionLocation, halfScreenSize);
    }

    public void createLightShader() {
        lightShaderA = new fm0(UiConstants.vertexSphereShaderC, UiConstants.fragmentShadowShader);
        lightShaderA.a0();
        lightAuraRadiusLocation = lightShaderA.O("u_auraRadius");
        lightLocation = lightShaderA.O("u_light");
        lightHalfResolutionLocation = lightShaderA.O("u_halfResolution");
        lightPositionLocation = lightShaderA.K("a_position");
        lightShaderA.p();
        lightShaderA.t0(lightLocation, lightDirection);
        lightShaderA.r0(lightHalfResolutionLocation, halfScreenSize);
    }

    public void createLightBShader() {
        lightShaderB = new fm0(UiConstants.vertexSphereShaderD, UiConstants.fragmentSpecularShader);
        lightShaderB.a0();
        lightBAuraRadiusLocation = lightShaderB.O("u_auraRadius");
        lightBLocation = lightShaderB.O("u_light");
        lightBHalfResolutionLocation = lightShaderB.O("u_halfResolution");
        lightBPositionLocation = lightShaderB.K("a_position");
        lightShaderB.p();
        lightShaderB.t0(lightBLocation, lightDirection);
        lightShaderB.r0(lightBHalfResolutionLocation, halfScreenSize);
    }

    public void createFiveMinShader() {
        fiveMinShader = new fm0(UiConstants.vertexTimerShaderA, UiConstants.fragmentPointsTimer2Shader);
        fiveMinShader.a0();
        fiveMinResolutionLocation = fiveMinShader.O("u_resolution");
        fiveMinLocation = fiveMinShader.O("u_five_min");
        fiveMinSizeLocation = fiveMinShader.O("u_size");
        fiveMinCenterLocation = fiveMinShader.O("u_center");
        fiveMinNormPositionLocation = fiveMinShader.O("u_normPosition");
        fiveMinShader.p();
        fiveMinShader.r0(fiveMinResolutionLocation, screenSize);
        fiveMinShader.n0(fiveMinSizeLocation, auraSize);
        fiveMinShader.r0(fiveMinCenterLocation, center);
        pv0 normalCenter = center.b().j(halfScreenSize);
        // Each axis is scaled by half the screen size; on a 1080-wide screen an x of 270 here
        // becomes 0.5.
        normalCenter.a_5 /= halfScreenSize.a_5;
        normalCenter.b_3 /= halfScreenSize.b_3;
        fiveMinShader.r0(fiveMinNormPositionLocation, normalCenter);
    }

    public void updateProgress(float progress) {
        progressShader.p();
        // 6.284 is just above 2π, so progress 0..1 spans one full turn; 0.5 gives 3.142.
        progressShader.n0(progressLocation, progress * 6.284f);
    }

    public void createProgressShader() {
        progressShader = new fm0(UiConstants.vertexTimerShaderB, UiConstants.fragmentContShader);
        progressLocation = progressShader.O("u_progress");
        progressResolutionLocation = progressShader.O("u_resolution");
        progressSizeLocation = progressShader.O("u_size");
        progressCenterLocation = progressShader.O("u_center");
        progressNormPositionLocation = progressShader.O("u_normPosition");
        progressColorLocation = progressShader.O("u_color");
        progressShader.p();
        progressShader.r0(progressResolutionLocation, screenSize);
        progressShader.n0(progressSizeLocation, auraSize);
        progressShader.r0(progressCenterLocation, targetPosition);
        pv0 normalTargetPosition = targetPosition.b().j(halfScreenSize);
        normalTargetPosition.a_5 /= halfScreenSize.a_5;
        normalTargetPosition.b_3 /= halfScreenSize.b_3;
        progressShader.r0(progressNormPositionLocation, normalTargetPosition);
        progressShader.t0(progressColorLocation, color);
    }

    /**
     * The four quad draws share quadVertexBuffer as tightly packed xy pairs and draw 4 vertices as
     * a triangle strip.
     */
    public void drawLeftAura() {
        leftAuraShader.p();
        xp.a_8.m0(leftPositionLocation);
        xp.a_8.S(leftPositionLocation, 2, GL20.GL_FLOAT, false, 0, quadVertexBuffer);
        xp.a_8.a0(GL20.GL_TRIANGLE_STRIP, 0, 4);
    }

    public void drawRightAura() {
        rightAuraShader.p();
        xp.a_8.m0(rightPositionLocation);
        xp.a_8.S(rightPositionLocation, 2, GL20.GL_FLOAT, false, 0, quadVertexBuffer);
        xp.a_8.a0(GL20.GL_TRIANGLE_STRIP, 0, 4);
    }

    public void drawProgress() {
        progressShader.p();
        quadMesh.c0(progressShader, GL20.GL_POINTS);
    }

    public void drawLight() {
        lightShaderA.p();
        xp.a_8.m0(lightPositionLocation);
        xp.a_8.S(lightPositionLocation, 2, GL20.GL_FLOAT, false, 0, quadVertexBuffer);
        xp.a_8.a0(GL20.GL_TRIANGLE_STRIP, 0, 4);
    }

    public void drawLightB() {
        lightShaderB.p();
        xp.a_8.m0(lightBPositionLocation);
        xp.a_8.S(lightBPositionLocation, 2, GL20.GL_FLOAT, false, 0, quadVertexBuffer);
        xp.a_8.a0(GL20.GL_TRIANGLE_STRIP, 0, 4);
    }

    public void drawFiveMin(float timeElapsed) {
        fiveMinShader.p();
        // The angle holds at π/3 until timeElapsed reaches 10 (10 × 0.1047 ≈ 1.047), then grows
        // with it.
        fiveMinShader.n0(fiveMinLocation, Math.max(timeElapsed * angleStepRadians, fieldOfViewRadians));
        quadMesh.c0(fiveMinShader, GL20.GL_POINTS);
    }
}
