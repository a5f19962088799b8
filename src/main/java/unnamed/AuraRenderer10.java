/*
 * Compiles six shader programs from UiConstants sources, looks up their uniform and attribute
 * locations, and loads their fixed uniforms once in the constructor. The constructor first stores
 * the camera, points, size and colour and derives a fixed light direction, since the shader setup
 * reads them. Per frame, render and updateProgress upload the changing values (radius, progress
 * angle), then the render methods draw. Four programs fill the viewport with the four-corner strip
 * in vertexBuffer; the progress and timer programs draw the one-point quadMesh.
 */
package unnamed;

import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.BufferUtils;

import java.nio.Buffer;
import java.nio.FloatBuffer;

/**
 * aura rendering
 */
public class AuraRenderer10 {
    public ShaderProgram auraShader, ringShader, progressShader, lightShader, lightAltShader, fiveMinShader;
    public final float initialAngle = 0;
    /**
     * Multiplier used by renderFiveMin: an input of 5 becomes 5 × 0.10471976 ≈ 0.5236 before it
     * reaches the u_five_min uniform.
     */
    public final float angleStep = 0.10471976f;
    public int auraRadiusLocation, halfResolutionLocation, positionLocation, ringAuraRadiusLocation, ringHalfResolutionLocation, ringPositionLocation,
    lightLocation, lightAuraRadiusLocation, lightHalfResolutionLocation, lightPositionLocation, lightAltLightLocation,
    lightAltAuraRadiusLocation, lightAltHalfResolutionLocation, lightAltPositionLocation;
    public int progressLocation, progressResolutionLocation, progressSizeLocation, progressCenterLocation, progressColorLocation, progressNormPositionLocation, fiveMinResolutionLocation, fiveMinLocation, fiveMinSizeLocation, fiveMinCenterLocation, fiveMinNormPositionLocation;
    /**
     * Screen size is read once, when the instance is created, so Gdx.graphics must already exist;
     * later resizes change neither these fields nor the uniforms derived from them.
     */
    public int screenWidth = Gdx.graphics.getWidth(), screenHeight= Gdx.graphics.getHeight();
    /**
     * Integer halving: a width of 801 gives 400, and halfResolution carries that truncated value
     * into every normalised position.
     */
    public int halfWidth = screenWidth / 2, halfHeight=screenHeight/2;
    public Vector2 resolution = new Vector2(screenWidth, screenHeight), halfResolution  = new Vector2(halfWidth, halfHeight);

    public Vector2 center, position;
    public float size;
    public Vector3 color, lightDirection;
    public OrthographicCamera renderContext;

    /**
     * One vertex with a 3-float position attribute and one index; the constructor fills it with a
     * single point at the origin, and renderProgress and renderFiveMin draw it as GL points.
     */
    public Mesh quadMesh = new Mesh(true, 1, 1, new VertexAttribute(1, 3, "a_position"));

    /**
     * Corners in clip-space coordinates, ordered so a four-vertex triangle strip yields two
     * triangles covering the whole viewport; each vertex is two floats, matching the size 2 passed
     * to glVertexAttribPointer.
     */
    public float[] quadVertices = {
            -1f, -1f,  // Bottom-left
            -1f,  1f,  // Top-left
            1f, -1f,  // Bottom-right
            1f,  1f   // Top-right
    };

    // Create a FloatBuffer to hold these vertices
    public FloatBuffer vertexBuffer = BufferUtils.newFloatBuffer(quadVertices.length);

    /**
     * Fields are assigned before the create calls because the shader setup reads center, position,
     * size, color and lightDirection; center and position are stored by reference, so the setup
     * reads the caller's own vectors.
     */
    public AuraRenderer10(OrthographicCamera renderContext, Vector2 center, Vector2 position, float size, Vector3 color) {
        this.renderContext = renderContext;
        this.center = center;
        this.position = position;
        this.size = size;
        this.color = color;

        // Light direction starts along +Z, is turned -15 degrees about Y, then 45 degrees about
        // the axis perpendicular to it and Y; it is set once and sent to both light programs.
        lightDirection = new Vector3(0, 0, 1);
        lightDirection.rotate(Vector3.Y, -15);
        // cpy() is needed because crs overwrites the vector it is called on; without it
        // lightDirection itself would become the rotation axis before being rotated.
        lightDirection.rotate(lightDirection.cpy().crs(Vector3.Y), 45);

        createAuraShader();
        createRingShader();
        createLightShader();
        createLightAltShader();
        createFiveMinShader();
        createProgressShader();

        // The one point at the origin with index 0 fills quadMesh's single vertex and index slots;
        // larger arrays would not fit the sizes given when the mesh was created.
        quadMesh.setVertices(new float[]{0.0f, 0.0f, 0.0f});
        short[] indices = {0};
        quadMesh.setIndices(indices);
        vertexBuffer.put(quadVertices);
        ((Buffer) vertexBuffer).rewind();
    }

