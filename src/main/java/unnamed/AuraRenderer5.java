/*
 * Draws four full-screen shader passes, named aura, halo, light and rim, and each pass is its own
 * program that renders the same two-triangle quad. The constructor works out a tilted light
 * direction, builds the four programs and caches their uniform and attribute locations. Each
 * program also gets the scene's screen centre, and the light and rim programs get the light
 * direction as well. setRadius, also reached through update, later sends a new radius to all four
 * programs. Each draw method binds one program, points its position attribute at the shared quad
 * buffer and draws four strip vertices.
 */
package unnamed;

import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.BufferUtils;

import java.nio.FloatBuffer;

public class AuraRenderer5 {

    /**
     * Supplies screenCenter, which is read once when each program is built and again for the aura
     * program on every setRadius call.
     */
    public CitySightsScreen scene;

    public Mesh mesh = new Mesh(true, 1, 1, new VertexAttribute(1, 3, "a_position"));
    /**
     * Four 2D corners at ±1. Drawn as a four-vertex triangle strip, they form triangles A-B-C and
     * B-C-D, which together cover -1..1 on both axes.
     */
    public float[] quadVertices =  new float [] {
            -1, -1,  // Bottom Left ( A )
            -1,  1,  // Top Left ( B )
             1, -1,  // Bottom Right ( C )
             1,  1   // Top Right ( D )
    };
    /**
     * Holds the eight quadVertices floats. The constructor fills and rewinds it once, and every
     * draw pass then shares it.
     */
    public FloatBuffer quadBuffer = BufferUtils.newFloatBuffer(8);

    /**
     * The constructor makes white, baseColor and color one shared Vector3, so changing the
     * components of any of them changes all three.
     */
    public Vector3 lightDirection, white, auraColor, baseColor, color;

    public int auraPosLoc, auraRadiusLoc, auraHalfResLoc;
    public ShaderProgram auraProgram;

    public int haloPosLoc, haloRadiusLoc, haloHalfResLoc;
    public ShaderProgram haloProgram;

    public int lightPosLoc, lightRadiusLoc, lightDirLoc, lightHalfResLoc;
    public ShaderProgram lightProgram;

    public int rimPosLoc, rimRadiusLoc, rimLightLoc, rimHalfResLoc;
    public ShaderProgram rimProgram;

    public OrthographicCamera resources;

    public AuraRenderer5(CitySightsScreen scene, OrthographicCamera resources) {

        this.scene = scene;
        this.resources = resources;

        // The vector starts along +Z and turns -15 degrees about Y. It then turns 45 degrees about
        // the axis made by crossing it with Y. For a vector (x, 0, z) that axis is (-z, 0, x), so
        // the second turn lifts it 45 degrees out of the horizontal plane. crs runs on a copy
        // because it overwrites the vector it is called on.
        lightDirection = new Vector3(0, 0, 1);
        lightDirection.rotate(Vector3.Y, -15);
        lightDirection.rotate(lightDirection.cpy().crs(Vector3.Y), 45);

        white = new Vector3(1, 1, 1);
        auraColor = new Vector3(0.5f, 0.6f, 1);
        baseColor = white;
        color = baseColor;

        // These calls come after scene and lightDirection are set, because every program uploads
        // scene.screenCenter and the light and rim programs also upload lightDirection.
        createAuraProgram();
        createHaloProgram();
        createLightProgram();
        createRimProgram();

        mesh.setVertices(new float[] {0, 0, 0});
        mesh.setIndices(new short[] { 0 });

        // Fill the full-screen quad buffer
        quadBuffer.put(quadVertices);
        // put leaves the position at 8. Rewinding to 0 lets glVertexAttribPointer, which reads
        // from the buffer's current position, start at corner A.
        quadBuffer.rewind();
    }

    public void setRadius(float newRadius) {
        // Each program is begun before its uniform is set, because setters act on the program in
        // use. Only the aura pass re-sends the screen centre here.
        auraProgram.begin();
        auraProgram.setUniformf(auraRadiusLoc, newRadius);
        auraProgram.setUniformf(auraHalfResLoc, scene.screenCenter);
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
        auraProgram = new ShaderProgram(vert, frag);
        auraProgram.isCompiled();
        // A name the linked program lacks gives location -1, and GL ignores uniform calls made at
        // -1. The halo, light and rim programs look up this same u_auraRadius name.
        auraRadiusLoc = auraProgram.getUniformLocation("u_auraRadius");
        auraHalfResLoc = auraProgram.getUniformLocation("u_halfResolution");

        auraPosLoc = auraProgram.getAttributeLocation("a_position");

        auraProgram.bind();
        auraProgram.setUniformf(auraHalfResLoc, scene.screenCenter);
        auraProgram.end();

    }

