/*
 * Event that keeps a code, a timestamp and a message in final fields, on top of the tag and value
 * passed to BaseEvent.
 */
package unnamed;

public final class TimedMessage extends BaseEvent {
    public final int code;
    public final long timestamp;
    public final String message;

    public TimedMessage(int tag, String value, final int code, final long timestamp,
                        final String message) {
        super(tag, value);
        this.code = code;
        this.timestamp = timestamp;
        this.message = message;
    }
}
