/*
 * Holds an object name together with a geo object name and that name's locale.
 */
package ua.tormero.taxiclient.model;

public class LocationObject {
    /**
     * The fields are public, so code can read or write them without the accessors. The getter and
     * setter names spell Ojbect while the fields spell Object.
     */
    public String objectName;
    public String geoObjectName;
    public String geoObjectLocale;


    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public String getGeoOjbectName() {
        return geoObjectName;
    }

    public void setGeoOjbectName(String geoObjectName) {
        this.geoObjectName = geoObjectName;
    }

    public String getGeoOjbectLocale() {
        return geoObjectLocale;
    }

    public void setGeoOjbectLocale(String geoObjectLocale) {
        this.geoObjectLocale = geoObjectLocale;
    }

    @Override
    public String toString() {
        // Prints geoObjectLocale before geoObjectName, the reverse of the field order.
        return "LocationObject{" +
                "objectName='" + objectName + '\'' +
                "geoObjectLocale='" + geoObjectLocale + '\'' +
                "geoObjectName='" + geoObjectName + '\'' +
                '}';
    }
}
