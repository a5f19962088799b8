package unnamed;

import java.io.IOException;
import java.util.ArrayList;

public class StringListRecord extends DataRecord {

	public String name;
	public long timestamp;
	public ArrayList<String> items;
	
	public StringListRecord(DataReader lsdpb, DataRecord parent)
			throws IOException {
		super(parent);
		
		this.name = lsdpb.readString(4);
		// The first 16 bytes hold the header; each further 4 bytes up to size holds one item. For
		// example, size 28 gives 3 items.
		this.timestamp = lsdpb.readUnsignedInt();
		
		this.items = new ArrayList<String>();
		int index = 16;
		while(index < super.size)
		{
			this.items.add(lsdpb.readString(4));
			index += 4;
		}
	}

	public void writeTo(PropertyWriter output) {
		output.writeString(1, this.name);
		output.writeLong(2,  this.timestamp);
		output.writeStringArray(3, items.toArray(new String[items.size()]));
	}

	public ArrayList<String> getItems() {
		return this.items;
	}
}
