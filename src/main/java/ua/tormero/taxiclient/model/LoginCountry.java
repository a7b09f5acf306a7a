/*
 * One entry of the country code picker: display name, ISO code and phone code text such as "+380".
 */
package ua.tormero.taxiclient.model;

public class LoginCountry {

    private String name;
    private String iso;
    private String phoneCode;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIso() {
        return iso;
    }

    public void setIso(String iso) {
        this.iso = iso;
    }

    public String getPhoneCode() {
        return phoneCode;
    }

    public void setPhoneCode(String phoneCode) {
        this.phoneCode = phoneCode;
    }
}
