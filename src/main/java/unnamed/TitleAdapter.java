/*
 * TagDescriptor over a metadata Directory that passes the directory to its base class and
 * describes tags exactly as the base does.
 */
package unnamed;

import com.drew.metadata.Directory;
import com.drew.metadata.TagDescriptor;

public class TitleAdapter extends TagDescriptor<Directory> {

    public TitleAdapter(Directory arrayAdapter) {
        super(arrayAdapter);
    }

    /**
     * Delegates unchanged, so descriptions match those TagDescriptor produces.
     */
    @Override
    public String getDescription(int position) {
        return super.getDescription(position);
    }
}
