// Stand-in for BaseEvent, the supertype of TimedMessage (a fragment of an unidentified library the
// app bundled, served by no registry). Member: the constructor TimedMessage calls with its tag and
// value.
package unnamed;

public abstract class BaseEvent {
	public final int tag;
	public final String value;

	public BaseEvent (int tag, String value) {
		this.tag = tag;
		this.value = value;
	}
}
