/*
 * Compiles six shader programs for aura, lighting and timer effects, and draws each of them with a
 * single GL call. The constructor captures the screen size and computes a tilted light direction.
 * It then builds every program, looks up its locations and uploads the uniforms that never change
 * again: half resolution, light direction, resolution, size, centres and colour. Per frame,
 * renderAuras pushes the elapsed time into the four aura and light programs, updateProgress and
 * drawFiveMin set their own timer values, and each draw method binds its program before drawing.
 * The four full-screen passes read one client-side buffer of quad corners, while the two timer
 * passes render a one-vertex mesh as a point.
 */
package unnamed;

import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.BufferUtils;

import java.nio.Buffer;
import java.nio.FloatBuffer;

/**
 * Must be constructed once a GL context and Gdx.graphics exist, because the field initialisers
 * read the screen size and create a Mesh; call dispose when no draw method will run again.
 */
public class AuraRenderer6 {

    /**
     * PI/3, about 1.047, used only as the lower bound of u_five_min in drawFiveMin.
     */
    public final float fieldOfViewRadians = (float)Math.PI*1/3f;
    /**
     * Scale applied to the elapsed time in drawFiveMin before the lower bound is checked.
     */
    public final float angleStepRadians = 0.1047197551f;
    /**
     * Read once when the object is built; the uniforms derived from these sizes are uploaded once
     * and never refreshed.
     */
    public int screenWidth = Gdx.graphics.getWidth();
    public int screenHeight = Gdx.graphics.getHeight();
    /**
     * Integer division, so an odd width such as 1081 yields 540.
     */
    public int halfScreenWidth = screenWidth/2;
    public int halfScreenHeight = screenHeight/2;
    public Vector2 screenSize = new Vector2(screenWidth, screenHeight);
    public Vector2 halfScreenSize = new Vector2(halfScreenWidth, halfScreenHeight);
    public OrthographicCamera cameraSource;
    /**
     * Stored by reference and only copied inside createFiveMinShader, so later changes to the
     * vector do not reach the shader.
     */
    public Vector2 center;
    /**
     * Handled like center, but for the progress program's u_center and u_normPosition.
     */
    public Vector2 targetPosition;
    public float auraSize;
    public Vector3 color;
    public Vector3 lightDirection;
    public ShaderProgram leftAuraShader;
    public ShaderProgram rightAuraShader;
    public ShaderProgram lightShaderA;
    public ShaderProgram lightShaderB;
    public ShaderProgram fiveMinShader;
    public ShaderProgram progressShader;
    /**
     * Each location is looked up once in its program's create method and only has meaning while
     * that program is bound.
     */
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
     * One vertex and one index with a three-float a_position; drawProgress and drawFiveMin render
     * it as a single GL_POINTS primitive.
     */
    public Mesh quadMesh = new Mesh(true, 1, 1,
        new VertexAttribute(1, 3, "a_position"));
    /**
     * Clip-space corners in triangle-strip order: (-1,-1), (-1,1), (1,-1), (1,1) form two
     * triangles that cover the whole viewport.
     */
    public float[] quadVertices = {
        -1.0f, -1.0f,
        -1.0f, 1.0f,
        1.0f, -1.0f,
        1.0f, 1.0f
    };
    /**
     * Capacity 8 matches four corners of two floats each; the constructor fills and rewinds it.
     */
    public FloatBuffer quadVertexBuffer = BufferUtils.newFloatBuffer(8);

    public AuraRenderer6(OrthographicCamera cameraSource, Vector2 position, Vector2 progressPos, float auraSize, Vector3 color) {
        this.cameraSource = cameraSource;
        center = position;
        this.targetPosition = progressPos;
        this.auraSize = auraSize;
        this.color = color;
        // Starts along +Z, turns -15° about Y, then 45° about the axis perpendicular to itself and
        // Y; this must happen before createLightShader and createLightBShader upload it as
        // u_light.
        lightDirection = new Vector3(0, 0, 1f);
        lightDirection.rotate(Vector3.Y,-15f);
        // cpy keeps the cross product from overwriting lightDirection before the rotation uses it.
        lightDirection.rotate(lightDirection.cpy().crs(Vector3.Y), 45f);
        // The create methods read halfScreenSize, screenSize, center, targetPosition, auraSize and
        // color, so they must run after the assignments above.
        createLeftShader();
        createRightShader();
        createLightShader();
        createLightBShader();
        createFiveMinShader();
        createProgressShader();
        // The single vertex sits at the origin with index 0.
        quadMesh.setVertices(new float[] {0.0f, 0.0f, 0.0f});
        short[] indices = new short[] { 0 };
        quadMesh.setIndices(indices);
        // put leaves the buffer position at 8, past the data.
        quadVertexBuffer.put(quadVertices);
        ((Buffer) quadVertexBuffer).rewind(); // Reset the buffer position to the beginning before rendering
    }

