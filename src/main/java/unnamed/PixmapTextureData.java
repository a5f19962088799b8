/*
 * Supplies a libGDX texture with pixel data from a pixmap, which is either passed in or loaded
 * from the file on prepare. prepare must come before consumePixmap, and each prepare must be
 * followed by a consume before the next one. A format passed to the constructor takes precedence
 * over the pixmap's own format.
 */
package unnamed;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.TextureData;
import com.badlogic.gdx.utils.GdxRuntimeException;

public class PixmapTextureData implements TextureData {

    public int width = 0;
    public int height = 0;
    public boolean prepared = false;

    public final FileHandle file;
    public Pixmap pixmap;
    public Pixmap.Format format;
    public boolean useMipMaps;

    public PixmapTextureData(FileHandle file, Pixmap pixmap, Pixmap.Format format, boolean useMipMaps) {
        this.file = file;
        this.pixmap = pixmap;
        this.format = format;
        this.useMipMaps = useMipMaps;
        // Without a pixmap, width and height stay 0 and format may stay null until prepare loads
        // one.
        if (pixmap != null) {
            this.width = pixmap.getWidth();
            this.height = this.pixmap.getHeight();
            if (format == null) this.format = this.pixmap.getFormat();
        }
    }

    @Override
    public void prepare() {
        // Calling prepare twice without consumePixmap in between throws.
        if (prepared) throw new GdxRuntimeException("Already prepared");
        if (pixmap == null) {
            // The extension comparison is case-sensitive. Only a lowercase "cim" uses
            // PixmapIO.readCIM.
            pixmap = file.extension().equals("cim") ? PixmapIO.readCIM(file) : new Pixmap(file);
            // Width and height are read again from the loaded image, replacing any values taken
            // from an earlier pixmap.
            width = pixmap.getWidth();
            height = pixmap.getHeight();
            if (format == null) format = pixmap.getFormat();
        }
        prepared = true;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public boolean disposePixmap() {
        // Tells the caller it may dispose the returned pixmap after uploading it.
        return true;
    }

    @Override
    public boolean isPrepared() {
        return prepared;
    }

    @Override
    public Pixmap consumePixmap() {
        if (!prepared) throw new GdxRuntimeException("Call prepare() before calling getPixmap()");
        // Hands the pixmap over and resets state. The next prepare then reloads from file, which
        // is how the managed texture gets rebuilt.
        prepared = false;
        Pixmap pixmap = this.pixmap;
        this.pixmap = null;
        return pixmap;
    }

    @Override
    public Pixmap.Format getFormat() {
        return format;
    }

    @Override
    public boolean isManaged() {
        return true;
    }

    @Override
    public TextureDataType getType() {
        return TextureDataType.Pixmap;
    }

    @Override
    public void consumeCustomData(int target) {
        // getType reports Pixmap, so uploads go through consumePixmap rather than this method.
        throw new GdxRuntimeException("This TextureData implementation does not upload data itself");
    }

    @Override
    public boolean useMipMaps() {
        return useMipMaps;
    }

    @Override
    public String toString() {
        return file.toString();
    }
}
