/*
 * Draws shader-based aura, light, timer and range effects for a GameScreen14 world. The
 * constructor stores the world and camera, computes a fixed light direction, and compiles six
 * shader programs. Each init method caches its uniform and attribute locations and uploads values
 * that stay constant, such as the screen half-size, the light direction and the touch centers.
 * render writes its argument to u_auraRadius on the four sphere shaders and refreshes the range
 * levels, but draws nothing. The draw methods issue the geometry: either a four-vertex triangle
 * strip from a client-side buffer or a single point from quadMesh.
 */
package unnamed;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.BufferUtils;

import java.nio.FloatBuffer;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.graphics.VertexAttribute;

public class AuraRenderer11 {
    public GameScreen14 world;
    public ShaderProgram auraShader, auraShaderAlt, lightAuraShader, lightAuraShaderAlt, fiveMinShader, rangeShader;
    /**
     * The suffix letter ties each location to one program: A auraShader, B auraShaderAlt, C
     * lightAuraShader, D lightAuraShaderAlt, E fiveMinShader, F rangeShader.
     */
    public int posLocA, radiusLocA, halfResLocA, posLocB, radiusLocB, halfResLocB, posLocC, radiusLocC, lightLocC, halfResLocC, fiveMinLoc, posLocD, radiusLocD, lightLocD, halfResLocD, resolutionLocE, sizeLocE, centerLocE, normPositionLocE, resolutionLocF, sizeLocF, centerLocF, normPositionLocF;
    /**
     * These are the rangeShader locations for u_af, u_as, u_au, u_eu, u_na and u_sa, in that
     * order. updateRangeUniforms gives them band offsets 0, 1, 3, 5, 4 and 2.
     */
    public int levelLoc0, levelLoc1, levelLoc2, levelLoc3, levelLoc4, levelLoc5;
    public Camera renderContext;
    /**
     * Has room for one three-float position and one index. The constructor fills it with the
     * origin, so rendering it emits a single point.
     */
    public Mesh quadMesh= new Mesh(true, 1, 1, new VertexAttribute(1, 3, "a_position"));
    public Vector3 lightDirection;
    public final float startAngle=0;
    /**
     * drawFiveMinute multiplies this by psTime: psTime 10 gives about 1.047 for u_five_min.
     */
    public final float angleStep=0.10471976f;

    /**
     * Four x,y corners in triangle-strip order, forming triangles (-1,-1),(-1,1),(1,-1) and
     * (-1,1),(1,-1),(1,1), which cover the square from -1 to 1 on both axes.
     */
    public float[]quadVertices= new float[]{ -1, -1, -1, 1, 1, -1, 1, 1};
    public FloatBuffer vertexBuffer= BufferUtils.newFloatBuffer(8);
    public Vector3 unitScale= new Vector3(1, 1, 1);
    public Vector3 auraColor= new Vector3(1f/2.0f, 3f/5.0f, 1.0f);
    public Vector3 baseScale;
    /**
     * The chained assignment makes scale, baseScale and unitScale refer to one Vector3, so
     * changing the components of one changes all three.
     */
    public Vector3 scale= baseScale= unitScale;
    /**
     * world must be stored before the init calls, because they read its fields. lightDirection
     * must be computed before initLightShader and initLightOuterShader upload it.
     */
    public AuraRenderer11(GameScreen14 world, Camera renderContext){
        this.world= world;
        this.renderContext= renderContext;
        // tilt around Y, then 45 degrees around the axis perpendicular to the tilted direction and Y
        lightDirection= new Vector3(0, 0, 1).rotate(Vector3.Y, -15);
        // cpy() stops crs from overwriting lightDirection in place; otherwise the vector would
        // become its own rotation axis.
        lightDirection.rotate(lightDirection.cpy().crs(Vector3.Y), 45);

        initAuraShader();
        initOuterAuraShader();
        initLightShader();
        initLightOuterShader();
        initFiveMinShader();
        initRangeShader();

        quadMesh.setVertices(new float[]{0, 0, 0});
        quadMesh.setIndices(new short[]{0});
        vertexBuffer.put(quadVertices);
        // put leaves the position at 8. Rewinding to 0 makes glVertexAttribPointer read from the
        // first vertex.
        vertexBuffer.rewind();
    }
    /**
     * Each program must be bound with begin before its setUniformf calls. The draw methods see
     * these values only when they are called after this method.
     */
    public void render(float now){
        auraShader.begin();
        auraShader.setUniformf(radiusLocA, now);
        // Only auraShader has its half resolution refreshed every frame; the other three keep the
        // value from their init method.
        auraShader.setUniformf(halfResLocA, world.screenCenter);
        auraShader.end();

        auraShaderAlt.begin();
        auraShaderAlt.setUniformf(radiusLocB, now);
        auraShaderAlt.end();

        lightAuraShader.begin();
        lightAuraShader.setUniformf(radiusLocC, now);
        lightAuraShader.end();

        lightAuraShaderAlt.begin();
        lightAuraShaderAlt.setUniformf(radiusLocD, now);
        lightAuraShaderAlt.end();

        updateRangeUniforms();
    }

