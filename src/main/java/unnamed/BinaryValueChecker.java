package unnamed;

public final class BinaryValueChecker implements IntChecker {
    public static final IntChecker INSTANCE = new BinaryValueChecker();

    @Override
    public final boolean accepts(int i) {
        return i == 0 || i == 1;
    }
}
