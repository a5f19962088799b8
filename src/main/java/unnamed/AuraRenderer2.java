/*
 * Sets up six shader programs and draws screen effects with them. The constructor works out a
 * fixed light direction, runs one setup method per program and then fills two pieces of shared
 * geometry. The aura, glow, light and dark draws stream a four-corner full-screen strip from
 * vertexBuffer. The progress and five-minute draws instead render the one-point quad mesh.
 * update() writes the same per-frame value into the radius uniform of four programs and then
 * refreshes the progress angle. Each setup looks up its uniform locations once and keeps them in
 * fields, and the draw and update methods reuse those fields.
 */
package unnamed;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.BufferUtils;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.graphics.VertexAttribute;

public class AuraRenderer2 {

    public ShaderProgram glowProgram, auraProgram, progressProgram, fiveMinProgram;
    public GameScreen model;
    public OrthographicCamera camera;
    /**
     * Static mesh with room for one vertex and one index. The constructor gives it a single origin
     * point, which drawProgress and drawFiveMin render as a point (primitive 0, GL_POINTS).
     */
    public Mesh quad = new Mesh(true, 1, 1, new VertexAttribute(1, 3, "a_position"));
    /**
     * Clip-space corners as (x, y) pairs in the order (-1,-1), (-1,1), (1,-1), (1,1). Drawn as a
     * triangle strip, they make two triangles that cover the whole viewport.
     */
    public float[] quadVertices = new float[]{-1.0f, -1.0f, -1.0f, 1.0f, 1.0f, -1.0f, 1.0f, 1.0f};
    /**
     * Direct buffer of exactly 8 floats, one per entry of quadVertices. glVertexAttribPointer
     * reads it straight from client memory.
     */
    public FloatBuffer vertexBuffer = BufferUtils.newFloatBuffer(8);
    /**
     * About π/3 radians. drawFiveMin uses it as the lower bound of the value it sends.
     */
    public final float fieldOfView = 1.0471976f;
    public int auraRadiusLoc, glowRadiusLoc, progressLoc, progressColorLoc, progressCenterLoc, progressSizeLoc, progressResolutionLoc,
            progressNormPosLoc, positionLoc, halfResolutionLoc, glowHalfResLoc, glowPositionLoc;
    public int fiveMinLoc, fiveMinSizeLoc, fiveMinCenterLoc, fiveMinResolutionLoc, fiveMinNormPosLoc;
    public ShaderProgram lightProgram, darkProgram;
    public int lightRadiusLoc, lightLoc, darkRadiusLoc, darkLightLoc, lightHalfResLoc, darkHalfResLoc, lightPositionLoc, darkPositionLoc;
    public Vector3 lightDirection;
    /**
     * About π/30, exactly a tenth of fieldOfView. drawFiveMin multiplies delta by it.
     */
    public final float rotationSpeed = 0.10471976f;

    public AuraRenderer2(GameScreen model, OrthographicCamera camera) {
        this.model = model;
        this.camera = camera;
        // The vector starts along +Z and is turned -15° about Y. It is then tilted 45° about the
        // axis perpendicular to both it and Y, found with the cross product. The light and dark
        // programs read it only in their setup, so later changes never reach the shaders.
        this.lightDirection = new Vector3(0f, 0f, 1f);
        lightDirection.rotate(Vector3.Y, -15f);
        lightDirection.rotate(lightDirection.cpy().crs(Vector3.Y), 45f);

        // Each setup reads model's sizes and centres right away, so model must already hold final
        // screen values when this constructor runs.
        setupAura();
        setupGlow();
        setupLight();
        setupDark();
        setupFiveMin();
        setupProgress();

        // A single point at the origin with index 0.
        quad.setVertices(new float[]{0.0f, 0.0f, 0.0f});
        quad.setIndices(new short[]{0});
        // put() leaves the position at 8. Without the rewind, glVertexAttribPointer would start
        // reading past the data.
        vertexBuffer.put(quadVertices);
        ((Buffer) vertexBuffer).rewind();
    }

    /**
     * All four programs get the same delta in their radius uniform. Each bind comes first because
     * setUniformf writes to whichever program is bound.
     */
    public void update(float delta) {
        auraProgram.bind();
        auraProgram.setUniformf(auraRadiusLoc, delta);

        glowProgram.bind();
        glowProgram.setUniformf(glowRadiusLoc, delta);

        lightProgram.bind();
        lightProgram.setUniformf(lightRadiusLoc, delta);

        darkProgram.bind();
        darkProgram.setUniformf(darkRadiusLoc, delta);

        // updateProgress() binds progressProgram last, so that program stays bound after update()
        // returns.
        updateProgress();
    }

