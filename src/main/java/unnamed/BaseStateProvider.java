package unnamed;

public abstract class BaseStateProvider extends StateProvider<State> {
  public BaseStateProvider(DecodeContext context) {
    super(context);
  }

  /**
   * Every call returns a new DefaultState; no instance is shared.
   */
  @Override public State createState() {
    return new DefaultState();
  }
}
