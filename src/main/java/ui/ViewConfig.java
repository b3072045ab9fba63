package ui;

import android.os.Bundle;

import request2.LibraryRequest;

/**
 * Receives the result Bundle of a finished LibraryRequest. Some requests pass a null Bundle when
 * a token fetch took the place of the call.
 */
public interface ViewConfig {
    /**
     * Called from onPostExecute in the shown tasks, so on the main thread.
     */
    void onResponse(LibraryRequest request, Bundle bundle);
}
