/*
 * Result of a street or object search: an error message and id, plus a list of streets and a list
 * of objects. Each list stays null until set, so readers check for null as well as empty.
 */
package ua.tormero.taxiclient.model;

import java.util.List;

public class ObjectStreetLatitude {

    private String errorMessage;
    private String errorID;
    private List<GeoStreet> geoStreetList;
    private List<GeoObject> geoObjectList;

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setErrorID(String errorID) {
        this.errorID = errorID;
    }

    public List<GeoStreet> getGeoStreetList() {
        return geoStreetList;
    }

    public void setGeoStreetList(List<GeoStreet> geoStreetList) {
        this.geoStreetList = geoStreetList;
    }

    public List<GeoObject> getGeoObjectList() {
        return geoObjectList;
    }

    public void setGeoObjectList(List<GeoObject> geoObjectList) {
        this.geoObjectList = geoObjectList;
    }
}
