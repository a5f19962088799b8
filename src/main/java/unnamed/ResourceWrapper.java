package unnamed;

/**
 * Chunk handler tied to an XmpDirectory, adding nothing beyond the superclass.
 */
public class ResourceWrapper extends ChunkHandler<XmpDirectory>
{
    public ResourceWrapper(XmpDirectory directory)
    {
        super(directory);
    }
}
