/*
 * Lets callers register separate Listener callbacks for connect and for disconnect.
 */
package unnamed;

public interface ConnectionCallbacks {
    void addConnectedListener(Listener<ta0> callback);

    void addDisconnectedListener(Listener<ta0> callback);
}