    /**
     * Uploads one radius to the aura, ring, light and light-alt programs, binding each in turn,
     * and re-sends halfResolution to the aura program; it draws nothing and leaves lightAltShader
     * bound, so call it before the matching render methods each frame.
     */
    public void render(float auraRadius) {
        auraShader.bind();
        auraShader.setUniformf(auraRadiusLocation, auraRadius);
        auraShader.setUniformf(halfResolutionLocation, halfResolution);
        ringShader.bind();
        ringShader.setUniformf(ringAuraRadiusLocation, auraRadius);
        lightShader.bind();
        lightShader.setUniformf(lightAuraRadiusLocation, auraRadius);
        lightAltShader.bind();
        lightAltShader.setUniformf(lightAltAuraRadiusLocation, auraRadius);
    }

    public void createAuraShader() {
        auraShader = new ShaderProgram(UiConstants.vertexSphereShaderA, UiConstants.fragmentAuraShader);
        // A compile failure is only logged; construction carries on with that program, and the
        // location lookups below still run.
        if (!auraShader.isCompiled()) Gdx.app.error("AuraRenderer10", auraShader.getLog());
        auraRadiusLocation = auraShader.getUniformLocation("u_auraRadius");
        halfResolutionLocation = auraShader.getUniformLocation("u_halfResolution");
        positionLocation = auraShader.getAttributeLocation("a_position");
        // bind() is called before each shader's uniforms are set, here and in every other method.
        auraShader.bind();
        auraShader.setUniformf(halfResolutionLocation, halfResolution);
    }

    public void createRingShader() {
        ringShader = new ShaderProgram(UiConstants.vertexSphereShaderB, UiConstants.fragmentCircleShader);
        if (!ringShader.isCompiled()) Gdx.app.error("AuraRenderer10", ringShader.getLog());
        ringAuraRadiusLocation = ringShader.getUniformLocation("u_auraRadius");
        ringHalfResolutionLocation = ringShader.getUniformLocation("u_halfResolution");
        ringPositionLocation = ringShader.getAttributeLocation("a_position");
        ringShader.bind();
        ringShader.setUniformf(ringHalfResolutionLocation, halfResolution);
    }

    public void createProgressShader() {
        progressShader = new ShaderProgram(UiConstants.vertexTimerShaderB, UiConstants.fragmentContShader);
        if (!progressShader.isCompiled()) Gdx.app.error("AuraRenderer10", progressShader.getLog());

        progressLocation = progressShader.getUniformLocation("u_progress");
        progressResolutionLocation = progressShader.getUniformLocation("u_resolution");
        progressSizeLocation = progressShader.getUniformLocation("u_size");
        progressCenterLocation = progressShader.getUniformLocation("u_center");
        progressNormPositionLocation = progressShader.getUniformLocation("u_normPosition");
        progressColorLocation = progressShader.getUniformLocation("u_color");

        progressShader.bind();
        progressShader.setUniformf(progressResolutionLocation, resolution);
        progressShader.setUniformf(progressSizeLocation, size);
        progressShader.setUniformf(progressCenterLocation, position);

        // Maps pixel coordinates to the -1..1 range: on an 800x600 screen, position (600,150)
        // minus (400,300) gives (200,-150), divided by (400,300) gives (0.5,-0.5); the copy keeps
        // the caller's vector unchanged.
        Vector2  normPosition = position.cpy().sub(halfResolution);
        normPosition.x = normPosition.x / halfResolution.x;
        normPosition.y = normPosition.y / halfResolution.y;
        progressShader.setUniformf(progressNormPositionLocation, normPosition);
        progressShader.setUniformf(progressColorLocation, color);
    }

    public void createLightShader(){
        lightShader = new ShaderProgram(UiConstants.vertexSphereShaderC, UiConstants.fragmentShadowShader);
        if (!lightShader.isCompiled()) Gdx.app.error("AuraRenderer10", lightShader.getLog());
        lightAuraRadiusLocation = lightShader.getUniformLocation("u_auraRadius");
        lightLocation = lightShader.getUniformLocation("u_light");
        lightHalfResolutionLocation = lightShader.getUniformLocation("u_halfResolution");
        lightPositionLocation = lightShader.getAttributeLocation("a_position");
        lightShader.bind();
        lightShader.setUniformf(lightLocation, lightDirection);
        lightShader.setUniformf(lightHalfResolutionLocation, halfResolution);
    }