    public void setupAura() {
        auraProgram = new ShaderProgram(UiConstants.vertexSphereShaderA, UiConstants.fragmentAuraShader);

        auraRadiusLoc = auraProgram.getUniformLocation("u_auraRadius");
        halfResolutionLoc = auraProgram.getUniformLocation("u_halfResolution");
        positionLoc = auraProgram.getAttributeLocation("a_position");

        auraProgram.bind();
        // Sent only once, so the shader keeps the old half resolution if screenCenterPoint changes
        // later.
        auraProgram.setUniformf(halfResolutionLoc, model.screenCenterPoint);

    }

    public void setupGlow() {
        glowProgram = new ShaderProgram(UiConstants.vertexSphereShaderB, UiConstants.fragmentCircleShader);

        glowRadiusLoc = glowProgram.getUniformLocation("u_auraRadius");
        glowHalfResLoc = glowProgram.getUniformLocation("u_halfResolution");
        glowPositionLoc = glowProgram.getAttributeLocation("a_position");

        glowProgram.bind();
        glowProgram.setUniformf(glowHalfResLoc, model.screenCenterPoint);

    }

    public void setupProgress() {
        progressProgram = new ShaderProgram(UiConstants.vertexTimerShaderB, UiConstants.fragmentContShader);

        progressLoc = progressProgram.getUniformLocation("u_progress");
        progressResolutionLoc = progressProgram.getUniformLocation("u_resolution");
        progressSizeLoc = progressProgram.getUniformLocation("u_size");
        progressCenterLoc = progressProgram.getUniformLocation("u_center");
        progressNormPosLoc = progressProgram.getUniformLocation("u_normPosition");
        progressColorLoc = progressProgram.getUniformLocation("u_color");

        progressProgram.bind();
        // The screen size, corner size and corner centre are fixed at setup. Only u_progress is
        // rewritten each frame, by updateProgress().
        progressProgram.setUniformf(progressResolutionLoc, model.screenSize);
        progressProgram.setUniformf(progressSizeLoc, model.cornerSize);
        progressProgram.setUniformf(progressCenterLoc, model.rightCornerCenter);
        // cpy() keeps model.rightCornerCenter unchanged. The offset from the screen centre is
        // divided by the half-size on each axis, which gives -1..1 for an on-screen point. For
        // example, centre (540, 960) and corner (1000, 1800) give an offset of (460, 840), which
        // becomes about (0.852, 0.875).
        Vector2 normPos = model.rightCornerCenter.cpy().sub(model.screenCenterPoint);
        normPos.x = normPos.x / model.screenCenterPoint.x;
        normPos.y = normPos.y / model.screenCenterPoint.y;

        progressProgram.setUniformf(progressNormPosLoc, normPos);
        progressProgram.setUniformf(progressColorLoc, model.paleYellowVector);
    }

    public void drawAura() {
        auraProgram.bind();
        GameHolder.gl.glEnableVertexAttribArray(positionLoc);
        // Two floats per vertex, with stride 0 meaning tightly packed pairs. The glow, light and
        // dark draws read the same buffer the same way.
        GameHolder.gl.glVertexAttribPointer(positionLoc, 2, GL20.GL_FLOAT, false, 0, vertexBuffer);

        // Four vertices as a strip make two triangles, so every pixel runs the fragment shader.
        GameHolder.gl.glDrawArrays(GL20.GL_TRIANGLE_STRIP, 0, 4);
    }

    public void drawGlow() {
        glowProgram.bind();
        GameHolder.gl.glEnableVertexAttribArray(glowPositionLoc);
        GameHolder.gl.glVertexAttribPointer(glowPositionLoc, 2, GL20.GL_FLOAT, false, 0, vertexBuffer);

        GameHolder.gl.glDrawArrays(GL20.GL_TRIANGLE_STRIP, 0, 4);
    }

    public void drawProgress() {
        progressProgram.bind();

        // Primitive 0 draws the mesh's single vertex as one point.
        quad.render(progressProgram, 0);
    }