    public void initAuraShader(){
        auraShader= new ShaderProgram(ShaderSources.vertexSphereShaderA, ShaderSources.fragmentAuraShader);
        auraShader.isCompiled();
        radiusLocA= auraShader.getUniformLocation("u_auraRadius");
        halfResLocA= auraShader.getUniformLocation("u_halfResolution");
        posLocA= auraShader.getAttributeLocation("a_position");
        auraShader.begin();
        auraShader.setUniformf(halfResLocA, world.screenCenter);
        auraShader.end();
    }
    public void initOuterAuraShader(){
        auraShaderAlt= new ShaderProgram(ShaderSources.vertexSphereShaderB, ShaderSources.fragmentCircleShader);
        auraShaderAlt.isCompiled();
        radiusLocB= auraShaderAlt.getUniformLocation("u_auraRadius");
        halfResLocB= auraShaderAlt.getUniformLocation("u_halfResolution");
        posLocB= auraShaderAlt.getAttributeLocation("a_position");
        auraShaderAlt.begin();
        auraShaderAlt.setUniformf(halfResLocB, world.screenCenter);
        auraShaderAlt.end();
    }
    public void initRangeShader(){
        rangeShader= new ShaderProgram(ShaderSources.vertexTimerShaderB, ShaderSources.fragmentDiaShader);
        rangeShader.isCompiled();

        resolutionLocF= rangeShader.getUniformLocation("u_resolution");
        levelLoc0= rangeShader.getUniformLocation("u_af");
        levelLoc3= rangeShader.getUniformLocation("u_eu");
        levelLoc1= rangeShader.getUniformLocation("u_as");
        levelLoc2= rangeShader.getUniformLocation("u_au");
        levelLoc4= rangeShader.getUniformLocation("u_na");
        levelLoc5= rangeShader.getUniformLocation("u_sa");
        sizeLocF= rangeShader.getUniformLocation("u_size");
        centerLocF= rangeShader.getUniformLocation("u_center");
        normPositionLocF= rangeShader.getUniformLocation("u_normPosition");
        rangeShader.begin();
        rangeShader.setUniformf(resolutionLocF, world.screenSize);
        rangeShader.setUniformf(sizeLocF, world.touchSize);
        rangeShader.setUniformf(centerLocF, world.photoCenter);
        // Converts the center into coordinates relative to the screen center, scaled by the
        // half-size. With screenCenter (540, 960) and photoCenter (810, 480), the offset (270,
        // -480) becomes (0.5, -0.5). cpy() leaves world.photoCenter unchanged, and a zero
        // screenCenter component yields an infinite or NaN result.
        Vector2 normPos= world.photoCenter.cpy().sub(world.screenCenter);
        normPos.x/=world.screenCenter.x;
        normPos.y/=world.screenCenter.y;
        rangeShader.setUniformf(normPositionLocF, normPos);
        rangeShader.end();
    }
    public void drawAura(){
        auraShader.begin();
        Engine.gl.glEnableVertexAttribArray(posLocA);
        // Two floats per vertex of type 5126 (GL_FLOAT), with stride 0 for tightly packed data,
        // read straight from vertexBuffer. Mode 5 is GL_TRIANGLE_STRIP, so the four corners draw
        // as two triangles.
        Engine.gl.glVertexAttribPointer(posLocA, 2, 5126, false, 0, vertexBuffer);
        Engine.gl.glDrawArrays(5, 0, 4);
        auraShader.end();
    }
    public void drawOuterAura(){
        auraShaderAlt.begin();
        Engine.gl.glEnableVertexAttribArray(posLocB);
        Engine.gl.glVertexAttribPointer(posLocB, 2, 5126, false, 0, vertexBuffer);
        Engine.gl.glDrawArrays(5, 0, 4);
        auraShaderAlt.end();
    }
    public void drawRange(){
        rangeShader.begin();
        // Primitive type 0 is GL_POINTS, so the one-vertex mesh draws a single point using the
        // uniforms from initRangeShader and updateRangeUniforms.
        quadMesh.render(rangeShader, 0);
        rangeShader.end();
    }

