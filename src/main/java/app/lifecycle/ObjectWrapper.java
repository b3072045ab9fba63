/*
 * Binder interface keyed by the Play Services dynamic object wrapper descriptor, with a stub for
 * the local side and a proxy for remote binders.
 */
package app.lifecycle;

import android.os.IBinder;
import android.os.IInterface;

import wallet.internal.RemoteProxy;
import wallet.internal.RemoteStub;

/**
 * Binder interface for the Google Play Services dynamic object wrapper.
 */
public interface ObjectWrapper extends IInterface {
    class ObjectWrapperStub extends RemoteStub implements ObjectWrapper {

        public ObjectWrapperStub() {
            super("com.google.android.gms.dynamic.IObjectWrapper");
        }

        /**
         * Returns null for a null binder. It returns the local object when the binder's local
         * interface for this descriptor implements ObjectWrapper, and otherwise wraps the binder
         * in a proxy.
         */
        public static ObjectWrapper asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.dynamic.IObjectWrapper");
            if (queryLocalInterface instanceof ObjectWrapper) {
                return (ObjectWrapper) queryLocalInterface;
            }
            return new ObjectWrapperProxy(iBinder);
        }

        public static final class ObjectWrapperProxy extends RemoteProxy implements ObjectWrapper {
            ObjectWrapperProxy(IBinder iBinder) {
                super(iBinder, "com.google.android.gms.dynamic.IObjectWrapper");
            }
        }
    }
}
