package callback;

/**
 * Receives the answer of a request: the value and whether it came from a cache, or an error.
 */
public interface ResponseCallback<T> {
    /**
     * fromCache is true when the value came from a stored or bundled copy rather than a fresh
     * request.
     */
    void onSuccess(boolean fromCache, T data);

    void onError(String message);
}