    public void drawLight(){
        lightAuraShader.begin();
        Engine.gl.glEnableVertexAttribArray(posLocC);
        Engine.gl.glVertexAttribPointer(posLocC, 2, 5126, false, 0, vertexBuffer);
        Engine.gl.glDrawArrays(5, 0, 4);
        lightAuraShader.end();
    }
    public void drawLightOuter(){
        lightAuraShaderAlt.begin();
        Engine.gl.glEnableVertexAttribArray(posLocD);
        Engine.gl.glVertexAttribPointer(posLocD, 2, 5126, false, 0, vertexBuffer);
        Engine.gl.glDrawArrays(5, 0, 4);
        lightAuraShaderAlt.end();
    }
    public void drawFiveMinute(float psTime){
        fiveMinShader.begin();
        // Math.max clamps the angle at 0: psTime -5 gives -0.524, which is sent as 0.
        fiveMinShader.setUniformf(fiveMinLoc, Math.max(startAngle+angleStep*psTime, 0));
        quadMesh.render(fiveMinShader, 0);
        fiveMinShader.end();
    }
    // ratios just below 1 are pinned to fixed values, others are offset per band and scaled
    public void updateRangeUniforms(){
        rangeShader.begin();
        // Each pinned value equals (offset + 0.9) × 1.054, rounded, so a ratio strictly between
        // 0.9 and 1 acts as 0.9. For example, afRatio 0.95 sends 0.949, 0.9 itself gives 0.9486,
        // and 1.0 gives 1.054.
        if(world.afRatio>0.9&&world.afRatio<1.0f) {
            rangeShader.setUniformf(levelLoc0, 0.949f);
        }
        else
            rangeShader.setUniformf(levelLoc0, world.afRatio*1.054f);

        if(world.asRatio>0.9&&world.asRatio<1.0f) {
            rangeShader.setUniformf(levelLoc1, 2.003f);
        }
        else{
            rangeShader.setUniformf(levelLoc1, (1+world.asRatio)*1.054f);
        }
        if(world.auRatio>0.9&&world.auRatio<1.0f) {
            rangeShader.setUniformf(levelLoc2, 4.111f);
        }
        else{
            rangeShader.setUniformf(levelLoc2, (3+world.auRatio)*1.054f);
        }
        if(world.euRatio>0.9&&world.euRatio<1.0f) {
            rangeShader.setUniformf(levelLoc3, 6.219f);
        }
        else{
            rangeShader.setUniformf(levelLoc3, (5+world.euRatio)*1.054f);
        }
        // The na band uses offset 4 and the sa band offset 2, so the offsets do not follow slot
        // order: 4.9 × 1.054 ≈ 5.165 and 2.9 × 1.054 ≈ 3.057.
        if(world.naRatio>0.9&&world.naRatio<1.0f) {
            rangeShader.setUniformf(levelLoc4, 5.165f);
        }
        else
            rangeShader.setUniformf(levelLoc4, (4+world.naRatio)*1.054f);

        if(world.saRatio>0.9&&world.saRatio<1.0f) {
            rangeShader.setUniformf(levelLoc5, 3.057f);
        }
        else
            rangeShader.setUniformf(levelLoc5, (2+world.saRatio)*1.054f);
        rangeShader.end();
    }

