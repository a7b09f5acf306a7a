/*
 * Holds a named map object with latitude and longitude as doubles, plus a locale string that can
 * only be set. The coordinates are 0.0 until set.
 */
package ua.tormero.taxiclient.model;

public class GeoObject {

    private String objectName;
    private double objectLat;
    private double objectLng;
    private String locale;

    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public double getObjectLat() {
        return objectLat;
    }

    public void setObjectLat(double objectLat) {
        this.objectLat = objectLat;
    }

    public double getObjectLng() {
        return objectLng;
    }

    public void setObjectLng(double objectLng) {
        this.objectLng = objectLng;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }
}
