package unnamed;

import com.drew.metadata.Directory;
import com.drew.metadata.TagDescriptor;

/**
 * Binds TagDescriptor to Directory data and adds nothing else.
 */
public class ListenerHolder extends TagDescriptor<Directory> {
    public ListenerHolder(Directory data) {
        super(data);
    }
}
