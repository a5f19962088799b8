// Stand-in for a generated protobuf-lite message that no artifact holds: the message whose builder
// is LocationClientWrapper, a fragment of a library the app bundled. That caller only starts from
// the default instance; the message's fields are not known: written with none.
package unnamed;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public final class ClientMessage extends GeneratedMessageLite<ClientMessage, LocationClientWrapper> implements MessageLiteOrBuilder {
	private static final ClientMessage DEFAULT_INSTANCE;

	static {
		ClientMessage message = new ClientMessage();
		DEFAULT_INSTANCE = message;
		registerDefaultInstance(ClientMessage.class, message);
	}

	public static ClientMessage getDefault () {
		return DEFAULT_INSTANCE;
	}

	@Override
	protected final Object dynamicMethod (MethodToInvoke method, Object arg0, Object arg1) {
		switch (method) {
		case NEW_MUTABLE_INSTANCE:
			return new ClientMessage();
		case NEW_BUILDER:
			return new LocationClientWrapper(null);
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