    /**
     * glUniform writes to the currently bound program, so each program is bound before its
     * u_auraRadius is set; the two timer programs are not touched here.
     */
    public void renderAuras(float timeElapsed) {
        leftAuraShader.bind();
        leftAuraShader.setUniformf(leftAuraRadiusLocation, timeElapsed);
        rightAuraShader.bind();
        rightAuraShader.setUniformf(rightAuraRadiusLocation, timeElapsed);
        lightShaderA.bind();
        lightShaderA.setUniformf(lightAuraRadiusLocation, timeElapsed);
        lightShaderB.bind();
        lightShaderB.setUniformf(lightBAuraRadiusLocation, timeElapsed);
    }

    /**
     * Each create method keeps the same order: compile, look up locations, bind, then upload the
     * fixed uniforms, since uploads apply only to the bound program.
     */
    public void createLeftShader() {
        leftAuraShader = new ShaderProgram(UiConstants.vertexSphereShaderA, UiConstants.fragmentAuraShader);
        leftAuraRadiusLocation = leftAuraShader.getUniformLocation("u_auraRadius");
        leftHalfResolutionLocation = leftAuraShader.getUniformLocation("u_halfResolution");
        // drawLeftAura feeds the quad corners through this attribute location.
        leftPositionLocation = leftAuraShader.getAttributeLocation("a_position");

        leftAuraShader.bind();
        leftAuraShader.setUniformf(leftHalfResolutionLocation, halfScreenSize);
    }

    public void createRightShader() {
        rightAuraShader = new ShaderProgram(UiConstants.vertexSphereShaderB, UiConstants.fragmentCircleShader);
        rightAuraRadiusLocation = rightAuraShader.getUniformLocation("u_auraRadius");
        rightHalfResolutionLocation = rightAuraShader.getUniformLocation("u_halfResolution");
        rightPositionLocation = rightAuraShader.getAttributeLocation("a_position");

        rightAuraShader.bind();
        rightAuraShader.setUniformf(rightHalfResolutionLocation, halfScreenSize);
    }

    public void createLightShader() {
        lightShaderA = new ShaderProgram(UiConstants.vertexSphereShaderC, UiConstants.fragmentShadowShader);
        lightShaderA.isCompiled();
        lightAuraRadiusLocation = lightShaderA.getUniformLocation("u_auraRadius");
        lightLocation = lightShaderA.getUniformLocation("u_light");
        lightHalfResolutionLocation = lightShaderA.getUniformLocation("u_halfResolution");
        lightPositionLocation = lightShaderA.getAttributeLocation("a_position");
        lightShaderA.bind();
        lightShaderA.setUniformf(lightLocation, lightDirection);
        lightShaderA.setUniformf(lightHalfResolutionLocation, halfScreenSize);
    }

    public void createLightBShader() {
        lightShaderB = new ShaderProgram(UiConstants.vertexSphereShaderD, UiConstants.fragmentSpecularShader);
        lightShaderB.isCompiled();
        lightBAuraRadiusLocation = lightShaderB.getUniformLocation("u_auraRadius");
        lightBLocation = lightShaderB.getUniformLocation("u_light");
        lightBHalfResolutionLocation = lightShaderB.getUniformLocation("u_halfResolution");
        lightBPositionLocation = lightShaderB.getAttributeLocation("a_position");
        lightShaderB.bind();
        lightShaderB.setUniformf(lightBLocation, lightDirection);
        lightShaderB.setUniformf(lightBHalfResolutionLocation, halfScreenSize);
    }

    public void createFiveMinShader() {
        fiveMinShader = new ShaderProgram(UiConstants.vertexTimerShaderA, UiConstants.fragmentPointsTimer2Shader);
        fiveMinShader.isCompiled();
        fiveMinResolutionLocation = fiveMinShader.getUniformLocation("u_resolution");
        fiveMinLocation = fiveMinShader.getUniformLocation("u_five_min");
        fiveMinSizeLocation = fiveMinShader.getUniformLocation("u_size");
        fiveMinCenterLocation = fiveMinShader.getUniformLocation("u_center");
        fiveMinNormPositionLocation = fiveMinShader.getUniformLocation("u_normPosition");
        fiveMinShader.bind();
        fiveMinShader.setUniformf(fiveMinResolutionLocation, screenSize);
        fiveMinShader.setUniformf(fiveMinSizeLocation, auraSize);
        fiveMinShader.setUniformf(fiveMinCenterLocation, center);
        // Maps pixels to -1..1 around the screen centre without changing center; on a 1080×1920
        // screen a centre of (540,960) gives (0,0) and (1080,1920) gives (1,1).
        Vector2 normalCenter = center.cpy().sub(halfScreenSize);
        normalCenter.x /= halfScreenSize.x;
        normalCenter.y /= halfScreenSize.y;
        fiveMinShader.setUniformf(fiveMinNormPositionLocation, normalCenter);
    }

    /**
     * Stores progress scaled by 6.284 in u_progress, so 0.5 becomes 3.142 and 1 becomes 6.284; the
     * value stays in the program until the next call.
     */
    public void updateProgress(float progress) {
        progressShader.bind();
        progressShader.setUniformf(progressLocation, progress * 6.284f);
    }

