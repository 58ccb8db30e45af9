package com.belvivex.android.gravidanza.model.db.vo;

import java.util.List;

/**
 * City with its coordinates, looked up by name by the hospital search.
 */
public class City extends DBElement<City> {

    String name;
    Double lat;
    Double lon;

    /**
     * The first city whose name equals the given one, ignoring case and outer spaces, or null.
     */
    public static City getCityFromName(String name) {
        if (name == null)
            return null;
        // Both sides compare in lower case, so "Roma " finds "ROMA"; the name goes in as a query
        // argument, not into the SQL text.
        List<City> cities = City.find(City.class, "LOWER(name) = ?", name.trim().toLowerCase());
        // With several matches only the first returned is kept; the query sets no order.
        return (cities != null && cities.size() > 0) ? cities.get(0) : null;
    }

    public Double getLat() {
        return lat;
    }

    public Double getLon() {
        return lon;
    }
}
