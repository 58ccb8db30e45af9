/*
 * Data access for Name rows through Sugar ORM static queries. It builds the add, update and delete
 * operations pushed to the server, seeds the table once from bundled SQL asset scripts, and offers
 * ordered lookups filtered by sex, name prefix, origin and favourite flag. getAllPushOperations
 * calls the added, updated and deleted queries in that order, so additions always precede
 * deletions in its result. The sync queries skip ids of 1 and below, and installData saves a row
 * marked deleted before running the scripts.
 */
package com.belvivex.android.gravidanza.model.db.dao;

import android.content.Context;

import com.google.gson.Gson;
import com.orm.SugarDb;
import com.belvivex.android.gravidanza.model.api.adapters.NameAdapter;
import com.belvivex.android.gravidanza.model.api.entities.NameEntity;
import com.belvivex.android.gravidanza.model.api.messages.ApiOperationRequest;
import com.belvivex.android.gravidanza.model.db.vo.InternalSettings;
import com.belvivex.android.gravidanza.model.db.vo.Name;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Ties Name rows to NameEntity API objects and NameAdapter for the shared sync logic inherited
 * from AbstractDao.
 */
public class NameDao extends AbstractDao<Name, NameEntity, NameAdapter> {

    @Override
    Name instantiateDbElement() {
        return new Name();
    }

    @Override
    NameEntity instantiateApiElement(String json) {
        Gson gson = new Gson();
        // Gson fills NameEntity fields by matching JSON keys; malformed JSON makes fromJson throw.
        return gson.fromJson(json, NameEntity.class);
    }

    /**
     * Returns the elements marked as deleted that have a server-side guid.
     */
    @Override
    public List<Name> getAllDeletedElements() {
        // guid LIKE '%' drops rows whose guid is null, and NOT(guid LIKE '') drops empty guids, so
        // only rows already known to the server are sent as deletions.
        return Name.find(Name.class, "(deleted = ?) AND (guid LIKE ?) AND ( NOT(guid LIKE ?)) AND(id > 1)", "1", "%", "");
    }

    @Override
    public List<Name> getAllUpdatedElements() {
        return null;
    }

    @Override
    public List<Name> getAllAddedElements() {
        InternalSettings lastSyncSetting = InternalSettingsDao.getLastSync();
        InternalSettings firstRun = InternalSettingsDao.getFirstRunning();
        firstRun.getLongValue();

        // takes only elements without a guid and with valid id (id > 1)
        String whereCondition = "((guid LIKE ?) OR (guid IS NULL)) AND(id > 1) ";

        if ((lastSyncSetting != null) &&
                (lastSyncSetting.getLongValue() != null) &&
                (lastSyncSetting.getLongValue() > 0)) {
            lastSyncSetting.getLongValue();
        }

        // The one argument is an empty pattern, so the guid test matches only empty guids;
        // together with IS NULL this selects rows never synced, and the last sync setting read
        // above does not change the query.
        List<Name> newNames = Name.find(Name.class,
                whereCondition, "");
        return newNames;
    }

