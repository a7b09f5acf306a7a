/*
 * Carries one route point of an order as two strings, a number and a name. Android rebuilds it
 * from a Parcel through CREATOR, which calls the private Parcel constructor. The public
 * no-argument constructor leaves both fields null for the setters to fill.
 */
package ua.tormero.taxiclient.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.io.Serializable;

/**
 * Parcelable: writeToParcel and the Parcel constructor must handle the same fields in the same
 * order, or values land in the wrong field. Serializable too, so that a serialized CurrentOrders
 * can carry its route list.
 */
public class CurrentOrderRoutes implements Parcelable, Serializable {
    /**
     * A String, so no numeric parsing or ordering is applied to the route number.
     */
    private String currentOrderRouteNumber;
    private String currentOrderRouteName;


    public CurrentOrderRoutes() {
    }

    public String getCurrentOrderRouteNumber() {
        return currentOrderRouteNumber;
    }

    public void setCurrentOrderRouteNumber(String currentOrderRouteNumber) {
        this.currentOrderRouteNumber = currentOrderRouteNumber;
    }

    public String getCurrentOrderRouteName() {
        return currentOrderRouteName;
    }

    public void setCurrentOrderRouteName(String currentOrderRouteName) {
        this.currentOrderRouteName = currentOrderRouteName;
    }

    @Override
    public String toString() {
        return "CurrentOrderRoutes{" +
                "currentOrderRouteNumber='" + currentOrderRouteNumber + '\'' +
                ", currentOrderRouteName='" + currentOrderRouteName + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // Returning 0 tells Android that the parcel holds no file descriptors or other special
        // objects.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Either string may be null. Parcel.writeString accepts null and readString gives it back
        // as null.
        dest.writeString(currentOrderRouteNumber);
        dest.writeString(currentOrderRouteName);
    }
    private CurrentOrderRoutes(Parcel in) {
        // Logs each rebuild at debug level under the tag CurrentOrderRoutes.
        Log.d("CurrentOrderRoutes","CurrentOrderRoutes(Parcel parcel)");
        this.currentOrderRouteNumber = in.readString();
        this.currentOrderRouteName = in.readString();
    }

    /**
     * Android finds this public static final field by the name CREATOR when unparcelling. Renaming
     * or removing it makes unparcelling of this class fail.
     */
    public static final Creator<CurrentOrderRoutes> CREATOR = new Creator<CurrentOrderRoutes>() {

        @Override
        public CurrentOrderRoutes createFromParcel(Parcel source) {
            Log.d("CurrentOrderRoutes","createFromParcel");
            return new CurrentOrderRoutes(source);
        }

        @Override
        public CurrentOrderRoutes[] newArray(int size) {
            // Returns an array of the requested size filled with nulls, for the framework to fill
            // in.
            return new CurrentOrderRoutes[size];
        }

    };
}
