package common.api;

import android.os.IInterface;

import app.lifecycle.ObjectWrapper;

/**
 * Holds the details of the client certification.
 */
public interface CertData extends IInterface {

    /**
     * Served as remote call code 2.
     */
    int getCertUid();

    /**
     * Served as remote call code 1.
     */
    ObjectWrapper getWrapper();
}
