/*
 * Draws game.mesh with a shader program built from UiConstants.vertexTimerShaderB and
 * UiConstants.fragmentDiaShader. The constructor compiles the program and caches ten uniform
 * locations once. updateUniforms binds the shader and sets the uniforms from game.frameBuffer and
 * its arguments, and draw binds it again and renders the mesh, so values set earlier stay in the
 * program. The dirty flag is only stored and reported through the PanelController methods.
 */
package unnamed;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
public class ShaderRenderer2 implements PanelController {

	public BitmapFont context;

	public ShaderProgram shader;

	public int resolutionLocation;
	public int afLocation;
	public int euLocation;
	public int asLocation;
	public int auLocation;
	public int naLocation;
	public int saLocation;
	public int sizeLocation;
	public int centerLocation;
	public int normPositionLocation;
	public OrthographicCamera camera;

	public boolean dirty = false;

	public GameScreen2 game;


	public ShaderRenderer2(GameScreen2 game, OrthographicCamera camera) {
		this.game = game;
		this.camera = camera;
		initUniforms();
	}

	@Override
	public void draw() {
		shader.bind();
		game.mesh.render(shader, 0);
	}


	@Override
	public boolean isDirty() {
		return dirty;
	}
	@Override
	public void clearDirty() {
		dirty = false;
	}
	@Override
	public void setDirty(boolean val) {
		dirty = val;
	}

	public void initUniforms(){

		context = game.uiContext.fonts.defaultFont;
		shader = new ShaderProgram(UiConstants.vertexTimerShaderB, UiConstants.fragmentDiaShader);
		shader.isCompiled();

		resolutionLocation = shader.getUniformLocation("u_resolution");
		afLocation = shader.getUniformLocation("u_af");
		euLocation = shader.getUniformLocation("u_eu");
		asLocation = shader.getUniformLocation("u_as");
		auLocation = shader.getUniformLocation("u_au");
		naLocation = shader.getUniformLocation("u_na");
		saLocation = shader.getUniformLocation("u_sa");
		sizeLocation = shader.getUniformLocation("u_size");
		centerLocation = shader.getUniformLocation("u_center");
		normPositionLocation = shader.getUniformLocation("u_normPosition");
	}

	public void updateUniforms(int size, Vector2 center, float af, float eu, float as, float au, float na, float sa) {
		shader.bind();
		shader.setUniformf(resolutionLocation, game.frameBuffer);
		shader.setUniformf(sizeLocation, size);
		shader.setUniformf(centerLocation, center);
		// center relative to the middle of the frame, normalized by half its size
		Vector2 c = center.cpy().sub(game.frameBuffer.cpy().scl(0.5f));
		// Example: with a frame 1000 wide, x is divided by 500.
		c.x /= game.frameBuffer.x*0.5f;
		c.y /= game.frameBuffer.y*0.5f;
		// Both axes follow that rule, so in a 1000 by 800 frame a center of (750, 200) becomes
		// (0.5, -0.5) and the frame edges map to -1 and 1. cpy keeps center and frameBuffer
		// unchanged.
		shader.setUniformf(normPositionLocation, c);

		// Each of the six values v is sent as (v + k) * 1.054, with k from 0 to 5 fixed in its
		// branch, except that a v strictly between 0.9 and 1 is pinned to about the result for
		// 0.9. For example, af 0.5 sends 0.527, while af 0.95 sends 0.949, close to 0.9 * 1.054 =
		// 0.9486.
		if (af > 0.9 && af < 1) {
			shader.setUniformf(afLocation, 0.949f);
		}
		else {
			shader.setUniformf(afLocation, (af) * 1.054f);
		}

		if (eu > 0.9 && eu < 1) {
			shader.setUniformf(asLocation, 2.003f);
		}
		else {
			shader.setUniformf(asLocation, (eu + 1) * 1.054f);
		}

		if (as > 0.9 && as < 1) {
			shader.setUniformf(auLocation, 4.111f);
		}
		else {
			shader.setUniformf(auLocation, (as + 3) * 1.054f);
		}

		if (au > 0.9 && au < 1) {
			shader.setUniformf(euLocation, 6.219f);
		}
		else {
			shader.setUniformf(euLocation, (au + 5) * 1.054f);
		}

		if (na > 0.9 && na < 1) {
			shader.setUniformf(naLocation, 5.165f);
		}
		else {
			shader.setUniformf(naLocation, (na + 4) * 1.054f);
		}

		if (sa > 0.9 && sa < 1) {
			shader.setUniformf(saLocation, 3.057f);
		}
		else {
			shader.setUniformf(saLocation, (sa + 2) * 1.054f);
		}
	}


	public void markDirty(){
		dirty = true;
	}


}
