/*
 * Keeps the app's own SQLite tables for appointments, reminders and weekly advice text, and hands
 * weighings, days, contractions and favourite names to a second database reached through StaticDB.
 * Building the helper opens a writable database at once, so on first run onCreate creates tables
 * and loads advice rows from an asset script. Per-device records are keyed by (id, deviceid), and
 * new ids come from getNextId as one past that device's current maximum. The save methods choose
 * insert or update by whether the item already has an id, and register the record with the
 * application's sync manager only when the write succeeds. The *Sync methods write without calling
 * the sync manager themselves.
 */
package com.belvivex.android.gravidanza.support.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.belvivex.android.gravidanza.GravidanzaApplication;
import com.belvivex.android.gravidanza.support.EventType;
import com.belvivex.android.gravidanza.support.StaticDB;
import com.belvivex.android.gravidanza.support.model.AppuntamentoItem;
import com.belvivex.android.gravidanza.support.model.ConsigliItem;
import com.belvivex.android.gravidanza.support.model.ContrazioneItem;
import com.belvivex.android.gravidanza.support.model.GiornoItem;
import com.belvivex.android.gravidanza.support.model.PesataItem;
import com.belvivex.android.gravidanza.support.model.PreferitiItem;
import com.belvivex.android.gravidanza.support.model.ReminderItem;
import com.belvivex.android.gravidanza.support.model.type.EventTypes;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class GravidanzaDbHelper extends SQLiteOpenHelper
{
	private static final String TAG = "GravidanzaDbHelper";

    // Database Info
    public static final String DATABASE_NAME = "gravidanza.db";
    /**
     * onCreate runs only when no database file exists yet. A higher value sends existing installs
     * to onUpgrade instead, and onUpgrade is empty here.
     */
    private static final int DATABASE_VERSION = 1;

    //Table Create Statements
	private static final String APPUNTAMENTI_TABLE_CREATE = 
 			"CREATE TABLE Appuntamenti ( " + 
 			"    idappuntamento   INTEGER NOT NULL," +
 			"    deviceid         VARCHAR NOT NULL," +
 			"    dataappuntamento VARCHAR NOT NULL," +
 			"    oraappuntamento  VARCHAR NOT NULL," +
 			"    testo            TEXT    NOT NULL," +
 			"    eventid          VARCHAR NOT NULL," +
 			"    dataultimoagg    VARCHAR NOT NULL," +
 			"    deleted          INTEGER NOT NULL" +
 			"                             DEFAULT '0'," +
 			"    PRIMARY KEY ( idappuntamento, deviceid )" +
 			");";
    /**
     * Uses the same composite key and deleted flag as the other per-device tables. frequenza is
     * stored as an integer.
     */
    private static final String CONTRAZIONI_TABLE_CREATE = 
    		"CREATE TABLE Contrazioni (" +
    		"    idcontrazione INTEGER NOT NULL," +
    		"    deviceid      VARCHAR NOT NULL," +
    		"    datainizio    VARCHAR NOT NULL," +
    		"    datafine      VARCHAR NOT NULL," +
    		"    frequenza     INTEGER NOT NULL," +
    		"    dataultimoagg VARCHAR NOT NULL," +
    		"    deleted       INTEGER NOT NULL" +
    		"                          DEFAULT '0'," +
    		"    PRIMARY KEY ( idcontrazione, deviceid )" +
    		");";
    private static final String NOTE_TABLE_CREATE = 
    		"CREATE TABLE Note (" +
    		"    idnota        INTEGER NOT NULL," +
    		"    deviceid      VARCHAR NOT NULL," +
    		"    datanota      VARCHAR NOT NULL," +
    		"    testo         TEXT    NOT NULL," +
    		"    dataultimoagg VARCHAR NOT NULL," +
    		"    deleted       INTEGER NOT NULL" +
    		"                          DEFAULT '0'," +
    		"    PRIMARY KEY ( idnota, deviceid )" +
    		");";
    /**
     * Weight is stored as REAL. The key and the deleted flag follow the same pattern as the other
     * per-device tables.
     */
    private static final String PESATE_TABLE_CREATE = 
    		"CREATE TABLE Pesate (    \t\t\t" +
			"    idpesata      INTEGER NOT NULL,    \t\t\t" +
			"    deviceid      VARCHAR NOT NULL,    \t\t\t" +
			"    datapesata    VARCHAR NOT NULL,    \t\t\t" +
			"    peso          REAL    NOT NULL,    \t\t\t" +
			"    dataultimoagg VARCHAR NOT NULL,    \t\t\t" +
			"    deleted       INTEGER NOT NULL    \t\t\t" +
			"                          DEFAULT '0',    \t\t\t" +
			"    PRIMARY KEY ( idpesata, deviceid )    \t\t\t" +
			");";
    private static final String PREFERITI_TABLE_CREATE = 
    		"CREATE TABLE Preferiti (     \t\t\t" +
    		"    idpreferito   INTEGER  NOT NULL,    \t\t\t" +
    		"    deviceid      VARCHAR  NOT NULL,    \t\t\t" +
    		"    nome          VARCHAR  NOT NULL,    \t\t\t" +
    		"    dataultimoagg VAARCHAR NOT NULL,    \t\t\t" +
    		"    deleted       INTEGER  NOT NULL    \t\t\t" +
    		"                           DEFAULT '0',    \t\t\t" +
    		"    PRIMARY KEY ( idpreferito, deviceid )    \t\t\t" +
    		");";
    private static final String REMINDER_TABLE_CREATE = 
    		"CREATE TABLE Reminder (" +
    		"    idreminder    INTEGER NOT NULL," +
    		"    deviceid      VARCHAR NOT NULL," +
    		"    nome          VARCHAR NOT NULL," +
    		"    datainizio    VARCHAR NOT NULL," +
    		"    datafine      VARCHAR NOT NULL," +
    		"    dataultimoagg VARCHAR NOT NULL," +
    		"    deleted       INTEGER NOT NULL" +
    		"                          DEFAULT '0'," +
    		"    PRIMARY KEY ( idreminder, deviceid )" +
    		");";
    /**
     * Has a single integer key and no device id or deleted flag. It is filled in onCreate from the
     * asset script and read by getConsigliBySettimana, which filters on mese and orders by tipo.
     */
    private static final String SETTIMANE_TABLE_CREATE = 
			"CREATE TABLE settimane (    \t\t\t" +
			"    id    INTEGER PRIMARY KEY    \t\t\t" +
			"                  NOT NULL,    \t\t\t" +
			"    mese  INTEGER,    \t\t\t" +
			"    tipo  INTEGER,    \t\t\t" +
			"    testo TEXT    \t\t\t" +
			");";
    
	/**
	 * Used in onCreate to open assets, and by the event-based methods to obtain StaticDB.
	 */
	private Context mContext;
	/**
	 * One writable handle, opened in the constructor and shared by every method that reads or
	 * writes this helper's own tables.
	 */
	private SQLiteDatabase mDb;

    public GravidanzaDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
     	// Opening the database here forces onCreate, with its asset load, to finish before the
     	// constructor returns. mContext must already be assigned at this point because onCreate
     	// reads it.
     	mDb = this.getWritableDatabase();
    }

    /**
     * Runs once, inside the first getWritableDatabase call, when the database file does not exist
     * yet. It creates the tables, and the advice rows are inserted only after settimane exists.
     */
    @Override
    public void onCreate(SQLiteDatabase db)
    {
		db.execSQL(APPUNTAMENTI_TABLE_CREATE);
		db.execSQL(REMINDER_TABLE_CREATE);
		db.execSQL(SETTIMANE_TABLE_CREATE);
		
		//carico i dati delle settimane dal file negli assets...
		insertDataFromFile(db, "sql/settimane.sql");
	}

    /**
     * Left empty, so a version bump keeps existing tables and rows as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }
	
    // esegue ogni riga del file come un'istruzione SQL
    private void insertDataFromFile(SQLiteDatabase db, String fileName) {
        try {
            String line;
            InputStreamReader isr = new InputStreamReader(mContext.getAssets().open(fileName), "UTF-8");  
            BufferedReader reader = new BufferedReader(isr);
            while ((line = reader.readLine()) != null)
            {
                db.execSQL(line);
            }
            reader.close();
            isr.close();
        }
        catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }
    
    /**
     * Returns one past the largest id this device has in the table. It returns 1 when the device
     * has no rows, because MAX yields NULL, and -1 if the query throws. Example: existing ids 1, 2
     * and 5 give 6. Soft-deleted rows still count toward MAX. The column and table names are
     * formatted into the SQL because bound parameters can only stand for values.
     */
    private int getNextId(String idname, String tablename, String deviceId)
    {
    	String QUERY = "SELECT MAX(%s) FROM %s WHERE deviceid = ?";
    	Cursor cur = null;
    	int id = -1;
        try
        {
    		QUERY = String.format(QUERY, idname, tablename);
            // String.valueOf turns a null device id into the text "null", so a null id is matched
            // against that literal.
            cur = mDb.rawQuery(QUERY, new String[] {String.valueOf(deviceId)});
        	// id is reset to 0 here so that an empty result, after the increment below, yields 1
        	// instead of 0.
        	id = 0;
            if (cur.moveToNext() && !cur.isNull(0))
            {
            	id = cur.getInt(0);
            }
            id ++;
        }
        catch (Exception e)
        {
            id = -1;
            Log.e(TAG, e.getMessage());
        }
        finally
        {
        	if (cur != null)
        	{
        		cur.close();
        	}
        }
        
        return id;
    }
    
    /**
     * Reads from the StaticDB events table by _id alone. If no row matches, the caller still gets
     * a placeholder item that carries the requested id and is flagged as deleted, never null.
     */
    public AppuntamentoItem getAppuntamento(String deviceId, int idappuntamento) {
    	
		StaticDB db = StaticDB.GetFor(mContext);
		SQLiteDatabase sqldb = db.getInstanceofDatabase();
		
		Cursor c = null;
    	
		String [] where = {Integer.toString(idappuntamento)};
    	c = sqldb.query(StaticDB.EVENTI_TABLENAME, null, "_id = ?", where, null, null, null);
    	AppuntamentoItem appuntamento = new AppuntamentoItem();
		appuntamento.setDeleted(true);
		appuntamento.setIdAppuntamento(idappuntamento);
		
		if (c.moveToNext()) {
			
			appuntamento = new AppuntamentoItem(c);
		}
		
		return appuntamento;
	}
	
	/**
	 * A null id means a new record. The insert assigns the next per-device id and stores it on the
	 * item, so the sync registration below receives the new id. If the write fails, nothing is
	 * registered and false is returned.
	 */
	public boolean saveAppuntamento(AppuntamentoItem appuntamento) {
		
		boolean retval;
		
		if (appuntamento.getIdAppuntamento() == null) {
			
			retval = insertAppuntamento(appuntamento);
		} else {
			
			retval = updateAppuntamento(appuntamento);
		}

		if (retval) {
		
			GravidanzaApplication.getInstance().getSyncManager().addRecordToSync(
					appuntamento.getDeviceId(), appuntamento.getIdAppuntamento(), appuntamento.getEntityName());
		}
		
		return retval;
	}
	
    /**
     * Returns false if getNextId reports -1 or execSQL throws. The id is stored on the item only
     * after the row is written. setLastUpdate is called before getFormattedRowLastUpdate is read
     * for the bind list.
     */
    public boolean insertAppuntamento(AppuntamentoItem appuntamento)
    {
    	//cerca l'ultima id e inserisce il nuovo record con la nuova id ricavata
        boolean retval = false;
        
        // The two %d slots, id and deleted flag, are filled by String.format. The ? slots are
        // bound by execSQL in the order device, date, time, text, event id, last update, so the
        // argument array must keep that order.
        String QUERY = "INSERT INTO Appuntamenti (idappuntamento, deviceid, dataappuntamento, oraappuntamento, testo, eventid, dataultimoagg, deleted) " +
        					"VALUES (%d, ?, ?, ?, ?, ?, ?, %d);";
        int idappuntamento = -1;

        try
        {
        	idappuntamento = getNextId("idappuntamento","Appuntamenti", appuntamento.getDeviceId());
        	if (idappuntamento != -1)
	        {
	        	appuntamento.setLastUpdate();
	        	QUERY = String.format(QUERY, idappuntamento, appuntamento.getDeletedValueForDB());
	        	mDb.execSQL(QUERY, new Object[] {appuntamento.getDeviceId(),
	                    appuntamento.getDataAppuntamentoAsString(), appuntamento.getOraAppuntamento(),
	                    appuntamento.getTesto(), appuntamento.getEventid(), appuntamento.getFormattedRowLastUpdate()});
	        	appuntamento.setIdAppuntamento(idappuntamento);
	        	retval = true;
	        }
        }
        catch (Exception e)
        {
            Log.e(TAG, e.getMessage());
        }

        return retval;
    }
    
    /**
     * Returns false for a null or -1 id, or when execSQL throws. It returns true even when no row
     * matches the key, because execSQL reports no affected-row count.
     */
    public boolean updateAppuntamento(AppuntamentoItem appuntamento)
    {
    	
        boolean retval = true;
        String QUERY = "UPDATE Appuntamenti SET testo=?, dataappuntamento=?, oraappuntamento=?, " +
        					"eventid=?, dataultimoagg=?, deleted=%d WHERE idappuntamento=%d AND deviceid=?";
        try
        {
        	if (appuntamento.getIdAppuntamento() == null || appuntamento.getIdAppuntamento() == -1) {
        		
        		retval = false;
        	} else {
        		
	        	appuntamento.setLastUpdate();
	        	QUERY = String.format(QUERY, appuntamento.getDeletedValueForDB(), appuntamento.getIdAppuntamento());
	            // The bind order must follow the SET list and then the WHERE clause: text, date,
	            // time, event id, last update, device id.
	            mDb.execSQL(QUERY, new Object[] {appuntamento.getTesto(), appuntamento.getDataAppuntamentoAsString(),
	        			appuntamento.getOraAppuntamento(), appuntamento.getEventid(),
	        			appuntamento.getFormattedRowLastUpdate(), appuntamento.getDeviceId()});
        	}
        }
        catch (Exception e)
        {
            Log.e(TAG, e.getMessage());
            retval = false;
        }

        return retval;
    }
    
    /**
     * Returns only rows not flagged as deleted, from every device, sorted by name. If an error
     * occurs, the list holds whatever was read before it, possibly nothing, and is never null.
     */
    public ArrayList<ReminderItem> getReminders()
	{
    	String QUERY = "SELECT idreminder, deviceid, nome, datainizio, datafine, dataultimoagg, deleted " +
					   "FROM Reminder WHERE deleted=0 ORDER BY nome ASC";
			    
    	ArrayList<ReminderItem> items = new ArrayList<ReminderItem>();
        ReminderItem reminder = null;
        Cursor cur = null;
        try
        {
            cur = mDb.rawQuery(QUERY, null);
            while (cur.moveToNext())
            {
                reminder = new ReminderItem(cur);
                items.add(reminder);
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, e.getMessage());
        }
        finally
        {
        	if (cur != null)
        	{
        		cur.close();
        	}
        }

        return items;
	}
    
    /**
     * Unlike getReminders, this also returns flagged-deleted rows. It returns null when nothing
     * matches or the query throws.
     */
    public ReminderItem getReminder(String deviceId, int idreminder) {
    	
    	String QUERY = "SELECT idreminder, deviceid, nome, datainizio, datafine, dataultimoagg, deleted " +
		   "FROM Reminder WHERE deviceid=? AND idreminder=%d;";
	    
		ReminderItem reminder = null;
		Cursor cur = null;
		try
		{
			QUERY = String.format(QUERY, idreminder);
		    cur = mDb.rawQuery(QUERY, new String[] {String.valueOf(deviceId)});
		    if (cur.moveToNext())
		    {
		        reminder = new ReminderItem(cur);
		    }
		}
		catch (Exception e)
		{
		    Log.e(TAG, e.getMessage());
		}
		finally
		{
			if (cur != null)
			{
				cur.close();
			}
		}

		return reminder;
    }
    
    /**
     * Uses the same insert-or-update choice and the same sync registration on success as
     * saveAppuntamento.
     */
    public boolean saveReminder(ReminderItem reminder)
    {
    	boolean retval;
    	
    	if (reminder.getIdreminder() == null) {
			
			retval = insertReminder(reminder);
		} else {
			
			retval = updateReminder(reminder);
		}

		if (retval) {
		
			GravidanzaApplication.getInstance().getSyncManager().addRecordToSync(
					reminder.getDeviceId(), reminder.getIdreminder(), reminder.getEntityName());
		}
		
		return retval;
    	
	}
    
	/**
	 * New ids are taken per device. For example, if this device's highest idreminder is 3, the row
	 * is written with 4 and the item receives 4.
	 */
	public boolean insertReminder(ReminderItem reminder)
    {
		//cerca la prossima id e inserisce il nuovo record
        boolean retval = false;
        
        String QUERY = "INSERT INTO Reminder (idreminder, deviceid, nome, datainizio, datafine, dataultimoagg, deleted) " +
        					"VALUES (%d, ?, ?, ?, ?, ?, %d);";
        int idreminder = -1;

        try
        {
        	idreminder = getNextId("idreminder","Reminder", reminder.getDeviceId());
	        if (idreminder != -1)
	        {
	        	reminder.setLastUpdate();
	        	QUERY = String.format(QUERY, idreminder, reminder.getDeletedValueForDB());
	        	mDb.execSQL(QUERY, new Object[] {reminder.getDeviceId(),
	                    reminder.getNome(), reminder.getDataInizioAsString(),
	                    reminder.getDataFineAsString(), reminder.getFormattedRowLastUpdate()});
	        	reminder.setIdreminder(idreminder);
	        	retval = true;
	        }
            
        }
        catch (Exception e)
        {
            Log.e(TAG, e.getMessage());
        }

        return retval;
    }
	
	/**
	 * Writes a reminder that already carries its id. It uses that id as given, without getNextId,
	 * and does not call setLastUpdate, so the item's existing timestamp is stored. A null or -1 id
	 * returns false. If an (id, deviceid) pair already exists, the primary key makes execSQL
	 * throw, which is logged and returns false.
	 */
	public boolean insertReminderSync(ReminderItem reminder)
	{
		boolean retval = true;
        String QUERY = "INSERT INTO Reminder (idreminder, deviceid, nome, datainizio, datafine, dataultimoagg, deleted) " +
    					"VALUES (%d, ?, ?, ?, ?, ?, %d);";
        try
        {
	        if (reminder.getIdreminder() == null || reminder.getIdreminder() == -1) {
	        	
	        	retval = false;
	        } else {
	        	
		        QUERY = String.format(QUERY, reminder.getIdreminder(), reminder.getDeletedValueForDB());
		    	mDb.execSQL(QUERY, new Object[] {reminder.getDeviceId(),
		                reminder.getNome(), reminder.getDataInizioAsString(),
		                reminder.getDataFineAsString(), reminder.getFormattedRowLastUpdate()});
	        }
            
        }
        catch (Exception e)
        {
            Log.e(TAG, e.getMessage());
            retval = false;
        }

        return retval;
	}
	
	/**
	 * Refreshes the timestamp and rewrites all editable fields plus the deleted flag. A missing
	 * key still returns true.
	 */
	public boolean updateReminder(ReminderItem reminder)
    {
        boolean retval = true;
        String QUERY = "UPDATE Reminder SET nome=?, datainizio=?, datafine=?, dataultimoagg=?, deleted=%d " +
        					"WHERE idreminder=%d AND deviceid=?";
        try
        {
	        if (reminder.getIdreminder() == null || reminder.getIdreminder() == -1) {
	        	
	        	retval = false;
	        } else {
	        	
		        reminder.setLastUpdate();
		        QUERY = String.format(QUERY, reminder.getDeletedValueForDB(), reminder.getIdreminder());
		        mDb.execSQL(QUERY, new Object[] {reminder.getNome(), reminder.getDataInizioAsString(),
		                reminder.getDataFineAsString(), reminder.getFormattedRowLastUpdate(),
		                reminder.getDeviceId()});
	        }
            
        }
        catch (Exception e)
        {
            Log.e(TAG, e.getMessage());
            retval = false;
        }

        return retval;
    }
	
	/**
	 * Same statement as updateReminder, but setLastUpdate is not called, so the timestamp the item
	 * already holds is written unchanged.
	 */
	public boolean updateReminderSync(ReminderItem reminder)
    {
        boolean retval = true;
        String QUERY = "UPDATE Reminder SET nome=?, datainizio=?, datafine=?, dataultimoagg=?, deleted=%d " +
        					"WHERE idreminder=%d AND deviceid=?";
        try
        {
	        if (reminder.getIdreminder() == null || reminder.getIdreminder() == -1) {
	        	
	        	retval = false;
	        } else {
	        	
		        QUERY = String.format(QUERY, reminder.getDeletedValueForDB(), reminder.getIdreminder());
		        mDb.execSQL(QUERY, new Object[] {reminder.getNome(), reminder.getDataInizioAsString(),
		                reminder.getDataFineAsString(), reminder.getFormattedRowLastUpdate(),
		                reminder.getDeviceId()});
	        }
            
        }
        catch (Exception e)
        {
            Log.e(TAG, e.getMessage());
            retval = false;
        }

        return retval;
    }
	
	/**
	 * Deletes by setting deleted=1 and refreshing the timestamp, so the row stays and getReminders
	 * stops returning it. The sync registration sits after execSQL inside the try block, so a
	 * failed write skips it and returns false.
	 */
	public boolean deleteReminder(ReminderItem reminder)
    {
        boolean retval = true;
        String QUERY = "UPDATE Reminder SET dataultimoagg=?, deleted=1 " +
        					"WHERE idreminder=%d AND deviceid=?";
        try
        {
	        if (reminder.getIdreminder() == null || reminder.getIdreminder() == -1) {
	        	
	        	retval = false;
	        } else {
	        	
		        reminder.setLastUpdate();
		        QUERY = String.format(QUERY, reminder.getIdreminder());
		        mDb.execSQL(QUERY, new Object[] {reminder.getFormattedRowLastUpdate(), reminder.getDeviceId()});
		        GravidanzaApplication.getInstance().getSyncManager().addRecordToSync(
	        	reminder.getDeviceId(), reminder.getIdreminder(), reminder.getEntityName());
	        }
            
        }
        catch (Exception e)
        {
            Log.e(TAG, e.getMessage());
            retval = false;
        }

        return retval;
    }
	
	/**
	 * The number passed in is compared with the mese column. Because the value is an int,
	 * concatenation writes a plain number into the SQL. The result is ordered by tipo, and on
	 * error it is the rows read so far.
	 */
	public List<ConsigliItem> getConsigliBySettimana(int settimana)
	{
		String QUERY = "SELECT id, mese, tipo, testo FROM settimane WHERE mese=" + settimana + " ORDER BY tipo ASC";
		
		ArrayList<ConsigliItem> items = new ArrayList<ConsigliItem>();
        ConsigliItem consiglio = null;
        Cursor cur = null;
        try
        {
            cur = mDb.rawQuery(QUERY, null);
            while (cur.moveToNext())
            {
                consiglio = new ConsigliItem(cur);
                items.add(consiglio);
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, e.getMessage());
        }
        finally
        {
        	if (cur != null)
        	{
        		cur.close();
        	}
        }

        return items;
	}
	
	/**
	 * Loads the event by id from StaticDB. A PesataItem is returned only if the load succeeded and
	 * the event's type maps to Pesata; otherwise the result is null. The device id is not part of
	 * the lookup.
	 */
	public PesataItem getPesata(String deviceId, Integer idpesata) {
		
		boolean eventLoaded;
		EventType event = new EventType();
		eventLoaded = event.loadEvent(idpesata, StaticDB.GetFor(mContext));
		
		if (eventLoaded && EventTypes.Pesata == EventTypes.get(event.getTipo())) {
			
			return new PesataItem(event);
		} else {
			
			return null;
		}
	}
	
