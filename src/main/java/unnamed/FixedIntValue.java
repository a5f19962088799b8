package unnamed;

/** An int value that is fixed at construction. */
public final class FixedIntValue implements IntValueProvider {
  public final int value;

  public FixedIntValue(int value) {
    this.value = value;
  }

  /** @return the value */
  @Override
  public int getValue() {
    return value;
  }

  /**
   * Nothing to reset, because the value never changes after construction.
   */
  @Override
  public void reset() {}

}
