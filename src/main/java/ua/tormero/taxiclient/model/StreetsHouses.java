/*
 * Describes one house on a street as a plain bean: number, full name, street title, place id,
 * locale and coordinates, each with its own getter and setter and no logic between them.
 */
package ua.tormero.taxiclient.model;

public class StreetsHouses {
    private String cityLocale;
    private String placeId;
    private String streetNameTitle;
    private String fullName;
    /**
     * The house number is a String, so values containing letters or slashes fit, and nothing
     * parses it.
     */
    private String houseNumber;
    /**
     * The coordinates are primitive doubles that default to 0.0, so an unset house reports 0.0,
     * 0.0 rather than null.
     */
    private double houseLat;
    private double houseLng;

    public String getHouseNumber() {
        return houseNumber;
    }

    public void setHouseNumber(String houseNumber) {
        this.houseNumber = houseNumber;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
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

    public String getStreetNameTitle() {
        return streetNameTitle;
    }

    public void setStreetNameTitle(String streetNameTitle) {
        this.streetNameTitle = streetNameTitle;
    }

    public String getPlaceId() {
        return placeId;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    public String getCityLocale() {
        return cityLocale;
    }

    public void setCityLocale(String cityLocale) {
        this.cityLocale = cityLocale;
    }

}