/**
 * The result is whatever EventType.save reports for the converted item.
 */
public boolean insertPesataSync(PesataItem pesata) {
    	
    	boolean retval;
    	
    	EventType event = pesata.toEventType();
    	retval = event.save(StaticDB.GetFor(mContext));

        return retval;
    }
			
/**
 * An item with no weighing date counts as success and nothing is written.
 */
public boolean updatePesataSync(PesataItem pesata) {
		
		boolean retval;
	
		if (pesata.getDatapesata() == null) {
    		
    		retval = true;
    	} else {
    		
			EventType event = pesata.toEventType();
			retval = event.save(StaticDB.GetFor(mContext));
    	}
    	
    	return retval;
    }

/**
 * Same pattern as getPesata, accepting only events whose type maps to Giorno.
 */
public GiornoItem getGiorno(String deviceId, Integer idgiorno) {
		
		boolean eventLoaded;
		EventType event = new EventType();
		eventLoaded = event.loadEvent(idgiorno, StaticDB.GetFor(mContext));
		
		if (eventLoaded && EventTypes.Giorno == EventTypes.get(event.getTipo())) {
			
			return new GiornoItem(event);
		} else {
			
			return null;
		}
	}
	
	/**
	 * Converts the day into an event and returns the result of saving it to StaticDB.
	 */
	public boolean insertGiornoSync(GiornoItem giorno) {
    	
    	boolean retval;
    	
    	EventType event = giorno.toEventType();
    	retval = event.save(StaticDB.GetFor(mContext));

        return retval;
    }
			
	/**
	 * Unlike updatePesataSync, there is no early return here, so every item is converted and
	 * saved.
	 */
	public boolean updateGiornoSync(GiornoItem giorno) {
		
		boolean retval;	    		
		
		EventType event = giorno.toEventType();
		retval = event.save(StaticDB.GetFor(mContext));
    	
    	return retval;
    }

	/**
	 * Returns null unless the loaded event's type maps to Contrazioni.
	 */
	public ContrazioneItem getContrazione(String deviceId, Integer idcontrazione) {
		
		boolean eventLoaded;
		EventType event = new EventType();
		eventLoaded = event.loadEvent(idcontrazione, StaticDB.GetFor(mContext));
		
		if (eventLoaded && EventTypes.Contrazioni == EventTypes.get(event.getTipo())) {
			
			return new ContrazioneItem(event);
		} else {
			
			return null;
		}
	}
	
	/**
	 * The insert and the update for contractions run the same conversion and save, so they store
	 * the same data.
	 */
	public boolean insertContrazioneSync(ContrazioneItem contrazione) {
    	
    	boolean retval;
    	
    	EventType event = contrazione.toEventType();
    	retval = event.save(StaticDB.GetFor(mContext));

        return retval;
    }
			
	public boolean updateContrazioneSync(ContrazioneItem contrazione) {
		
		boolean retval;	    		
		
		EventType event = contrazione.toEventType();
		retval = event.save(StaticDB.GetFor(mContext));
    	
    	return retval;
    }
	
	/**
	 * Looks up names by id_preferito, sorted by name, and builds the item from the first row only.
	 * When nothing matches, the caller gets a placeholder with the requested id, flagged as
	 * deleted.
	 */
	public PreferitiItem getPreferiti(Integer idpreferito) {
		SQLiteDatabase db;
	
		StaticDB database = StaticDB.GetFor(mContext);
		String[] projection = {
			"_id",
			"id_preferito",
			"nome_preferito",
			"sesso_preferito"
		};
		
		PreferitiItem preferiti = new PreferitiItem();
		Cursor icur;
		String[] selectionArgs;
		
		db = database.getInstanceofDatabase();
		selectionArgs = new String[1];
		selectionArgs[0] = idpreferito.toString();
		icur = db.query(StaticDB.NOMIPREFERITI_TABLENAME, projection, "id_preferito = ?", selectionArgs, null, null, "nome_preferito");
		preferiti.setIdpreferito(idpreferito);
		preferiti.setDeleted(true);
		
		if (icur.moveToFirst()) {
			preferiti = new PreferitiItem(icur);
		}
		
		return preferiti;
	}

	/**
	 * Writes only the id and the name. insert returns the new row id, or -1 on failure, so only a
	 * positive result reports success.
	 */
	public boolean insertPreferitiSync(PreferitiItem preferiti) {
			
			boolean retval = false;
			SQLiteDatabase db;
		
			StaticDB database = StaticDB.GetFor(mContext);
			String[] args = {Integer.toString(preferiti.getIdpreferito())};
						
			ContentValues values = new ContentValues();
			values.put("id_preferito", preferiti.getIdpreferito());
			values.put("nome_preferito", preferiti.getNome());		
			
			db = database.getInstanceofDatabase();		
			long preferitiid = db.insert(StaticDB.NOMIPREFERITI_TABLENAME, "", values);
			
			if (preferitiid > 0) {
			
				retval = true;
			} 	
			
			return retval;
		}
		
	/**
	 * Acts only on items flagged as deleted, removing every row with that id_preferito, and
	 * returns false if none was removed. Items that are not deleted return true with no write.
	 */
	public boolean updatePreferitiSync(PreferitiItem preferiti) {
			
			boolean retval = true;
			SQLiteDatabase db;
			
			if (preferiti.getDeleted()) {
				
				StaticDB database = StaticDB.GetFor(mContext);
				
				int howmany;
				int idpreferito;
				
				idpreferito = preferiti.getIdpreferito();
			
				String[] args = {Integer.toString(idpreferito)}; 
				db = database.getInstanceofDatabase();
				howmany = db.delete(StaticDB.NOMIPREFERITI_TABLENAME, "(id_preferito = ?)", args);
					
				if (howmany <= 0) {
					
					retval = false;
				}
			} 	
			
			return retval;
		}
	
}
