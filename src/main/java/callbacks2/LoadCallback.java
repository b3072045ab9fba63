package callbacks2;

/**
 * Reports progress as an int; its range is not fixed here.
 */
public interface LoadCallback {
    void onProgress(int progress);
}
