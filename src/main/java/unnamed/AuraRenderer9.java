package unnamed;

import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.BufferUtils;

import java.nio.Buffer;
import java.nio.FloatBuffer;

public class AuraRenderer9 {
    public Camera2 owner;
    public fm0 auraShader, haloShader, lightShader, lightHaloShader, fiveMinShader, mainShader;
    public int auraRadiusLocA, halfResolutionLocA, positionLocA;
    public int auraRadiusLocB, halfResolutionLocB, positionLocB;
    public int resolutionLocF, uniformFactor0, uniformFactor3, uniformFactor1, uniformFactor2, uniformFactor4, uniformFactor5;
    public int uniformSize, uniformCenter, uniformNormPosition;
    public int auraRadiusLocC, lightLocC, halfResolutionLocC, positionLocC;
    public int auraRadiusLocD, lightLocD, halfResolutionLocD, positionLocD;
    public int resolutionLocE, fiveMinLoc, sizeLocE, centerLocE, normPositionLocE;
    public pv0 halfResolution = new pv0(Engine.settings.c() * 0.5f, Engine.settings.b() * 0.5f);
    public pv0 resolution = new pv0(Engine.settings.c(), Engine.settings.b());
    public int size;
    public pv0 center, normPosition;
    public Vector3 lightDirection;
    public h20 quadMesh = new h20(true, 1, 1, new yv0(1, 3, "a_position"));
    public FloatBuffer vertexBuffer = BufferUtils.newFloatBuffer(8);
    public float[] quadVertices = new float[]{-1.0f, -1.0f, -1.0f, 1.0f, 1.0f, -1.0f, 1.0f, 1.0f};
    public final float spreadAngle = 1.0471976f;
    public final float spreadStep = 0.10471976f;

    public AuraRenderer9(Camera2 owner, int rayCount, pv0 cursorScreen, pv0 centerScreen) {
        this.owner = owner;
        this.size = rayCount;
        this.center = cursorScreen;
        this.normPosition = centerScreen;
        lightDirection = new Vector3(0f, 0f, 1.0f);
        lightDirection.rotate(Vector3.Y, -15.0f);
        lightDirection.rotate(lightDirection.cpy().crs(Vector3.Y), 45.0f);
        initAuraShader(); initHaloShader(); initLightShader(); initLightHaloShader(); initFiveMinShader(); initMainShader();
        quadMesh.i0(new float[]{0.0f, 0.0f, 0.0f});
        quadMesh.g0(new short[]{0});
        vertexBuffer.put(quadVertices);
        ((Buffer) vertexBuffer).rewind();
    }

    public void setAuraRadius(float radius) {
        auraShader.p();
        auraShader.n0(auraRadiusLocA, radius);
        haloShader.p();
        haloShader.n0(auraRadiusLocB, radius);
        lightShader.p(); 
        lightShader.n0(auraRadiusLocC, radius); 
        lightHaloShader.p(); 
        lightHaloShader.n0(auraRadiusLocD, radius);
    }

    public void initAuraShader() {
        auraShader = new fm0(vd.vertexSphereShaderA, vd.fragmentAuraShader);
        auraShader.a0();
        auraRadiusLocA = auraShader.O("u_auraRadius");
        halfResolutionLocA = auraShader.O("u_halfResolution");
        positionLocA = auraShader.K("a_position");
        auraShader.p();
        auraShader.r0(halfResolutionLocA, halfResolution);
    }

    public void initHaloShader() {
        haloShader = new fm0(vd.vertexSphereShaderB, vd.fragmentCircleShader);
        haloShader.a0();
        auraRadiusLocB = haloShader.O("u_auraRadius");
        halfResolutionLocB = haloShader.O("u_halfResolution");
        positionLocB = haloShader.K("a_position");
        haloShader.p();
        haloShader.r0(halfResolutionLocB, halfResolution);
    }

    public void initMainShader() {
        mainShader = new fm0(vd.vertexTimerShaderB, vd.fragmentDiaShader);
        mainShader.a0();
        resolutionLocF = mainShader.O("u_resolution");
        uniformFactor0 = mainShader.O(""); 
        uniformFactor3 = mainShader.O(""); 
        uniformFactor1 = mainShader.O(""); 
        uniformFactor2 = mainShader.O("");
        uniformFactor4 = mainShader.O(""); 
        uniformFactor5 = mainShader.O("");
        uniformSize = mainShader.O("u_size");
        uniformCenter = mainShader.O("u_center");
        uniformNormPosition = mainShader.O("u_normPosition");
        mainShader.p();
        mainShader.r0(resolutionLocF, resolution);
        mainShader.n0(uniformSize, size);
        mainShader.r0(uniformCenter, normPosition);
        pv0 tempNormPosition = normPosition.b().j(halfResolution);
        tempNormPosition.x /= halfResolution.x;
        tempNormPosition.y /= halfResolution.y;
        mainShader.r0(uniformNormPosition, tempNormPosition);
    }

