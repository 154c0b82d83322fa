/*
 * Stand-in for the Ticwear services: the binder interface through which the services call a
 * listener back.
 */
package mobvoiapi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IListenerProxy extends IInterface {
    String DESCRIPTOR = "mobvoiapi.IListenerProxy";

    abstract class Stub extends Binder implements IListenerProxy {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IListenerProxy asInterface(final IBinder binder) {
            if (binder == null)
                return null;
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IListenerProxy)
                return (IListenerProxy) local;
            return new IListenerProxy() {
                public IBinder asBinder() {
                    return binder;
                }
            };
        }

        public IBinder asBinder() {
            return this;
        }
    }
}
