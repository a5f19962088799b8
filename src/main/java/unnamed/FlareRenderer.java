/*
 * Renders six shader passes over one shared mesh, each pass using its own fragment shader with a
 * common vertex shader. createUniforms, run by the constructor, builds the six programs and caches
 * their uniform locations. updateUniforms then uploads, for each pass, the frame size, the shared
 * size value, a centre point, that point measured from the frame middle in half-frame units, and
 * one to three values derived from rates on state.game. draw begins each program in turn and
 * renders state.game.mesh with whatever uniform values were last uploaded. The visible flag acts
 * as the PanelController dirty flag.
 */
package unnamed;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
public class FlareRenderer implements PanelController {

    /**
     * state provides the centres and rightEdge, and through state.game it provides the rates, the
     * normalizing frame size and the mesh. context provides only the frameBuffer sent as
     * u_resolution.
     */
    public CertificateDialog state;
    public GameScreen2 context;
    public OrthographicCamera resources;
    /**
     * Backs isDirty, clearDirty and setDirty. It starts true, so the first isDirty check reports
     * true.
     */
    public boolean visible = true;

    public ShaderProgram sbsProgram, stProgram, fomProgram, bcProgram, ssProgram, hcProgram;

    /**
     * Filled by createUniforms. A name the linked program lacks yields -1, which GL ignores when a
     * uniform is set.
     */
    public int sbsResLoc, sbsLoc, sbsSizeLoc, sbsCenterLoc, sbsNormPosLoc, stResLoc, stLoc,
            flLoc, cpLoc, stSizeLoc, stCenterLoc, stNormPosLoc, fomResLoc, fomLoc,
            flagLoc, armLoc, fomSizeLoc, fomCenterLoc, fomNormPosLoc,
            bcResLoc, bcLoc, capLoc, bcSizeLoc, bcCenterLoc, bcNormPosLoc,
            ssResLoc, ssLoc, ssSizeLoc, ssCenterLoc, ssNormPosLoc,
            hcResLoc, hcLoc, hcSizeLoc, hcCenterLoc, hcNormPosLoc;

    public FlareRenderer(GameScreen2 context, CertificateDialog state, OrthographicCamera resources) {
        this.context = context;
        this.state = state;
        this.resources = resources;
        // Must run before any draw or updateUniforms call, since both use the programs it creates.
        createUniforms();
    }

    @Override
    public boolean isDirty() {
        return visible;
    }

    @Override
    public void draw() {

        // Uniform values stay in each program between frames and change only when updateUniforms
        // runs. Each begin makes the following render use that program.
        sbsProgram.begin();
        state.game.mesh.render(sbsProgram, 0);

        stProgram.begin();
        state.game.mesh.render(stProgram, 0);

        fomProgram.begin();
        state.game.mesh.render(fomProgram, 0);

        bcProgram.begin();
        state.game.mesh.render(bcProgram, 0);

        ssProgram.begin();
        state.game.mesh.render(ssProgram, 0);

        hcProgram.begin();
        state.game.mesh.render(hcProgram, 0);
    }

    @Override
    public void clearDirty() {
        visible = false;
    }

    @Override
    public void setDirty(boolean visible) {
        this.visible = visible;
    }

