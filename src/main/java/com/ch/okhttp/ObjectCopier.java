/*
 * Makes deep copies of objects by round-tripping them through a serialization format: Java object
 * streams for Serializable values and an Android Parcel for Parcelable ones. Each call uses its
 * own buffer, so calls share no state.
 */
package com.ch.okhttp;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class ObjectCopier
{
    @SuppressWarnings("unchecked")
    public static <T extends Serializable> T copySerializable(T object)
    {
        // Stays null if writing or reading throws, so a failed copy returns null and only prints
        // the stack trace instead of propagating the exception.
        T transferObject = null;
        try
        {
            ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteOutputStream);
            objectOutputStream.writeObject(object);
            objectOutputStream.close();

            ByteArrayInputStream byteInputStream = new ByteArrayInputStream(byteOutputStream.toByteArray());
            ObjectInputStream objectInputStream = new ObjectInputStream(byteInputStream);
            transferObject = (T) objectInputStream.readObject();
            objectInputStream.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return transferObject;
    }

    @SuppressWarnings("unchecked")
    public static <T> T copyParcelable(Parcelable object)
    {
        Parcel parcel = null;
        try
        {
            parcel = Parcel.obtain();
            parcel.writeParcelable(object, 0);
            // Rewinds the parcel so the read starts at the data just written; without it the read
            // would begin at the end of the parcel.
            parcel.setDataPosition(0);
            return parcel.readParcelable(object.getClass().getClassLoader());
        }
        finally
        {
            parcel.recycle();
        }
    }
}