    /**
     * Same pattern as createFiveMinShader, but centred on targetPosition and with an extra u_color
     * upload.
     */
    public void createProgressShader() {
        progressShader = new ShaderProgram(UiConstants.vertexTimerShaderB, UiConstants.fragmentContShader);
        progressLocation = progressShader.getUniformLocation("u_progress");
        progressResolutionLocation = progressShader.getUniformLocation("u_resolution");
        progressSizeLocation = progressShader.getUniformLocation("u_size");
        progressCenterLocation = progressShader.getUniformLocation("u_center");
        progressNormPositionLocation = progressShader.getUniformLocation("u_normPosition");
        progressColorLocation = progressShader.getUniformLocation("u_color");
        progressShader.bind();
        progressShader.setUniformf(progressResolutionLocation, screenSize);
        progressShader.setUniformf(progressSizeLocation, auraSize);
        progressShader.setUniformf(progressCenterLocation, targetPosition);
        Vector2 normalTargetPosition = targetPosition.cpy().sub(halfScreenSize);
        normalTargetPosition.x /= halfScreenSize.x;
        normalTargetPosition.y /= halfScreenSize.y;
        progressShader.setUniformf(progressNormPositionLocation, normalTargetPosition);
        progressShader.setUniformf(progressColorLocation, color);
    }

    /**
     * Enables the attribute, points it at the client buffer as two tightly packed floats per
     * vertex and draws the four corners as a strip; reading starts at position 0, which relies on
     * the constructor's rewind. drawRightAura, drawLight and drawLightB repeat these steps with
     * their own programs.
     */
    public void drawLeftAura() {
        leftAuraShader.bind();
        Gdx.gl.glEnableVertexAttribArray(leftPositionLocation);
        Gdx.gl.glVertexAttribPointer(leftPositionLocation, 2, GL20.GL_FLOAT, false, 0, quadVertexBuffer);
        Gdx.gl.glDrawArrays(GL20.GL_TRIANGLE_STRIP, 0, 4);
    }

    public void drawRightAura() {
        rightAuraShader.bind();
        Gdx.gl.glEnableVertexAttribArray(rightPositionLocation);
        Gdx.gl.glVertexAttribPointer(rightPositionLocation, 2, GL20.GL_FLOAT, false, 0, quadVertexBuffer);
        Gdx.gl.glDrawArrays(GL20.GL_TRIANGLE_STRIP, 0, 4);
    }

    /**
     * Mesh.render connects the mesh's a_position to the program by attribute name, so no manual
     * pointer setup is needed.
     */
    public void drawProgress() {
        progressShader.bind();
        quadMesh.render(progressShader, GL20.GL_POINTS);
    }

    public void drawLight() {
        lightShaderA.bind();
        Gdx.gl.glEnableVertexAttribArray(lightPositionLocation);
        Gdx.gl.glVertexAttribPointer(lightPositionLocation, 2, GL20.GL_FLOAT, false, 0, quadVertexBuffer);
        Gdx.gl.glDrawArrays(GL20.GL_TRIANGLE_STRIP, 0, 4);
    }

    public void drawLightB() {
        lightShaderB.bind();
        Gdx.gl.glEnableVertexAttribArray(lightBPositionLocation);
        Gdx.gl.glVertexAttribPointer(lightBPositionLocation, 2, GL20.GL_FLOAT, false, 0, quadVertexBuffer);
        Gdx.gl.glDrawArrays(GL20.GL_TRIANGLE_STRIP, 0, 4);
    }

    public void drawFiveMin(float timeElapsed) {
        fiveMinShader.bind();
        // With timeElapsed 20 the angle is about 2.094; at 5 it would be about 0.524, so the floor
        // of about 1.047 is sent instead.
        fiveMinShader.setUniformf(fiveMinLocation, Math.max(timeElapsed * angleStepRadians, fieldOfViewRadians));
        quadMesh.render(fiveMinShader, GL20.GL_POINTS);
    }

    /** The calls under the names GameScreen5 uses, in its render order: update = renderAuras, drawBackground = drawLeftAura, drawRing = drawRightAura, drawFrame = drawLight, drawCountdown = drawFiveMin, drawTimer = drawLightB. */
    public void update(float timeElapsed) {
        renderAuras(timeElapsed);
    }

    public void drawBackground() {
        drawLeftAura();
    }

    public void drawRing() {
        drawRightAura();
    }

    public void drawFrame() {
        drawLight();
    }

    public void drawCountdown(float timeElapsed) {
        drawFiveMin(timeElapsed);
    }

    public void drawTimer() {
        drawLightB();
    }

    /**
     * Releases every program and the mesh; no draw or update method may be called afterwards.
     */
    public void dispose() {
        leftAuraShader.dispose();
        rightAuraShader.dispose();
        lightShaderA.dispose();
        lightShaderB.dispose();
        fiveMinShader.dispose();
        progressShader.dispose();
        quadMesh.dispose();
    }
}
