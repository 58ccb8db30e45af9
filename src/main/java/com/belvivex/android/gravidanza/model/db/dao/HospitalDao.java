/*
 * Finds the ten hospitals nearest a point, optionally filtered by city text, and seeds the
 * hospital table from three bundled SQL assets. Nearness is the squared difference of latitude and
 * longitude in degrees, computed in the SQL ORDER BY clause. Each returned hospital gets its
 * 0-based rank through setListPosition.
 */
package com.belvivex.android.gravidanza.model.db.dao;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.orm.SugarDb;
import com.belvivex.android.gravidanza.model.db.vo.Hospital;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

public class HospitalDao {

    public static void resetDao(){}

    /**
     * Unpacks the LatLng and ranks the same way as getByLatLng(double, double). Example: from
     * (45.0, 9.0), a hospital at (45.1, 9.2) scores 0.01 + 0.04 = 0.05 and comes before one at
     * (45.3, 9.0), which scores 0.09.
     */
    public static List<Hospital> getByLatLng(LatLng latLng){
        List<Hospital> output = null;
        double lat = latLng.latitude;
        double lon = latLng.longitude;

        output = Hospital.find(Hospital.class, "deleted < ? ",
                new String[]{"1"}, null," ((lat - "+lat+")*(lat - "+lat+") + (lon-"+lon+")*(lon-"+lon+")) ASC", "10");
        // Positions run from 0 to at most 9 in distance order.
        for(int i=0; i<output.size(); i++){
            output.get(i).setListPosition(i);
        }
        return output;
    }

    public static List<Hospital> getByLatLng(double lat, double lon){
        List<Hospital> output = null;
        // Only rows with deleted below 1 match; a NULL deleted flag is excluded.
        output = Hospital.find(Hospital.class, "deleted < ? ",
                new String[]{"1"}, null," (((lat - "+lat+")*(lat - "+lat+")) + ((lon-"+lon+")*(lon-"+lon+"))) ASC", "10");
        for(int i=0; i<output.size(); i++){
            output.get(i).setListPosition(i);
        }
        return output;
    }

    public static void installData(Context context){
        // Seeding runs only while fewer than two live hospitals exist.
        long count = Hospital.count(Hospital.class, "(deleted < ? ) OR (deleted IS NULL)",
                new String[]{"1"});

        if(count<2) {
            try {
                // A deleted placeholder row is saved through the ORM before the raw SQL runs. Any
                // exception ends seeding silently, so a failing file also skips the files after
                // it.
                Hospital d = new Hospital();
                d.setDeleted(1);
                d.save();

                SugarDb sugarDb = new SugarDb(context);
                InputStream is = context.getAssets().open("gravidanza_testi/hospital0.sql");
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                // Each asset is joined into one space-separated string and run with execSQL, which
                // executes a single statement.
                String qry = "";
                String line = null;
                while ((line = reader.readLine()) != null) {
                    if (line != null) {
                        qry += " " + line.toString();
                    }
                }
                sugarDb.getWritableDatabase().execSQL(qry);
                is = context.getAssets().open("gravidanza_testi/hospital1.sql");
                reader = new BufferedReader(new InputStreamReader(is));
                qry = "";
                line = null;
                while ((line = reader.readLine()) != null) {
                    if (line != null) {
                        qry += " " + line.toString();
                    }
                }
                sugarDb.getWritableDatabase().execSQL(qry);
                is = context.getAssets().open("gravidanza_testi/hospital2.sql");
                reader = new BufferedReader(new InputStreamReader(is));
                qry = "";
                line = null;
                while ((line = reader.readLine()) != null) {
                    if (line != null) {
                        qry += " " + line.toString();
                    }
                }
                sugarDb.getWritableDatabase().execSQL(qry);
            } catch (Exception ex) {
            }
        }
        return;
    }

    /**
     * Adds a substring match of city against address or company_name; this lookup also treats a
     * NULL deleted flag as live.
     */
    public static List<Hospital> getByLatLngCity(double lat, double lon, String city){
        List<Hospital> output = null;
        output = Hospital.find(Hospital.class, "(deleted IS NULL OR deleted < ?) AND "+
                "(address like ?  OR company_name LIKE ?)",
                new String[]{"1", "%"+city+"%", "%"+city+"%"}, null,
                " (((lat - "+lat+")*(lat - "+lat+")) + ((lon-"+lon+")*(lon-"+lon+"))) ASC", "10");
        for(int i=0; i<output.size(); i++){
            output.get(i).setListPosition(i);
        }
        return output;
    }
}
