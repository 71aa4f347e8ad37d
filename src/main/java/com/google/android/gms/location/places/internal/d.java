/*
 * Rebuilds a zzaf from fields 1 to 5 of a parcel: an integer list, a string, a Uri, a float and an
 * int, passed to the constructor in that order. The field number is the low 16 bits of each header
 * and missing fields stay null or zero; c decodes PlaceEntity field 22 through zzaf.CREATOR.
 */
package com.google.android.gms.location.places.internal;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public final class d implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = com.google.android.gms.internal.e.a(parcel);
        ArrayList<Integer> intList = null;
        String text = null;
        Uri uri = null;
        float floatValue = 0.0f;
        int intValue = 0;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // Fields may arrive in any order, since each case only stores its value in a local.
            switch (65535 & header) {
                case 1:
                    intList = com.google.android.gms.internal.e.u(parcel, header);
                    break;
                case 2:
                    text = com.google.android.gms.internal.e.m(parcel, header);
                    break;
                case 3:
                    uri = com.google.android.gms.internal.e.a(parcel, header, Uri.CREATOR);
                    break;
                case 4:
                    floatValue = com.google.android.gms.internal.e.i(parcel, header);
                    break;
                case 5:
                    intValue = com.google.android.gms.internal.e.e(parcel, header);
                    break;
                // Numbers above 5 go to e.b instead of a local.
                default:
                    com.google.android.gms.internal.e.b(parcel, header);
                    break;
            }
        }
        com.google.android.gms.internal.e.y(parcel, end);
        // Argument order follows the field numbers 1 to 5.
        return new zzaf(intList, text, uri, floatValue, intValue);
    }

    @Override
    public final Object[] newArray(int size) {
        return new zzaf[size];
    }
}
