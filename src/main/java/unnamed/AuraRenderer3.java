/*
 * Compiles six shader programs from ShaderSources, caches their uniform and attribute locations,
 * and uploads screen-geometry and light uniforms once while constructing. Programs A to D each
 * draw a full-screen quad from a client-side float buffer, while E and F render a one-vertex mesh
 * as a single point. renderAura pushes one radius value into A to D, then recomputes F's three
 * band uniforms from the GameState ratios; the draw methods only bind, draw and unbind. The
 * constructor must assign renderState and lightDirection before the init calls, because those
 * calls read the screen points and the light vector.
 */
package unnamed;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.BufferUtils;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.graphics.VertexAttribute;

public class AuraRenderer3 {

    public GameState renderState;
    /**
     * Static one-vertex mesh with a single three-float position attribute and one index;
     * drawShaderE and drawShaderF render it with primitive type 0, GL_POINTS.
     */
    public Mesh  quadMesh = new Mesh(true, 1, 1,
            new VertexAttribute(1,3,"a_position")
    );
    public ShaderProgram shaderA;
    public ShaderProgram shaderB;
    public ShaderProgram shaderC;
    public ShaderProgram shaderD;
    public ShaderProgram shaderE;
    public int auraRadiusLocA;
    public int auraRadiusLocB;
    public int auraRadiusLocC;
    public int auraRadiusLocD;
    public int halfResolutionLocA;
    public int halfResolutionLocB;
    public int halfResolutionLocC;
    public int halfResolutionLocD;
    public int positionLocA;
    public int positionLocB;
    public int positionLocC;
    public int positionLocD;
    public int lightLocC;
    public int lightLocD;
    /**
     * Clip-space corners ordered (-1,-1), (-1,1), (1,-1), (1,1), so a four-vertex triangle strip
     * yields two triangles covering the whole viewport.
     */
    public float quadVertices[] = {-1,-1,-1,1,1,-1,1,1};
    /**
     * Direct buffer holding quadVertices for glVertexAttribPointer; its position must stay at 0 so
     * each draw starts at the first vertex.
     */
    public FloatBuffer quadBuffer = BufferUtils.newFloatBuffer(8);

    public Vector3 lightDirection;

    public ShaderProgram shaderF;
    public int resolutionLocF;
    public int pr2LocF;
    public int pr1LocF;
    public int pr3LocF;
    public int sizeLocF;
    public int centerLocF;
    public int normPositionLocF;

    public int resolutionLocE;
    public int fiveMinLocE;
    public int sizeLocE;
    public int centerLocE;
    public int normPositionLocE;

    public OrthographicCamera camera;
    /**
     * 30 and 6 degrees in radians, about 0.5236 and 0.1047.
     */
    public final float coneAngle = (float) (30*Math.PI/180f);
    public final float coneStep = (float) (6*Math.PI/180f);

    public AuraRenderer3(GameState gameState,OrthographicCamera camera) {
        renderState = gameState;
        this.camera = camera;

        // The light starts along +Z and turns -15 degrees about Y. It then turns 45 degrees about
        // the axis perpendicular to itself and Y, which tilts it out of the XZ plane; C and D
        // receive this fixed vector.
        lightDirection = new Vector3(0,0,1);
        lightDirection.rotate(Vector3.Y,-15);
        lightDirection.rotate(lightDirection.cpy().crs(Vector3.Y),45);

        initShaderA();
        initShaderB();
        initShaderC();
        initShaderD();
        initShaderE();
        initShaderF();

        quadMesh.setVertices(new float[]{0,0,0});
        short []indices = {0};
        quadMesh.setIndices(indices);

        // put advances the position to 8, so rewinding returns it to 0 for the draws; the cast to
        // Buffer makes the call bind to Buffer.rewind.
        quadBuffer.put(quadVertices);
        ((Buffer) quadBuffer).rewind();
    }

    public void renderAura(float scale){
        // Uniforms are written to the bound program, so each program is begun before its
        // u_auraRadius is set; the same scale goes to all four.
        shaderA.begin();
        shaderA.setUniformf(auraRadiusLocA, scale);
        shaderA.end();

        shaderB.begin();
        shaderB.setUniformf(auraRadiusLocB, scale);
        shaderB.end();

        shaderC.begin();
        shaderC.setUniformf(auraRadiusLocC, scale);
        shaderC.end();

        shaderD.begin();
        shaderD.setUniformf(auraRadiusLocD, scale);
        shaderD.end();

        updateUniforms();
    }

    public void drawShaderA(){
        shaderA.begin();
        // Feeds a_position as two floats per vertex, tightly packed (5126 is GL_FLOAT, stride 0),
        // and draws four vertices as a triangle strip (mode 5); B, C and D repeat this with their
        // own location.
        Engine.gl.glEnableVertexAttribArray(positionLocA);
        Engine.gl.glVertexAttribPointer(positionLocA,2,5126,false,0, quadBuffer);
        Engine.gl.glDrawArrays(5,0,4);
        shaderA.end();
    }

