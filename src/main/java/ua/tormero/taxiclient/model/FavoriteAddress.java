/*
 * Holds one saved address of the user: an id, a display name, street, house, apartment, note and
 * type strings, a city id, home and work marks and optional coordinates. All values are stored and
 * returned as given, and nothing links the city id to a City. Serializable, so it can be passed or
 * stored through Java serialization.
 */
package ua.tormero.taxiclient.model;

import java.io.Serializable;

public class FavoriteAddress implements Serializable {
    private String favAddressId;
    private String favAddressName;
    private String favAddressStreet;
    private String favAddressHouse;
    private String favAddressApartment;
    private String favAddressNote;
    private String favAddressType;
    /**
     * A String, the same type as City.idCity. CurrentOrders keeps its city id as an int instead,
     * so comparing the two needs a conversion.
     */
    private String favCityId;
    /**
     * Primitive booleans that stay false until set. Both may be true at once, since nothing here
     * ties them together.
     */
    private boolean favIsHome;
    private boolean favIsWork;
    /**
     * Boxed Doubles that stay null when no coordinates were set. Unboxing them before then throws
     * NullPointerException.
     */
    private Double favLatitude;
    private Double favLongitude;



    public String getFavAddressId() {
        return favAddressId;
    }

    public void setFavAddressId(String favAddressId) {
        this.favAddressId = favAddressId;
    }

    public String getFavAddressName() {
        return favAddressName;
    }

    public void setFavAddressName(String favAddressName) {
        this.favAddressName = favAddressName;
    }

    public String getFavAddressStreet() {
        return favAddressStreet;
    }

    public void setFavAddressStreet(String favAddressStreet) {
        this.favAddressStreet = favAddressStreet;
    }

    public String getFavAddressHouse() {
        return favAddressHouse;
    }

    public void setFavAddressHouse(String favAddressHouse) {
        this.favAddressHouse = favAddressHouse;
    }

    public String getFavAddressApartment() {
        return favAddressApartment;
    }

    public void setFavAddressApartment(String favAddressApartment) {
        this.favAddressApartment = favAddressApartment;
    }

    public String getFavAddressNote() {
        return favAddressNote;
    }

    public void setFavAddressNote(String favAddressNote) {
        this.favAddressNote = favAddressNote;
    }

    public String getFavAddressType() {
        return favAddressType;
    }

    public void setFavAddressType(String favAddressType) {
        this.favAddressType = favAddressType;
    }

    public String getFavCityId() {
        return favCityId;
    }

    public void setFavCityId(String favCityId) {
        this.favCityId = favCityId;
    }

    /**
     * This is the read side of favIsHome. The getter name getIsFavIsHome differs from the setter
     * name setFavIsHome, so a rename has to cover both.
     */
    public boolean getIsFavIsHome() {
        return favIsHome;
    }

    public void setFavIsHome(boolean favIsHome) {
        this.favIsHome = favIsHome;
    }

    /**
     * Same naming pattern as getIsFavIsHome: the getter is getIsFavIsWork while the setter is
     * setFavIsWork.
     */
    public boolean getIsFavIsWork() {
        return favIsWork;
    }

    public void setFavIsWork(boolean favIsWork) {
        this.favIsWork = favIsWork;
    }

    @Override
    public String toString() {
        // Leaves out favIsHome and favIsWork, and null coordinates print as the text null.
        return "FavoriteAddress{" +
                "favAddressId='" + favAddressId + '\'' +
                "favAddressName='" + favAddressName + '\'' +
                "favAddressStreet='" + favAddressStreet + '\'' +
                "favAddressHouse='" + favAddressHouse + '\'' +
                "favAddressApartment='" + favAddressApartment + '\'' +
                "favAddressNote='" + favAddressNote + '\'' +
                "favAddressType='" + favAddressType + '\'' +
                "favCityId='" + favCityId + '\'' +
                "favLatitude='" + favLatitude + '\'' +
                "favLongitude='" + favLongitude + '\'' +
                '}';
    }

    public Double getFavLatitude() {
        return favLatitude;
    }

    public void setFavLatitude(Double favLatitude) {
        this.favLatitude = favLatitude;
    }

    public Double getFavLongitude() {
        return favLongitude;
    }

    public void setFavLongitude(Double favLongitude) {
        this.favLongitude = favLongitude;
    }
}
