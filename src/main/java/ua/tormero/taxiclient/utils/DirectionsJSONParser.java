package ua.tormero.taxiclient.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Turns route JSON into paths: one list per path, each point a map with the keys "lat" and "lng".
 */
public class DirectionsJSONParser {

    /**
     * Google Directions format: one path per route, made of the decoded polylines of all the
     * steps of all its legs (routes[].legs[].steps[].polyline.points).
     */
    public List<List<HashMap<String, String>>> parse(JSONObject jObject) throws JSONException {
        List<List<HashMap<String, String>>> routes = new ArrayList<>();
        JSONArray jRoutes = jObject.getJSONArray("routes");
        for (int i = 0; i < jRoutes.length(); i++) {
            List<HashMap<String, String>> path = new ArrayList<>();
            JSONArray jLegs = jRoutes.getJSONObject(i).getJSONArray("legs");
            for (int j = 0; j < jLegs.length(); j++) {
                JSONArray jSteps = jLegs.getJSONObject(j).getJSONArray("steps");
                for (int k = 0; k < jSteps.length(); k++) {
                    String polyline = jSteps.getJSONObject(k).getJSONObject("polyline").getString("points");
                    decodePoly(polyline, path);
                }
            }
            routes.add(path);
        }
        return routes;
    }

    /**
     * Taxi service format: {"route": [[{"lat": 50.45, "lng": 30.52}, ...], ...]}, one inner array
     * per leg between consecutive stops; each becomes one path.
     */
    public List<List<HashMap<String, String>>> parseRoute(JSONObject jObject) throws JSONException {
        List<List<HashMap<String, String>>> routes = new ArrayList<>();
        JSONArray jLegs = jObject.getJSONArray("route");
        for (int i = 0; i < jLegs.length(); i++) {
            List<HashMap<String, String>> path = new ArrayList<>();
            JSONArray jPoints = jLegs.getJSONArray(i);
            for (int j = 0; j < jPoints.length(); j++) {
                JSONObject jPoint = jPoints.getJSONObject(j);
                path.add(point(jPoint.getDouble("lat"), jPoint.getDouble("lng")));
            }
            routes.add(path);
        }
        return routes;
    }

    /**
     * Decodes an encoded polyline (Google's polyline algorithm) and appends its points to path.
     */
    private void decodePoly(String encoded, List<HashMap<String, String>> path) {
        int index = 0;
        int lat = 0;
        int lng = 0;
        while (index < encoded.length()) {
            int[] result = new int[2];
            for (int n = 0; n < 2; n++) {
                int b;
                int shift = 0;
                int value = 0;
                do {
                    b = encoded.charAt(index++) - 63;
                    value |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                result[n] = (value & 1) != 0 ? ~(value >> 1) : (value >> 1);
            }
            lat += result[0];
            lng += result[1];
            path.add(point(lat / 1E5, lng / 1E5));
        }
    }

    private HashMap<String, String> point(double lat, double lng) {
        HashMap<String, String> point = new HashMap<>();
        point.put("lat", Double.toString(lat));
        point.put("lng", Double.toString(lng));
        return point;
    }
}
