/*
 * Protobuf-lite builder for ClientMessage that starts from the message's default instance and can
 * also be read as a message view.
 */
package unnamed;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public final class LocationClientWrapper extends GeneratedMessageLite.Builder<ClientMessage, LocationClientWrapper> implements MessageLiteOrBuilder {
	public LocationClientWrapper(BuilderAccess access) {
		super(ClientMessage.getDefault());
	}
}
