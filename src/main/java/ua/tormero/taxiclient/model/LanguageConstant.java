/*
 * Groups a named set of localized strings with an int version and a locale string. The strings are
 * a taxi name, a select-city text and a phone text. Accessors store and return values unchanged.
 * Unlike Language, it is not Serializable and has no toString.
 */
package ua.tormero.taxiclient.model;

public class LanguageConstant {
    private String constantName;
    /**
     * Reads 0 until set, and no version check is made here.
     */
    private int constantVersion;
    private String constantLocale;
    private String constantTaxiName;
    private String constantSelectCity;
    private String constantPhone;

    public String getConstantName() {
        return constantName;
    }

    public void setConstantName(String constantName) {
        this.constantName = constantName;
    }

    public int getConstantVersion() {
        return constantVersion;
    }

    public void setConstantVersion(int constantVersion) {
        this.constantVersion = constantVersion;
    }

    public String getConstantLocale() {
        return constantLocale;
    }

    public void setConstantLocale(String constantLocale) {
        this.constantLocale = constantLocale;
    }

    public String getConstantTaxiName() {
        return constantTaxiName;
    }

    public void setConstantTaxiName(String constantTaxiName) {
        this.constantTaxiName = constantTaxiName;
    }

    public String getConstantSelectCity() {
        return constantSelectCity;
    }

    public void setConstantSelectCity(String constantSelectCity) {
        this.constantSelectCity = constantSelectCity;
    }

    public String getConstantPhone() {
        return constantPhone;
    }

    public void setConstantPhone(String constantPhone) {
        this.constantPhone = constantPhone;
    }

}
