/*
 * Describes an unmanaged custom texture for libGDX. It stores the size and GL format values given
 * at construction, and when the texture loads it, it allocates storage through
 * Engine.gl.glTexImage2D with null pixel data instead of supplying a Pixmap. prepare must run once
 * before consumeCustomData, and a second prepare call throws.
 */
package unnamed;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.TextureData;
import com.badlogic.gdx.utils.GdxRuntimeException;

public class CustomTextureData implements TextureData {

    public int width, height, format;
    public int glType, glFormat, glInternalFormat;
    public boolean prepared = false;

    public CustomTextureData(final int width, final int height, final int format, final int glType,
                             final int glFormat, final int glInternalFormat) {
        this.width = width;
        this.height = height;
        this.format = format;
        this.glType = glType;
        this.glFormat = glFormat;
        this.glInternalFormat = glInternalFormat;
    }

    @Override
    public TextureDataType getType() {
	return TextureDataType.Custom;
    }

    @Override
    public boolean isPrepared() { 
        return prepared;
    }

    @Override
    public void prepare() {
        // The prepared flag is never cleared here, so an instance can be prepared only once.
        if (prepared) 
            throw new GdxRuntimeException(
                    "Already prepared");
        prepared = true;
    }

    @Override
    public Pixmap consumePixmap() {
        // Because getType returns Custom, libGDX calls consumeCustomData for this data instead of
        // asking for a Pixmap.
        throw new GdxRuntimeException(
                "This TextureData implementation does not return a Pixmap");
    }

    @Override
    public boolean disposePixmap() {
	throw new GdxRuntimeException("This TextureData implementation does not return a Pixmap");
    }

    @Override
    public Pixmap.Format getFormat() { 
	return Pixmap.Format.RGBA8888;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public boolean useMipMaps() {
        return false;
    }

    @Override
    public void consumeCustomData(final int targetGLTarget) {
        // Passing null pixels allocates width by height storage without initial contents.
        Engine.gl.glTexImage2D(targetGLTarget, format, glType, width, height,
                0, glFormat, glInternalFormat, null);
    }

    @Override
    public boolean isManaged() {
	// Returning false means libGDX does not reload this data after a GL context loss.
	return false;
    }
}
