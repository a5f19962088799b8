package unnamed;

public class DecoderSelector {

    public ImageDecoder<?> defaultDecoder;

    public DecoderSelector(ImageDecoder<?> defaultDecoder) {
        this.defaultDecoder = defaultDecoder;
    }

    /**
     * Only the major brand "pict" selects a PictureDecoder, created new on each call; every other
     * brand shares defaultDecoder. The comparison is case-sensitive.
     */
    public ImageDecoder<?> selectDecoder(FileTypeBox fileTypeBox, DecodeContext context) {
        return fileTypeBox.getMajorBrand().equals("pict") ? new PictureDecoder(context) : defaultDecoder;
    }
}