    public void createLightAltShader(){
        lightAltShader = new ShaderProgram(UiConstants.vertexSphereShaderD, UiConstants.fragmentSpecularShader);
        if (!lightAltShader.isCompiled()) Gdx.app.error("AuraRenderer10", lightAltShader.getLog());
        lightAltAuraRadiusLocation = lightAltShader.getUniformLocation("u_auraRadius");
        lightAltLightLocation = lightAltShader.getUniformLocation("u_light");
        lightAltHalfResolutionLocation = lightAltShader.getUniformLocation("u_halfResolution");
        lightAltPositionLocation = lightAltShader.getAttributeLocation("a_position");
        lightAltShader.bind();
        lightAltShader.setUniformf(lightAltLightLocation, lightDirection);
        lightAltShader.setUniformf(lightAltHalfResolutionLocation, halfResolution);
    }

    public void createFiveMinShader() {
        fiveMinShader = new ShaderProgram(UiConstants.vertexTimerShaderA, UiConstants.fragmentPointsTimer2Shader);
        if (!fiveMinShader.isCompiled()) Gdx.app.error("AuraRenderer10", fiveMinShader.getLog());

        fiveMinResolutionLocation = fiveMinShader.getUniformLocation("u_resolution");
        fiveMinLocation = fiveMinShader.getUniformLocation("u_five_min");
        fiveMinSizeLocation = fiveMinShader.getUniformLocation("u_size");
        fiveMinCenterLocation = fiveMinShader.getUniformLocation("u_center");
        fiveMinNormPositionLocation = fiveMinShader.getUniformLocation("u_normPosition");

        fiveMinShader.bind();
        fiveMinShader.setUniformf(fiveMinResolutionLocation, resolution);
        fiveMinShader.setUniformf(fiveMinSizeLocation, size);
        fiveMinShader.setUniformf(fiveMinCenterLocation, center);

        // Same normalisation as the progress program but from center instead of position, so the
        // two programs can sit at different points.
        Vector2  normPosition = center.cpy().sub(halfResolution);
        normPosition.x = normPosition.x / halfResolution.x;
        normPosition.y = normPosition.y / halfResolution.y;
        fiveMinShader.setUniformf(fiveMinNormPositionLocation, normPosition);
    }

    public void renderAura() {
        auraShader.bind();
        // Each full-viewport draw reads straight from the client-side vertexBuffer: two floats per
        // vertex, GL_FLOAT, stride 0 for tightly packed pairs.
        Gdx.gl.glEnableVertexAttribArray(positionLocation);
        Gdx.gl.glVertexAttribPointer(positionLocation, 2, 5126, false, 0, vertexBuffer); // GL_FLOAT
        // Four vertices as a triangle strip: corners 0,1,2 and 1,2,3 form the two halves of the
        // quad.
        Gdx.gl.glDrawArrays(5, 0, 4); // GL_TRIANGLE_STRIP
    }

    public void renderRing() {
        ringShader.bind();
        Gdx.gl.glEnableVertexAttribArray(ringPositionLocation);
        Gdx.gl.glVertexAttribPointer(ringPositionLocation, 2, 5126, false, 0, vertexBuffer); // GL_FLOAT
        Gdx.gl.glDrawArrays(5, 0, 4); // GL_TRIANGLE_STRIP
    }

    public void renderProgress() {
        progressShader.bind();
        // Draws quadMesh's single vertex as a point, using whatever progress uniforms
        // createProgressShader and updateProgress last set.
        quadMesh.render(progressShader, 0); // GL_POINTS
    }

    public void renderLight(){
        lightShader.bind();
        Gdx.gl.glEnableVertexAttribArray(lightPositionLocation);
        Gdx.gl.glVertexAttribPointer(lightPositionLocation, 2, 5126, false, 0, vertexBuffer); // GL_FLOAT
        Gdx.gl.glDrawArrays(5, 0, 4); // GL_TRIANGLE_STRIP
    }

    public void renderLightAlt() {
        lightAltShader.bind();
        Gdx.gl.glEnableVertexAttribArray(lightAltPositionLocation);
        Gdx.gl.glVertexAttribPointer(lightAltPositionLocation, 2, 5126, false, 0, vertexBuffer); // GL_FLOAT
        Gdx.gl.glDrawArrays(5, 0, 4); // GL_TRIANGLE_STRIP
    }

    /**
     * The float parameter center hides the Vector2 field of the same name; only the parameter is
     * used here.
     */
    public void renderFiveMin(float center) {

        fiveMinShader.bind();
        // Negative inputs clamp to 0: -3 gives max(-0.314, 0) = 0, while 10 gives about 1.047.
        float newInitialAngle = Math.max(center * angleStep, 0);
        fiveMinShader.setUniformf(fiveMinLocation, newInitialAngle);

        quadMesh.render(fiveMinShader, 0); // GL_POINTS
    }

    public void updateProgress(float cont) {
        progressShader.bind();
        // cont is scaled by 6.284 before upload: 0.25 becomes 1.571 and 1 becomes 6.284; there is
        // no clamping, so values above 1 pass through scaled.
        progressShader.setUniformf(progressLocation, cont * 6.284f);
    }

}
