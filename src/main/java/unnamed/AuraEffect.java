package unnamed;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.BufferUtils;

import java.nio.FloatBuffer;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.graphics.VertexAttribute;

/**
 * Draws an aura, two lit sphere passes and two timer indicators with six shader programs. Most
 * uniforms are uploaded once in the init methods; only the radius, progress and five-minute value
 * change later.
 */
public class AuraEffect {
    public OrthographicCamera camera;
    public int screenHeight;
    public int halfWidth;
    public int halfHeight;
    /**
     * Screen size is captured at construction and reaches the shaders only in the init methods, so
     * a later size change doesn't update them.
     */
    public Vector2 resolution;
    public Vector2 halfResolution;
    public Vector2 fiveMinCenter;
    public Vector2 progressCenter;
    public float auraSize;
    public Vector3 auraColor;
    public Vector3 lightDirection;

    // Shaders
    public ShaderProgram auraShader;
    public ShaderProgram innerAuraShader;
    public ShaderProgram progressShader;
    public ShaderProgram fiveMinShader;

    public ShaderProgram lightShaderA;
    public ShaderProgram lightShaderB;

    // Uniform locations
    public int auraRadiusLoc;
    public int halfResolutionLoc;
    public int auraPositionLoc;

    public int innerAuraRadiusLoc;
    public int innerHalfResolutionLoc;
    public int innerPositionLoc;

    public int progressLoc;
    public int progressResolutionLoc;
    public int progressSizeLoc;
    public int progressCenterLoc;
    public int progressNormPosLoc;
    public int progressColorLoc;

    public int lightAuraRadiusLoc;
    public int lightSourceLoc;
    public int lightHalfResLoc;
    public int lightPositionLoc;

    public int lightBAuraRadiusLoc;
    public int lightBSourceLoc;
    public int lightBHalfResLoc;
    public int lightBPositionLoc;

    public int fiveMinResolutionLoc;
    public int fiveMinTimeLoc;
    public int fiveMinSizeLoc;
    public int fiveMinCenterLoc;
    public int fiveMinNormPosLoc;

    // Single-point mesh used to draw the timer shaders
    public Mesh quadMesh = new Mesh(true, 1, 1, new VertexAttribute(1, 3, "a_position"));

    // cpu buffers for rendering
    public float[] quadVertices = new float[]{
            -1, -1,
            -1, 1,
            1, -1,
            1, 1
    };
    /**
     * Receives quadVertices: four 2D corners (8 floats) in triangle strip order, so drawing 4
     * vertices covers clip space from -1 to 1 with two triangles.
     */
    public FloatBuffer vertexBuffer = BufferUtils.newFloatBuffer(8);
    /**
     * Field initializers run before the constructor body, so screenWidth is already set when
     * halfWidth is computed below.
     */
    public int screenWidth = GameHolder.settings.getWidth();

    /**
     * The centers, size and color are stored by reference. Every field the init methods upload
     * must be assigned before those calls.
     */
    public AuraEffect(OrthographicCamera camera, Vector2 fiveMin, Vector2 progCenter, float size, Vector3 color) {
        screenHeight = GameHolder.settings.getHeight();
        halfWidth = screenWidth / 2;
        // Integer division: a width of 1081 gives halfWidth 540.
        halfHeight = screenHeight / 2;
        resolution = new Vector2(screenWidth, screenHeight);
        halfResolution = new Vector2(halfWidth, halfHeight);
        this.camera = camera;
        this.fiveMinCenter = fiveMin; // Center for the 5min effect
        this.progressCenter = progCenter; // Center for progress effect
        this.auraSize = size; // Size passed to the timer shaders
        this.auraColor = color; // Color for the progress effect

        // Starts along +Z, turns -15 degrees about Y, then turns 45 degrees about the axis
        // perpendicular to both it and Y. cpy() stops crs from overwriting lightDirection itself.
        lightDirection = new Vector3(0, 0, 1);
        lightDirection.rotate(Vector3.Y, -15);
        lightDirection.rotate(lightDirection.cpy().crs(Vector3.Y), 45);

        // The light shaders upload lightDirection and the timer shaders upload the centers and
        // size, so these calls must come after those fields are set.
        initAuraShader();
        initInnerShader();
        initLightShaderA();
        initLightShaderB();
        initFiveMinShader();
        initProgressShader();

        // Setup the single-point mesh
        quadMesh.setVertices(new float[]{0, 0, 0});
        short[] indices = {0};
        quadMesh.setIndices(indices);
        // Rewind puts the position back at 0 so vertexAttribPointer reads from the first corner.
        vertexBuffer.put(quadVertices);
        vertexBuffer.rewind();
    }

