/*
 * QuickTime atom that reads a 4-character name, an unsigned 32-bit timestamp, then 4-character
 * strings until the atom's size is reached. writeTo stores these values as tags 1, 2 and 3 of a
 * QuickTimeDirectory.
 */
package unnamed;

import com.drew.lang.SequentialReader;
import com.drew.metadata.mov.QuickTimeDirectory;
import com.drew.metadata.mov.atoms.Atom;

import java.io.IOException;
import java.util.ArrayList;

public class StringListRecord extends Atom {

	public String name;
	public long timestamp;
	public ArrayList<String> items;
	
	public StringListRecord(SequentialReader lsdpb, Atom parent)
			throws IOException {
		super(parent);
		
		this.name = lsdpb.getString(4);
		this.timestamp = lsdpb.getUInt32();
		
		this.items = new ArrayList<String>();
		// Counting starts at 16 to cover the 8-byte atom header, the name and the timestamp, so a
		// 28-byte atom yields three items.
		int index = 16;
		while(index < super.size)
		{
			this.items.add(lsdpb.getString(4));
			index += 4;
		}
	}

	public void writeTo(QuickTimeDirectory output) {
		output.setString(1, this.name);
		output.setLong(2,  this.timestamp);
		output.setStringArray(3, items.toArray(new String[items.size()]));
	}

	public ArrayList<String> getItems() {
		return this.items;
	}
}
