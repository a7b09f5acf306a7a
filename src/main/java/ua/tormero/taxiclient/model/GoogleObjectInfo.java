/*
 * Pairs a vicinity text with a Google Maps LatLng coordinate. Both start null and are stored and
 * returned unchanged.
 */
package ua.tormero.taxiclient.model;

import com.google.android.gms.maps.model.LatLng;

public class GoogleObjectInfo {
    private String vicinity;
    private LatLng coord;


    public LatLng getCoord() {
        return coord;
    }

    public void setCoord(LatLng coord) {
        this.coord = coord;
    }

    public String getVicinity() {
        return vicinity;
    }

    public void setVicinity(String vicinity) {
        this.vicinity = vicinity;
    }
}
