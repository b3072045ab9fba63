/*
 * Callback that receives either a list of room records or a message.
 */
package app.callback;

import app.content.RoomInfo;

import java.util.List;

public interface RecordListener {
    void onRecords(List<RoomInfo> result);
    void onMessage(String message);
}
