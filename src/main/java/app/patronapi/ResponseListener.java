package app.patronapi;

import android.os.Bundle;

import app.patron.PatronRequest;

/**
 * Told when a patron service request has finished; the bundle holds the XML answer under
 * "Payload", an empty string when nothing was read.
 */
public interface ResponseListener {
    /**
     * The request is passed along, so one listener can tell apart several calls.
     */
    void handleResponse(PatronRequest request, Bundle response);
}
