// Stand-in for IntValueProvider, the interface that FixedIntValue (a fragment of an unidentified
// library the app bundled, served by no registry) implements. Members: the two it overrides.
package unnamed;

public interface IntValueProvider {
	int getValue ();

	void reset ();
}
