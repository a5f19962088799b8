package unnamed;

/**
 * Null media header box.
 */
public class NmhdBox extends FullBox<NmhdData> {

	public NmhdBox(DecodeContext context, Checkpoint type) {
		super(context, type);
	}

	/**
	 * The box has no content beyond the full-box header, so every read hook does nothing.
	 */
	@Override
	public void readFields(DataReader reader, Checkpoint type) {
		// no fields
	}

	@Override
	public void readExtra(DataReader reader) {
		// no extra
	}

	@Override
	public NmhdData newBox() {
		return new NmhdData();
	}

	@Override
	public void readData(DataReader reader) {
		// no data
	}

	@Override
	public String getBoxType() {
		return "nmhd";
	}

}
