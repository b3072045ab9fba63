/*
 * Declares two remote calls, each taking two ObjectWrappers, a string and an int and returning an
 * ObjectWrapper; either call may throw RemoteException.
 */
package remote;

import android.os.IInterface;
import android.os.RemoteException;

import app.lifecycle.ObjectWrapper;

public interface RemoteCallbackService extends IInterface {
    ObjectWrapper dispatchWithCallback(ObjectWrapper wrapper, String str, int i, ObjectWrapper wrapper2) throws RemoteException;

    ObjectWrapper notifyWithCallback(ObjectWrapper wrapper, String str, int i, ObjectWrapper wrapper2) throws RemoteException;
}
