/*
 * Client-side vertex storage for libGDX. Vertices live in a native byte buffer with a float view
 * over the same memory, and bind points each shader attribute at its offset in that memory, with
 * the vertex size as stride. setVertices fills the buffer and sets how many floats are valid,
 * which getNumVertices and bind read back through the float view's limit. Nothing is uploaded to
 * GPU buffer objects, so invalidate does nothing, and dispose frees the native memory.
 */
package unnamed;

import com.badlogic.gdx.utils.BufferUtils;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.graphics.glutils.VertexData;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;

public class VertexArray implements VertexData {
    public final VertexAttributes attributes;
    public final FloatBuffer floatBuffer;
    public final ByteBuffer byteBuffer;
    public boolean dirty = false;

    public VertexArray(int numVertices, VertexAttributes attributes) {
        this.attributes = attributes;
        // Capacity is vertexSize bytes per vertex; for example, 100 vertices of 20 bytes give 2000
        // bytes.
        byteBuffer = BufferUtils.newUnsafeByteBuffer(this.attributes.vertexSize * numVertices);
        floatBuffer = byteBuffer.asFloatBuffer();
        // Flipping both fresh buffers sets their limits to 0, so the array counts as empty until
        // setVertices runs.
        floatBuffer.flip();
        byteBuffer.flip();
    }

    @Override
    public VertexAttributes getAttributes() {
        return attributes;
    }

    @Override
    public int getNumVertices() {
        // The float limit times 4 gives the bytes in use. With 15 floats and a 20-byte vertex,
        // that is 60 / 20 = 3 vertices.
        return floatBuffer.limit() * 4 / attributes.vertexSize;
    }

    @Override
    public void setVertices(float[] vertices, int offset, int count) {
        // count and offset are in floats. The float view's limit is set to count, so later vertex
        // counts and binds cover exactly the copied data.
        BufferUtils.copy(vertices, byteBuffer, count, offset);
        floatBuffer.position(0);
        floatBuffer.limit(count);
    }

    @Override
    public int getNumMaxVertices() {
        return byteBuffer.capacity() / attributes.vertexSize;
    }

    @Override
    public void updateVertices(int targetOffset, float[] vertices, int sourceOffset, int count) {
        final int pos = byteBuffer.position();
        // targetOffset is in floats, so it is converted to a byte position. The previous position
        // is restored afterwards.
        byteBuffer.position(targetOffset * 4);
        BufferUtils.copy(vertices, sourceOffset, count, byteBuffer);
        byteBuffer.position(pos);
    }

    @Override
    public FloatBuffer getBuffer() {
        return floatBuffer;
    }

    @Override
    public FloatBuffer getBuffer(boolean f) {
        return floatBuffer;
    }

    @Override
    public void bind(final ShaderProgram shader) {
        bind(shader, null);
    }

    @Override
    public void bind(final ShaderProgram shader, final int[] locations) {
        final int numAttributes = attributes.size();
        // The byte view's limit is matched to the float view's, so both cover the same vertices.
        byteBuffer.limit(floatBuffer.limit() * 4);
        if (locations == null) {
            for (int i = 0; i < numAttributes; i++) {
                final VertexAttribute attribute = attributes.get(i);
                final int location = shader.getAttributeLocation(attribute.alias);
                // Attributes the shader lacks are skipped, as are negative locations.
                if (location < 0) continue;
                shader.enableVertexAttribute(location);

                // 5126 is GL_FLOAT
                if (attribute.type == 5126) {
                    // Float attributes go through the float view, whose position counts floats: a
                    // byte offset of 8 becomes position 2.
                    floatBuffer.position(attribute.offset / 4);
                    shader.setVertexAttribute(location, attribute.numComponents, attribute.type, attribute.normalized,
                            attributes.vertexSize, floatBuffer);
                } else {
                    byteBuffer.position(attribute.offset);
                    shader.setVertexAttribute(location, attribute.numComponents, attribute.type, attribute.normalized,
                            attributes.vertexSize, byteBuffer);
                }
            }
        } else {
            for (int i = 0; i < numAttributes; i++) {
                final VertexAttribute attribute = attributes.get(i);
                // locations is indexed in attribute order and must hold at least one entry per
                // attribute.
                final int location = locations[i];
                if (location < 0) continue;
                shader.enableVertexAttribute(location);

                // 5126 is GL_FLOAT
                if (attribute.type == 5126) {
                    floatBuffer.position(attribute.offset / 4);
                    shader.setVertexAttribute(location, attribute.numComponents, attribute.type, attribute.normalized,
                            attributes.vertexSize, floatBuffer);
                } else {
                    byteBuffer.position(attribute.offset);
                    shader.setVertexAttribute(location, attribute.numComponents, attribute.type, attribute.normalized,
                            attributes.vertexSize, byteBuffer);
                }
            }
        }
        // dirty is set on bind and cleared on unbind. Nothing else here reads it.
        dirty = true;
    }

    @Override
    public void unbind(final ShaderProgram shader) {
        unbind(shader, null);
    }

    @Override
    public void unbind(final ShaderProgram shader, final int[] locations) {
        final int numAttributes = attributes.size();
        if (locations == null)
            for (int i = 0; i < numAttributes; i++) shader.disableVertexAttribute(attributes.get(i).alias);
        else {
            for (int i = 0; i < numAttributes; i++) {
                final int location = locations[i];
                if (location < 0) continue;
                shader.disableVertexAttribute(location);
            }
        }
        dirty = false;
    }

    @Override
    public void invalidate() {

    }

    @Override
    public void dispose() {

        BufferUtils.disposeUnsafeByteBuffer(byteBuffer);
    }
}
