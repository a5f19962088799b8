package unnamed;

/**
 * Binds ChunkHandler to ChunkData and adds nothing else.
 */
public class CallbackHolder extends ChunkHandler<ChunkData> {
    public CallbackHolder(ChunkData data) {
        super(data);
    }
}
