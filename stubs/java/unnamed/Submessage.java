// Stand-in for a generated protobuf-lite message that no artifact holds: the message that
// ModelBuilder (a fragment of a library the app bundled) sets into ModelMessage from a
// SubmessageBuilder. Its fields are not known: written with none.
package unnamed;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public final class Submessage extends GeneratedMessageLite<Submessage, SubmessageBuilder> implements MessageLiteOrBuilder {
	private static final Submessage DEFAULT_INSTANCE;

	static {
		Submessage message = new Submessage();
		DEFAULT_INSTANCE = message;
		registerDefaultInstance(Submessage.class, message);
	}

	public static Submessage getDefaultInstance () {
		return DEFAULT_INSTANCE;
	}

	@Override
	protected final Object dynamicMethod (MethodToInvoke method, Object arg0, Object arg1) {
		switch (method) {
		case NEW_MUTABLE_INSTANCE:
			return new Submessage();
		case NEW_BUILDER:
			return new SubmessageBuilder();
		case BUILD_MESSAGE_INFO:
			return newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0000", null);
		case GET_DEFAULT_INSTANCE:
			return DEFAULT_INSTANCE;
		case GET_MEMOIZED_IS_INITIALIZED:
			return (byte)1;
		default:
			return null;
		}
	}
}
