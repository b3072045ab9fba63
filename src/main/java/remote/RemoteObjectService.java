/*
 * Declares five remote calls. Two take an ObjectWrapper, a string and an int and return an
 * ObjectWrapper; one returns an int without arguments; two take an ObjectWrapper, a string and a
 * boolean and return an int.
 */
package remote;

import android.os.IInterface;
import android.os.RemoteException;

import app.lifecycle.ObjectWrapper;

public interface RemoteObjectService extends IInterface {
    ObjectWrapper getIdentifier(ObjectWrapper wrapper, String str, int i) throws RemoteException;

    int getVersion() throws RemoteException;

    ObjectWrapper loadIdentifier(ObjectWrapper wrapper, String str, int i) throws RemoteException;

    int checkFlag(ObjectWrapper value, String str, boolean z) throws RemoteException;

    int applyFlag(ObjectWrapper value, String str, boolean z) throws RemoteException;
}
