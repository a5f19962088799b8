package unnamed;

/**
 * State that carries no handler list; getHandlerList always returns null.
 */
public final class EmptyState implements IncompleteState {
    public final boolean active;

    public EmptyState(boolean active) {
        this.active = active;
    }

    @Override
    public boolean isActive() {
        return this.active;
    }

    @Override
    public HandlerList getHandlerList() {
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

        // Prints "Empty{Active}" or "Empty{New}".
        builder.append("Empty{");
        builder.append(state);
        builder.append('}');
        return builder.toString();
    }
}