    public void drawLight() {
        lightProgram.bind();
        GameHolder.gl.glEnableVertexAttribArray(lightPositionLoc);
        GameHolder.gl.glVertexAttribPointer(lightPositionLoc, 2, GL20.GL_FLOAT, false, 0, vertexBuffer);

        GameHolder.gl.glDrawArrays(GL20.GL_TRIANGLE_STRIP, 0, 4);
    }

    public void drawDark() {
        darkProgram.bind();
        GameHolder.gl.glEnableVertexAttribArray(darkPositionLoc);
        GameHolder.gl.glVertexAttribPointer(darkPositionLoc, 2, GL20.GL_FLOAT, false, 0, vertexBuffer);

        GameHolder.gl.glDrawArrays(GL20.GL_TRIANGLE_STRIP, 0, 4);
    }

    public void drawFiveMin(float delta) {
        fiveMinProgram.bind();
        // Math.max means the uniform is never below fieldOfView. angleStep only wins when delta is
        // above 10. For example, delta 0.016 sends about 1.0472, while delta 12 sends about
        // 1.2566.
        float angleStep = delta * rotationSpeed;
        float fiveMinStep = Math.max(angleStep, fieldOfView);

        fiveMinProgram.setUniformf(fiveMinLoc, fiveMinStep);

        quad.render(fiveMinProgram, 0);
    }

    public void updateProgress() {
        progressProgram.bind();

        // Scales the ratio by 6.284, so 0.5 becomes 3.142 and 1 becomes 6.284.
        progressProgram.setUniformf(progressLoc, model.solveRatio * 6.284f);
    }

    public void setupLight() {
        lightProgram = new ShaderProgram(UiConstants.vertexSphereShaderC, UiConstants.fragmentShadowShader);
        lightProgram.isCompiled();

        lightRadiusLoc = lightProgram.getUniformLocation("u_auraRadius");
        lightLoc = lightProgram.getUniformLocation("u_light");
        lightHalfResLoc = lightProgram.getUniformLocation("u_halfResolution");
        lightPositionLoc = lightProgram.getAttributeLocation("a_position");

        lightProgram.bind();
        // The light direction is sent once here, and the dark program receives the same vector in
        // setupDark().
        lightProgram.setUniformf(lightLoc, lightDirection);
        lightProgram.setUniformf(lightHalfResLoc, model.screenCenterPoint);

    }

    public void setupDark() {
        // Uses the same uniform names as the light program, but its own shader pair and its own
        // location fields.
        darkProgram = new ShaderProgram(UiConstants.vertexSphereShaderD, UiConstants.fragmentSpecularShader);
        darkProgram.isCompiled();

        darkRadiusLoc = darkProgram.getUniformLocation("u_auraRadius");
        darkLightLoc = darkProgram.getUniformLocation("u_light");
        darkHalfResLoc = darkProgram.getUniformLocation("u_halfResolution");
        darkPositionLoc = darkProgram.getAttributeLocation("a_position");

        darkProgram.bind();
        darkProgram.setUniformf(darkLightLoc, lightDirection);
        darkProgram.setUniformf(darkHalfResLoc, model.screenCenterPoint);

    }

    public void setupFiveMin() {
        fiveMinProgram = new ShaderProgram(UiConstants.vertexTimerShaderA, UiConstants.fragmentPointsTimer2Shader);
        fiveMinProgram.isCompiled();

        fiveMinResolutionLoc = fiveMinProgram.getUniformLocation("u_resolution");
        fiveMinLoc = fiveMinProgram.getUniformLocation("u_five_min");
        fiveMinSizeLoc = fiveMinProgram.getUniformLocation("u_size");
        fiveMinCenterLoc = fiveMinProgram.getUniformLocation("u_center");
        fiveMinNormPosLoc = fiveMinProgram.getUniformLocation("u_normPosition");

        fiveMinProgram.bind();
        fiveMinProgram.setUniformf(fiveMinResolutionLoc, model.screenSize);
        fiveMinProgram.setUniformf(fiveMinSizeLoc, model.cornerSize);
        // This is the left-corner counterpart of setupProgress(). The left corner centre is
        // normalised against the screen centre by the same offset-and-divide steps.
        fiveMinProgram.setUniformf(fiveMinCenterLoc, model.leftCornerCenter);
        Vector2 normPos = model.leftCornerCenter.cpy().sub(model.screenCenterPoint);
        normPos.x = normPos.x / model.screenCenterPoint.x;
        normPos.y = normPos.y / model.screenCenterPoint.y;

        fiveMinProgram.setUniformf(fiveMinNormPosLoc, normPos);
    }

}
