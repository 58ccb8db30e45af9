/*
 * Opens the bundled Gravidanza SQLite database through a single shared StaticDB instance. GetFor
 * creates the instance on first use and reopens it when closed; Close closes it and drops the
 * instance, so the next GetFor builds a fresh one. DatabaseHelper picks the file on external
 * storage when it is mounted, otherwise in the app's database folder, copies the asset database
 * there if no file exists, and upgrades any file whose stored version is below DATABASE_VERSION.
 */
package com.belvivex.android.gravidanza.support;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StaticDB {
	/**
	 * Relative to the external storage root; DB_NAME is appended to form the file path.
	 */
	private static String DB_PATH = "Android/data/it.torsen.software.iGravidanza/";
	public static String DB_NAME ="Gravidanza.sqlite";
	public static String NOMI_TABLENAME ="nomi_full";
	public static String LUNE_TABLENAME ="lune";
	public static String DUBBI_TABLENAME ="appunti";
	public static String NOMIPREFERITI_TABLENAME ="NomiPreferiti";
	public static String OSPEDALI_TABLENAME ="ospedali";
	public static String CONSIGLI_TABLENAME ="consigli";
	public static String SANTI_TABLENAME ="santi";
	public static String EVENTI_TABLENAME ="appuntamenti";
	
	
	/**
	 * Shared instance; it keeps the context passed on its first creation, and later calls to
	 * GetFor do not change it.
	 */
	private static StaticDB instance;
	static final String DATABASE_NAME = "Gravidanza";
	/**
	 * Files with a lower stored version are upgraded on open, and the upgrade then writes this
	 * value.
	 */
	static final int DATABASE_VERSION = 3;

	SQLiteDatabase mDB;
	DatabaseHelper mDbHelper;
	final Context mCtx;
	
	/**
	 * Opening is repeated whenever the instance exists but its database is closed.
	 */
	public static StaticDB GetFor(Context context)
	{
	    if(instance==null)
	        instance = new StaticDB(context);
	    if(!instance.isOpen())
	        instance.open();
	    return instance;
	}

	/**
	 * Clears the instance even when it was already closed, so the next GetFor creates a new
	 * StaticDB and helper.
	 */
	public static void Close() 
	{
	    if((instance!=null) && (instance.isOpen()))
	        instance.close();
	    instance = null;
	}
	
	public SQLiteDatabase getInstanceofDatabase() 
	{
	    return mDB;
	}

	public StaticDB(Context ctx) 
	{
	    mCtx = ctx;
	}

	/**
	 * The helper is created once per instance; the database is fetched again only when it is
	 * missing or closed.
	 */
	public StaticDB open() throws SQLException 
	{
		if (mDbHelper == null)
			mDbHelper = new DatabaseHelper(mCtx);
		
	    if (mDB == null || !mDB.isOpen())
	        mDB = mDbHelper.getWritableDatabase();
	    return this;
	}

	/**
	 * Closes the helper's database; the instance itself is kept until Close clears it.
	 */
	public void close() 
	{
	    mDbHelper.close();
	}

	public boolean isOpen() 
	{
	    return (mDB!=null && mDB.isOpen());
	}

	/**
	 * Removes every row of the Message table and always reports true.
	 */
	public boolean deleteAll() 
	{
	    mDB.delete("Message", null, null);
	    return true;
	}

	/**
	 * Handles finding, copying, opening and upgrading the database file itself.
	 */
	static class DatabaseHelper 
	{
	    private File dbFile;
	    
	    private SQLiteDatabase db;
	    private Context mCtx;
	    
	    
	    
	    /**
	     * Copies your database from your local assets-folder to the just created empty database in
	     * the system folder, from where it can be accessed and handled.
	     * This is done by transferring bytestream.
	     */
	    private void copyDataBase () throws IOException 
	    {
	        // Open your local db as the input stream
	        InputStream myInput = mCtx.getAssets().open(DB_NAME);
	        
	        // Relies on open having set dbFile for the current storage state before the copy runs.
	        OutputStream myOutput;
	        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
	        {
	        	File sd = Environment.getExternalStorageDirectory();
	        	File directory = new File(sd, DB_PATH);
	        	directory.mkdirs();
	        	
	        	dbFile.createNewFile();
	        	
	        	// The false flag truncates any existing file instead of appending to it.
	        	myOutput = new FileOutputStream(dbFile, false);
	        }
	        else
	        {
	        	// Open the empty db as the output stream
	        	dbFile.getParentFile().mkdirs();
	        	myOutput = new FileOutputStream(dbFile);
	        }

	        // Transfer bytes from the input file to the output file
	        byte[] buffer = new byte[1024];
	        int length;
	        // read returns -1 at end of stream, which ends the loop.
	        while ((length = myInput.read(buffer)) > 0) {
	            myOutput.write(buffer, 0, length);
	        }

	        // Close the streams
	        myOutput.flush();
	        myOutput.close();
	        myInput.close();

	    }
	    

	    private DatabaseHelper(Context context) 
	    {
	        mCtx = context;
	        
	    }

	    /**
	     * Chooses the file location, installs the asset copy when needed, and leaves the opened
	     * handle in db.
	     */
	    public void open() 
	    {
	    	dbFile = null;
        	
	        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
	        {
	        	File sd = Environment.getExternalStorageDirectory();
	        	File directory = new File(sd, DB_PATH);
	        	directory.mkdirs();
	        	
	        	dbFile = new File(sd, DB_PATH + DB_NAME);
	        }
	        else
	        {
	        	dbFile = mCtx.getDatabasePath(DATABASE_NAME);
	        }
	        
	        // An existing file is opened as is, with only the version check applied.
	        if (dbFile.exists()) {
	            Log.i("SQLiteHelper", "Opening database at " + dbFile);
	            db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
	            if (DATABASE_VERSION > db.getVersion()) {
	                upgrade();
	            }
	        } else {
	        	
	        	try {
	    			copyDataBase();
	    		} catch (IOException e) {
	    			// A partial copy is deleted before the failure is rethrown, so the next open
	    			// tries the copy again.
	    			e.printStackTrace();
	    			dbFile.delete();
	    			throw new SQLException("Unable to install database: " + e.getMessage());
	    		}
	        	
	            Log.i("SQLiteHelper", "Creating database at " + dbFile);
	            db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
	        }
	        
	        // Runs for both branches once the file exists, opening it again and upgrading when the
	        // stored version is still below DATABASE_VERSION; db keeps the handle from this open.
	        if (dbFile.exists()) {
	            Log.i("SQLiteHelper", "Opening database at " + dbFile);
	            db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
	            if (DATABASE_VERSION > db.getVersion()) {
	                upgrade();
	            }
	        }
	        
	    }

	    public void close() 
	    {
	        db.close();
	    }
	    
	    /**
	     * Writes DATABASE_VERSION into the file, so later opens skip the upgrade.
	     */
	    public void create() 
	    {
	        Log.w("" + this, "Creating Database " + db.getPath());
	        
	        db.setVersion(DATABASE_VERSION);
	    }

	    /**
	     * Brings a file below DATABASE_VERSION up to date, then stamps the new version through
	     * create.
	     */
	    public void upgrade() 
	    {
	        Log.w("" + this, "Upgrading database " + db.getPath() 
	        		+ " from version " + db.getVersion() + " to " + DATABASE_VERSION
	        		+ ", which will destroy all old data");
	        
	        // Files below version 2 get the NomiPreferiti table; an error such as the table
	        // already existing is only logged.
	        if (db.getVersion() < 2)
        	{
		        //create the "NomiPreferiti" table
	            StringBuilder createQuery = new StringBuilder();
	            createQuery.append("CREATE TABLE NomiPreferiti (_id INTEGER  PRIMARY KEY AUTOINCREMENT, id_preferito INTEGER, nome_preferito VARCHAR(30), sesso_preferito VARCHAR(1))");
	            try
	            {
	            	db.execSQL(createQuery.toString());
	            }
	            catch (Exception e) {
	            	Log.e(getClass().getName(), e.getLocalizedMessage());
	            }
        	}
	        
	        try {
	            // Runs on every upgrade; the row with _id 5 of appunti is removed.
	            db.execSQL("DELETE FROM " + StaticDB.DUBBI_TABLENAME + " WHERE _id = 5");
	        }
	        catch (Exception e) {
            Log.e(getClass().getName(), e.getLocalizedMessage());
	        }
	        
	        // Without this step the file keeps its old version and the upgrade repeats on every
	        // open.
	        create();
	    }

	    /**
	     * Opens the database lazily on first call and then returns the same handle.
	     */
	    public SQLiteDatabase getWritableDatabase() 
	    {
	        if (db == null) 
	        {
	            open();
	        }
	        return db;
	    }	    
	}
}
