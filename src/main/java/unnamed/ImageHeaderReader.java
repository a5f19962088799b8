/*
 * Reads a QuickTime full atom body after FullAtom's constructor, copying creation and modification
 * time, time scale and duration into the shared QuickTimeContext.
 */
package unnamed;

import com.drew.lang.SequentialReader;
import com.drew.metadata.mov.QuickTimeContext;
import com.drew.metadata.mov.atoms.Atom;
import com.drew.metadata.mov.atoms.FullAtom;

import java.io.IOException;

public class ImageHeaderReader extends FullAtom
{
    public ImageHeaderReader(SequentialReader reader, Atom boxInfo, QuickTimeContext self) throws IOException
    {
        super(reader, boxInfo);

        self.creationTime = reader.getUInt32();
        self.modificationTime = reader.getUInt32();
        self.timeScale = reader.getUInt32();
        self.duration = reader.getUInt32();
        // Two 16-bit values are read and dropped so the reader ends after them.
        reader.getUInt16();
        reader.getUInt16();
    }
}
