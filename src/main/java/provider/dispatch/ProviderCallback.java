/*
 * Receives a provider's outcome: either a list of result items or an error text.
 */
package provider.dispatch;

import java.util.List;

public interface ProviderCallback {
    void onListResult(List<Object> data);

    void onError(String error);
}
