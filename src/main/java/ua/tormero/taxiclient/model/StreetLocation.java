/*
 * Holds a street name, house number and house coordinates; it has setters only, so nothing here
 * reads the values back.
 */
package ua.tormero.taxiclient.model;

public class StreetLocation {

    private String streetName;
    private String houseNumber;
    private double houseLat;
    private double houseLng;

    public void setStreetName(String streetName) {
        this.streetName = streetName;
    }

    public void setHouseNumber(String houseNumber) {
        this.houseNumber = houseNumber;
    }

    public void setHouseLat(double houseLat) {
        this.houseLat = houseLat;
    }

    public void setHouseLng(double houseLng) {
        this.houseLng = houseLng;
    }
}
