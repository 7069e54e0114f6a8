/*
 * Keeps heatmap samples, each a scene, point and time string, in a local SQLite table so they can
 * be read and removed in batches. A process-wide object is reached through instance(). setContext
 * must run first to build the open helper, then open() to get the writable database that
 * insertPoint, getPoints, deletePoints and Reset use. getPoints and deletePoints share one
 * ordering and limit, so a caller reads a batch and then deletes it.
 */
package com.evvelio.unitysdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;

public class HeatMapData {

    private static final String DATABASE_NAME = "Vadr.db";
    public static final String SCENE = "scene";
    public static final String POINT = "point";
    public static final String TIME = "time";
    private static final int DATABASE_VERSION = 1;
    private static final String HEATMAP_TABLE = "heatmap";
    
    public void showMessage(String message){
    	Toast.makeText(mCtx, message, Toast.LENGTH_SHORT).show();
    }
    
    /**
     * Drops and recreates the table by running onUpgrade with equal versions, discarding every
     * stored point; it needs open() first because it passes mDb.
     */
    public void Reset(){
        mDbHelper.onUpgrade(mDb, DATABASE_VERSION, DATABASE_VERSION);
    }
    
    /**
     * The autoincrement id records insertion order and is the tiebreak within a scene when batches
     * are read and deleted.
     */
    private static final String CREATE_HEATMAP_TABLE =
        "create table " + HEATMAP_TABLE + "(id integer primary key autoincrement, "
        + SCENE + " text, "
        + POINT + " text, "
        + TIME + " text" + ");";
    
    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;
    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_HEATMAP_TABLE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        	db.execSQL("DROP TABLE IF EXISTS " + HEATMAP_TABLE);
        	onCreate(db);
        }
    }
    
    private Context mCtx = null;

    private static HeatMapData instance = null;

    /**
     * Each construction replaces the shared instance, so instance() returns the most recently
     * built object.
     */
    public HeatMapData() {
    instance = this;
    }
    public static HeatMapData instance()
    {
        if (instance == null)
        instance = new HeatMapData();

        return instance;
    }

    /**
     * Also builds the helper, so it must precede open and numberOfRows, which otherwise
     * dereference a null helper.
     */
    public void setContext(Context ctx){
        mCtx = ctx;
        mDbHelper = new DatabaseHelper(mCtx);
    }
    
    public HeatMapData open() throws SQLException {
        mDb = mDbHelper.getWritableDatabase();
    	return this;
    }
            
    public void close() {
    	mDbHelper.close();
    }
    
    public void insertPoint(String scene, String point, String time){
        Log.d("dev_insert", "point");
        ContentValues cv = new ContentValues();
        cv.put(SCENE, scene);
        cv.put(POINT, point);
        cv.put(TIME, time);

        mDb.insert(HEATMAP_TABLE, null, cv);
    }
    
    public int numberOfRows(){
    	SQLiteDatabase db = mDbHelper.getReadableDatabase();
    	return (int) DatabaseUtils.queryNumEntries(db, HEATMAP_TABLE);
    }
    
    public ArrayList<HeatmapPoint> getPoints(int limit){
    	ArrayList<HeatmapPoint> points = new ArrayList<HeatmapPoint>();
    	
    	// Rows are ordered by scene, then by id, so within one scene they come in insertion order.
    	String query = "select * from " + HEATMAP_TABLE + " ORDER BY " + SCENE + ", id LIMIT " + limit;
        Log.d("dev_querySelect", query);
    	Cursor res = mDb.rawQuery(query, null);
    	
    	// On an empty table moveToFirst is false and an empty list is returned. With 150 rows and
    	// limit 100, the 100 rows that sort first by scene and then id come back.
    	if(res.moveToFirst()){
    		do{
                Log.d("dev_server", "looping data");
    			HeatmapPoint p = new HeatmapPoint(res.getString(res.getColumnIndex(SCENE))
    					, res.getString(res.getColumnIndex(POINT))
    					, res.getString(res.getColumnIndex(TIME)));
    			points.add(p);
    		}while(res.moveToNext());
    	}
    	res.close();
    	return points;
    }
    
    /**
     * The subquery is evaluated afresh, so it removes the rows getPoints returned only if no row
     * sorting ahead of them was inserted between the two calls.
     */
    public void deletePoints(int limit){
    	// Uses the same ordering and limit as getPoints so that the rows just read are the ones
    	// removed; Android's SQLite takes no ORDER BY or LIMIT on DELETE itself, so a subquery picks them.
    	String query = "DELETE FROM " + HEATMAP_TABLE + " WHERE id IN (SELECT id FROM " + HEATMAP_TABLE + " ORDER BY " + SCENE + ", id LIMIT " + limit + ")";
        Log.d("dev_queryDelete", query);
    	// rawQuery would not run the statement until its cursor is stepped
    	mDb.execSQL(query);
    }

}