    @Override
    public List<ApiOperationRequest> getAllPushOperations(NameAdapter adapter) {
        List<ApiOperationRequest> operations = new ArrayList<>();
        Gson gson = new Gson();

        // Each added row is turned into JSON by adapter.toJSON and parsed back into a generic map
        // that becomes the payload; when toJSON returns null the payload stays an empty map.
        List<Name> results = getAllAddedElements();
        if (results != null) {
            for (Name t : results) {
                ApiOperationRequest op = new ApiOperationRequest();
                op.setOp("add");
                JSONObject jsonObject = adapter.toJSON(t);
                String json;
                if (jsonObject != null)
                    json = jsonObject.toString();
                else
                    json = null;
                Map<String, Object> map = new HashMap<>();
                if (json != null)
                    map = gson.fromJson(json, map.getClass());
                op.setData(map);
                if (op.getData() != null)
                    operations.add(op);
            }
        }

        // Updates serialise adapter.getApiElement with Gson instead of using adapter.toJSON; a
        // null result list skips this block.
        results = getAllUpdatedElements();
        if (results != null) {
            for (Name t : results) {
                ApiOperationRequest op = new ApiOperationRequest();
                op.setOp("update");
                String json = gson.toJson(adapter.getApiElement(t));
                Map<String, Object> map = new HashMap<>();
                if (json != null)
                    map = gson.fromJson(json, map.getClass());
                op.setData(map);
                if (op.getData() != null)
                    operations.add(op);
            }
        }

        results = getAllDeletedElements();
        if (results != null) {
            for (Name t : results) {
                // Null entries and rows without a non-empty guid are skipped, repeating the guid
                // rule of getAllDeletedElements.
                if ((t != null) && (t.getGuid() != null) && (t.getGuid().length() >= 1)) {
                    ApiOperationRequest op = new ApiOperationRequest();
                    op.setOp("delete");
                    String json = gson.toJson(adapter.getApiElement(t));
                    Map<String, Object> map = new HashMap<>();
                    if (json != null)
                        map = gson.fromJson(json, map.getClass());
                    op.setData(map);
                    if (op.getData() != null)
                        operations.add(op);
                }
            }
        }
        return operations;
    }

    /**
     * Resets the Dao
     */
    public static void resetDao() {

    }

    /**
     * Insert the static data in the database. In this application, all the
     * names are a static list defined once, so the only way to use a different
     * names dataset is defined here.
     * <p/>
     * As the datasets can be big or complicated, database seeders can be
     * defined in the form of resource file, which are processed here.
     *
     * @param context the context of the current execution
     */
    public static void installData(Context context) {
        // Seeding runs only while fewer than two rows have deleted below 1 or null; once the
        // scripts have inserted names, later calls do nothing.
        if (Name.count(Name.class, "(deleted < ? ) OR (deleted IS NULL)", new String[]{"1"}) < 2) {
            try {

                // saves a placeholder row marked as deleted
                Name d = new Name();
                // Flagged as deleted so this row does not count toward the check above.
                d.setDeleted(1);
                d.save();

                // prepare the SugarDB object (used when there is a cospicuous
                // amount of data to insert.
                SugarDb sugarDb = new SugarDb(context);

                // the sql command is read as text file and pushed to SugarDB
                InputStream is = context.getAssets().open("gravidanza_testi/names0.sql");
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                String qry = "";
                // Lines are joined with a leading space each, so the whole asset reaches execSQL
                // as a single string.
                while (true) {
                    String line = reader.readLine();
                    if (line == null)
                        break;
                    if (line != null)
                        qry += " " + line.toString();
                }
                // The four scripts run in order names0 to names3; any exception, such as a missing
                // asset or an SQL error, jumps to the catch and the remaining scripts are not run,
                // while rows already inserted stay.
                sugarDb.getWritableDatabase().execSQL(qry);

                is = context.getAssets().open("gravidanza_testi/names1.sql");
                reader = new BufferedReader(new InputStreamReader(is));
                qry = "";
                while (true) {
                    String line = reader.readLine();
                    if (line == null)
                        break;
                    if (line != null)
                        qry += " " + line.toString();
                }
                sugarDb.getWritableDatabase().execSQL(qry);

                is = context.getAssets().open("gravidanza_testi/names2.sql");
                reader = new BufferedReader(new InputStreamReader(is));
                qry = "";
                while (true) {
                    String line = reader.readLine();
                    if (line == null)
                        break;
                    if (line != null)
                        qry += " " + line.toString();
                }
                sugarDb.getWritableDatabase().execSQL(qry);


                is = context.getAssets().open("gravidanza_testi/names3.sql");
                reader = new BufferedReader(new InputStreamReader(is));
                qry = "";
                while (true) {
                    String line = reader.readLine();
                    if (line == null)
                        break;
                    if (line != null)
                        qry += " " + line.toString();
                }
                sugarDb.getWritableDatabase().execSQL(qry);

            } catch (Exception e) {
            }
        }
    }


