package unnamed;

/**
 * A k2.f client with a settable listener and an explicit disconnect.
 */
public interface ConnectionClient extends k2.f {
    void setListener(ClientListener callbacks);

    void disconnect();
}
