package unnamed;

/**
 * Binds ChunkHandler to Listener data and adds nothing else.
 */
public class ListenerHolder extends ChunkHandler<Listener> {
    public ListenerHolder(Listener data) {
        super(data);
    }
}
