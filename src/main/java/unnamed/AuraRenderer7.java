/*
 * Draws screen-space shader effects for a game screen. Four full-viewport passes (A to D) share
 * one clip-space quad in a client-side buffer and a per-frame aura radius. Two timer shaders (E
 * and F) each draw a single point from a one-vertex mesh. The constructor compiles all six
 * programs and sets fixed uniforms once, from values read off `world` and a tilted light
 * direction. `render` then pushes the per-frame radius and progress angle, after which the draw
 * methods can be called in any order, until `dispose` frees the programs and the mesh.
 */
package unnamed;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.BufferUtils;

import java.nio.FloatBuffer;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.graphics.VertexAttribute;

public class AuraRenderer7 {
    public ShaderProgram shaderA, shaderB, shaderC, shaderD, shaderE, shaderF;
    public int auraRadiusLocA, halfResolutionLocA, positionLocA;
    public int auraRadiusLocB, halfResolutionLocB, positionLocB;
    public int auraRadiusLocC, lightLocC, halfResolutionLocC, positionLocC;
    public int auraRadiusLocD, lightLocD, halfResolutionLocD, positionLocD;
    public int resolutionLocE, fiveMinLocE, sizeLocE, centerLocE, normPositionLocE;

    public int resolutionLocF, progressLocF, sizeLocF, centerLocF, normPositionLocF, colorLocF;
    public Vector3 lightDirection;
    public CitiesGameScreen world;
    public Camera camera;
    // 60 degrees in radians
    public final float sweepAngle = 1.0471976f;
    // 6 degrees in radians
    public final float angleStep = 0.10471976f;

    /**
     * Mesh with one 3-component position vertex and one index, filled with the origin in the
     * constructor; both timer shaders draw it as GL_POINTS.
     */
    public Mesh quad = new Mesh(true, 1, 1, new VertexAttribute(1, 3, "a_position"));

    /**
     * Clip-space corners in triangle-strip order, so drawing four vertices gives two triangles
     * that cover the whole viewport.
     */
    public float[] quadVertices = {
        -1.0f, -1.0f,
        -1.0f,  1.0f,
         1.0f, -1.0f,
         1.0f,  1.0f
    };

    /**
     * Direct buffer sized for the 8 floats of quadVertices, read through client-side vertex
     * pointers by passes A to D; its position must be 0 when they draw.
     */
    public FloatBuffer vertexBuffer = BufferUtils.newFloatBuffer(8);

    public AuraRenderer7(CitiesGameScreen world, Camera camera2) {
        this.world = world;
        this.camera = camera2;
        lightDirection = new Vector3(0, 0, 1);
        // Tilts the light in two steps: a -15 degree turn about Y, then 45 degrees about the axis
        // perpendicular to both the light and Y. `cpy` keeps `crs` from overwriting lightDirection
        // before it is rotated.
        lightDirection.rotate(Vector3.Y, -15f);
        lightDirection.rotate(lightDirection.cpy().crs(Vector3.Y), 45f);
        // The init methods read world.screenCenter, screenSize, cornerSize, diceCenter,
        // countdownCenter and ambientColor, so these must be set before construction. The uniforms
        // they set are written only here; nothing in this class updates them later.
        initShaderA();
        initShaderB();
        initShaderC();
        initShaderD();
        initFiveMinShader();
        initProgressShader();
        quad.setVertices(new float[]{0.0f, 0.0f, 0.0f});
        quad.setIndices(new short[]{0});
        // `put` leaves the buffer position at 8; `rewind` resets it to 0 so the GL pointer starts
        // at the first vertex.
        vertexBuffer.put(quadVertices);
        vertexBuffer.rewind();
    }

    /**
     * `setUniformf` writes to the currently bound program, so each shader is bound before its
     * radius is set. `updateProgress` runs last, so shaderF is left bound when this returns.
     */
    public void render(float floatValue) {
        shaderA.bind();
        shaderA.setUniformf(auraRadiusLocA, floatValue);
        shaderB.bind();
        shaderB.setUniformf(auraRadiusLocB, floatValue);
        shaderC.bind();
        shaderC.setUniformf(auraRadiusLocC, floatValue);
        shaderD.bind();
        shaderD.setUniformf(auraRadiusLocD, floatValue);

        updateProgress();
    }

