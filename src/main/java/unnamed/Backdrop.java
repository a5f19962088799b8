package unnamed;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.BufferUtils;

import java.nio.FloatBuffer;

/**
 * The hardcore game screen's shader layers, drawn around the globe and the two corner rings of
 * HackScreen: the hc aura behind the globe (drawBack), its light and specular layers (drawFront,
 * drawSweep), the hc circle over everything (drawOverlay), the countdown ring at the top-left
 * (drawLeft) and the score ring at the top-right (drawRight). advance sets the aura radius the
 * camera controller hands in; setLevel sets the score share (0..1). renderer is the point mesh the
 * rings are drawn with.
 */
public class Backdrop {
    public HackScreen screen;
    public Mesh renderer = new Mesh(true, 1, 1, new VertexAttribute(1, 3, "a_position"));
    public FloatBuffer vertexBuffer = BufferUtils.newFloatBuffer(8);
    public Vector3 lightDirection;
    public ShaderProgram auraShader, lightShader, specularShader, circleShader, timerShader, levelShader;
    public int auraPos, auraRadius, lightPos, lightRadius, specularPos, specularRadius, circlePos, circleRadius;
    public int timerAngle, levelProgress;

    public Backdrop(HackScreen screen, Camera camera) {
        this.screen = screen;
        lightDirection = new Vector3(0, 0, 1).rotate(Vector3.Y, -15);
        lightDirection.rotate(lightDirection.cpy().crs(Vector3.Y), 45);

        auraShader = sphereShader(UiConstants.vertexSphereShaderA, UiConstants.fragmentHcAuraShader);
        auraPos = auraShader.getAttributeLocation("a_position");
        auraRadius = auraShader.getUniformLocation("u_auraRadius");
        lightShader = sphereShader(UiConstants.vertexSphereShaderC, UiConstants.fragmentShadowShader);
        lightPos = lightShader.getAttributeLocation("a_position");
        lightRadius = lightShader.getUniformLocation("u_auraRadius");
        specularShader = sphereShader(UiConstants.vertexSphereShaderD, UiConstants.fragmentSpecularShader);
        specularPos = specularShader.getAttributeLocation("a_position");
        specularRadius = specularShader.getUniformLocation("u_auraRadius");
        circleShader = sphereShader(UiConstants.vertexSphereShaderB, UiConstants.fragmentHcCircleShader);
        circlePos = circleShader.getAttributeLocation("a_position");
        circleRadius = circleShader.getUniformLocation("u_auraRadius");

        timerShader = ringShader(UiConstants.vertexTimerShaderA, UiConstants.fragmentHcTimer2Shader, screen.bottomTouchPoint, screen.sideSize);
        timerAngle = timerShader.getUniformLocation("u_five_min");
        levelShader = ringShader(UiConstants.vertexTimerShaderB, UiConstants.fragmentHcProgressShader, screen.topTouchPoint, screen.baseSize);
        levelProgress = levelShader.getUniformLocation("u_progress");

        renderer.setVertices(new float[]{0, 0, 0});
        renderer.setIndices(new short[]{0});
        vertexBuffer.put(new float[]{-1, -1, -1, 1, 1, -1, 1, 1});
        vertexBuffer.rewind();
    }

    /** A full-screen quad program with u_halfResolution and u_light set once. */
    public ShaderProgram sphereShader(String vertex, String fragment) {
        ShaderProgram program = new ShaderProgram(vertex, fragment);
        program.bind();
        program.setUniformf(program.getUniformLocation("u_halfResolution"), screen.halfScreenSize);
        program.setUniformf(program.getUniformLocation("u_light"), lightDirection);
        return program;
    }

    /** A ring program drawn from the point mesh, centred on center, size across. */
    public ShaderProgram ringShader(String vertex, String fragment, Vector2 center, float size) {
        ShaderProgram program = new ShaderProgram(vertex, fragment);
        program.bind();
        program.setUniformf(program.getUniformLocation("u_resolution"), screen.screenSize);
        program.setUniformf(program.getUniformLocation("u_size"), size);
        program.setUniformf(program.getUniformLocation("u_center"), center);
        Vector2 norm = center.cpy().sub(screen.halfScreenSize);
        norm.x /= screen.halfScreenSize.x;
        norm.y /= screen.halfScreenSize.y;
        program.setUniformf(program.getUniformLocation("u_normPosition"), norm);
        return program;
    }

    public void advance(float radius) {
        auraShader.bind();
        auraShader.setUniformf(auraRadius, radius);
        lightShader.bind();
        lightShader.setUniformf(lightRadius, radius);
        specularShader.bind();
        specularShader.setUniformf(specularRadius, radius);
        circleShader.bind();
        circleShader.setUniformf(circleRadius, radius);
    }

    /** level is the solved share, 0..1; the ring closes at 1. */
    public void setLevel(float level) {
        levelShader.bind();
        levelShader.setUniformf(levelProgress, level * 6.284f);
    }

    public void drawBack() {
        drawQuad(auraShader, auraPos);
    }

    public void drawFront() {
        drawQuad(lightShader, lightPos);
    }

    public void drawSweep() {
        drawQuad(specularShader, specularPos);
    }

    public void drawOverlay() {
        drawQuad(circleShader, circlePos);
    }

    /** The countdown ring: full at the round's start time (animSpeed * 6 + 10 s), empty at 0. */
    public void drawLeft(float countdown) {
        timerShader.bind();
        timerShader.setUniformf(timerAngle, Math.max(countdown / (screen.animSpeed * 6f + 10f) * 6.284f, 0));
        renderer.render(timerShader, 0);
    }

    public void drawRight() {
        levelShader.bind();
        renderer.render(levelShader, 0);
    }

    public void drawQuad(ShaderProgram program, int position) {
        program.bind();
        Gdx.gl.glEnableVertexAttribArray(position);
        Gdx.gl.glVertexAttribPointer(position, 2, 5126, false, 0, vertexBuffer);
        Gdx.gl.glDrawArrays(5, 0, 4);
    }
}
