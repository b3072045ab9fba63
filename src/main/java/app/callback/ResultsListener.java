/*
 * Callback that receives either a list of form items or an error message.
 */
package app.callback;

import java.util.List;

import app.content.FormItem;

public interface ResultsListener {
    public void onResults(List<FormItem> results);
    public void onError(String error);
}
