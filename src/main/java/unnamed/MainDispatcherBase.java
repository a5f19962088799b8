/*
 * Gives main-thread dispatchers a readable toString: "Dispatchers.Main" for the main instance,
 * "Dispatchers.Main.immediate" for its immediate variant, and otherwise simple name plus identity
 * hash.
 */
package unnamed;

public abstract class MainDispatcherBase extends CoroutineDispatcher {
    public abstract MainDispatcherBase getImmediate();

    @Override
    public String toString() {
        String description = this.describe();
        return description != null ? description : ObjectDescriptions.simpleNameOf(this) + '@' + ObjectDescriptions.identityHash(this);
    }

    public final String describe() {
        MainDispatcherBase main = Dispatchers.getMain();
        MainDispatcherBase immediate = null;
        if (this == main) {
            return "Dispatchers.Main";
        } else {
            try {
                // A main dispatcher without an immediate variant throws here; swallowing it leaves
                // immediate null, so describe returns null.
                immediate = main.getImmediate();
            } catch (UnsupportedOperationException e) {
                // main dispatcher has no immediate variant
            }

            return this == immediate ? "Dispatchers.Main.immediate" : null;
        }
    }
}
