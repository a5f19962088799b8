/*
 * Picks the HEIF handler for a handler box. A handler type equal to "pict" gets a new
 * HeifPictureHandler built on the given metadata, and any other type gets the default handler
 * passed to the constructor.
 */
package unnamed;

import com.drew.imaging.heif.HeifHandler;
import com.drew.metadata.Metadata;
import com.drew.metadata.heif.HeifPictureHandler;
import com.drew.metadata.heif.boxes.HandlerBox;

public class DecoderSelector {

    public HeifHandler<?> defaultDecoder;

    public DecoderSelector(HeifHandler<?> defaultDecoder) {
        this.defaultDecoder = defaultDecoder;
    }

    public HeifHandler<?> selectDecoder(HandlerBox fileTypeBox, Metadata context) {
        return fileTypeBox.getHandlerType().equals("pict") ? new HeifPictureHandler(context) : defaultDecoder;
    }
}
