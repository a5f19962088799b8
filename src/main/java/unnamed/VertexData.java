package unnamed;

import java.nio.FloatBuffer;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.graphics.VertexAttributes;

/**
 * Encapsulates mesh vertex data.
 */
public interface VertexData extends Disposable {

    /** Returns the number of vertices this VertexData stores. */
    public int getNumVertices();

    /** Returns the attributes describing the vertex layout. */
    public VertexAttributes e();

    /**
     * Returns the backing FloatBuffer holding the vertex data.
     */
    public FloatBuffer getBuffer(boolean forWriting);

    /**
     * Sets the vertices to the given values starting at the given offset.
     *
     * @param vertices the vertex data
     * @param offset the offset to start copying the data from
     * @param count the number of floats to copy
     */
    public void setVertices(float[] vertices, int offset, int count);

    /** Takes the shader and the attribute locations. */
    public void f(ShaderProgram shader, int[] locations);

    /** Takes the shader and the attribute locations. */
    public void h(ShaderProgram shader, int[] locations);

    /** Invalidates the VertexData if applicable. */
    public void invalidate();

    /** Disposes of all resources this VertexData uses. */
    @Override
    public void dispose();
}
