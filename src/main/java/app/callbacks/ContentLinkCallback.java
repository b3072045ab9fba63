package app.callbacks;

import callbacks.BaseCallback;

/**
 * One method per link kind: phone numbers and addresses, as plain strings.
 */
public interface ContentLinkCallback extends BaseCallback {

    void onPhone(String phone_number);

    void onDirections(String address);
}
