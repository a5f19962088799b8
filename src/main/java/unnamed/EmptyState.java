/*
 * Coroutine state implementing Incomplete whose only data is the active flag fixed at
 * construction. No handler list is ever attached, and toString prints Empty{Active} or Empty{New}
 * from that flag.
 */
package unnamed;

import kotlinx.coroutines.Incomplete;
import kotlinx.coroutines.NodeList;

/**
 * State that carries no handler list; getList always returns null.
 */
public final class EmptyState implements Incomplete {
    public final boolean active;

    public EmptyState(boolean active) {
        this.active = active;
    }

    @Override
    public boolean isActive() {
        return this.active;
    }

    @Override
    public NodeList getList() {
        return null;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        String state;
        if (this.isActive()) {
            state = "Active";
        } else {
            state = "New";
        }

        builder.append("Empty{");
        builder.append(state);
        builder.append('}');
        return builder.toString();
    }
}