    /**
     * Uniform values belong to each program, so the radius is bound and set on all four sphere
     * shaders. The timer shaders don't take it.
     */
    public void setAuraRadius(float radius) {
        auraShader.bind();
        auraShader.setUniformf(auraRadiusLoc, radius); // Update aura radius
        innerAuraShader.bind();
        innerAuraShader.setUniformf(innerAuraRadiusLoc, radius); // Update inner aura radius as well
        lightShaderA.bind();
        lightShaderA.setUniformf(lightAuraRadiusLoc, radius); // Update light shader radius
        lightShaderB.bind();
        lightShaderB.setUniformf(lightBAuraRadiusLoc, radius); // Update light shader radius
    }

    /**
     * setUniformf applies to the bound program, so bind comes before halfResolution is uploaded.
     * The same pattern holds in every init method.
     */
    public void initAuraShader(){
        auraShader = new ShaderProgram(Colors.vertexSphereShaderA, Colors.fragmentAuraShader);
        if (!auraShader.isCompiled()) Gdx.app.error("AuraEffect", auraShader.getLog()); // Check aura shader compiled
        auraRadiusLoc = auraShader.getUniformLocation("u_auraRadius"); // Get radius uniform location
        halfResolutionLoc = auraShader.getUniformLocation("u_halfResolution"); // Resolution uniform
        auraPositionLoc = auraShader.getAttributeLocation("a_position"); // Position attribute
        auraShader.bind(); // Bind shader
        auraShader.setUniformf(halfResolutionLoc, halfResolution); // Set halfResolution
    }

    public void initInnerShader(){
        innerAuraShader = new ShaderProgram(Colors.vertexSphereShaderB, Colors.fragmentCircleShader);
        innerAuraShader.isCompiled(); // Compile inner aura shader
        innerAuraRadiusLoc = innerAuraShader.getUniformLocation("u_auraRadius"); // Get radius uniform
        innerHalfResolutionLoc = innerAuraShader.getUniformLocation("u_halfResolution"); // Resolution uniform
        innerPositionLoc = innerAuraShader.getAttributeLocation("a_position"); // Position attribute
        innerAuraShader.bind(); // Bind shader
        innerAuraShader.setUniformf(innerHalfResolutionLoc, halfResolution); // Set halfResolution
    }

    public void initProgressShader(){
        progressShader = new ShaderProgram(Colors.vertexTimerShaderB, Colors.fragmentContShader);
        progressShader.isCompiled(); // Compile progress shader
        progressLoc = progressShader.getUniformLocation("u_progress"); // Progress uniform
        progressResolutionLoc = progressShader.getUniformLocation("u_resolution"); // Resolution uniform
        progressSizeLoc = progressShader.getUniformLocation("u_size"); // Size uniform
        progressCenterLoc = progressShader.getUniformLocation("u_center"); // Center uniform
        progressNormPosLoc = progressShader.getUniformLocation("u_normPosition"); // Normalized position
        progressColorLoc = progressShader.getUniformLocation("u_color"); // Color uniform
        progressShader.bind(); // Bind shader
        progressShader.setUniformf(progressResolutionLoc, resolution); // Set resolution
        progressShader.setUniformf(progressSizeLoc, auraSize); // Set size
        progressShader.setUniformf(progressCenterLoc, progressCenter); // Set center
        Vector2 progressNorm = progressCenter.cpy().sub(halfResolution); // Calculate normalized position
        progressNorm.x /= halfResolution.x;
        progressNorm.y /= halfResolution.y;
        progressShader.setUniformf(progressNormPosLoc, progressNorm);
        progressShader.setUniformf(progressColorLoc, auraColor);
    }

    /**
     * Draws the four-vertex strip with the aura shader, using the radius from the last
     * setAuraRadius call.
     */
    // RaceScreen's names (docs/names.tsv: RaceScreen line): drawBackground = drawAura, drawGlow = drawInner,
    // drawRing = drawLightInner, drawOverlay = drawProgress, setLevel(i) then drawTimer() = drawFiveMin(i).
    public int level;

    public void drawBackground() {
        drawAura();
    }

    public void drawGlow() {
        drawInner();
    }

    public void drawRing() {
        drawLightInner();
    }

