package app.callbacks;

import callbacks.SessionCallback;

/**
 * Receives the content link of a checked-out format, or the reason it could not be retrieved; an
 * expired session goes to onSessionTimeout.
 */
public interface ContentLinkCallback extends SessionCallback {

    void onOpenUrl(String url);

    void onFormatsFailed(String message);
}
