// Stand-in for a generated protobuf-lite message that no artifact holds: the message whose builder
// is ModelBuilder, a fragment of a library the app bundled. Written from that caller: the default
// instance and the two fields it sets (a Submessage and an int amount). The field numbers 1 and 2
// follow the setters' order; nothing else of the message is known.
package unnamed;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public final class ModelMessage extends GeneratedMessageLite<ModelMessage, ModelBuilder> implements MessageLiteOrBuilder {
	private static final ModelMessage DEFAULT_INSTANCE;
	private Submessage submessage_;
	private int amount_;

	static {
		ModelMessage message = new ModelMessage();
		DEFAULT_INSTANCE = message;
		registerDefaultInstance(ModelMessage.class, message);
	}

	public static ModelMessage defaultInstance () {
		return DEFAULT_INSTANCE;
	}

	public static void setSubmessage (ModelMessage message, Submessage value) {
		value.getClass();
		message.submessage_ = value;
	}

	public static void setAmount (ModelMessage message, int value) {
		message.amount_ = value;
	}

	@Override
	protected final Object dynamicMethod (MethodToInvoke method, Object arg0, Object arg1) {
		switch (method) {
		case NEW_MUTABLE_INSTANCE:
			return new ModelMessage();
		case NEW_BUILDER:
			return new ModelBuilder();
		case BUILD_MESSAGE_INFO:
			return newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0002\u0000\u0000\u0001\u0002\u0002\u0000\u0000\u0000\u0001\t\u0002\u0004",
				new Object[] {"submessage_", "amount_"});
		case GET_DEFAULT_INSTANCE:
			return DEFAULT_INSTANCE;
		case GET_MEMOIZED_IS_INITIALIZED:
			return (byte)1;
		default:
			return null;
		}
	}
}
