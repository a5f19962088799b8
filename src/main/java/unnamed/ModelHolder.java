package unnamed;

import com.drew.metadata.Directory;
import com.drew.metadata.TagDescriptor;

/**
 * Wraps a Directory; all behaviour comes from TagDescriptor.
 */
public class ModelHolder extends TagDescriptor<Directory> {
    public ModelHolder(Directory data) {
        super(data);
    }
}
