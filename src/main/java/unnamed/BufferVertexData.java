/*
 * Keeps vertex data in a native byte buffer, with a float view for writes, and mirrors it in a GL
 * vertex buffer object whose attribute layout a vertex array object records. Every write path
 * marks the data dirty. bind binds the vertex array, re-points attributes only when the shader's
 * locations differ from the cached ones, then uploads if dirty. While bound, setVertices and
 * updateVertices upload at once; otherwise the upload waits for the next bind. The static
 * tmpHandle is scratch space shared by every instance for generating and deleting vertex arrays.
 */
package unnamed;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.GL30;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.graphics.glutils.VertexData;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.IntArray;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public class BufferVertexData implements VertexData
{
	public final static IntBuffer tmpHandle = BufferUtils.newIntBuffer(1);
	public final boolean isStatic;
	// the attributes of this vertex data
	public final VertexAttributes attributes;
	public final FloatBuffer floatBuffer;
	public final ByteBuffer byteBuffer;
	public final boolean ownsBuffer;
	// handle to the vertex array object
	public int bufferHandle;
	// handle to the vertex buffer object
	public int glHandle;
	// usage, either GL20.GL_STATIC_DRAW or GL20.GL_DYNAMIC_DRAW
	public final int usage;
	/**
	 * Set by each write path and by getBuffer; uploadData and updateBuffer clear it after sending
	 * the bytes to GL.
	 */
	public boolean dirty = false;
	// whether this vertex data is bound
	public boolean bound = false;

	// attribute locations used by the last binding
	public IntArray bindings;

	public BufferVertexData (boolean isStatic, int maxVertices, VertexAttributes attributes) {
		bindings = new IntArray();
		// -1 marks that no vertex array exists; deleteBuffer relies on it to skip a delete.
		bufferHandle = -1;
		this.isStatic = isStatic;
		this.attributes = attributes;

		// vertexSize is the size of one vertex in bytes (see getNumVertices); 24 bytes times 100 vertices
		// gives 2400 bytes.
		byteBuffer = BufferUtils.newUnsafeByteBuffer(this.attributes.vertexSize * maxVertices);
		// The float view shares the byte buffer's memory, so floats written through it land in the
		// bytes that uploadData sends.
		floatBuffer = byteBuffer.asFloatBuffer();
		ownsBuffer = true;
		// Flipping an unwritten buffer sets its limit to 0, so it reports zero vertices until setVertices
		// fills it.
		floatBuffer.flip();
		byteBuffer.flip();
		glHandle = Gdx.gl20.glGenBuffer();

		usage = isStatic ? 35044 : 35048; // GL_STATIC_DRAW : GL_DYNAMIC_DRAW;

		createBuffer();
	}
	@Override
	public void setVertices (float[] vertices, int offset, int count) {
		dirty = true;
		BufferUtils.copy(vertices, byteBuffer, count, offset );
		floatBuffer.position(0);
		// count is in floats, so 60 floats of a 24-byte vertex read as 60*4/24 = 10 vertices in
		// getNumVertices.
		floatBuffer.limit(count);

		if (bound) {
			updateBuffer();
		}
	}

	@Override
	public FloatBuffer getBuffer () {
		dirty = true;
		return floatBuffer;
	}

	@Override
	public void updateVertices (int targetOffset, float[] vertices, int sourceOffset, int count) {
		dirty = true;
		final int pos = byteBuffer.position();
		// targetOffset counts floats, so it is multiplied by 4 to get a byte position; the
		// previous byte position is restored afterwards.
		byteBuffer.position(targetOffset * 4);
		BufferUtils.copy(vertices, sourceOffset, count, byteBuffer);
		byteBuffer.position(pos);
		floatBuffer.position(0);
		// Uploads only while bound; otherwise dirty stays set and the next bind uploads.
		updateBuffer();
	}

	@Override
	public FloatBuffer getBuffer (boolean forWriting) {
		dirty |= forWriting;
		return floatBuffer;
	}

	public final void bindAttributes (final ShaderProgram shader, final int[] locations) {
		// An empty cache means attributes have not been set up yet, so they are always re-bound.
		boolean stillValid = bindings.size != 0;
		int i;

		final int numAttributes = attributes.size();
		if (stillValid) {
			if (locations == null) {
				for (i = 0; stillValid && i < numAttributes; i++) {
					VertexAttribute attribute = attributes.get(i);
					final int location = shader.getAttributeLocation(attribute.alias);
					final int binding = bindings.get(i);
					stillValid = location == binding;
				}
			} else {
				// Passed locations must match the cache in count and in each value, else every
				// attribute is re-pointed.
				stillValid = locations.length == bindings.size;
				for (i = 0; stillValid && i < numAttributes; i++) {
					stillValid = locations[i] == bindings.get(i);
				}
			}
		}

		if (!stillValid) {
			// 34962 is GL_ARRAY_BUFFER; the buffer must be bound because the attribute pointers
			// set below read from the bound array buffer, and with the vertex array bound they are
			// stored in it.
			Gdx.gl.glBindBuffer(34962, glHandle);
			disableAttributes(shader);
			bindings.clear();
			for (i = 0; i < numAttributes; i++) {
				final VertexAttribute attribute = attributes.get(i);
				bindings.add(locations == null ? shader.getAttributeLocation(attribute.alias) : locations[i]);
				final int location = bindings.get(i);
				// A negative location means the shader has no such attribute; it is cached but
				// never enabled or disabled.
				if (location < 0) continue;
				shader.enableVertexAttribute(location);
				// Stride is the whole vertex size and offset the attribute's byte offset within a
				// vertex, since all attributes are interleaved in one buffer.
				shader.setVertexAttribute(location, attribute.numComponents, attribute.type, attribute.normalized, attributes.vertexSize,
					attribute.offset);
			}
		}
	}

	@Override
	public void dispose () {
		GL20 renderer = Gdx.gl30;
		renderer.glBindBuffer(34962, 0);
		renderer.glDeleteBuffer(glHandle);
		glHandle = 0;
		// Only the unsafe buffer this object allocated is freed; the vertex array is deleted last.
		if (ownsBuffer) BufferUtils.disposeUnsafeByteBuffer(byteBuffer);
		deleteBuffer();
	}

	@Override
	public VertexAttributes getAttributes() {
		return attributes;
	}

	@Override
	public void bind(ShaderProgram shader) {
		bind(shader, null);
	}

	@Override
	public void bind(ShaderProgram shader, int[] locations) {
		GL30 renderer = Gdx.gl30;
		renderer.glBindVertexArray(bufferHandle);
		bindAttributes(shader, locations);
		uploadData(renderer);
		bound = true;
	}

	@Override
	public int getNumMaxVertices() {
		// For example, 2400 bytes of capacity / 24 bytes per vertex = 100.
		return byteBuffer.capacity() / attributes.vertexSize;
	}

	@Override
	public int getNumVertices() {
		return floatBuffer.limit() * 4 / attributes.vertexSize;
	}

	@Override
	public void unbind(ShaderProgram shader) {
		unbind(shader, null);
	}

	@Override
	public void unbind(ShaderProgram shader, int[] locations) {
		GL30 renderer = Gdx.gl30;
		// Attribute state stays recorded in the vertex array; clearing bound makes setVertices
		// defer its upload to the next bind.
		renderer.glBindVertexArray(0);
		bound = false;
	}

	public final void uploadData (GL20 renderer) {
		if (dirty) {
			renderer.glBindBuffer(34962, glHandle);
			// Trims the byte limit to the floats written, e.g. 60 floats become 240 bytes, so only
			// that part is uploaded.
			byteBuffer.limit(floatBuffer.limit() * 4);
			renderer.glBufferData(34962, byteBuffer.limit(), byteBuffer, usage);
			dirty = false;
		}
	}

	@Override
	public void invalidate () {
		// Makes fresh buffer and vertex-array names and marks the data dirty, so the next bind
		// re-uploads the whole client copy.
		glHandle = Gdx.gl30.glGenBuffer();
		createBuffer();
		dirty = true;
	}

	public final void updateBuffer() {
		if (bound) {
			Gdx.gl20.glBindBuffer(34962, glHandle);
			Gdx.gl20.glBufferData(34962, byteBuffer.limit(), byteBuffer, usage);
			dirty = false;
		}
	}

	public final void createBuffer () {
		// clear puts the position at 0, so the generated name is written to and read from the
		// first slot.
		tmpHandle.clear();
		Gdx.gl30.glGenVertexArrays(1, tmpHandle);
		bufferHandle = tmpHandle.get();
	}

	public final void deleteBuffer () {
		if (bufferHandle != -1) {
			tmpHandle.clear();
			tmpHandle.put(bufferHandle);
			// Flip leaves exactly one name between position and limit for the delete call;
			// resetting to -1 afterwards keeps a second call from deleting again.
			tmpHandle.flip();
			Gdx.gl30.glDeleteVertexArrays(1, tmpHandle);
			bufferHandle = -1;
		}
	}
	public final void disableAttributes (final ShaderProgram shader) {
		// Uses the locations cached by the last bindAttributes; with no cache there is nothing to
		// disable.
		if (bindings.size == 0) return;
		int numAttributes = attributes.size();
		for (int i = 0; i < numAttributes; i++) {
			int location = bindings.get(i);
			if (location < 0) continue;
			shader.disableVertexAttribute(location);
		}
	}
}
