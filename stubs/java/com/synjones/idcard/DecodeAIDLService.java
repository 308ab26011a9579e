// Stand-in for the Synjones ID-card photo decoder's AIDL interface (com.synjones.idcard, a vendor
// library that is not served). Only what IdCardControl uses: Stub.asInterface and decode.
package com.synjones.idcard;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface DecodeAIDLService extends IInterface {

    /** The card's photo data (wlt) as image file bytes, or null. */
    byte[] decode(byte[] wlt) throws RemoteException;

    abstract class Stub extends Binder implements DecodeAIDLService {
        private static final String DESCRIPTOR = "com.synjones.idcard.DecodeAIDLService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The service runs in the app's process, so the binder is the local stub. */
        public static DecodeAIDLService asInterface(IBinder obj) {
            if (obj == null) return null;
            return (DecodeAIDLService) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