    public void createHaloProgram() {
        String vert = UiConstants.vertexSphereShaderB;
        String frag = UiConstants.fragmentCircleShader;
        haloProgram = new ShaderProgram(vert, frag);
        haloProgram.isCompiled();
        haloRadiusLoc = haloProgram.getUniformLocation("u_auraRadius");
        haloHalfResLoc = haloProgram.getUniformLocation("u_halfResolution");

        haloPosLoc = haloProgram.getAttributeLocation("a_position");

        // screenCenter is read here only once, so later size changes do not reach the halo program.
        haloProgram.bind();
        haloProgram.setUniformf(haloHalfResLoc, scene.screenCenter);
        haloProgram.end();
    }

    public void createLightProgram() {
        String vert = UiConstants.vertexSphereShaderC;
        String frag = UiConstants.fragmentShadowShader;
        lightProgram = new ShaderProgram(vert, frag);
        lightProgram.isCompiled();
        lightRadiusLoc = lightProgram.getUniformLocation("u_auraRadius");
        lightDirLoc = lightProgram.getUniformLocation("u_light");
        lightHalfResLoc = lightProgram.getUniformLocation("u_halfResolution");

        lightPosLoc = lightProgram.getAttributeLocation("a_position");

        // lightDirection is uploaded only here, so changing the vector afterwards does not reach
        // this program. The same holds for the rim program.
        lightProgram.begin();
        lightProgram.setUniformf(lightDirLoc, lightDirection);
        lightProgram.setUniformf(lightHalfResLoc, scene.screenCenter);
    }

    public void createRimProgram() {
        String vert = UiConstants.vertexSphereShaderD;
        String frag = UiConstants.fragmentSpecularShader;
        rimProgram = new ShaderProgram(vert, frag);
        rimProgram.isCompiled();
        rimRadiusLoc = rimProgram.getUniformLocation("u_auraRadius");
        rimLightLoc = rimProgram.getUniformLocation("u_light");
        rimHalfResLoc = rimProgram.getUniformLocation("u_halfResolution");

        rimPosLoc = rimProgram.getAttributeLocation("a_position");

        rimProgram.begin();
        rimProgram.setUniformf(rimLightLoc, lightDirection);
        rimProgram.setUniformf(rimHalfResLoc, scene.screenCenter);
    }

    public void drawAura() {

        // 5126 = GL_FLOAT, 5 = GL_TRIANGLE_STRIP
        auraProgram.bind();
        // Stride 0 reads the floats as tightly packed x,y pairs, so four vertices use all eight
        // floats.
        Gdx.gl.glEnableVertexAttribArray(auraPosLoc);
        Gdx.gl.glVertexAttribPointer(auraPosLoc, 2, 5126, false, 0, quadBuffer);
        Gdx.gl.glDrawArrays(5, 0, 4);
        auraProgram.end();
    }

    public void drawHalo() {

        haloProgram.bind();
        Gdx.gl.glEnableVertexAttribArray(haloPosLoc);
        Gdx.gl.glVertexAttribPointer(haloPosLoc, 2, 5126, false, 0, quadBuffer);
        Gdx.gl.glDrawArrays(5, 0, 4);
        haloProgram.end();
    }

    public void drawLight() {

        lightProgram.bind();
        Gdx.gl.glEnableVertexAttribArray(lightPosLoc);
        Gdx.gl.glVertexAttribPointer(lightPosLoc, 2, 5126, false, 0, quadBuffer);
        Gdx.gl.glDrawArrays(5, 0, 4);
        lightProgram.end();

    }

    public void drawRim() {

        rimProgram.bind();
        Gdx.gl.glEnableVertexAttribArray(rimPosLoc);
        Gdx.gl.glVertexAttribPointer(rimPosLoc, 2, 5126, false, 0, quadBuffer);
        Gdx.gl.glDrawArrays(5, 0, 4);
        rimProgram.end();

    }

    // CitySightsScreen's names of the members above, in declaration order (docs/names.tsv: AuraRenderer
    // in CitySightsScreen = AuraRenderer5).
    public void update(float newRadius) {
        setRadius(newRadius);
    }

    /**
     * Each of these four wrappers runs exactly one pass, and the caller decides when each is
     * drawn.
     */
    public void drawBehind() {
        drawAura();
    }

    public void drawOver() {
        drawHalo();
    }

    public void drawOverlay() {
        drawLight();
    }

    public void drawFront() {
        drawRim();
    }
}
