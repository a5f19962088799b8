/*
 * Metadata directory for Exif thumbnail tags. It reports a fixed name and a tag-name table shared
 * by all instances.
 */
package unnamed;

import com.drew.metadata.exif.ExifDirectoryBase;
import com.drew.metadata.exif.ExifThumbnailDescriptor;

import java.util.HashMap;

public class ExifThumbnailDirectory extends com.drew.metadata.exif.ExifThumbnailDirectory {
    public static final HashMap<Integer, String> TAG_NAMES = new HashMap<>();

    static {
        // The table is filled once at class load with the names from ExifDirectoryBase. The two
        // later puts replace any existing names for 513 and 514.
        ExifDirectoryBase.addExifTagNames(TAG_NAMES);
        TAG_NAMES.put(513, "Thumbnail Offset");
        TAG_NAMES.put(514, "Thumbnail Length");
    }

    public ExifThumbnailDirectory() {
        setDescriptor(new ExifThumbnailDescriptor(this));
    }

    @Override
    public String getName() {
        return "Exif Thumbnail";
    }

    @Override
    public HashMap<Integer, String> getTagNameMap() {
        return TAG_NAMES;
    }
}
