package unnamed;

import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.BufferUtils;

import java.nio.FloatBuffer;

public class AuraRenderer5 {

    public CitySightsScreen scene;

    public GlMesh mesh = new GlMesh(true, 1, 1, new GlVertexAttribute(1, 3, "a_position"));
    /**
     * The corners are in strip order A, B, C, D, so a triangle strip yields triangles ABC and BCD
     * covering clip space from -1 to 1. Other orders can leave part of the screen uncovered.
     */
    public float[] quadVertices =  new float [] {
            -1, -1,  // Bottom Left ( A )
            -1,  1,  // Top Left ( B )
             1, -1,  // Bottom Right ( C )
             1,  1   // Top Right ( D )
    };
    /**
     * The buffer holds 8 floats: 4 vertices of 2 components each.
     */
    public FloatBuffer quadBuffer = BufferUtils.newFloatBuffer(8);

    public Vector3 lightDirection, white, auraColor, baseColor, color;

    public int auraPosLoc, auraRadiusLoc, auraHalfResLoc;
    public GlProgram auraProgram;

    public int haloPosLoc, haloRadiusLoc, haloHalfResLoc;
    public GlProgram haloProgram;

    public int lightPosLoc, lightRadiusLoc, lightDirLoc, lightHalfResLoc;
    public GlProgram lightProgram;

    public int rimPosLoc, rimRadiusLoc, rimLightLoc, rimHalfResLoc;
    public GlProgram rimProgram;

    public Camera3 resources;

    public AuraRenderer5(CitySightsScreen scene, Camera3 resources) {

        this.scene = scene;
        this.resources = resources;

        // The vector starts along +Z, turns -15 degrees about Y, then turns 45 degrees about the
        // axis perpendicular to itself and Y. That second axis comes from the already rotated
        // vector, so swapping the two rotations changes the result.
        lightDirection = new Vector3(0, 0, 1);
        lightDirection.rotate(Vector3.Y, -15);
        lightDirection.rotate(lightDirection.cpy().crs(Vector3.Y), 45);

        white = new Vector3(1, 1, 1);
        auraColor = new Vector3(0.5f, 0.6f, 1);
        // baseColor and color refer to the same white instance, so mutating any one of them
        // changes all three.
        baseColor = white;
        color = baseColor;

        createAuraProgram();
        createHaloProgram();
        createLightProgram();
        createRimProgram();

        mesh.setVertices(new float[] {0, 0, 0});
        mesh.setIndices(new short[] { 0 });

        // Fill the full-screen quad buffer
        quadBuffer.put(quadVertices);
        // put advances the position to 8; rewinding to 0 lets GL read from the first vertex, which
        // all draw methods rely on.
        quadBuffer.rewind();
    }

    public void setRadius(float newRadius) {
        // Each program is begun before its uniform is set, because setters act on the program in
        // use. Only the aura pass re-sends the screen size here.
        auraProgram.begin();
        auraProgram.setUniformf(auraRadiusLoc, newRadius);
        auraProgram.setUniformVec2(auraHalfResLoc, scene.screenSize);
        haloProgram.begin();
        haloProgram.setUniformf(haloRadiusLoc, newRadius);
        lightProgram.begin();
        lightProgram.setUniformf(lightRadiusLoc, newRadius);
        rimProgram.begin();
        rimProgram.setUniformf(rimRadiusLoc, newRadius);
    }

    public void createAuraProgram() {
        String vert = UiConstants.vertexSphereShaderA;
        String frag = UiConstants.fragmentAuraShader;
        auraProgram = new GlProgram(vert, frag);
        auraProgram.compile();
        auraRadiusLoc = auraProgram.getUniformLocation("u_auraRadius");
        auraHalfResLoc = auraProgram.getUniformLocation("u_halfResolution");

        auraPosLoc = auraProgram.getAttributeLocation("a_position");

        auraProgram.bind();
        auraProgram.setUniformVec2(auraHalfResLoc, scene.screenSize);
        auraProgram.unbind();

    }

