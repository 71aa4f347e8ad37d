/*
 * Binder stub for places callbacks that decodes each incoming transaction by its code and passes
 * the result to one of its callback methods, which subclasses implement.
 */
package com.google.android.gms.location.places.internal;

import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.internal.bb;
import com.google.android.gms.internal.bc;

public abstract class aa extends bb implements z {

    public aa() {
        // Registers this object under the callbacks descriptor so a same-process lookup finds it
        // directly.
        attachInterface(this, "com.google.android.gms.location.places.internal.IPlacesCallbacks");
    }

    @Override
    public boolean onTransact(int code, Parcel parcel, Parcel reply, int flags) throws RemoteException {
        // zza sees each transaction first; only codes it does not handle reach the switch.
        if (zza(code, parcel, reply, flags)) {
            return true;
        }
        switch (code) {
            // Codes 1, 2, 3 and 5 each carry a DataHolder and code 4 a Status, e.g. code 4 decodes
            // with Status.CREATOR and calls a(Status).
            case 1:
                a(bc.a(parcel, DataHolder.CREATOR));
                return true;
            case 2:
                b(bc.a(parcel, DataHolder.CREATOR));
                return true;
            case 3:
                c(bc.a(parcel, DataHolder.CREATOR));
                return true;
            case 4:
                a(bc.a(parcel, Status.CREATOR));
                return true;
            case 5:
                d(bc.a(parcel, DataHolder.CREATOR));
                return true;
            // Unknown codes return false so the transaction counts as unhandled.
            default:
                return false;
        }
    }
}
