/*
 * Rebuilds a PlaceEntity from a parcel written by PlaceEntity.writeToParcel. It reads one header
 * per field until the position reaches end, uses the low 16 bits of the header as the field
 * number, decodes the matching value into a local and finally passes all locals to the PlaceEntity
 * constructor. Fields absent from the parcel keep their starting null, 0 or false, and the
 * constructor then supplies its own defaults for extras, attributions and time zone id.
 */
package com.google.android.gms.location.places.internal;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;

public final class c implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        // The loop runs while dataPosition is below end, so every branch, the default one
        // included, must move the position forward or the loop would never stop.
        int end = com.google.android.gms.internal.e.a(parcel);
        String id = null;
        ArrayList<Integer> placeTypes = null;
        ArrayList<Integer> placeTypeIds = null;
        Bundle extras = null;
        String name = null;
        String address = null;
        String phoneNumber = null;
        String internationalPhoneNumber = null;
        ArrayList<String> attributions = null;
        LatLng latLng = null;
        // Primitive fields stay 0 or false when their number never appears.
        float accuracy = 0.0f;
        LatLngBounds viewport = null;
        String timeZoneId = null;
        Uri websiteUri = null;
        boolean permanentlyClosed = false;
        float rating = 0.0f;
        int priceLevel = 0;
        zzak addressComponents = null;
        zzam searchResults = null;
        zzaf summary = null;
        String attributionLabel = null;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // Only the low 16 bits choose the field, e.g. a header of 0x000A0013 masks to 0x0013 =
            // 19, the name.
            switch (65535 & header) {
                case 1:
                    id = com.google.android.gms.internal.e.m(parcel, header);
                    break;
                case 2:
                    extras = com.google.android.gms.internal.e.o(parcel, header);
                    break;
                case 3:
                    addressComponents = com.google.android.gms.internal.e.a(parcel, header, zzak.CREATOR);
                    break;
                case 4:
                    latLng = com.google.android.gms.internal.e.a(parcel, header, LatLng.CREATOR);
                    break;
                case 5:
                    accuracy = com.google.android.gms.internal.e.i(parcel, header);
                    break;
                case 6:
                    viewport = com.google.android.gms.internal.e.a(parcel, header, LatLngBounds.CREATOR);
                    break;
                case 7:
                    timeZoneId = com.google.android.gms.internal.e.m(parcel, header);
                    break;
                case 8:
                    websiteUri = com.google.android.gms.internal.e.a(parcel, header, Uri.CREATOR);
                    break;
                case 9:
                    permanentlyClosed = com.google.android.gms.internal.e.c(parcel, header);
                    break;
                case 10:
                    rating = com.google.android.gms.internal.e.i(parcel, header);
                    break;
                case 11:
                    priceLevel = com.google.android.gms.internal.e.e(parcel, header);
                    break;
                // No case 12 or 18, matching writeToParcel, which writes neither number.
                case 13:
                    // Field 13 fills placeTypeIds and field 20 fills placeTypes; both use e.u, so
                    // mixing up the numbers would swap the two lists without any error.
                    placeTypeIds = com.google.android.gms.internal.e.u(parcel, header);
                    break;
                case 14:
                    address = com.google.android.gms.internal.e.m(parcel, header);
                    break;
                case 15:
                    phoneNumber = com.google.android.gms.internal.e.m(parcel, header);
                    break;
                case 16:
                    internationalPhoneNumber = com.google.android.gms.internal.e.m(parcel, header);
                    break;
                case 17:
                    attributions = com.google.android.gms.internal.e.v(parcel, header);
                    break;
                case 19:
                    name = com.google.android.gms.internal.e.m(parcel, header);
                    break;
                case 20:
                    placeTypes = com.google.android.gms.internal.e.u(parcel, header);
                    break;
                case 21:
                    searchResults = com.google.android.gms.internal.e.a(parcel, header, zzam.CREATOR);
                    break;
                case 22:
                    summary = com.google.android.gms.internal.e.a(parcel, header, zzaf.CREATOR);
                    break;
                case 23:
                    attributionLabel = com.google.android.gms.internal.e.m(parcel, header);
                    break;
                // Any other number, such as 12 or 18, is handed to e.b instead of a local.
                default:
                    com.google.android.gms.internal.e.b(parcel, header);
                    break;
            }
        }
        com.google.android.gms.internal.e.y(parcel, end);
        // Order must match the constructor's parameters; seven String arguments, two Integer lists
        // and two floats sit among them, so a swapped pair would still compile.
        return new PlaceEntity(id, placeTypes, placeTypeIds, extras, name, address, phoneNumber, internationalPhoneNumber, attributions, latLng, accuracy, viewport, timeZoneId, websiteUri, permanentlyClosed, rating, priceLevel, addressComponents, searchResults, summary, attributionLabel);
    }

    @Override
    public final Object[] newArray(int size) {
        // Returns an array of the requested size with all entries null.
        return new PlaceEntity[size];
    }
}
