/*
 * Holds a country record: an id, a default name, separate name fields for the UK, RU, EN, PL and
 * LT codes, a phone code, a locale and an int points default. Getters return exactly what setters
 * stored, and there is no validation or toString. Unlike City it does not implement Serializable,
 * so it cannot go through Java serialization as it stands.
 */
package ua.tormero.taxiclient.model;

public class Country {
    private String countryId;
    private String countryName;
    /**
     * There is one field per language code. No method here chooses among them, so picking the name
     * for a locale has to happen outside this class.
     */
    private String countryNameUK;
    private String countryNameRU;
    private String countryNameEN;
    private String countryNamePL;
    private String countryNameLT;
    /**
     * Kept as a String, so a leading plus sign or zeros are kept exactly as given.
     */
    private String countryPhoneCode;
    private String countryLocale;
    /**
     * Primitive int, so it reads 0 until set.
     */
    private int countryPointsDef;


    public String getCountryId() {
        return countryId;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getCountryNameUK() {
        return countryNameUK;
    }

    public void setCountryNameUK(String countryNameUK) {
        this.countryNameUK = countryNameUK;
    }

    public String getCountryNameRU() {
        return countryNameRU;
    }

    public void setCountryNameRU(String countryNameRU) {
        this.countryNameRU = countryNameRU;
    }

    public String getCountryNameEN() {
        return countryNameEN;
    }

    public void setCountryNameEN(String countryNameEN) {
        this.countryNameEN = countryNameEN;
    }

    public String getCountryNamePL() {
        return countryNamePL;
    }

    public void setCountryNamePL(String countryNamePL) {
        this.countryNamePL = countryNamePL;
    }

    public String getCountryNameLT() {
        return countryNameLT;
    }

    public void setCountryNameLT(String countryNameLT) {
        this.countryNameLT = countryNameLT;
    }

    public String getCountryPhoneCode() {
        return countryPhoneCode;
    }

    public void setCountryPhoneCode(String countryPhoneCode) {
        this.countryPhoneCode = countryPhoneCode;
    }

    public String getCountryLocale() {
        return countryLocale;
    }

    public void setCountryLocale(String countryLocale) {
        this.countryLocale = countryLocale;
    }

    public int getCountryPointsDef() {
        return countryPointsDef;
    }

    public void setCountryPointsDef(int countryPointsDef) {
        this.countryPointsDef = countryPointsDef;
    }
}
