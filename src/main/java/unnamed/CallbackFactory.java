/*
 * Creates a CallbackComponent for each config. Every component shares the one builder fixed at
 * construction, which is a new default builder when none or null is given.
 */
package unnamed;

public class CallbackFactory extends ComponentFactory {
    public final CallbackComponent.Builder builder;

    public CallbackFactory() {
        this(null);
    }

    public CallbackFactory(CallbackComponent.Builder builder) {
        this.builder = builder == null ? new CallbackComponent.Builder() : builder;
    }

    @Override
    public Component create(ComponentConfig config) {
        return new CallbackComponent(config, this.builder);
    }
}