    public void drawShaderB(){
        shaderB.begin();
        Engine.gl.glEnableVertexAttribArray(positionLocB);
        Engine.gl.glVertexAttribPointer(positionLocB,2,5126,false,0, quadBuffer);
        Engine.gl.glDrawArrays(5,0,4);
        shaderB.end();
    }

    public void drawShaderF(){
        shaderF.begin();
        quadMesh.render(shaderF,0);
        shaderF.end();
    }

    public void drawShaderC(){
        shaderC.begin();
        Engine.gl.glEnableVertexAttribArray(positionLocC);
        Engine.gl.glVertexAttribPointer(positionLocC,2,5126,false,0, quadBuffer);
        Engine.gl.glDrawArrays(5,0,4);
        shaderC.end();
    }

    public void drawShaderD(){
        shaderD.begin();
        Engine.gl.glEnableVertexAttribArray(positionLocD);
        Engine.gl.glVertexAttribPointer(positionLocD,2,5126,false,0, quadBuffer);
        Engine.gl.glDrawArrays(5,0,4);
        shaderD.end();
    }

    public void drawShaderE(float scale){
        shaderE.begin();
        // Example: scale 3 gives 0.314, which is raised to the 0.5236 floor; scale 10 gives 1.047,
        // so the step wins only above scale 5.
        shaderE.setUniformf(fiveMinLocE, Math.max(scale * coneStep,coneAngle));
        quadMesh.render(shaderE,0);
        shaderE.end();
    }

    public void updateUniforms() {
        // bind, unlike begin/end, leaves F in use after returning. Each ratio maps linearly onto
        // its own band of width 2.102: pr1 starts at 0, pr2 at 2.102 and pr3 at 4.204. For
        // example, naRatio 0.5 gives 3.153.
        shaderF.bind();
        // Ratios strictly between 0.9 and 1.0 are pinned to the value at 0.9 (0.9 times 2.102 =
        // 1.8918). Those strictly between 0 and 0.05 are pinned to the value at 0.05 (0.1051).
        // Exactly 0, exactly 1.0 and anything outside those open ranges use the linear formula.
        if(renderState.auRatio > 0.9f && renderState.auRatio < 1.0f){
            shaderF.setUniformf(pr1LocF,1.8917999f);
        }else if(renderState.auRatio > 0.0f && renderState.auRatio < 0.05f){
            shaderF.setUniformf(pr1LocF,0.1051f);
        }else{
            shaderF.setUniformf(pr1LocF,renderState.auRatio * 2.102f);
        }
        if(renderState.naRatio > 0.9f && renderState.naRatio < 1.0f){
            // Same pinning offset by 2.102: 3.9938 is the value at 0.9 and 2.2071 the value at
            // 0.05.
            shaderF.setUniformf(pr2LocF,3.9938f);
        }else if(renderState.naRatio > 0.0f && renderState.naRatio < 0.05f){
            shaderF.setUniformf(pr2LocF,2.2071f);
        }else{
            shaderF.setUniformf(pr2LocF,renderState.naRatio * 2.102f + 2.102f);
        }
        if(renderState.saRatio > 0.9f && renderState.saRatio < 1.0f){
            // Offset by 4.204: 6.0958 and 4.3091 are the values at 0.9 and 0.05.
            shaderF.setUniformf(pr3LocF,6.0958f);
        }else if(renderState.saRatio > 0.0f && renderState.saRatio < 0.05f){
            shaderF.setUniformf(pr3LocF,4.3091f);
        }else{
            shaderF.setUniformf(pr3LocF,renderState.saRatio * 2.102f + 4.204f);
        }
    }

    //init

    public void initShaderA(){
        shaderA = new ShaderProgram(ShaderSources.vertexSphereShaderA,ShaderSources.fragmentAuraShader);
        shaderA.isCompiled();
        auraRadiusLocA = shaderA.getUniformLocation("u_auraRadius");
        halfResolutionLocA = shaderA.getUniformLocation("u_halfResolution");
        positionLocA = shaderA.getAttributeLocation("a_position");

        shaderA.begin();
        // u_halfResolution is uploaded only here, so later changes to screenCenterPoint do not
        // reach A until initShaderA runs again; B, C and D behave alike.
        shaderA.setUniformf(halfResolutionLocA, renderState.screenCenterPoint);
        shaderA.end();
    }

    public void initShaderB(){
        shaderB = new ShaderProgram(ShaderSources.vertexSphereShaderB,ShaderSources.fragmentCircleShader);
        shaderB.isCompiled();
        auraRadiusLocB = shaderB.getUniformLocation("u_auraRadius");
        halfResolutionLocB = shaderB.getUniformLocation("u_halfResolution");
        positionLocB = shaderB.getAttributeLocation("a_position");

        shaderB.begin();
        shaderB.setUniformf(halfResolutionLocB, renderState.screenCenterPoint);
        shaderB.end();
    }