    public void initShaderA() {
        shaderA = new ShaderProgram(ShaderSources.vertexSphereShaderA, ShaderSources.fragmentAuraShader);
        auraRadiusLocA = shaderA.getUniformLocation("u_auraRadius");
        halfResolutionLocA = shaderA.getUniformLocation("u_halfResolution");
        positionLocA = shaderA.getAttributeLocation("a_position");

        shaderA.bind();
        shaderA.setUniformf(halfResolutionLocA, world.screenCenter);
    }

    public void initShaderB() {
        shaderB = new ShaderProgram(ShaderSources.vertexSphereShaderB, ShaderSources.fragmentCircleShader);
        auraRadiusLocB = shaderB.getUniformLocation("u_auraRadius");
        halfResolutionLocB = shaderB.getUniformLocation("u_halfResolution");
        positionLocB = shaderB.getAttributeLocation("a_position");

        shaderB.bind();
        shaderB.setUniformf(halfResolutionLocB, world.screenCenter);
    }

    public void initProgressShader() {
        shaderF = new ShaderProgram(ShaderSources.vertexTimerShaderB, ShaderSources.fragmentContShader);
        progressLocF = shaderF.getUniformLocation("u_progress");
        resolutionLocF = shaderF.getUniformLocation("u_resolution");
        sizeLocF = shaderF.getUniformLocation("u_size");
        centerLocF = shaderF.getUniformLocation("u_center");
        normPositionLocF = shaderF.getUniformLocation("u_normPosition");
        colorLocF = shaderF.getUniformLocation("u_color");

        shaderF.bind();
        shaderF.setUniformf(resolutionLocF, world.screenSize);
        shaderF.setUniformf(sizeLocF, world.cornerSize);
        shaderF.setUniformf(centerLocF, world.diceCenter);
        // Maps the center into a -1..1 range around the screen center. With screenCenter (400,
        // 300) and diceCenter (700, 150), the offset (300, -150) becomes (0.75, -0.5). A zero
        // component of screenCenter would divide by zero.
        Vector2 norm = world.diceCenter.cpy().sub(world.screenCenter);
        norm.x /= world.screenCenter.x;
        norm.y /= world.screenCenter.y;
        shaderF.setUniformf(normPositionLocF, norm);
        shaderF.setUniformf(colorLocF, world.ambientColor);
    }

    public void drawPassA() {
        shaderA.bind();
        Engine.gl.glEnableVertexAttribArray(positionLocA);
        // Stride 0 means tightly packed (x, y) float pairs read straight from vertexBuffer. Passes
        // B to D repeat this with their own attribute location, and each draws four strip
        // vertices.
        Engine.gl.glVertexAttribPointer(positionLocA, 2, GL20.GL_FLOAT, false, 0, vertexBuffer);
        Engine.gl.glDrawArrays(GL20.GL_TRIANGLE_STRIP, 0, 4);
    }

    public void drawPassB() {
        shaderB.bind();
        Engine.gl.glEnableVertexAttribArray(positionLocB);
        Engine.gl.glVertexAttribPointer(positionLocB, 2, GL20.GL_FLOAT, false, 0, vertexBuffer);
        Engine.gl.glDrawArrays(GL20.GL_TRIANGLE_STRIP, 0, 4);
    }

    /**
     * Draws the single origin point with shaderF. The angle it uses is whatever `updateProgress`
     * last set, normally during `render`.
     */
    public void drawProgress() {
        shaderF.bind();
        quad.render(shaderF, GL20.GL_POINTS);
    }

    public void drawPassC() {
        shaderC.bind();
        Engine.gl.glEnableVertexAttribArray(positionLocC);
        Engine.gl.glVertexAttribPointer(positionLocC, 2, GL20.GL_FLOAT, false, 0, vertexBuffer);
        Engine.gl.glDrawArrays(GL20.GL_TRIANGLE_STRIP, 0, 4);
    }

