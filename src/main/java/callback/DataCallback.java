package callback;

/**
 * Receives one value that was loaded in the background, or null when there is none.
 */
public interface DataCallback<T> {
    /**
     * Called once per load. A null argument means nothing was found, not that loading failed.
     */
    void onResult(T data);
}
