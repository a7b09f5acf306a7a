/*
 * Stores a route point's number and name, both as strings, and writes them to a Parcel and reads
 * them back in the same order. Instances are either built empty and filled through setters, or
 * rebuilt from a Parcel through CREATOR.
 */
package ua.tormero.taxiclient.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.io.Serializable;

/**
 * One named point of an archived order's route, passed as a Parcelable. Serializable too, so that
 * a serialized Archive can carry its route list.
 */
public class ArchiveRoute implements Parcelable, Serializable {
    /**
     * The number is kept as text, and no check is made that it holds digits.
     */
    private String archiveRouteNumber;
    private String archiveRouteName;

    public ArchiveRoute() { }

    public String getArchiveRouteNumber() {
        return archiveRouteNumber;
    }

    public void setArchiveRouteNumber(String archiveRouteNumber) {
        this.archiveRouteNumber = archiveRouteNumber;
    }

    public String getArchiveRouteName() {
        return archiveRouteName;
    }

    public void setArchiveRouteName(String archiveRouteName) {
        this.archiveRouteName = archiveRouteName;
    }

    @Override
    public String toString() {
        return "ArchiveRoute{" +
                "archiveRouteNumber='" + archiveRouteNumber + '\'' +
                ", archiveRouteName='" + archiveRouteName + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The number is written first, then the name; the private constructor reads in the same
        // order and must be changed together with this method.
        parcel.writeString(archiveRouteNumber);
        parcel.writeString(archiveRouteName);
    }

    /**
     * Android looks up this static field by name to rebuild route points, and arrays of them, from
     * a Parcel.
     */
    public static final Creator<ArchiveRoute> CREATOR = new Creator<ArchiveRoute>() {
        @Override
        public ArchiveRoute createFromParcel(Parcel in) {
            Log.d("ArchiveRoute", "createFromParcel");
            return new ArchiveRoute(in);
        }

        @Override
        public ArchiveRoute[] newArray(int size) {
            return new ArchiveRoute[size];
        }
    };

    /**
     * Reached only through CREATOR; a string written as null is read back as null, so unset fields
     * survive parceling unchanged.
     */
    private ArchiveRoute(Parcel in) {
        Log.d("ServerMessage", "ServerMessage(Parcel parcel)");
        archiveRouteNumber = in.readString();
        archiveRouteName = in.readString();
    }
}
