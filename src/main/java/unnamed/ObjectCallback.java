package unnamed;

public final class ObjectCallback extends StatusCallback {
    public final Object value;
    public final TransferTask callback;

    public ObjectCallback(Object value, TransferTask callback) {
        this.value = value;
        this.callback = callback;
    }

    @Override
    final public void onStart() {
    }

    /**
     * Only the result's status is forwarded, together with the stored value, to the callback.
     */
    @Override
    final public void onResult(StatusResult2 result) {
        TaskResults.setResult(result.getStatus(), value, callback);
    }
}
