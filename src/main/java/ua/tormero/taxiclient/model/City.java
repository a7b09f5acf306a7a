/*
 * Holds the settings of one city: an id and name, a coordinate pair, a locale, a currency, a
 * dispatcher phone, four int cost values, a phone prefix, a price symbol, a country id and a URL
 * string. Each setter stores its value unchanged and each getter returns it unchanged. Nothing is
 * checked or derived. Serializable, so a whole City can be passed or stored through Java
 * serialization.
 */
package ua.tormero.taxiclient.model;

import java.io.Serializable;

public class City implements Serializable {
    private String idCity;
    private String nameCity;
    /**
     * Boxed Double, so it stays null until setLatitudeCity is called. Unboxing it into a double
     * before then throws NullPointerException.
     */
    private Double latitudeCity;
    private Double longitudeCity;
    private String locale;
    private String currency;
    private String dispPhone;
    /**
     * The four cost fields are primitive ints, so an unset cost reads as 0 rather than null. No
     * sign or range check is made on any of them.
     */
    private int costBabyChair;
    private int costMeeting;
    private int costSmoke;
    private int costNonsmoking;
    private String phonePrefix;
    private String symbolBeforePrice;
    /**
     * Set and read through its accessors but not printed by toString.
     */
    private String countryId;
    private String urlDriverWordk;


    public String getIdCity() {
        return idCity;
    }

    public void setIdCity(String idCity) {
        this.idCity = idCity;
    }

    public String getNameCity() {
        return nameCity;
    }

    public void setNameCity(String nameCity) {
        this.nameCity = nameCity;
    }

    public Double getLatitudeCity() {
        return latitudeCity;
    }

    public void setLatitudeCity(Double latitudeCity) {
        this.latitudeCity = latitudeCity;
    }

    public Double getLongitudeCity() {
        return longitudeCity;
    }

    public void setLongitudeCity(Double longitudeCity) {
        this.longitudeCity = longitudeCity;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getDispPhone() {
        return dispPhone;
    }

    public void setDispPhone(String dispPhone) {
        this.dispPhone = dispPhone;
    }

    public int getCostBabyChair() {
        return costBabyChair;
    }

    public void setCostBabyChair(int costBabyChair) {
        this.costBabyChair = costBabyChair;
    }

    public int getCostMeeting() {
        return costMeeting;
    }

    public void setCostMeeting(int costMeeting) {
        this.costMeeting = costMeeting;
    }

    public int getCostSmoke() {
        return costSmoke;
    }

    public void setCostSmoke(int costSmoke) {
        this.costSmoke = costSmoke;
    }

    public int getCostNonsmoking() {
        return costNonsmoking;
    }

    public void setCostNonsmoking(int costNonsmoking) {
        this.costNonsmoking = costNonsmoking;
    }

    @Override
    public String toString() {
        // Intended for logs only. It leaves out countryId and urlDriverWordk, and a null
        // coordinate or string appears as the text null because it is joined by string
        // concatenation.
        return "City{" +
                "idCity='" + idCity + '\'' +
                "nameCity='" + nameCity + '\'' +
                "latitudeCity='" + latitudeCity + '\'' +
                "longitudeCity='" + longitudeCity + '\'' +
                "locale=" + locale + '\'' +
                "currency=" + currency + '\'' +
                "dispPhone=" + dispPhone + '\'' +
                "costBabyChair=" + costBabyChair + '\'' +
                "costMeeting=" + costMeeting + '\'' +
                "costSmoke=" + costSmoke + '\'' +
                "costNonsmoking=" + costNonsmoking + '\'' +
                "phonePrefix=" + phonePrefix + '\'' +
                "symbolBeforePrice=" + symbolBeforePrice + '\'' +
                '}';
    }

    public String getPhonePrefix() {
        return phonePrefix;
    }

    public void setPhonePrefix(String phonePrefix) {
        this.phonePrefix = phonePrefix;
    }

    public String getSymbolBeforePrice() {
        return symbolBeforePrice;
    }

    public void setSymbolBeforePrice(String symbolBeforePrice) {
        this.symbolBeforePrice = symbolBeforePrice;
    }

    public String getCountryId() {
        return countryId;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    public String getUrlDriverWordk() {
        return urlDriverWordk;
    }

    public void setUrlDriverWordk(String urlDriverWordk) {
        this.urlDriverWordk = urlDriverWordk;
    }
}
