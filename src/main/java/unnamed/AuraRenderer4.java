/*
 * Draws several full-screen GL effects and two single-point indicators for a CityQuizScreen, with
 * one ShaderProgram per effect. The constructor compiles every shader and uploads the uniforms
 * that stay fixed: screen size, anchor positions and a light direction. render(delta) then pushes
 * a per-frame value into four shaders, and the progress angle from config into the progress
 * shader. Each draw method binds its own program and draws either a four-vertex client-side quad
 * or the one-point mesh.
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

public class AuraRenderer4 {

  /**
   * π/3 radians; drawFiveMin uses it as the lowest value it will send.
   */
  public final float maxAngle = 1.0471976F;
  public final float minAngle = 0.10471976F;
  public ShaderProgram auraShader;
  public ShaderProgram innerAuraShader;
  public ShaderProgram progressShader;
  public ShaderProgram lightShader;
  public ShaderProgram light2Shader;
  public ShaderProgram fiveMinShader;
  /**
   * Holds at most one vertex and one index, with a three-float position. It is built during field
   * initialization, so the renderer must be constructed while a GL context is current.
   */
  public Mesh mesh = new Mesh(true, 1, 1, new VertexAttribute(1, 3, "a_position"));
  public int positionLocation;
  public int innerPositionLocation;
  public int auraRadiusLocation;
  public int innerAuraRadiusLocation;
  public int halfResolutionLocation;
  public int innerHalfResolutionLocation;
  public OrthographicCamera gameState;
  public Vector3 lightDirection;
  public int lightLocation;
  public int light2Location;
  public int fiveMinLocation;
  public int fiveMinResolutionLocation;
  public int fiveMinSizeLocation;
  public int fiveMinCenterLocation;
  public int fiveMinNormPositionLocation;
  public int progressLocation;
  public int progressResolutionLocation;
  public int progressSizeLocation;
  public int progressCenterLocation;
  public int progressNormPositionLocation;
  public int progressColorLocation;
  public int lightPositionLocation;
  public int light2PositionLocation;
  public int lightAuraRadiusLocation;
  public int light2AuraRadiusLocation;
  public int lightHalfResolutionLocation;
  public int light2HalfResolutionLocation;
  public CityQuizScreen config;
  /**
   * Clip-space corners in triangle-strip order, two floats each, so the four vertices cover the
   * whole viewport.
   */
  public float[] vertices = new float[] {
          -1.0f, -1.0f,   // Position 1

          -1.0f,  1.0f, // Position 2

          1.0f, -1.0f,  // Position 3
          1.0f,  1.0f, // Position 4
  };
  /**
   * Sized for exactly the eight floats of vertices; it is the client-side source for the quad
   * draws.
   */
  public FloatBuffer vertexBuffer = BufferUtils.newFloatBuffer(8);


  public AuraRenderer4(CityQuizScreen g, OrthographicCamera s) {
    this.config = g;
    this.gameState = s;
    // Must be computed before setupLightShader and setupLight2Shader, which upload it once.
    // Starting at +Z, it turns -15 degrees about Y, then 45 degrees about the cross product of
    // itself and Y.
    lightDirection = new Vector3(0,0,1);
    lightDirection.rotate(Vector3.Y,-15);

    lightDirection.rotate(lightDirection.cpy().crs(Vector3.Y), 45f);
    // Every setup method reads config, so config must be assigned first. Each setup leaves its own
    // program bound, so progressShader ends up bound.
    setupAuraShader();
    setupInnerAuraShader();
    setupLightShader();
    setupLight2Shader();
    setupFiveMinShader();
    setupProgressShader();
    // This single vertex at the origin, with index 0, is all that drawProgress and drawFiveMin
    // draw.
    mesh.setVertices(new float[]{0, 0, 0});
    short[] i = new short[]{0};
    mesh.setIndices(i);

    // The rewind resets the position to 0 so GL reads from the first float. The cast makes the
    // call resolve to Buffer.rewind.
    vertexBuffer.put(vertices);
    ((Buffer) vertexBuffer).rewind();
  }

  /**
   * Each program is bound before its setUniformf because the uniform goes to the bound program.
   * delta becomes u_auraRadius in all four sphere shaders, and progressShader is left bound.
   */
  public void render(float delta) {
    auraShader.bind();
    auraShader.setUniformf(auraRadiusLocation, delta);
    innerAuraShader.bind();
    innerAuraShader.setUniformf(innerAuraRadiusLocation, delta);
    lightShader.bind();
    lightShader.setUniformf(lightAuraRadiusLocation, delta);
    light2Shader.bind();
    light2Shader.setUniformf(light2AuraRadiusLocation, delta);
    updateProgressTime();
  }

  public void setupAuraShader() {
    auraShader =  new ShaderProgram(ShaderSources.vertexSphereShaderA, ShaderSources.fragmentAuraShader);
    auraRadiusLocation = auraShader.getUniformLocation("u_auraRadius");
    halfResolutionLocation = auraShader.getUniformLocation("u_halfResolution");
    positionLocation = auraShader.getAttributeLocation("a_position");
    auraShader.bind();
    // Sent only once, so a later change to config.screenCenter does not reach this shader.
    auraShader.setUniformf(halfResolutionLocation, config.screenCenter);
  }

  public void setupInnerAuraShader() {
    innerAuraShader =  new ShaderProgram(ShaderSources.vertexSphereShaderB, ShaderSources.fragmentCircleShader);
    innerAuraRadiusLocation = innerAuraShader.getUniformLocation("u_auraRadius");
    innerHalfResolutionLocation = innerAuraShader.getUniformLocation("u_halfResolution");
    innerPositionLocation = innerAuraShader.getAttributeLocation("a_position");
    innerAuraShader.bind();
    innerAuraShader.setUniformf(innerHalfResolutionLocation, config.screenCenter);
  }

  public void setupProgressShader() {
    progressShader =  new ShaderProgram(ShaderSources.vertexTimerShaderB, ShaderSources.fragmentContShader);
    progressLocation = progressShader.getUniformLocation("u_progress");
    progressResolutionLocation = progressShader.getUniformLocation("u_resolution");
    progressSizeLocation = progressShader.getUniformLocation("u_size");
    progressCenterLocation = progressShader.getUniformLocation("u_center");
    progressNormPositionLocation = progressShader.getUniformLocation("u_normPosition");
    progressColorLocation = progressShader.getUniformLocation("u_color");
    progressShader.bind();
    progressShader.setUniformf(progressResolutionLocation, config.screenSize);
    progressShader.setUniformf(progressSizeLocation, config.anchorSize);
    progressShader.setUniformf(progressCenterLocation, config.rightAnchor);
    // Turns the anchor's pixel position into a centre-relative offset scaled by screenCenter, so
    // the centre maps to (0,0) and the edges to ±1. For example, centre (540,960) and anchor
    // (810,960) give (0.5,0). A zero component yields Infinity or NaN.
    Vector2 norm = config.rightAnchor.cpy().sub(config.screenCenter);
    norm.x /= config.screenCenter.x;
    norm.y /= config.screenCenter.y;
    progressShader.setUniformf(progressNormPositionLocation, norm);
    progressShader.setUniformf(progressColorLocation, config.backgroundColor);
  }


  public void drawAura() {
    auraShader.bind();
    GameHolder.gl.glEnableVertexAttribArray(positionLocation);
    // 5126 is GL_FLOAT; with stride 0, vertexBuffer is read as packed (x,y) pairs.
    GameHolder.gl.glVertexAttribPointer(positionLocation, 2, 5126, false, 0, vertexBuffer);
    // Mode 5 is GL_TRIANGLE_STRIP, so the four corners make two triangles that fill the viewport.
    GameHolder.gl.glDrawArrays(5, 0, 4);
  }

  public void drawInnerAura() {
    innerAuraShader.bind();
    GameHolder.gl.glEnableVertexAttribArray(innerPositionLocation);
    GameHolder.gl.glVertexAttribPointer(innerPositionLocation, 2, 5126, false, 0, vertexBuffer);
    GameHolder.gl.glDrawArrays(5, 0, 4);
  }

  public void drawProgress() {
    progressShader.bind();
    // Primitive type 0 is GL_POINTS, so only the mesh's one vertex is drawn.
    mesh.render(progressShader, 0);
  }


  public void drawLight() {
    lightShader.bind();
    GameHolder.gl.glEnableVertexAttribArray(lightPositionLocation);
    GameHolder.gl.glVertexAttribPointer(lightPositionLocation, 2, 5126, false, 0, vertexBuffer);
    GameHolder.gl.glDrawArrays(5, 0, 4);
  }

  public void drawLight2() {
    light2Shader.bind();
    GameHolder.gl.glEnableVertexAttribArray(light2PositionLocation);
    GameHolder.gl.glVertexAttribPointer(light2PositionLocation, 2, 5126, false, 0, vertexBuffer);
    GameHolder.gl.glDrawArrays(5, 0, 4);
  }

  public void drawFiveMin(float time) {
    fiveMinShader.bind();
    // Math.max makes maxAngle the floor. Time 5 gives 0.524, which is raised to 1.047; time 20
    // gives 2.094, which passes unchanged.
    float set = Math.max(time * minAngle, maxAngle);
    fiveMinShader.setUniformf(fiveMinLocation, set);
    mesh.render(fiveMinShader, 0);
  }


  public void updateProgressTime() {
    progressShader.bind();
    // 6.284 is about 2π, so a progress of 0.25 becomes roughly 1.571 radians.
    progressShader.setUniformf(progressLocation, config.progress * 6.284f);

  }

  public void setupLightShader() {
    lightShader =  new ShaderProgram(ShaderSources.vertexSphereShaderC, ShaderSources.fragmentShadowShader);
    lightShader.isCompiled();
    lightAuraRadiusLocation = lightShader.getUniformLocation("u_auraRadius");
    lightLocation = lightShader.getUniformLocation("u_light");
    lightHalfResolutionLocation = lightShader.getUniformLocation("u_halfResolution");
    lightPositionLocation = lightShader.getAttributeLocation("a_position");
    lightShader.bind();
    lightShader.setUniformf(lightLocation, lightDirection);
    lightShader.setUniformf(lightHalfResolutionLocation, config.screenCenter);
  }

  public void setupLight2Shader() {
    light2Shader =  new ShaderProgram(ShaderSources.vertexSphereShaderD, ShaderSources.fragmentSpecularShader);
    light2Shader.isCompiled();
    light2AuraRadiusLocation = light2Shader.getUniformLocation("u_auraRadius");
    light2Location = light2Shader.getUniformLocation("u_light");
    light2HalfResolutionLocation = light2Shader.getUniformLocation("u_halfResolution");
    light2PositionLocation = light2Shader.getAttributeLocation("a_position");
    light2Shader.bind();
    light2Shader.setUniformf(light2Location, lightDirection);
    light2Shader.setUniformf(light2HalfResolutionLocation, config.screenCenter);
  }

  public void setupFiveMinShader() {
    fiveMinShader =  new ShaderProgram(ShaderSources.vertexTimerShaderA, ShaderSources.fragmentPointsTimer2Shader);
    fiveMinShader.isCompiled();
    fiveMinResolutionLocation = fiveMinShader.getUniformLocation("u_resolution");
    fiveMinLocation = fiveMinShader.getUniformLocation("u_five_min");
    fiveMinSizeLocation = fiveMinShader.getUniformLocation("u_size");
    fiveMinCenterLocation = fiveMinShader.getUniformLocation("u_center");
    fiveMinNormPositionLocation = fiveMinShader.getUniformLocation("u_normPosition");
    fiveMinShader.bind();
    fiveMinShader.setUniformf(fiveMinResolutionLocation, config.screenSize);
    fiveMinShader.setUniformf(fiveMinSizeLocation, config.anchorSize);
    fiveMinShader.setUniformf(fiveMinCenterLocation, config.leftAnchor);
    // Uses the same centre-relative scaling as setupProgressShader, applied to leftAnchor.
    Vector2 norm = config.leftAnchor.cpy().sub(config.screenCenter);
    norm.x /= config.screenCenter.x;
    norm.y /= config.screenCenter.y;
    fiveMinShader.setUniformf(fiveMinNormPositionLocation, norm);
  }



  // CityQuizScreen's names, matched by position with the twin GameScreen / AuraRenderer2 calls:
  // update = render, updateProgress = updateProgressTime, batch = mesh, drawBackground / drawRings /
  // drawGlow / drawOverlay = drawAura / drawInnerAura / drawLight / drawLight2, drawCountdown =
  // drawFiveMin, drawTimer = drawProgress.
  public final Mesh batch = mesh;

  /**
   * Each alias below only forwards to the method it wraps.
   */
  public void update(float delta) {
    render(delta);
  }

  public void updateProgress() {
    updateProgressTime();
  }

  public void drawBackground() {
    drawAura();
  }

  public void drawRings() {
    drawInnerAura();
  }

  public void drawGlow() {
    drawLight();
  }

  public void drawOverlay() {
    drawLight2();
  }

  public void drawCountdown(float time) {
    drawFiveMin(time);
  }

  public void drawTimer() {
    drawProgress();
  }
}
