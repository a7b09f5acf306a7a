/*
 * Holds one house: its number as text, since numbers may hold letters, and its latitude and
 * longitude as doubles.
 */
package ua.tormero.taxiclient.model;

public class Houses {

    private String houseNumber;
    private double houseLat;
    private double houseLng;

    public String getHouseNumber() {
        return houseNumber;
    }

    public void setHouseNumber(String houseNumber) {
        this.houseNumber = houseNumber;
    }

    public double getHouseLat() {
        return houseLat;
    }

    public void setHouseLat(double houseLat) {
        this.houseLat = houseLat;
    }

    public double getHouseLng() {
        return houseLng;
    }

    public void setHouseLng(double houseLng) {
        this.houseLng = houseLng;
    }
}
