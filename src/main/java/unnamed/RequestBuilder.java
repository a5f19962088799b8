/*
 * Builds a RequestMessage starting from its default instance. Each setter calls ensureMutableCopy
 * before writing its field through the matching static setter on RequestMessage, then returns this
 * so calls can be chained. The constructor taking a BuilderTag starts from the same default and
 * does not use the tag.
 */
package unnamed;

public final class RequestBuilder
        extends ProtoBuilder
        implements MessageView {
    public RequestBuilder() {
        super(RequestMessage.defaultInstance());
    }

    public final RequestBuilder setLocation(LocationField location) {
        ensureMutableCopy();
        RequestMessage.setLocation((RequestMessage) this.instance, location);
        return this;
    }

    public final RequestBuilder setRotation(ProtoMessage away) {
        ensureMutableCopy();
        RequestMessage.setRotation((RequestMessage) this.instance, away);
        return this;
    }

    public final RequestBuilder setScale(ScaleField scale) {
        ensureMutableCopy();
        RequestMessage.setScale((RequestMessage) this.instance, scale);
        return this;
    }

    public final RequestBuilder setAlignment(AlignmentField alignment) {
        ensureMutableCopy();
        RequestMessage.setAlignment((RequestMessage) this.instance, alignment);
        return this;
    }

    public RequestBuilder(BuilderTag tag) {
        super(RequestMessage.defaultInstance());
    }
}
