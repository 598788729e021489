/*
 * Base Binder that is its own IInterface and routes incoming transactions by stubType: type 1 goes
 * to dispatchTransaction, type 2 to dispatchExtended, and anything else to Binder's default
 * handling. Subclasses must supply dispatchTransaction; dispatchExtended returns false unless
 * overridden.
 */
package app.coroutine;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class InterfaceStub extends Binder implements IInterface {
    public final int stubType;

    public InterfaceStub(String description, int stubType) {
        this.stubType = stubType;
        // Both branches attach this object under description, so queryLocalInterface with that
        // string returns it within the same process.
        switch (stubType) {
            case 2:
                attachInterface(this, description);
                return;
            default:
                attachInterface(this, description);
                return;
        }
    }

    public IBinder asBinder() {
        switch (this.stubType) {
            case 0:
            case 1:
            default:
                return this;
        }
    }

    public abstract boolean dispatchTransaction(int i, Parcel data, Parcel reply);

    public boolean dispatchExtended(int i, Parcel parcel, Parcel reply) {
        return false;
    }

    @Override // android.os.Binder
    public boolean onTransact(int i, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (this.stubType) {
            case 1:
                // Codes above 16777215 lie past the user call range, so Binder's own handling sees
                // them first, and the subclass method gets only those it leaves unhandled.
                if (i > 16777215) {
                    return super.onTransact(i, data, reply, flags) || dispatchTransaction(i, data, reply);
                }
                // For user codes, enforceInterface checks the descriptor token the caller wrote
                // before any dispatch.
                data.enforceInterface(getInterfaceDescriptor());
                return dispatchTransaction(i, data, reply);
            case 2:
                if (i > 16777215) {
                    return super.onTransact(i, data, reply, flags) || dispatchExtended(i, data, reply);
                }
                data.enforceInterface(getInterfaceDescriptor());
                return dispatchExtended(i, data, reply);
            default:
                return super.onTransact(i, data, reply, flags);
        }
    }
}
