/*
 * One street from the user's trips: street name, house number, an int street type and coordinates
 * as doubles. Street type can only be set, while name, number and both coordinates have getters
 * too.
 */
package ua.tormero.taxiclient.model;

public class UserTraveledStreet {

    private String streetName;
    private String houseNumber;
    private int streetType;
    /**
     * Stored as longitude then latitude, but each has its own getter, so the order does not matter
     * to callers.
     */
    private double longitude;
    private double latitude;

    public String getStreetName() {
        return streetName;
    }

    public void setStreetName(String streetName) {
        this.streetName = streetName;
    }

    public String getHouseNumber() {
        return houseNumber;
    }

    public void setHouseNumber(String houseNumber) {
        this.houseNumber = houseNumber;
    }

    public void setStreetType(int streetType) {
        this.streetType = streetType;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }
}