    /**
     * A non-empty start_letter becomes a lowercase prefix pattern, e.g. "M" gives "m%"; otherwise
     * "%" matches every non-null name. favourite_only raises the favorite bound from 0 to 1, and
     * order is passed as the ORDER BY clause. No deleted condition is applied here.
     */
    public static List<Name> getAll(String start_letter, String order, boolean favourite_only) {
        String where = "LOWER(name) LIKE ? AND favorite >= ? ";
        String[] args = new String[]{"%", "0"};
        if (start_letter != null && start_letter.length() > 0) {
            args[0] = start_letter.toLowerCase() + "%";
        }
        if (favourite_only)
            args[1] = "1";

        // The array has one value for each of the two placeholders in the where clause.
        List<Name> names = Name.find(Name.class, where, args, null, order, null);
        return names;
    }

    /**
     * The prefix is matched against the name column; the origin conditions only require a
     * non-null, non-empty origin.
     */
    public static List<Name> getOrigin(String origin_name, String order, boolean favourite_only) {
        String where = "LOWER(name) LIKE ? AND favorite >= ? AND " +
                " (origin IS NOT NULL) AND (LENGTH(origin)> 0)";
        String[] args = new String[]{"%", "0"};
        if (origin_name != null && origin_name.length() > 0) {
            args[0] = origin_name.toLowerCase() + "%";
        }
        if (favourite_only)
            args[1] = "1";

        List<Name> names = Name.find(Name.class, where, args, null, order, null);
        return names;
    }

    /**
     * sex is bound as text, e.g. 2 becomes "2", which shifts the prefix and favorite arguments to
     * indexes 1 and 2.
     */
    public static List<Name> getOrigin(int sex, String origin_name, String order, boolean favourite_only) {
        String where = "(sex=?) AND " +
                "LOWER(name) LIKE ? AND " +
                "(favorite >= ?) AND " +
                "(origin IS NOT NULL) AND (LENGTH(origin)> 0)";
        String[] args = new String[]{sex + "", "%", "0"};
        if (origin_name != null && origin_name.length() > 0) {
            args[1] = origin_name.toLowerCase() + "%";
        }
        if (favourite_only) {
            args[2] = "1";
        }

        List<Name> names = Name.find(Name.class, where, args, null, order, null);
        return names;
    }

    public static List<Name> getAll(int sex, String start_letter, String order, boolean favourite_only) {
        // deleted < 1 also excludes rows whose deleted is NULL, because comparing NULL yields no
        // match in SQL.
        String where = "sex=? AND LOWER(name) LIKE ? AND favorite >= ? AND  deleted < ?";
        String[] args = new String[]{sex + "", "%", "0", "1"};
        if (start_letter != null && start_letter.length() > 0) {
            args[1] = start_letter.toLowerCase() + "%";
        }
        if (favourite_only)
            args[2] = "1";
        List<Name> names = Name.find(Name.class, where, args, null, order, null);
        return names;
    }

    /**
     * Filters only by sex, name prefix and favorite; neither an origin nor a deleted condition is
     * applied.
     */
    public static List<Name> getAllByOrigin(int sex, String start_letter, String order, boolean favourite_only) {
        String where = "sex=? AND LOWER(name) LIKE ? AND favorite >= ? ";
        String[] args = new String[]{sex + "", "%", "0"};
        if (start_letter != null && start_letter.length() > 0) {
            args[1] = start_letter.toLowerCase() + "%";
        }
        if (favourite_only)
            args[2] = "1";
        List<Name> names = Name.find(Name.class, where, args, null, order, null);
        return names;
    }

}
