/*
 * Holds a street as a name, an older name, a building-street value, an int screen flag, a list of
 * Houses and a coordinate pair. Accessors store and return values unchanged, and the list is kept
 * by reference.
 */
package ua.tormero.taxiclient.model;

import java.util.List;

public class GeoStreet {
    /**
     * Stored by reference: getStreetHouse hands out the same list, so edits made through it change
     * this street.
     */
    private List<Houses> streetHouse;
    private String streetName;
    private String streetOldName;
    private String buildingStreet;
    private int screenFlag;
    /**
     * Boxed Doubles that stay null until set.
     */
    private Double streetLat;
    private Double streetLng;

    public String getStreetName() {
        return streetName;
    }

    public void setStreetName(String streetName) {
        this.streetName = streetName;
    }

    public String getStreetOldName() {
        return streetOldName;
    }

    public void setStreetOldName(String streetOldName) {
        this.streetOldName = streetOldName;
    }

    public List<Houses> getStreetHouse() {
        return streetHouse;
    }

    public void setStreetHouse(List<Houses> streetHouse) {
        this.streetHouse = streetHouse;
    }

    public Double getStreetLat() {
        return streetLat;
    }

    public void setStreetLat(Double streetLat) {
        this.streetLat = streetLat;
    }

    public Double getStreetLng() {
        return streetLng;
    }

    public void setStreetLng(Double streetLng) {
        this.streetLng = streetLng;
    }

    /**
     * The accessor names use the spelling Bulding while the field is buildingStreet.
     */
    public String getBuldingStreet() {
        return buildingStreet;
    }

    public void setBuldingStreet(String buildingStreet) {
        this.buildingStreet = buildingStreet;
    }

    public int getScreenFlag() {
        return screenFlag;
    }

    public void setScreenFlag(int screenFlag) {
        this.screenFlag = screenFlag;
    }

    @Override
    public String toString() {
        // Leaves out buildingStreet and screenFlag. The house list is printed through its own
        // toString.
        return "GeoStreet{" +
                "streetName='" + streetName + '\'' +
                ", streetOldName='" + streetOldName + '\'' +
                ", streetHouse='" + streetHouse + '\'' +
                ", streetLat='" + streetLat + '\'' +
                ", streetLng='" + streetLng + '\'' +
                '}';
    }
}
