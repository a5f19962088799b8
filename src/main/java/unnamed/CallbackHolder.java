package unnamed;

import com.drew.metadata.Directory;
import com.drew.metadata.TagDescriptor;

/**
 * Binds TagDescriptor to Directory and adds nothing else.
 */
public class CallbackHolder extends TagDescriptor<Directory> {
    public CallbackHolder(Directory data) {
        super(data);
    }
}
