// Stand-in for the generated builder of Submessage (no artifact holds it), whose build() result
// ModelBuilder (a fragment of a library the app bundled) sets into ModelMessage.
package unnamed;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public final class SubmessageBuilder extends GeneratedMessageLite.Builder<Submessage, SubmessageBuilder> implements MessageLiteOrBuilder {
	public SubmessageBuilder () {
		super(Submessage.getDefaultInstance());
	}
}
