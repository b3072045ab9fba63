package app.worldcatapi;

import android.os.Bundle;

import app.alritec.AlriTecRequest;

/**
 * Told when a circulation, availability or search request has finished; the bundle holds the
 * answer (namespace prefixes stripped) under "Payload", and the paged account requests add their
 * page under "pageNumber".
 */
public interface ResponseListener {
    /**
     * The request is passed back so that one listener can tell its requests apart.
     */
    void handleResponse(AlriTecRequest request, Bundle response);
}