    public void drawAuraPass() {
        auraShader.p();
        Engine.gl.m0(positionLocA);
        Engine.gl.S(positionLocA, 2, 5126, false, 0, vertexBuffer);
        Engine.gl.a0(5, 0, 4);
    }

    public void drawHaloPass() {
        haloShader.p();
        Engine.gl.m0(positionLocB);
        Engine.gl.S(positionLocB, 2, 5126, false, 0, vertexBuffer);
        Engine.gl.a0(5, 0, 4);
    }

    public void drawMainPass() {
        mainShader.p();
        quadMesh.c0(mainShader, 0);
    }

    public void drawLightPass() {
        lightShader.p();
        Engine.gl.m0(positionLocC);
        Engine.gl.S(positionLocC, 2, 5126, false, 0, vertexBuffer);
        Engine.gl.a0(5, 0, 4);
    }

    public void drawLightHaloPass() {
        lightHaloShader.p();
        Engine.gl.m0(positionLocD); Engine.gl.S(positionLocD, 2, 5126, false, 0, vertexBuffer);
        Engine.gl.a0(5, 0, 4);
    }

    public void drawFiveMinPass(float time) {
        fiveMinShader.p();
        float spread = Math.max(time * spreadStep, spreadAngle);
        fiveMinShader.n0(fiveMinLoc, spread);
        quadMesh.c0(fiveMinShader, 0);
    }

    public void setColorUniforms(float color1, float color2, float color3, float color4, float color5, float color6) {
        mainShader.p();
        // values just below 1 map to fixed uniform values
        if (color1 > 0.9 && color1 < 1.0) { 
            mainShader.n0(uniformFactor0, 0.949f);
        } else { 
            mainShader.n0(uniformFactor0, color1 * 1.054f);
        }
        if (color2 > 0.9 && color2 < 1.0) { 
            mainShader.n0(uniformFactor1, 2.003f); 
        } else { 
            mainShader.n0(uniformFactor1, (color2 + 1.0f) * 1.054f); 
        }
        if (color3 > 0.9 && color3 < 1.0) { 
            mainShader.n0(uniformFactor2, 4.111f); 
        } else { 
            mainShader.n0(uniformFactor2, (color3 + 3.0f) * 1.054f); 
        }
        if (color4 > 0.9 && color4 < 1.0) { 
            mainShader.n0(uniformFactor3, 6.219f); 
        } else { 
            mainShader.n0(uniformFactor3, (color4 + 5.0f) * 1.054f); 
        }
        if (color5 > 0.9 && color5 < 1.0) { 
            mainShader.n0(uniformFactor4, 5.165f); 
        } else { 
            mainShader.n0(uniformFactor4, (color5 + 4.0f) * 1.054f); 
        }
        if (color6 > 0.9 && color6 < 1.0) { 
            mainShader.n0(uniformFactor5, 3.057f); 
        } else { 
            mainShader.n0(uniformFactor5, (color6 + 2.0f) * 1.054f); 
        }
    }

    public void initLightShader() {
        lightShader = new fm0(vd.vertexSphereShaderC, vd.fragmentShadowShader);
        lightShader.a0();
        auraRadiusLocC = lightShader.O("u_auraRadius");
        lightLocC = lightShader.O("u_light");
        halfResolutionLocC = lightShader.O("u_halfResolution");
        positionLocC = lightShader.K("a_position");
        lightShader.p();
        lightShader.t0(lightLocC, lightDirection);
        lightShader.r0(halfResolutionLocC, halfResolution);
    }

    public void initLightHaloShader() {
        lightHaloShader = new fm0(vd.vertexSphereShaderD, vd.fragmentSpecularShader);
        lightHaloShader.a0();
        auraRadiusLocD = lightHaloShader.O("u_auraRadius");
        lightLocD = lightHaloShader.O("u_light");
        halfResolutionLocD = lightHaloShader.O("u_halfResolution");
        positionLocD = lightHaloShader.K("a_position");
        lightHaloShader.p();
        lightHaloShader.t0(lightLocD, lightDirection);
        lightHaloShader.r0(halfResolutionLocD, halfResolution);
    }

    public void initFiveMinShader() {
        fiveMinShader = new fm0(vd.vertexTimerShaderA, vd.fragmentPointsTimer2Shader);
        fiveMinShader.a0();
        resolutionLocE = fiveMinShader.O("u_resolution");
        fiveMinLoc = fiveMinShader.O("u_five_min");
        sizeLocE = fiveMinShader.O("u_size");
        centerLocE = fiveMinShader.O("u_center");
        normPositionLocE = fiveMinShader.O("u_normPosition");
        fiveMinShader.p();
        fiveMinShader.r0(resolutionLocE, resolution);
        fiveMinShader.n0(sizeLocE, size);
        fiveMinShader.r0(centerLocE, center);
        pv0 tempNormPosition = center.b().j(halfResolution);
        tempNormPosition.x /= halfResolution.x; 
        tempNormPosition.y /= halfResolution.y;
        fiveMinShader.r0(normPositionLocE, tempNormPosition);
    }
}
