package unnamed;

import com.badlogic.gdx.utils.BufferUtils;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

/**
 * Vertex data kept in a client-side buffer and uploaded to the GL buffer only when dirty.
 */
public class BufferVertexData implements dw0
{
	/**
	 * One shared scratch buffer for single-handle create and delete calls, so these must not run
	 * on several threads at once.
	 */
	public final static IntBuffer tmpHandle = BufferUtils.newIntBuffer(1);
	public final boolean isStatic;
	// the attributes of this vertex data
	public final zv0 attributes;
	public final FloatBuffer floatBuffer;
	public final ByteBuffer byteBuffer;
	public final boolean ownsBuffer;
	// handle to the vertex array object
	public int bufferHandle;
	// handle to the vertex buffer object
	public int glHandle;
	// usage, either GL20.GL_STATIC_DRAW or GL20.GL_DYNAMIC_DRAW
	public final int usage;
	public boolean dirty = false;
	// whether this vertex data is bound
	public boolean bound = false;

	// attribute locations used by the last binding
	public VertexBindings bindings;

	public BufferVertexData (boolean isStatic, int maxVertices, zv0 attributes) {
		bindings = new VertexBindings();
		bufferHandle = -1;
		this.isStatic = isStatic;
		this.attributes = attributes;

		// a_7 is the size of one vertex in bytes (see getNumVertices); 24 bytes times 100 vertices
		// gives 2400 bytes.
		byteBuffer = BufferUtils.k(this.attributes.a_7 * maxVertices);
		floatBuffer = byteBuffer.asFloatBuffer();
		ownsBuffer = true;
		// Flipping an unwritten buffer sets its limit to 0, so it reports zero vertices until F
		// fills it.
		floatBuffer.flip();
		byteBuffer.flip();
		glHandle = GameHolder.glAlt.p();

		usage = isStatic ? 35044 : 35048; // GL_STATIC_DRAW : GL_DYNAMIC_DRAW;

		createBuffer();
	}
	@Override
	public void F (float[] vertices, int offset, int count) {
		dirty = true;
		BufferUtils.copy(vertices, byteBuffer, count, offset );
		floatBuffer.position(0);
		// The limit counts floats; uploadData multiplies it by 4 to get bytes.
		floatBuffer.limit(count);

		if (bound) {
			updateBuffer();
		}
	}

	@Override
	public FloatBuffer Z (boolean forWriting) {
		dirty |= forWriting;
		return floatBuffer;
	}

	public final void bindAttributes (final fm0 shader, final int[] locations) {
		// A non-empty binding list means a previous bind exists; attributes are re-enabled only if
		// some location differs.
		boolean stillValid = bindings.a != 0;
		int i;

		final int numAttributes = attributes.size();
		if (stillValid) {
			if (locations == null) {
				for (i = 0; stillValid && i < numAttributes; i++) {
					yv0 attribute = attributes.E(i);
					final int location = shader.K(attribute.a_6);
					final int binding = bindings.g(i);
					stillValid = location == binding;
				}
			} else {
				stillValid = locations.length == bindings.a;
				for (i = 0; stillValid && i < numAttributes; i++) {
					stillValid = locations[i] == bindings.g(i);
				}
			}
		}

		if (!stillValid) {
			GameHolder.gl.R(34962, glHandle);
			disableAttributes(shader);
			bindings.e();
			for (i = 0; i < numAttributes; i++) {
				final yv0 attribute = attributes.E(i);
				bindings.a(locations == null ? shader.K(attribute.a_6) : locations[i]);
				final int location = bindings.g(i);
				// A negative location is still recorded so binding indices stay aligned with
				// attribute indices.
				if (location < 0) continue;
				shader.y(location);
				shader.w0(location, attribute.b, attribute.c, attribute.a_5, attributes.a_7,
					attribute.d);
			}
		}
	}

	@Override
	public void dispose () {
		op renderer = GameHolder.renderer;
		renderer.R(34962, 0);
		renderer.D0(glHandle);
		glHandle = 0;
		if (ownsBuffer) BufferUtils.disposeUnsafeByteBuffer(byteBuffer);
		deleteBuffer();
	}

	@Override
	public zv0 e() {
		return attributes;
	}

	@Override
	public void f(fm0 shader, int[] locations) {
		pp renderer = GameHolder.renderer;
		renderer.u(bufferHandle);
		bindAttributes(shader, locations);
		uploadData(renderer);
		bound = true;
	}

	@Override
	public int getNumVertices() {
		// A limit of 60 floats is 240 bytes, which is 10 vertices of 24 bytes.
		return floatBuffer.limit() * 4 / attributes.a_7;
	}

	@Override
	public void h(fm0 shader, int[] locations) {
		pp renderer = GameHolder.renderer;
		renderer.u(0);
		bound = false;
	}

	public final void uploadData (op renderer) {
		if (dirty) {
			renderer.R(34962, glHandle);
			byteBuffer.limit(floatBuffer.limit() * 4);
			renderer.z(34962, byteBuffer.limit(), byteBuffer, usage);
			dirty = false;
		}
	}

	@Override
	public void invalidate () {
		glHandle = GameHolder.renderer.p();
		createBuffer();
		dirty = true;
	}

	public final void updateBuffer() {
		if (bound) {
			GameHolder.glAlt.R(34962, glHandle);
			GameHolder.glAlt.z(34962, byteBuffer.limit(), byteBuffer, usage);
			dirty = false;
		}
	}

	public final void createBuffer () {
		tmpHandle.clear();
		GameHolder.renderer.s(1, tmpHandle);
		bufferHandle = tmpHandle.get();
	}

	public final void deleteBuffer () {
		// -1 marks that no object is held, so repeated calls delete only once.
		if (bufferHandle != -1) {
			tmpHandle.clear();
			tmpHandle.put(bufferHandle);
			tmpHandle.flip();
			GameHolder.renderer.n0(1, tmpHandle);
			bufferHandle = -1;
		}
	}
	public final void disableAttributes (final fm0 shader) {
		if (bindings.a == 0) return;
		int numAttributes = attributes.size();
		for (int i = 0; i < numAttributes; i++) {
			int location = bindings.g(i);
			if (location < 0) continue;
			shader.s(location);
		}
	}
}
