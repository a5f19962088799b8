package unnamed;

public class ShaderRenderer2 implements PanelController {

	public z8 context;

	public fm0 shader;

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
	public Camera3 camera;

	public boolean dirty = false;

	public GameScreen2 game;


	public ShaderRenderer2(GameScreen2 game, Camera3 camera) {
		this.game = game;
		this.camera = camera;
		// Runs inside the constructor, so game.uiContext must already be set.
		initUniforms();
	}

	@Override
	public void render() {
		shader.p();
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

		context = game.uiContext.fonts.returnButton;
		shader = new fm0(UiConstants.vertexTimerShaderB, UiConstants.fragmentDiaShader);
		shader.a0();

		resolutionLocation = shader.O("u_resolution");
		afLocation = shader.O("u_af");
		euLocation = shader.O("u_eu");
		asLocation = shader.O("u_as");
		auLocation = shader.O("u_au");
		naLocation = shader.O("u_na");
		saLocation = shader.O("u_sa");
		sizeLocation = shader.O("u_size");
		centerLocation = shader.O("u_center");
		normPositionLocation = shader.O("u_normPosition");
	}

	public void updateUniforms(int size, pv0 center, float af, float eu, float as, float au, float na, float sa) {
		shader.p();
		shader.r0(resolutionLocation, game.frameBuffer);
		shader.n0(sizeLocation, size);
		shader.r0(centerLocation, center);
		// center relative to the middle of the frame, normalized by half its size
		pv0 c = center.b().j(game.frameBuffer.b().f(0.5f));
		// Example: with a frame 1000 wide, a_5 is divided by 500.
		c.a_5 /= game.frameBuffer.a_5*0.5f;
		c.b_3 /= game.frameBuffer.b_3*0.5f;
		shader.r0(normPositionLocation, c);

		// Values strictly between 0.9 and 1 are held at the result for 0.9: 0.9 * 1.054 ≈ 0.949.
		// Exactly 1 gives 1.054, so the output jumps at 1.
		if (af > 0.9 && af < 1) {
			shader.n0(afLocation, 0.949f);
		}
		else {
			shader.n0(afLocation, (af) * 1.054f);
		}

		if (eu > 0.9 && eu < 1) {
			// Same rule with offset 1: (0.9 + 1) * 1.054 ≈ 2.003.
			shader.n0(asLocation, 2.003f);
		}
		else {
			shader.n0(asLocation, (eu + 1) * 1.054f);
		}

		if (as > 0.9 && as < 1) {
			// Offset 3: 3.9 * 1.054 ≈ 4.111.
			shader.n0(auLocation, 4.111f);
		}
		else {
			shader.n0(auLocation, (as + 3) * 1.054f);
		}

		if (au > 0.9 && au < 1) {
			// Offset 5: 5.9 * 1.054 ≈ 6.219.
			shader.n0(euLocation, 6.219f);
		}
		else {
			shader.n0(euLocation, (au + 5) * 1.054f);
		}

		if (na > 0.9 && na < 1) {
			// Offset 4: 4.9 * 1.054 ≈ 5.165.
			shader.n0(naLocation, 5.165f);
		}
		else {
			shader.n0(naLocation, (na + 4) * 1.054f);
		}

		if (sa > 0.9 && sa < 1) {
			// Offset 2: 2.9 * 1.054 ≈ 3.057.
			shader.n0(saLocation, 3.057f);
		}
		else {
			shader.n0(saLocation, (sa + 2) * 1.054f);
		}
	}


	public void markDirty(){
		dirty = true;
	}


}