    public void createUniforms() {
        // All six programs share this vertex shader; only FRAG is swapped before each program is
        // built.
        String VERT = UiConstants.vertexTimerShaderC;

        String FRAG = UiConstants.fragmentSbsShader;
        sbsProgram = new ShaderProgram(VERT, FRAG);
        sbsResLoc = sbsProgram.getUniformLocation("u_resolution");
        sbsLoc = sbsProgram.getUniformLocation("u_sbs");
        sbsSizeLoc = sbsProgram.getUniformLocation("u_size");
        sbsCenterLoc = sbsProgram.getUniformLocation("u_center");
        sbsNormPosLoc = sbsProgram.getUniformLocation("u_normPosition");

        FRAG = UiConstants.fragmentExtShader;
        stProgram = new ShaderProgram(VERT, FRAG);
        stResLoc = stProgram.getUniformLocation("u_resolution");
        stLoc = stProgram.getUniformLocation("u_st");
        flLoc = stProgram.getUniformLocation("u_fl");
        cpLoc = stProgram.getUniformLocation("u_cp");
        stSizeLoc = stProgram.getUniformLocation("u_size");
        stCenterLoc = stProgram.getUniformLocation("u_center");
        stNormPosLoc = stProgram.getUniformLocation("u_normPosition");

        FRAG = UiConstants.fragmentFomShader;
        fomProgram = new ShaderProgram(VERT, FRAG);
        fomResLoc = fomProgram.getUniformLocation("u_resolution");
        fomLoc = fomProgram.getUniformLocation("u_fom");
        flagLoc = fomProgram.getUniformLocation("u_flag");
        armLoc = fomProgram.getUniformLocation("u_arm");
        fomSizeLoc = fomProgram.getUniformLocation("u_size");
        fomCenterLoc = fomProgram.getUniformLocation("u_center");
        fomNormPosLoc = fomProgram.getUniformLocation("u_normPosition");

        FRAG = UiConstants.fragmentBcShader;
        bcProgram = new ShaderProgram(VERT, FRAG);
        bcResLoc = bcProgram.getUniformLocation("u_resolution");
        bcLoc = bcProgram.getUniformLocation("u_bc");
        capLoc = bcProgram.getUniformLocation("u_cap");
        bcSizeLoc = bcProgram.getUniformLocation("u_size");
        bcCenterLoc = bcProgram.getUniformLocation("u_center");
        bcNormPosLoc = bcProgram.getUniformLocation("u_normPosition");

        FRAG = UiConstants.fragmentSsShaderAlt;
        ssProgram = new ShaderProgram(VERT, FRAG);
        ssResLoc = ssProgram.getUniformLocation("u_resolution");
        ssLoc = ssProgram.getUniformLocation("u_ss");
        ssSizeLoc = ssProgram.getUniformLocation("u_size");
        ssCenterLoc = ssProgram.getUniformLocation("u_center");
        ssNormPosLoc = ssProgram.getUniformLocation("u_normPosition");

        FRAG = UiConstants.fragmentHcShader;
        hcProgram = new ShaderProgram(VERT, FRAG);
        hcResLoc = hcProgram.getUniformLocation("u_resolution");
        hcLoc = hcProgram.getUniformLocation("u_hc");
        hcSizeLoc = hcProgram.getUniformLocation("u_size");
        hcCenterLoc = hcProgram.getUniformLocation("u_center");
        hcNormPosLoc = hcProgram.getUniformLocation("u_normPosition");
    }