    public void createHaloProgram() {
        String vert = UiConstants.vertexSphereShaderB;
        String frag = UiConstants.fragmentCircleShader;
        haloProgram = new GlProgram(vert, frag);
        haloProgram.compile();
        haloRadiusLoc = haloProgram.getUniformLocation("u_auraRadius");
        haloHalfResLoc = haloProgram.getUniformLocation("u_halfResolution");

        haloPosLoc = haloProgram.getAttributeLocation("a_position");

        // screenSize is read here only once, so later size changes do not reach the halo program.
        haloProgram.bind();
        haloProgram.setUniformVec2(haloHalfResLoc, scene.screenSize);
        haloProgram.unbind();
    }

    public void createLightProgram() {
        String vert = UiConstants.vertexSphereShaderC;
        String frag = UiConstants.fragmentShadowShader;
        lightProgram = new GlProgram(vert, frag);
        lightProgram.compile();
        lightRadiusLoc = lightProgram.getUniformLocation("u_auraRadius");
        lightDirLoc = lightProgram.getUniformLocation("u_light");
        lightHalfResLoc = lightProgram.getUniformLocation("u_halfResolution");

        lightPosLoc = lightProgram.getAttributeLocation("a_position");

        // The light direction is sent once, so later changes to lightDirection need a resend.
        lightProgram.begin();
        lightProgram.setUniformVec3(lightDirLoc, lightDirection);
        lightProgram.setUniformVec2(lightHalfResLoc, scene.screenSize);
    }

    public void createRimProgram() {
        String vert = UiConstants.vertexSphereShaderD;
        String frag = UiConstants.fragmentSpecularShader;
        rimProgram = new GlProgram(vert, frag);
        rimProgram.compile();
        rimRadiusLoc = rimProgram.getUniformLocation("u_auraRadius");
        rimLightLoc = rimProgram.getUniformLocation("u_light");
        rimHalfResLoc = rimProgram.getUniformLocation("u_halfResolution");

        rimPosLoc = rimProgram.getAttributeLocation("a_position");

        // The rim program also receives lightDirection only once, at creation.
        rimProgram.begin();
        rimProgram.setUniformVec3(rimLightLoc, lightDirection);
        rimProgram.setUniformVec2(rimHalfResLoc, scene.screenSize);
    }

    public void drawAura() {

        // 5126 = GL_FLOAT, 5 = GL_TRIANGLE_STRIP
        auraProgram.bind();
        // Each vertex has 2 floats, and stride 0 means the data is tightly packed and read
        // straight from quadBuffer. The 4 vertices form the strip.
        GdxServices.gl.enableVertexAttribArray(auraPosLoc);
        GdxServices.gl.vertexAttribPointer(auraPosLoc, 2, 5126, false, 0, quadBuffer);
        GdxServices.gl.drawArrays(5, 0, 4);
        auraProgram.unbind();
    }

    public void drawHalo() {

        haloProgram.bind();
        GdxServices.gl.enableVertexAttribArray(haloPosLoc);
        GdxServices.gl.vertexAttribPointer(haloPosLoc, 2, 5126, false, 0, quadBuffer);
        GdxServices.gl.drawArrays(5, 0, 4);
        haloProgram.unbind();
    }

    public void drawLight() {

        lightProgram.bind();
        GdxServices.gl.enableVertexAttribArray(lightPosLoc);
        GdxServices.gl.vertexAttribPointer(lightPosLoc, 2, 5126, false, 0, quadBuffer);
        GdxServices.gl.drawArrays(5, 0, 4);
        lightProgram.unbind();

    }

    public void drawRim() {

        rimProgram.bind();
        GdxServices.gl.enableVertexAttribArray(rimPosLoc);
        GdxServices.gl.vertexAttribPointer(rimPosLoc, 2, 5126, false, 0, quadBuffer);
        GdxServices.gl.drawArrays(5, 0, 4);
        rimProgram.unbind();

    }
}
