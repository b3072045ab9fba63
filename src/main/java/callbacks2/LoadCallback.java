package callbacks2;

/**
 * Reports the index of the item whose image has finished loading.
 */
public interface LoadCallback {
    void onImageLoaded(int index);
}
