package unnamed;

public final class LocationClientWrapper extends MessageBuilder implements MessageSource {
	/**
	 * Always starts from ClientMessage.getDefault().
	 */
	public LocationClientWrapper(BuilderAccess access) {
		super(ClientMessage.getDefault());
	}
}
