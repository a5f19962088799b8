/*
 * Runtime exception that collects a serialization trace. addInfo appends each entry after a
 * newline. getMessage returns the plain message when nothing was added; otherwise it returns the
 * message, a newline when the message is non-empty, the heading and the entries. For example,
 * "bad" with entries x and y gives "bad\nSerialization trace:\nx\ny".
 */
package unnamed;

import com.badlogic.gdx.utils.StringBuilder;

public class SerializationException extends RuntimeException {
    public StringBuilder trace;

    public SerializationException(String message) {
        super(message);
    }

    public SerializationException(String message, Throwable throwable) {
        super(message, throwable);
    }

    /**
     * The empty message makes getMessage skip the newline before the heading.
     */
    public SerializationException(Throwable throwable) {
        super("", throwable);
    }

    public void addInfo(String Info) {
        if (Info == null) throw new IllegalArgumentException("info cannot be null.");
        if (trace == null) trace = new StringBuilder(512);
        trace.append('\n');
        trace.append(Info);
    }

    @Override
    public String getMessage() {
        if (trace == null) return super.getMessage();
        StringBuilder buffer = new StringBuilder(512);
        buffer.append(super.getMessage());
        if (buffer.length() > 0) buffer.append('\n');
        buffer.append("Serialization trace:");
        buffer.append(trace);
        return buffer.toString();
    }
}
