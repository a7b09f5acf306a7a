// Stand-in for Firebase Realtime Database: DataSnapshot. Values have the real library's Java types:
// Long for whole numbers, Double for fractions, String, Boolean, Map for objects, List for arrays,
// null for a missing node.
package com.google.firebase.database;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class DataSnapshot {

    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public DataSnapshot child(String path) {
        String childKey = key;
        Object childValue = value;
        // Path parts are not validated here, while the real child throws a DatabaseException on
        // characters such as '.', '#', '$', '[' or ']'.
        for (String part : path.split("/")) {
            if (part.isEmpty()) {
                continue;
            }
            childKey = part;
            childValue = childValue instanceof Map ? ((Map<?, ?>) childValue).get(part) : null;
        }
        return new DataSnapshot(childKey, childValue);
    }

    public Object getValue() {
        return value;
    }

    public boolean exists() {
        return value != null;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + key + ", value = " + value + " }";
    }

    static DataSnapshot fromJson(String key, String json) throws JSONException {
        String text = json.trim();
        return new DataSnapshot(key, text.isEmpty() ? null : toJava(new JSONTokener(text).nextValue()));
    }

    private static Object toJava(Object json) throws JSONException {
        if (json == null || json == JSONObject.NULL) {
            return null;
        }
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            Map<String, Object> map = new LinkedHashMap<>();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String name = keys.next();
                Object child = toJava(object.get(name));
                if (child != null) {
                    map.put(name, child);
                }
            }
            return map.isEmpty() ? null : map;
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toJava(array.get(i)));
            }
            return list;
        }
        if (json instanceof Integer || json instanceof Long) {
            return ((Number) json).longValue();
        }
        if (json instanceof Number) {
            return ((Number) json).doubleValue();
        }
        return json;
    }
}
