package unnamed;

/**
 * Holds a replaceable Source that callers set, read and reset.
 */
public interface SourceHolder {
    void setSource(Source source);

    void reset();

    Source getSource();
}
