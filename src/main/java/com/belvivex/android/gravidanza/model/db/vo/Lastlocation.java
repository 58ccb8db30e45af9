/*
 * Keeps one app-wide cached location in a static field and persists it as the only row of its
 * table. The setters change the cache and saveLastLocation replaces the stored rows with it.
 * getLastLocation loads the cache on first use and falls back to a built-in default coordinate
 * that is not saved.
 */
package com.belvivex.android.gravidanza.model.db.vo;

import com.orm.dsl.Ignore;

import java.util.List;

/**
 * Used to save last know location
 */
public class Lastlocation extends DBElement<Lastlocation> {

    @Ignore
    public static final String TAG = "location";
    public static Lastlocation lastlocation = null;

    public double lat;
    public double lon;


    public Lastlocation() {

    }

    public Lastlocation(double la, double lo) {
        this();
        lat = la;
        lon = lo;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double value) {
        this.lat = value;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double value) {
        this.lon = value;
    }

    public static void setLastlocation(Lastlocation last) {
        lastlocation = last;
    }

    public static void setLastlocation(double lat, double lon) {
        // Creates the cached object on first use; it stays unsaved until saveLastLocation runs.
        if (lastlocation == null)
            lastlocation = new Lastlocation();
        lastlocation.lat = lat;
        lastlocation.lon = lon;
    }

    public static void saveLastLocation() {
        if (lastlocation != null) {
            // Deleting first keeps at most one row in the table.
            deleteAll(Lastlocation.class);
            lastlocation.save();
        }
    }

    public static Lastlocation getLastLocation() {
        if (lastlocation == null) {
            List<Lastlocation> all = listAll(Lastlocation.class);
            // With several rows, the last one returned by listAll is used.
            if (all != null && all.size() >= 1)
                lastlocation = all.get(all.size() - 1);
            else lastlocation = new Lastlocation(45.4, 12.2);
        }
        return lastlocation;

    }

    public Lastlocation setLatLon(double lat, double lon) {
        this.lat = lat;
        this.lon = lon;
        return this;
    }

}
