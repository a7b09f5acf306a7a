/*
 * Holds one extra address — a street name, house number and coordinates — and can be passed
 * between Android components as a Parcelable. writeToParcel and the private Parcel constructor
 * must use the same field order, because a Parcel stores values by position, not by name.
 */
package ua.tormero.taxiclient.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

public class AddAddress implements Parcelable {
    private String addStreetName;
    private String addHouseNumber;
    /**
     * Boxed and null until set; writeToParcel unboxes both coordinates, so a null latitude or
     * longitude throws NullPointerException when the object is parceled.
     */
    private Double addHouseLatitude;
    private Double addHouseLongitude;

    /**
     * Used to build an instance through setters; the Parcel constructor is private and is reached
     * only through CREATOR.
     */
    public AddAddress() { }

    public String getAddStreetName() {
        return addStreetName;
    }

    public void setAddStreetName(String addStreetName) {
        this.addStreetName = addStreetName;
    }

    public String getAddHouseNumber() {
        return addHouseNumber;
    }

    public void setAddHouseNumber(String addHouseNumber) {
        this.addHouseNumber = addHouseNumber;
    }

    public Double getAddHouseLatitude() {
        return addHouseLatitude;
    }

    public void setAddHouseLatitude(Double addHouseLatitude) {
        this.addHouseLatitude = addHouseLatitude;
    }

    public Double getAddHouseLongitude() {
        return addHouseLongitude;
    }

    public void setAddHouseLongitude(Double addHouseLongitude) {
        this.addHouseLongitude = addHouseLongitude;
    }

    @Override
    public String toString() {
        return "AddAddress{" +
                "addStreetName='" + addStreetName + '\'' +
                "addHouseNumber='" + addHouseNumber + '\'' +
                "addHouseLatitude='" + addHouseLatitude + '\'' +
                "addHouseLongitude='" + addHouseLongitude + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Write order is street, house number, latitude, longitude; the private constructor reads
        // in exactly this order, so the two must change together.
        parcel.writeString(addStreetName);
        parcel.writeString(addHouseNumber);
        parcel.writeDouble(addHouseLatitude);
        parcel.writeDouble(addHouseLongitude);
    }

    /**
     * Parcelable requires this static field, and Android looks it up by name to rebuild instances
     * and arrays from a Parcel.
     */
    public static final Creator<AddAddress> CREATOR = new Creator<AddAddress>() {
        @Override
        public AddAddress createFromParcel(Parcel in) {
            Log.d("UserData", "createFromParcel");
            return new AddAddress(in);
        }

        @Override
        public AddAddress[] newArray(int size) {
            return new AddAddress[size];
        }
    };

    private AddAddress(Parcel in) {
        Log.d("AddAddress", "AddAddress(Parcel parcel)");
        addStreetName = in.readString();
        addHouseNumber = in.readString();
        addHouseLatitude = in.readDouble();
        addHouseLongitude = in.readDouble();
    }
}