    public void initLightShader(){
        lightAuraShader= new ShaderProgram(ShaderSources.vertexSphereShaderC, ShaderSources.fragmentShadowShader);
        lightAuraShader.isCompiled();
        radiusLocC= lightAuraShader.getUniformLocation("u_auraRadius");
        lightLocC= lightAuraShader.getUniformLocation("u_light");
        halfResLocC= lightAuraShader.getUniformLocation("u_halfResolution");
        posLocC= lightAuraShader.getAttributeLocation("a_position");
        lightAuraShader.begin();
        // lightDirection is uploaded only here, so later changes to the field do not reach either
        // light shader.
        lightAuraShader.setUniformf(lightLocC, lightDirection);
        lightAuraShader.setUniformf(halfResLocC, world.screenCenter);
        lightAuraShader.end();
    }

    public void initLightOuterShader(){
        lightAuraShaderAlt= new ShaderProgram(ShaderSources.vertexSphereShaderD, ShaderSources.fragmentSpecularShader);
        lightAuraShaderAlt.isCompiled();
        radiusLocD= lightAuraShaderAlt.getUniformLocation("u_auraRadius");
        lightLocD= lightAuraShaderAlt.getUniformLocation("u_light");
        halfResLocD= lightAuraShaderAlt.getUniformLocation("u_halfResolution");
        posLocD= lightAuraShaderAlt.getAttributeLocation("a_position");
        lightAuraShaderAlt.begin();
        lightAuraShaderAlt.setUniformf(lightLocD, lightDirection);
        lightAuraShaderAlt.setUniformf(halfResLocD, world.screenCenter);
        lightAuraShaderAlt.end();
    }
    public void initFiveMinShader(){
        fiveMinShader= new ShaderProgram(ShaderSources.vertexTimerShaderA, ShaderSources.fragmentPointsTimer2Shader);
        fiveMinShader.isCompiled();
        resolutionLocE= fiveMinShader.getUniformLocation("u_resolution");
        fiveMinLoc= fiveMinShader.getUniformLocation("u_five_min");
        sizeLocE= fiveMinShader.getUniformLocation("u_size");
        centerLocE= fiveMinShader.getUniformLocation("u_center");
        normPositionLocE= fiveMinShader.getUniformLocation("u_normPosition");
        fiveMinShader.begin();
        fiveMinShader.setUniformf(resolutionLocE, world.screenSize);
        fiveMinShader.setUniformf(sizeLocE, world.touchSize);
        fiveMinShader.setUniformf(centerLocE, world.secondaryTouchCenter);
        // This is the same normalization as in initRangeShader, applied to the secondary touch
        // center. For example, (270, 960) with screenCenter (540, 960) gives (-0.5, 0).
        Vector2 normPos= world.secondaryTouchCenter.cpy().sub(world.screenCenter);
        normPos.x/=world.screenCenter.x;
        normPos.y/=world.screenCenter.y;
        fiveMinShader.setUniformf(normPositionLocE, normPos);
        fiveMinShader.end();
    }
}