    public void drawPassD() {
        shaderD.bind();
        Engine.gl.glEnableVertexAttribArray(positionLocD);
        Engine.gl.glVertexAttribPointer(positionLocD, 2, GL20.GL_FLOAT, false, 0, vertexBuffer);
        Engine.gl.glDrawArrays(GL20.GL_TRIANGLE_STRIP, 0, 4);
    }

    /**
     * Binds the timer shader, sends an angle derived from `mins5` multiples of angleStep and from
     * sweepAngle, then draws the origin point.
     */
    public void drawFiveMin(float mins5) {
        shaderE.bind();
        shaderE.setUniformf(fiveMinLocE, Math.max(mins5 * angleStep, sweepAngle));
        quad.render(shaderE, GL20.GL_POINTS);
    }

    /**
     * Rebinds shaderF because uniforms go to the bound program. For example, a progress of 0.25
     * gives about 1.571 radians.
     */
    public void updateProgress() {
        shaderF.bind();
        // 6.284 is roughly two pi
        shaderF.setUniformf(progressLocF, world.progress * 6.284f);
    }

    /**
     * Frees all six programs and the point mesh; no draw method may be called afterwards.
     */
    public void dispose() {
        shaderA.dispose();
        shaderB.dispose();
        shaderC.dispose();
        shaderD.dispose();
        shaderE.dispose();
        shaderF.dispose();
        quad.dispose();
    }

    public void initShaderC() {
        shaderC = new ShaderProgram(ShaderSources.vertexSphereShaderC, ShaderSources.fragmentShadowShader);
        shaderC.isCompiled();
        auraRadiusLocC = shaderC.getUniformLocation("u_auraRadius");
        lightLocC = shaderC.getUniformLocation("u_light");
        halfResolutionLocC = shaderC.getUniformLocation("u_halfResolution");
        positionLocC = shaderC.getAttributeLocation("a_position");
        shaderC.bind();
        shaderC.setUniformf(lightLocC, lightDirection);
        shaderC.setUniformf(halfResolutionLocC, world.screenCenter);
    }

    public void initShaderD() {
        shaderD = new ShaderProgram(ShaderSources.vertexSphereShaderD, ShaderSources.fragmentSpecularShader);
        shaderD.isCompiled();
        auraRadiusLocD = shaderD.getUniformLocation("u_auraRadius");
        lightLocD = shaderD.getUniformLocation("u_light");
        halfResolutionLocD = shaderD.getUniformLocation("u_halfResolution");
        positionLocD = shaderD.getAttributeLocation("a_position");
        shaderD.bind();
        shaderD.setUniformf(lightLocD, lightDirection);
        shaderD.setUniformf(halfResolutionLocD, world.screenCenter);
    }

    public void initFiveMinShader() {
        shaderE = new ShaderProgram(ShaderSources.vertexTimerShaderA, ShaderSources.fragmentPointsTimer2Shader);
        shaderE.isCompiled();
        resolutionLocE = shaderE.getUniformLocation("u_resolution");
        fiveMinLocE = shaderE.getUniformLocation("u_five_min");
        sizeLocE = shaderE.getUniformLocation("u_size");
        centerLocE = shaderE.getUniformLocation("u_center");
        normPositionLocE = shaderE.getUniformLocation("u_normPosition");

        shaderE.bind();
        shaderE.setUniformf(resolutionLocE, world.screenSize);
        shaderE.setUniformf(sizeLocE, world.cornerSize);
        shaderE.setUniformf(centerLocE, world.countdownCenter);
        // Same normalization as the progress shader, applied to countdownCenter instead of
        // diceCenter.
        Vector2 norm = world.countdownCenter.cpy().sub(world.screenCenter);
        norm.x /= world.screenCenter.x;
        norm.y /= world.screenCenter.y;
        shaderE.setUniformf(normPositionLocE, norm);
    }
}
