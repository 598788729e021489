/*
 * Client-side proxy that sends a recognize request across a Binder and turns the returned binder
 * into a TextRecognizerClient.
 */
package app.coroutine;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import app.dynamic.WrappedObject;

public final class NativeTextRecognizerProxy extends RemoteProxyBase implements TextRecognizerInterface {

    public NativeTextRecognizerProxy(IBinder iBinder, String str, int i) {
        super(iBinder, str, i);
    }

    public final TextRecognizerClient recognize(WrappedObject wrapped, RecognizerOptions options) throws RemoteException {
        Parcel data;
        Parcel reply;
        data = obtainData();
        CoroutineElement.writeInterface(data, wrapped);
        // The 1 marks that a non-null options parcelable follows, in the usual AIDL layout.
        data.writeInt(1);
        options.writeToParcel(data, 0);
        // The request goes out as transaction code 1.
        reply = call(data, 1);
        IBinder readStrongBinder = reply.readStrongBinder();
        TextRecognizerClient result = null;
        if (readStrongBinder != null) {
            // If the binder lives in this process, queryLocalInterface returns its local object,
            // which is used directly; a remote binder is wrapped in a new TextRecognizerClient,
            // and a null binder gives null.
            IInterface queryLocalInterface = readStrongBinder.queryLocalInterface("com.google.android.gms.vision.text.internal.client.INativeTextRecognizer");
            if (queryLocalInterface instanceof TextRecognizerClient) {
                result = (TextRecognizerClient) queryLocalInterface;
            } else {
                result = new TextRecognizerClient(readStrongBinder, "com.google.android.gms.vision.text.internal.client.INativeTextRecognizer", 0);
            }
        }
        reply.recycle();
        return result;
    }
}
