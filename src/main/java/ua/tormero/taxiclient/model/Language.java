/*
 * Holds one language entry: an int id, a display name, an int version and a locale string. Values
 * are stored unchanged, it is Serializable, and toString prints all four fields.
 */
package ua.tormero.taxiclient.model;

import java.io.Serializable;

public class Language implements Serializable {
    private int idLanguage;
    private String nameLanguage;
    /**
     * Primitive int, so it reads 0 until set. No comparison or upgrade logic lives in this class.
     */
    private int versionLanguage;
    private String localeLanguage;

    public int getIdLanguage() {
        return idLanguage;
    }

    public void setIdLanguage(int idLanguage) {
        this.idLanguage = idLanguage;
    }

    public String getNameLanguage() {
        return nameLanguage;
    }

    public void setNameLanguage(String nameLanguage) {
        this.nameLanguage = nameLanguage;
    }

    public int getVersionLanguage() {
        return versionLanguage;
    }

    public void setVersionLanguage(int versionLanguage) {
        this.versionLanguage = versionLanguage;
    }

    public String getLocaleLanguage() {
        return localeLanguage;
    }

    public void setLocaleLanguage(String localeLanguage) {
        this.localeLanguage = localeLanguage;
    }

    @Override
    public String toString() {
        return "Language{" +
                "idLanguage='" + idLanguage + '\'' +
                "nameLanguage='" + nameLanguage + '\'' +
                "versionLanguage='" + versionLanguage + '\'' +
                "localeLanguage='" + localeLanguage + '\'' +
                '}';
    }
}
