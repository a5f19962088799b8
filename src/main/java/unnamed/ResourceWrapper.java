/*
 * An XMP descriptor that adds nothing and passes its directory to the superclass.
 */
package unnamed;

import com.drew.metadata.xmp.XmpDescriptor;
import com.drew.metadata.xmp.XmpDirectory;

public class ResourceWrapper extends XmpDescriptor
{
    public ResourceWrapper(XmpDirectory directory)
    {
        super(directory);
    }
}