    public void updateUniforms() {

        // Reused for every pass. Each calculation starts from cpy() because Vector2.sub and scl
        // change the vector they are called on, which would alter the state's centres and frame
        // size.
        Vector2 uv;

        sbsProgram.begin();
        // u_resolution comes from context.frameBuffer, while the normalized position below divides
        // by state.game.frameBuffer. The two are read separately.
        sbsProgram.setUniformf(sbsResLoc, context.frameBuffer);
        sbsProgram.setUniformf(sbsSizeLoc, state.rightEdge);
        sbsProgram.setUniformf(sbsCenterLoc, state.imageCenter);
        // Center position relative to the middle of the frame, scaled by half the frame size
        uv = state.imageCenter.cpy().sub(state.game.frameBuffer.cpy().scl(0.5f));
        // Example: a frame of 800x600 with centre (600,150) gives (600-400, 150-300) = (200,-150),
        // then (200/400, -150/300) = (0.5,-0.5). A zero frame dimension gives an infinite or NaN
        // component, since float division does not throw.
        uv.x = uv.x / (state.game.frameBuffer.x * 0.5f);
        uv.y = uv.y / (state.game.frameBuffer.y * 0.5f);
        sbsProgram.setUniformf(sbsNormPosLoc, uv);

        // Rates strictly between 0.98 and 1 are held at 6.15734, the formula's value at 0.98.
        // Rates strictly between 0 and 0.02 are held at 0.12566, its value at 0.02. Exactly 0 or 1
        // fall through to the formula, so 0.99 gives 6.15734 but 1.0 gives 6.283. Values outside
        // 0..1 and NaN also use the formula, so 1.5 gives 9.4245.
        float edge = state.game.sbsFailRate;
        if (edge > 0.98f && edge < 1.0f)
            sbsProgram.setUniformf(sbsLoc, 6.15734f);
        else if (edge > 0.0f && edge < 0.02f)
            sbsProgram.setUniformf(sbsLoc, 0.12566f);
        else sbsProgram.setUniformf(sbsLoc, 6.283f * edge);

        stProgram.begin();
        stProgram.setUniformf(stResLoc, context.frameBuffer);
        stProgram.setUniformf(stSizeLoc, state.rightEdge);
        stProgram.setUniformf(stCenterLoc, state.scoreCenter);
        uv = state.scoreCenter.cpy().sub(state.game.frameBuffer.cpy().scl(0.5f));
        uv.x = uv.x / (state.game.frameBuffer.x * 0.5f);
        uv.y = uv.y / (state.game.frameBuffer.y * 0.5f);
        stProgram.setUniformf(stNormPosLoc, uv);

        // These three values split one range into consecutive thirds: u_fl spans 0..2.094, u_cp
        // 2.094..4.188 and u_st 4.189..6.283. Each holds to its formula's value at 0.95 above that
        // rate and at 0.05 below that rate, e.g. 2.094 * 0.95 = 1.9893. At a rate of 0.5 they give
        // 1.047, 3.141 and 5.236.
        edge = state.game.extFailRate;
        if (edge > 0.95f && edge < 1.0f)
            stProgram.setUniformf(flLoc, 1.9893f);
        else if (edge > 0.0f && edge < 0.05f)
            stProgram.setUniformf(flLoc, 0.10470001f);
        else stProgram.setUniformf(flLoc, 2.094f * edge);

        edge = state.game.extCompleteRate;
        if (edge > 0.95f && edge < 1.0f)
            stProgram.setUniformf(cpLoc, 4.0833f);
        else if (edge > 0.0f && edge < 0.05f)
            stProgram.setUniformf(cpLoc, 2.1987002f);
        else stProgram.setUniformf(cpLoc, 2.094f + 2.094f * edge);

        edge = state.game.extSuccessRate;
        if (edge > 0.95f && edge < 1.0f)
            stProgram.setUniformf(stLoc, 6.1783f);
        else if (edge > 0.0f && edge < 0.05f)
            stProgram.setUniformf(stLoc, 4.2937f);
        else stProgram.setUniformf(stLoc, 4.189f + 2.094f * edge);


        // Uses the same scheme and constants as the three values above, fed from fomRate, flagRate
        // and armRate.
        fomProgram.begin();
        fomProgram.setUniformf(fomResLoc, context.frameBuffer);
        fomProgram.setUniformf(fomSizeLoc, state.rightEdge);
        fomProgram.setUniformf(fomCenterLoc, state.dateCenter);
        uv = state.dateCenter.cpy().sub(state.game.frameBuffer.cpy().scl(0.5f));
        uv.x = uv.x / (state.game.frameBuffer.x * 0.5f);
        uv.y = uv.y / (state.game.frameBuffer.y * 0.5f);
        fomProgram.setUniformf(fomNormPosLoc, uv);

        edge = state.game.fomRate;
        if (edge > 0.95f && edge < 1.0f)
            fomProgram.setUniformf(fomLoc, 1.9893f);
        else if (edge > 0.0f && edge < 0.05f)
            fomProgram.setUniformf(fomLoc, 0.10470001f);
        else fomProgram.setUniformf(fomLoc, 2.094f * edge);

        edge = state.game.flagRate;
        if (edge > 0.95f && edge < 1.0f)
            fomProgram.setUniformf(flagLoc, 4.0833f);
        else if (edge > 0.0f && edge < 0.05f)
            fomProgram.setUniformf(flagLoc, 2.1987002f);
        else fomProgram.setUniformf(flagLoc, 2.094f + 2.094f * edge);

        edge = state.game.armRate;
        if (edge > 0.95f && edge < 1.0f)
            fomProgram.setUniformf(armLoc, 6.1783f);
        else if (edge > 0.0f && edge < 0.05f)
            fomProgram.setUniformf(armLoc, 4.2937f);
        else fomProgram.setUniformf(armLoc, 4.189f + 2.094f * edge);


        bcProgram.begin();
        bcProgram.setUniformf(bcResLoc, context.frameBuffer);
        bcProgram.setUniformf(bcSizeLoc, state.rightEdge);
        bcProgram.setUniformf(bcCenterLoc, state.nameCenter);
        uv = state.nameCenter.cpy().sub(state.game.frameBuffer.cpy().scl(0.5f));
        uv.x = uv.x / (state.game.frameBuffer.x * 0.5f);
        uv.y = uv.y / (state.game.frameBuffer.y * 0.5f);
        bcProgram.setUniformf(bcNormPosLoc, uv);

        // Two values split the range into halves, with u_bc over 0..3.142 and u_cap over
        // 3.142..6.284, and bands at 0.95 and 0.05. For example, 3.142 * 0.95 = 2.9849 and 3.142 +
        // 3.142 * 0.05 = 3.2991.
        edge = state.game.citiesRate;
        if (edge > 0.95f && edge < 1.0f)
            fomProgram.setUniformf(bcLoc, 2.9849f);
        else if (edge > 0.0f && edge < 0.05f)
            fomProgram.setUniformf(bcLoc, 0.1571f);
        else fomProgram.setUniformf(bcLoc, 3.142f * edge);

        edge = state.game.capitalRate;
        if (edge > 0.95f && edge < 1.0f)
            fomProgram.setUniformf(capLoc, 6.1268997f);
        else if (edge > 0.0f && edge < 0.05f)
            fomProgram.setUniformf(capLoc, 3.2991f);
        else fomProgram.setUniformf(capLoc, 3.142f + 3.142f * edge);


        ssProgram.begin();
        ssProgram.setUniformf(ssResLoc, context.frameBuffer);
        ssProgram.setUniformf(ssSizeLoc, state.rightEdge);
        ssProgram.setUniformf(ssCenterLoc, state.regionCenter);
        uv = state.regionCenter.cpy().sub(state.game.frameBuffer.cpy().scl(0.5f));
        uv.x = uv.x / (state.game.frameBuffer.x * 0.5f);
        uv.y = uv.y / (state.game.frameBuffer.y * 0.5f);
        ssProgram.setUniformf(ssNormPosLoc, uv);

        // Uses the same 0.98/0.02 banding as the first pass but scales by 6.284, so 6.284 * 0.98 =
        // 6.15832.
        edge = state.game.sightsRate;
        if (edge > 0.98f && edge < 1.0f)
            ssProgram.setUniformf(ssLoc, 6.15832f);
        else if (edge > 0.0f && edge < 0.02f)
            ssProgram.setUniformf(ssLoc, 0.12568f);
        else ssProgram.setUniformf(ssLoc, 6.284f * edge);


        hcProgram.begin();
        hcProgram.setUniformf(hcResLoc, context.frameBuffer);
        hcProgram.setUniformf(hcSizeLoc, state.rightEdge);
        hcProgram.setUniformf(hcCenterLoc, state.levelCenter);
        uv = state.levelCenter.cpy().sub(state.game.frameBuffer.cpy().scl(0.5f));
        uv.x = uv.x / (state.game.frameBuffer.x * 0.5f);
        uv.y = uv.y / (state.game.frameBuffer.y * 0.5f);
        hcProgram.setUniformf(hcNormPosLoc, uv);

        // Uses the same banding and constants as the pass above, fed from hcScoreRate.
        edge = state.game.hcScoreRate;
        if (edge > 0.98f && edge < 1.0f)
            hcProgram.setUniformf(hcLoc, 6.15832f);
        else if (edge > 0.0f && edge < 0.02f)
            hcProgram.setUniformf(hcLoc, 0.12568f);
        else hcProgram.setUniformf(hcLoc, 6.284f * edge);
    }
}
