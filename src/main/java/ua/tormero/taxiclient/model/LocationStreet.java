/*
 * Holds one street's current and former names plus a locale and a name for that locale, as four
 * nullable strings set and read through plain accessors; toString joins all four for logging.
 */
package ua.tormero.taxiclient.model;

public class LocationStreet {
    private String streetName;
    private String streetOldName;
    private String localizationsLocale;
    private String localizationsName;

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

    public String getLocalizationsLocale() {
        return localizationsLocale;
    }

    public void setLocalizationsLocale(String localizationsLocale) {
        this.localizationsLocale = localizationsLocale;
    }

    public String getLocalizationsName() {
        return localizationsName;
    }

    public void setLocalizationsName(String localizationsName) {
        this.localizationsName = localizationsName;
    }

    @Override
    public String toString()
    {
        // The pieces are joined with no separator between fields, so the output reads as
        // streetName='A'streetOldName='B'… with no comma between entries. A null field prints as
        // the text null.
        return "LocationStreet{"  + "streetName='" + streetName + '\'' + "streetOldName='" + streetOldName + '\'' +  "localizationsLocale='" + localizationsLocale + '\'' +  "localizationsName='" + localizationsName + '\'' + '}';
    }

}