    public void drawOverlay() {
        drawProgress();
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void drawTimer() {
        drawFiveMin(level);
    }

    public void drawAura() {
        auraShader.bind();
        // Set up position attribute for aura shader
        // 5126 = GL_FLOAT, 5 = GL_TRIANGLE_STRIP
        Gdx.gl.glEnableVertexAttribArray(auraPositionLoc);
        Gdx.gl.glVertexAttribPointer(auraPositionLoc, 2, 5126, false, 0, vertexBuffer);
        Gdx.gl.glDrawArrays(5, 0, 4);
    }

    public void drawInner() {
        innerAuraShader.bind();
        // Set up position attribute for inner aura shader
        Gdx.gl.glEnableVertexAttribArray(innerPositionLoc);
        Gdx.gl.glVertexAttribPointer(innerPositionLoc, 2, 5126, false, 0, vertexBuffer);
        Gdx.gl.glDrawArrays(5, 0, 4);
    }

    /**
     * Every uniform here is fixed at init except u_progress, which setProgress sets.
     */
    public void drawProgress() {
        progressShader.bind();
        // 0 = GL_POINTS
        quadMesh.render(progressShader, 0);
    }

    public void drawLight() {
        lightShaderA.bind();
        Gdx.gl.glEnableVertexAttribArray(lightPositionLoc);
        Gdx.gl.glVertexAttribPointer(lightPositionLoc, 2, 5126, false, 0, vertexBuffer);
        Gdx.gl.glDrawArrays(5, 0, 4);
    }

    public void drawLightInner() {
        lightShaderB.bind();
        Gdx.gl.glEnableVertexAttribArray(lightBPositionLoc);
        Gdx.gl.glVertexAttribPointer(lightBPositionLoc, 2, 5126, false, 0, vertexBuffer);
        Gdx.gl.glDrawArrays(5, 0, 4);
    }

    /**
     * five_min is uploaded on every draw, unlike the other timer uniforms.
     */
    public void drawFiveMin(float five_min) {
        fiveMinShader.bind();
        fiveMinShader.setUniformf(fiveMinTimeLoc, five_min);
        quadMesh.render(fiveMinShader, 0);
    }

    /**
     * The shader receives progress times 6.284, so 0.5 becomes 3.142 and 1 becomes 6.284. This
     * leaves progressShader bound.
     */
    public void setProgress(float progress) {
        progressShader.bind();
        progressShader.setUniformf(progressLoc, progress * 6.284F);
    }

    public void initLightShaderA(){
        lightShaderA = new ShaderProgram(Colors.vertexSphereShaderC, Colors.fragmentShadowShader);
        lightShaderA.isCompiled(); // Compile light shader A
        lightAuraRadiusLoc = lightShaderA.getUniformLocation("u_auraRadius"); // Get radius uniform location
        lightSourceLoc = lightShaderA.getUniformLocation("u_light"); // Light direction uniform
        lightHalfResLoc = lightShaderA.getUniformLocation("u_halfResolution"); // Resolution uniform
        lightPositionLoc = lightShaderA.getAttributeLocation("a_position"); // Position attribute
        lightShaderA.bind(); // Bind shader
        lightShaderA.setUniformf(lightSourceLoc, lightDirection); // Set light direction
        lightShaderA.setUniformf(lightHalfResLoc, halfResolution); // Set halfResolution
    }

    public void initLightShaderB(){
        lightShaderB = new ShaderProgram(Colors.vertexSphereShaderD, Colors.fragmentSpecularShader);
        lightShaderB.isCompiled(); // Compile light shader B
        lightBAuraRadiusLoc = lightShaderB.getUniformLocation("u_auraRadius"); // Get radius uniform
        lightBSourceLoc = lightShaderB.getUniformLocation("u_light"); // Light direction uniform
        lightBHalfResLoc = lightShaderB.getUniformLocation("u_halfResolution"); // Resolution uniform
        lightBPositionLoc = lightShaderB.getAttributeLocation("a_position"); // Position attribute
        lightShaderB.bind(); // Bind shader
        lightShaderB.setUniformf(lightBSourceLoc, lightDirection); // Set light direction
        lightShaderB.setUniformf(lightBHalfResLoc, halfResolution); // Set halfResolution
    }

    public void initFiveMinShader(){
        fiveMinShader = new ShaderProgram(Colors.vertexTimerShaderA, Colors.fragmentTimer2Shader);
        fiveMinShader.isCompiled(); // Compile five minute timer shader
        fiveMinResolutionLoc = fiveMinShader.getUniformLocation("u_resolution"); // Resolution uniform
        fiveMinTimeLoc = fiveMinShader.getUniformLocation("u_five_min"); // Five minute progress uniform
        fiveMinSizeLoc = fiveMinShader.getUniformLocation("u_size"); // Size uniform
        fiveMinCenterLoc = fiveMinShader.getUniformLocation("u_center"); // Center uniform
        fiveMinNormPosLoc = fiveMinShader.getUniformLocation("u_normPosition"); // Normalized position
        fiveMinShader.bind(); // Bind shader
        fiveMinShader.setUniformf(fiveMinResolutionLoc, resolution); // Set resolution
        fiveMinShader.setUniformf(fiveMinSizeLoc, auraSize); // Set size
        fiveMinShader.setUniformf(fiveMinCenterLoc, fiveMinCenter); // Set center
        Vector2 fiveMinNorm = fiveMinCenter.cpy().sub(halfResolution); // Calculate normalized position
        fiveMinNorm.x /= halfResolution.x;
        fiveMinNorm.y /= halfResolution.y;
        fiveMinShader.setUniformf(fiveMinNormPosLoc, fiveMinNorm);
    }
}
