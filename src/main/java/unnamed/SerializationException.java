package unnamed;

public class SerializationException extends RuntimeException {
    public TraceBuffer trace;

    public SerializationException(String message) {
        super(message);
    }

    public SerializationException(String message, Throwable throwable) {
        super(message, throwable);
    }

    public SerializationException(Throwable throwable) {
        super("", throwable);
    }

    public void addInfo(String Info) {
        if (Info == null) throw new IllegalArgumentException("info cannot be null.");
        if (trace == null) trace = new TraceBuffer(512);
        trace.append('\n');
        trace.appendString(Info);
    }

    @Override
    public String getMessage() {
        if (trace == null) return super.getMessage();
        TraceBuffer buffer = new TraceBuffer(512);
        buffer.appendString(super.getMessage());
        if (buffer.length() > 0) buffer.append('\n');
        buffer.appendString("Serialization trace:");
        buffer.appendAll(trace);
        return buffer.toString();
    }
}
