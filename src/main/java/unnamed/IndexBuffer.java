/*
 * Index buffer for libGDX meshes that keeps 16-bit indices in a native byte buffer, viewed as
 * shorts, and mirrors them into one GL element-array buffer. Writers mark it dirty; the data
 * reaches the GPU either at once, when a setter runs while bound is true, or at the next bind().
 * dispose() deletes the GL buffer and sets handle to 0, after which bind() throws.
 */
package unnamed;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.BufferUtils;

import java.nio.ByteBuffer;
import java.nio.ShortBuffer;
import com.badlogic.gdx.graphics.glutils.IndexData;
import com.badlogic.gdx.utils.GdxRuntimeException;

public class IndexBuffer implements IndexData {

    public final ShortBuffer shortBuffer;
    public final ByteBuffer byteBuffer;
    public final boolean disposable;
    public final boolean empty;
    public final boolean mutable;

    /**
     * Starts true so the first bind() uploads, even when no indices were set.
     */
    public boolean dirty = true;
    public boolean bound = false;

    public int handle;
    public final int usage;

    public IndexBuffer(boolean isStatic, int maxIndices) {
        empty = maxIndices == 0;
        // A zero capacity still gets two bytes, room for one index, and the empty flag then makes
        // both count getters report 0.
        byteBuffer = BufferUtils.newUnsafeByteBuffer((empty) ? 1 * 2 : maxIndices * 2);
        mutable = true;
        disposable = true;
        shortBuffer = byteBuffer.asShortBuffer();
        // Flipping both views sets their limit to 0, so a new buffer holds no indices until a
        // setter runs.
        shortBuffer.flip();
        byteBuffer.flip();
        handle = Gdx.gl20.glGenBuffer();
        usage = isStatic ? GL20.GL_STATIC_DRAW : GL20.GL_DYNAMIC_DRAW;
    }

    @Override
    public void unbind() {
        Gdx.gl20.glBindBuffer(GL20.GL_ELEMENT_ARRAY_BUFFER, 0);
        bound = false;
    }

    @Override
    public ShortBuffer getBuffer() {
        dirty = true;
        return shortBuffer;
    }

    @Override
    public ShortBuffer getBuffer(boolean forWriting) {
        // Asking for a writable buffer marks it dirty so the next bind() uploads it. Read-only
        // requests leave the flag as it was.
        dirty |= forWriting;
        return shortBuffer;
    }

    @Override
    public int getNumMaxIndices() {
        return (empty) ? 0 : shortBuffer.capacity();
    }

    @Override
    public int getNumIndices() {
        return (empty) ? 0 : shortBuffer.limit();
    }

    @Override
    public void dispose() {
        Gdx.gl20.glBindBuffer(GL20.GL_ELEMENT_ARRAY_BUFFER, 0);
        Gdx.gl20.glDeleteBuffer(handle);
        handle = 0;
        if (disposable) BufferUtils.disposeUnsafeByteBuffer(byteBuffer);
    }

    @Override
    public void invalidate() {
        // Takes a fresh handle and marks dirty so the next bind() uploads the data again.
        handle = Gdx.gl20.glGenBuffer();
        dirty = true;
    }

    @Override
    public void setIndices(short[] indices, int offset, int count) {
        dirty = true;
        shortBuffer.clear();
        shortBuffer.put(indices, offset, count);
        shortBuffer.flip();
        byteBuffer.position(0);
        // The byte limit is twice the index count, e.g. 6 indices give 12 bytes to upload.
        byteBuffer.limit(count << 1);
        // Uploads at once only while bound; otherwise the dirty flag defers the upload to bind().
        if (bound) {
            Gdx.gl20.glBufferData(GL20.GL_ELEMENT_ARRAY_BUFFER, byteBuffer.limit(), byteBuffer, usage);
            dirty = false;
        }
    }

    @Override
    public void setIndices(ShortBuffer indices) {
        dirty = true;
        int pos = indices.position();
        shortBuffer.clear();
        shortBuffer.put(indices);
        shortBuffer.flip();
        // The source buffer's position is restored so the caller can read it again.
        indices.position(pos);
        byteBuffer.position(0);
        byteBuffer.limit(shortBuffer.limit() << 1);
        if (bound) {
            Gdx.gl20.glBufferData(GL20.GL_ELEMENT_ARRAY_BUFFER, byteBuffer.limit(), byteBuffer, usage);
            dirty = false;
        }
    }

    @Override
    public void updateIndices(int targetOffset, short[] indices, int offset, int count) {
        dirty = true;
        final int pos = byteBuffer.position();
        // Offsets are in indices, so a targetOffset of 3 starts writing at byte 6; the upload size
        // stays the existing byte limit.
        byteBuffer.position(targetOffset * 2);
        BufferUtils.copy(indices, offset, byteBuffer, count);
        byteBuffer.position(pos);
        shortBuffer.position(0);
        if (bound) {
            Gdx.gl20.glBufferData(GL20.GL_ELEMENT_ARRAY_BUFFER, byteBuffer.limit(), byteBuffer, usage);
            dirty = false;
        }
    }

    @Override
    public void bind() {
        if (handle == 0) throw new GdxRuntimeException("No buffer allocated!");
        Gdx.gl20.glBindBuffer(GL20.GL_ELEMENT_ARRAY_BUFFER, handle);
        if (dirty) {
            // Recomputes the byte count from the short view's limit, which getBuffer callers may
            // have changed.
            byteBuffer.limit(shortBuffer.limit() * 2);
            Gdx.gl20.glBufferData(GL20.GL_ELEMENT_ARRAY_BUFFER, byteBuffer.limit(), byteBuffer, usage);
            dirty = false;
        }
        bound = true;
    }

}
