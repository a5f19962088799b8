/*
 * Keeps 16-bit vertex indices in a direct buffer and mirrors them into an OpenGL element array
 * buffer. The ShortBuffer view shares storage with the ByteBuffer. Each setter writes through the
 * view and sets the byte limit to two bytes per index. A setter uploads at once while the buffer
 * is bound; otherwise it leaves dirty set so that bind uploads later. Every GL call except those
 * in dispose goes through Engine.glAlt. After dispose, handle is 0 and bind throws.
 */
package unnamed;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.glutils.IndexData;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.nio.ByteBuffer;
import java.nio.ShortBuffer;

import static com.badlogic.gdx.graphics.GL20.GL_DYNAMIC_DRAW;
import static com.badlogic.gdx.graphics.GL20.GL_ELEMENT_ARRAY_BUFFER;
import static com.badlogic.gdx.graphics.GL20.GL_STATIC_DRAW;

public class IndexBuffer2 implements IndexData {

    public final ByteBuffer buffer;
    public final ShortBuffer shortBuffer;
    public final int usage;
    public int handle;
    /**
     * True when the CPU copy may differ from the GL buffer; bind uploads while it is set.
     */
    public boolean dirty = true;
    /**
     * Set by bind and cleared by unbind. While it is true, the setters upload immediately.
     */
    public boolean bound = false;
    public final boolean ownsBuffer;

    public IndexBuffer2(boolean isStatic, int maxIndices) {
        // Allocates two bytes per index, so 100 indices take 200 bytes.
        buffer = BufferUtils.newByteBuffer(maxIndices * Short.BYTES);
        ownsBuffer = true;

        usage = isStatic ? GL_STATIC_DRAW : GL_DYNAMIC_DRAW;
        shortBuffer = buffer.asShortBuffer();
        // Flipping at position 0 sets both limits to 0, so getNumIndices reports 0 until indices
        // are set.
        shortBuffer.flip();
        buffer.flip();
        // Creates the GL buffer during construction, so Engine.glAlt and a current GL context must
        // already exist.
        handle = createHandle();
    }

    @Override
    public int getNumIndices() {
        // Counts indices, not bytes: this is the view's limit after the last flip.
        return shortBuffer.limit();
    }


    @Override
    public void setIndices(short[] indices, int offset, int count) {
        dirty = true;
        // clear, put and flip leave the view at position 0 with a limit of count. put throws
        // BufferOverflowException if count exceeds the capacity.
        shortBuffer.clear();
        shortBuffer.put(indices, offset, count);
        shortBuffer.flip();
        buffer.position(0);
        // The byte limit must match the view, e.g. 6 indices give 12 bytes.
        buffer.limit(count << 1);

        if (bound) {

            Engine.glAlt.glBufferSubData(GL_ELEMENT_ARRAY_BUFFER, 0, buffer.limit(), buffer);
            dirty = false;
        }
    }

    @Override
    public void setIndices(ShortBuffer indices) {
        // The source's position is saved and restored, so the caller's buffer looks unread after
        // put consumes all its remaining indices.
        int pos = indices.position();
        dirty = true;
        shortBuffer.clear();
        shortBuffer.put(indices);
        shortBuffer.flip();
        indices.position(pos);
        buffer.position(0);
        buffer.limit(shortBuffer.limit() << 1);
        if (bound) {
            Engine.glAlt.glBufferSubData(GL_ELEMENT_ARRAY_BUFFER, 0, buffer.limit(), buffer);
            dirty = false;
        }
    }

    @Override
    public void updateIndices(int targetOffset, short[] indices, int offset, int count) {
        dirty = true;
        final int pos = buffer.position();
        // targetOffset counts indices, so it is doubled into a byte position; targetOffset 3
        // writes from byte 6.
        buffer.position(targetOffset * 2);
        BufferUtils.copy(indices, offset, buffer, count);
        buffer.position(pos);
        shortBuffer.position(0);
        if (bound) {
            // Uploads the whole current byte range, not just the part that changed.
            Engine.glAlt.glBufferSubData(GL_ELEMENT_ARRAY_BUFFER, 0, buffer.limit(), buffer);
            dirty = false;
        }
    }

    @Override
    public int getNumMaxIndices() {
        return shortBuffer.capacity();
    }

    /**
     * Allocates GL storage for the full capacity with no data, then binds 0, leaving no element
     * array buffer bound.
     */
    public final int createHandle() {

        int result = Engine.glAlt.glGenBuffer();
        Engine.glAlt.glBindBuffer(GL_ELEMENT_ARRAY_BUFFER, result);
        Engine.glAlt.glBufferData(GL_ELEMENT_ARRAY_BUFFER, buffer.capacity(), null, usage);
        Engine.glAlt.glBindBuffer(GL_ELEMENT_ARRAY_BUFFER, 0);

        return result;

    }


    @Override
    public void bind() {

        // handle is 0 after dispose, or if glGenBuffer returned 0, so a disposed buffer fails here
        // instead of binding nothing.
        if (handle == 0) {
            throw new GdxRuntimeException("IndexBufferObject cannot be used after it has been disposed.");
        }
        Engine.glAlt.glBindBuffer(GL_ELEMENT_ARRAY_BUFFER, handle);
        if (dirty) {
            // Resyncs the byte limit from the view, because callers of getBuffer may have changed
            // the view's limit directly.
            buffer.limit(shortBuffer.limit() * 2);
            Engine.glAlt.glBufferSubData(GL_ELEMENT_ARRAY_BUFFER, 0, buffer.limit(), buffer);
            dirty = false;
        }
        bound = true;
    }


    @Override
    public void unbind() {

        Engine.glAlt.glBindBuffer(GL_ELEMENT_ARRAY_BUFFER, 0);
        bound = false;

    }

    @Override
    public void invalidate() {
        // Creates a fresh GL buffer without deleting the old handle, and marks dirty so the next
        // bind re-uploads everything.
        handle = createHandle();
        dirty = true;
    }

    @Override
    public void dispose() {

        // Uses Gdx.gl20 rather than Engine.glAlt, and unbinds before deleting the buffer.
        GL20 gl = Gdx.gl20;
        gl.glBindBuffer(GL_ELEMENT_ARRAY_BUFFER, 0);
        gl.glDeleteBuffer(handle);
        handle = 0;

    }

    @Override
    public ShortBuffer getBuffer() {
        // Assumes the caller will write through the view, so the next bind uploads. This getter
        // never clears dirty.
        dirty = true;
        return shortBuffer;
    }

    @Override
    public ShortBuffer getBuffer(boolean forWriting) {
        dirty |= forWriting;
        return shortBuffer;
    }

}
