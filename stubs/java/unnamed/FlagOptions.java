// Stand-in for FlagOptions, the supertype of TelemetryOptions (a fragment of an unidentified library
// the app bundled, served by no registry). Members: the flag bits TelemetryOptions sets and reads
// (setFlag(88, true) sets the bits of 88, hasFlag(8) reads bit 8) and its type id.
package unnamed;

public abstract class FlagOptions {
	public int flags;

	public boolean hasFlag (int flag) {
		return (flags & flag) != 0;
	}

	public void setFlag (int flag, boolean set) {
		if (set)
			flags |= flag;
		else
			flags &= ~flag;
	}

	public abstract int getTypeId ();
}
