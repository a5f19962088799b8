package unnamed;

public final class CloseableCaster extends Lambda implements Function1<Registry.Handler2, CloseableBase> {
    public static final CloseableCaster INSTANCE = new CloseableCaster();

    public CloseableCaster() {
        super(1);
    }

    @Override
    public final CloseableBase invoke(Registry.Handler2 it) {
        // Anything that is not a CloseableBase maps to null rather than throwing.
        if (it instanceof CloseableBase) {
            return (CloseableBase) it;
        }
        return null;
    }
}
