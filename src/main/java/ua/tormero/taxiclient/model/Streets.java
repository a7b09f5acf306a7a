/*
 * Describes one street entry: an integer type, a name, a second type string, a locale, a place id,
 * coordinates, a further name and address, and a list of houses on the street. Only getters and
 * setters are present, and nothing checks the coordinates or links the house list to the street
 * fields.
 */
package ua.tormero.taxiclient.model;

import java.util.List;

public class Streets {
    /**
     * typeStreet is a primitive int and reads 0 until set, and this class assigns no meaning to
     * its values.
     */
    private int typeStreet;
    private String nameStreet;
    private String typeGoogleStreet;
    private String cityLocale;
    private String placeIdStreet;
    /**
     * The coordinates are primitive doubles, so a street that never received them reports 0.0, 0.0
     * rather than null.
     */
    private double latStreet;
    private double lngStreet;
    private String googleNameStreet;
    private String googleAddressStreet;
    /**
     * The setter stores the list reference as given and the getter returns that same reference.
     * The list is null until set, so changes through either side are shared.
     */
    private List<StreetsHouses> streetsHousesList;

    public int getTypeStreet() {
        return typeStreet;
    }

    public void setTypeStreet(int typeStreet) {
        this.typeStreet = typeStreet;
    }

    public String getNameStreet() {
        return nameStreet;
    }

    public void setNameStreet(String nameStreet) {
        this.nameStreet = nameStreet;
    }

    public String getPlaceIdStreet() {
        return placeIdStreet;
    }

    public void setPlaceIdStreet(String placeIdStreet) {
        this.placeIdStreet = placeIdStreet;
    }

    public double getLatStreet() {
        return latStreet;
    }

    public void setLatStreet(double latStreet) {
        this.latStreet = latStreet;
    }

    public double getLngStreet() {
        return lngStreet;
    }

    public void setLngStreet(double lngStreet) {
        this.lngStreet = lngStreet;
    }

    public String getGoogleNameStreet() {
        return googleNameStreet;
    }

    public void setGoogleNameStreet(String googleNameStreet) {
        this.googleNameStreet = googleNameStreet;
    }

    public String getGoogleAddressStreet() {
        return googleAddressStreet;
    }

    public void setGoogleAddressStreet(String googleAddressStreet) {
        this.googleAddressStreet = googleAddressStreet;
    }

    public List<StreetsHouses> getStreetsHousesList() {
        return streetsHousesList;
    }

    public void setStreetsHousesList(List<StreetsHouses> streetsHousesList) {
        this.streetsHousesList = streetsHousesList;
    }

    public String getTypeGoogleStreet() {
        return typeGoogleStreet;
    }

    public void setTypeGoogleStreet(String typeGoogleStreet) {
        this.typeGoogleStreet = typeGoogleStreet;
    }

    public String getCityLocale() {
        return cityLocale;
    }

    public void setCityLocale(String cityLocale) {
        this.cityLocale = cityLocale;
    }
}
