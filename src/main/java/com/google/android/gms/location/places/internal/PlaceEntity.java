/*
 * Holds one place's data, built by the creator c from a parcel and written back with writeToParcel
 * as numbered fields that c reads with the same numbers, so the two must change together. The
 * constructor replaces missing extras, attributions and time zone id with defaults, so those three
 * fields always hold a value when written. Identity rests only on the id and the locale: equals
 * and hashCode use just these two, and the locale is the one field that can change after
 * construction, through setLocale.
 */
package com.google.android.gms.location.places.internal;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.android.gms.common.internal.ReflectedParcelable;
import com.google.android.gms.internal.zzbfm;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public final class PlaceEntity extends zzbfm implements ReflectedParcelable, com.google.android.gms.location.places.c {

    /**
     * c rebuilds instances from the field numbers written by writeToParcel.
     */
    public static final Parcelable.Creator<PlaceEntity> CREATOR = new c();
    private final String zzbuz;
    private final List<Integer> zzimh;
    private final List<Integer> zzipc;
    private final Bundle zziou;
    private final String mName;
    private final String zzgzw;
    private final String zzimi;
    private final String zzipd;
    private final List<String> zzipe;
    private final LatLng zzimg;
    private final float zziow;
    private final LatLngBounds zziox;
    private final String zzioy;
    private final Uri zzimj;
    private final boolean zzioz;
    private final float zzipa;
    private final int zzipb;
    private final Map<Integer, String> zzipi;
    private final TimeZone zzipj;
    /**
     * The only non-final field, and part of equals and hashCode, so changing it on an instance
     * stored as a hash key makes that key unreachable.
     */
    private Locale zzinu;
    @Deprecated
    private final zzak zziov;
    private final zzam zzipf;
    private final zzaf zzipg;
    private final String zziph;

    /**
     * Joins the attributions with a comma and space, e.g. ["A", "B"] gives "A, B"; an empty list,
     * which the constructor substitutes for a missing one, yields null rather than an empty
     * string.
     */
    public final CharSequence getAttributions() {
        Collection attributions = this.zzipe;
        return attributions != null && !attributions.isEmpty() ? TextUtils.join(", ", attributions) : null;
    }

    PlaceEntity(String id, List<Integer> placeTypes, List<Integer> placeTypeIds, Bundle extras, String mName, String address, String phoneNumber, String internationalPhoneNumber, List<String> attributions, LatLng latLng, float accuracy, LatLngBounds viewport, String timeZoneId, Uri websiteUri, boolean permanentlyClosed, float rating, int priceLevel, zzak addressComponents, zzam searchResults, zzaf summary, String attributionLabel) {
        this.zzbuz = id;
        // Kept as a read-only view so callers of getPlaceTypes cannot change it; placeTypeIds is
        // stored as given.
        this.zzimh = Collections.unmodifiableList(placeTypes);
        this.zzipc = placeTypeIds;
        // Missing extras become an empty Bundle, so field 2 is written with a real bundle.
        this.zziou = extras != null ? extras : new Bundle();
        this.mName = mName;
        this.zzgzw = address;
        this.zzimi = phoneNumber;
        this.zzipd = internationalPhoneNumber;
        // A missing list becomes an empty list, which getAttributions then turns into null.
        this.zzipe = attributions != null ? attributions : Collections.emptyList();
        this.zzimg = latLng;
        this.zziow = accuracy;
        this.zziox = viewport;
        // A missing time zone id falls back to "UTC", so field 7 always carries a value.
        this.zzioy = timeZoneId != null ? timeZoneId : "UTC";
        this.zzimj = websiteUri;
        this.zzioz = permanentlyClosed;
        this.zzipa = rating;
        this.zzipb = priceLevel;
        this.zzipi = Collections.unmodifiableMap(new HashMap<>());
        this.zzipj = null;
        this.zzinu = null;
        this.zziov = addressComponents;
        this.zzipf = searchResults;
        this.zzipg = summary;
        this.zziph = attributionLabel;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PlaceEntity)) {
            return false;
        }
        PlaceEntity placeEntity = (PlaceEntity) obj;
        // Name, address, rating and the other fields play no part in equality; two objects with
        // the same id and locale are equal.
        return zzbuz.equals(placeEntity.zzbuz) && com.google.android.gms.common.internal.ab.a(zzinu, placeEntity.zzinu);
    }

    /**
     * Hands back this same instance rather than a copy.
     */
    public final Object freeze() {
        if (this != null) {
            return this;
        }
        throw null;
    }

    public final CharSequence getAddress() {
        return zzgzw;
    }

    public final String getId() {
        return zzbuz;
    }

    public final LatLng getLatLng() {
        return zzimg;
    }

    public final Locale getLocale() {
        return zzinu;
    }

    @Override
    public final CharSequence getName() {
        return mName;
    }

    public final CharSequence getPhoneNumber() {
        return zzimi;
    }

    public final List<Integer> getPlaceTypes() {
        return zzimh;
    }

    public final int getPriceLevel() {
        return zzipb;
    }

    public final float getRating() {
        return zzipa;
    }

    public final LatLngBounds getViewport() {
        return zziox;
    }

    public final Uri getWebsiteUri() {
        return zzimj;
    }

    @Override
    public final int hashCode() {
        // Hashes exactly the two values equals compares, so equal objects get equal hashes.
        return Arrays.hashCode(new Object[]{zzbuz, zzinu});
    }

    public final boolean isDataValid() {
        return true;
    }

    public final void setLocale(Locale locale) {
        this.zzinu = locale;
    }

    @Override
    @SuppressLint({"DefaultLocale"})
    public final String toString() {
        // Only a subset of fields appears in the text; attributions, rating, accuracy and the
        // nested objects are left out.
        return com.google.android.gms.common.internal.ab.a(this).a("id", zzbuz).a("placeTypes", zzimh).a("locale", zzinu).a("name", mName).a("address", zzgzw).a("phoneNumber", zzimi).a("latlng", zzimg).a("viewport", zziox).a("websiteUri", zzimj).a("isPermanentlyClosed", Boolean.valueOf(zzioz)).a("priceLevel", Integer.valueOf(zzipb)).toString();
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // The numbers written below must match the cases in c.createFromParcel; 12 and 18 are not
        // used, and because the reader accepts fields in any order, only the number paired with
        // each value matters.
        int start = com.google.android.gms.internal.f.a(parcel);
        com.google.android.gms.internal.f.a(parcel, 1, getId());
        com.google.android.gms.internal.f.a(parcel, 2, zziou);
        com.google.android.gms.internal.f.a(parcel, 3, zziov, flags);
        com.google.android.gms.internal.f.a(parcel, 4, getLatLng(), flags);
        com.google.android.gms.internal.f.a(parcel, 5, zziow);
        com.google.android.gms.internal.f.a(parcel, 6, getViewport(), flags);
        com.google.android.gms.internal.f.a(parcel, 7, zzioy);
        com.google.android.gms.internal.f.a(parcel, 8, getWebsiteUri(), flags);
        com.google.android.gms.internal.f.a(parcel, 9, zzioz);
        com.google.android.gms.internal.f.a(parcel, 10, getRating());
        com.google.android.gms.internal.f.a(parcel, 11, getPriceLevel());
        com.google.android.gms.internal.f.a(parcel, 13, zzipc);
        // Address, phone number and name are returned as CharSequence but stored as String, so
        // these casts succeed.
        com.google.android.gms.internal.f.a(parcel, 14, (String) getAddress());
        com.google.android.gms.internal.f.a(parcel, 15, (String) getPhoneNumber());
        com.google.android.gms.internal.f.a(parcel, 16, zzipd);
        // Attributions go through f.b instead of f.a; c reads field 17 with e.v into an
        // ArrayList<String>.
        com.google.android.gms.internal.f.b(parcel, 17, zzipe);
        com.google.android.gms.internal.f.a(parcel, 19, (String) getName());
        // Field 20 carries the read-only place type list, while field 13 carries placeTypeIds; c
        // must keep the two numbers apart.
        com.google.android.gms.internal.f.a(parcel, 20, getPlaceTypes());
        com.google.android.gms.internal.f.a(parcel, 21, zzipf, flags);
        com.google.android.gms.internal.f.a(parcel, 22, zzipg, flags);
        com.google.android.gms.internal.f.a(parcel, 23, zziph);
        com.google.android.gms.internal.f.a(parcel, start);
    }
}