    public void initShaderF(){
        shaderF = new ShaderProgram(ShaderSources.vertexTimerShaderB,ShaderSources.fragmentDiaAmOcShader);
        resolutionLocF = shaderF.getUniformLocation("u_resolution");
        pr2LocF = shaderF.getUniformLocation("u_pr_2");
        pr1LocF = shaderF.getUniformLocation("u_pr_1");
        pr3LocF = shaderF.getUniformLocation("u_pr_3");
        sizeLocF = shaderF.getUniformLocation("u_size");
        centerLocF = shaderF.getUniformLocation("u_center");
        normPositionLocF = shaderF.getUniformLocation("u_normPosition");

        shaderF.bind();
        shaderF.setUniformf(resolutionLocF, renderState.screenSize);
        shaderF.setUniformf(sizeLocF, renderState.cornerSize);
        shaderF.setUniformf(centerLocF, renderState.topRightPoint);
        // u_normPosition is the corner's offset from the screen centre divided by the centre on
        // each axis: centre (540, 960) and corner (1000, 1800) give (0.852, 0.875).
        Vector2 delta = renderState.topRightPoint.cpy().sub(renderState.screenCenterPoint);
        delta.x /= renderState.screenCenterPoint.x;
        delta.y /= renderState.screenCenterPoint.y;
        shaderF.setUniformf(normPositionLocF, delta);
    }

    public void initShaderC(){
        shaderC = new ShaderProgram(ShaderSources.vertexSphereShaderC,ShaderSources.fragmentShadowShader);
        shaderC.isCompiled();
        auraRadiusLocC = shaderC.getUniformLocation("u_auraRadius");
        lightLocC = shaderC.getUniformLocation("u_light");
        halfResolutionLocC = shaderC.getUniformLocation("u_halfResolution");
        positionLocC = shaderC.getAttributeLocation("a_position");

        shaderC.begin();
        shaderC.setUniformf(lightLocC,lightDirection);
        shaderC.setUniformf(halfResolutionLocC, renderState.screenCenterPoint);
        shaderC.end();
    }

    public void initShaderD(){
        shaderD = new ShaderProgram(ShaderSources.vertexSphereShaderD,ShaderSources.fragmentSpecularShader);
        shaderD.isCompiled();
        auraRadiusLocD = shaderD.getUniformLocation("u_auraRadius");
        lightLocD = shaderD.getUniformLocation("u_light");
        halfResolutionLocD = shaderD.getUniformLocation("u_halfResolution");
        positionLocD = shaderD.getAttributeLocation("a_position");

        shaderD.begin();
        shaderD.setUniformf(lightLocD,lightDirection);
        shaderD.setUniformf(halfResolutionLocD, renderState.screenCenterPoint);
        shaderD.end();
    }

    public void initShaderE(){
        shaderE = new ShaderProgram(ShaderSources.vertexTimerShaderA,ShaderSources.fragmentPointsTimer2Shader);
        shaderE.isCompiled();
        resolutionLocE = shaderE.getUniformLocation("u_resolution");
        fiveMinLocE = shaderE.getUniformLocation("u_five_min");
        sizeLocE = shaderE.getUniformLocation("u_size");
        centerLocE = shaderE.getUniformLocation("u_center");
        normPositionLocE = shaderE.getUniformLocation("u_normPosition");

        shaderE.begin();
        shaderE.setUniformf(resolutionLocE, renderState.screenSize);
        shaderE.setUniformf(sizeLocE, renderState.cornerSize);
        shaderE.setUniformf(centerLocE, renderState.topLeftPoint);
        // Same normalisation for the top-left corner: centre (540, 960) and corner (80, 1800) give
        // (-0.852, 0.875).
        Vector2 delta = renderState.topLeftPoint.cpy().sub(renderState.screenCenterPoint);
        delta.x /= renderState.screenCenterPoint.x;
        delta.y /= renderState.screenCenterPoint.y;
        shaderE.setUniformf(normPositionLocE, delta);
        shaderE.end();
    }

    // GameState's names, matched by position with the twin GameScreen / AuraRenderer2 calls:
    // update = renderAura, refresh = updateUniforms, batch = quadMesh, drawBackground / drawAuras /
    // drawHalos / drawForeground = drawShaderA / B / C / D, drawCountdown = drawShaderE, drawHud = drawShaderF.
    public final Mesh batch = quadMesh;

    /**
     * renderAura already ends with updateUniforms, so calling refresh after update repeats the
     * same work.
     */
    public void update(float scale) {
        renderAura(scale);
    }

    public void refresh() {
        updateUniforms();
    }

    public void drawBackground() {
        drawShaderA();
    }

    public void drawAuras() {
        drawShaderB();
    }

    public void drawHalos() {
        drawShaderC();
    }

    public void drawForeground() {
        drawShaderD();
    }

    public void drawCountdown(float scale) {
        drawShaderE(scale);
    }

    public void drawHud() {
        drawShaderF();
    }
}
