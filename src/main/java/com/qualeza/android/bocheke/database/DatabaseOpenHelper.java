/*
 * Opens the app's SQLite database at version 1 and defines two tables: parking records with codes
 * and start and end times, and per-parking map data stored as text columns. onCreate and onUpgrade
 * both call createDataBase, which drops and recreates both tables, so an upgrade always discards
 * every stored row. The public column-name constants let other code build queries against these
 * tables.
 */
package com.qualeza.android.bocheke.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.qualeza.android.bocheke.util.Logger;

public class DatabaseOpenHelper extends SQLiteOpenHelper {

	private static final SQLiteDatabase.CursorFactory factory = null;
	private static final int version = 1;
	private static final String DATABASE_NAME = "Bocheke";
	public static final String TABLE_UPLOAD = "parking_info";
	public static final String DB_ID ="_id";
	public static final String PARKING_ID = "parking_id";
	public static final String PARKING_CODE = "parking_code";
	public static final String START_TIME = "start_time";
	public static final String END_TIME= "end_time";
	
	
	public static final String TABLE_PAKINGMAP = "parking_map";
	public static final String PARKING_NAME = "parking_name";
	public static final String PARKING_IMG = "parking_img";
	public static final String PARKING_DATA = "parking_data";
	public static final String PARKING_MAPPING = "parking_mapping";
	

	// 停车信息表
	String carPakingInfo = "CREATE TABLE IF NOT EXISTS "
			+ DatabaseOpenHelper.TABLE_UPLOAD
			+ " (_id INTEGER PRIMARY KEY, parking_id INT ,parking_code INT,start_time INT,end_time INT)";

	String mapData = "CREATE TABLE IF NOT EXISTS "
			+ DatabaseOpenHelper.TABLE_PAKINGMAP
			+ " (_id INTEGER PRIMARY KEY, parking_id INT ,parking_name TEXT,parking_img TEXT,parking_data TEXT,parking_mapping TEXT)";

	public DatabaseOpenHelper(Context context) {
		// The application context is passed, so the helper never keeps a reference to the calling
		// activity.
		super(context.getApplicationContext(), DATABASE_NAME, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createDataBase(db);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade is a full rebuild rather than a migration, so rows in both tables are lost.
		createDataBase(db);

	}

	private void createDataBase(SQLiteDatabase db) {
		// Dropping first matters because the create statements use IF NOT EXISTS and would
		// otherwise leave an older table layout in place.
		db.execSQL("DROP TABLE IF EXISTS "+DatabaseOpenHelper.TABLE_PAKINGMAP+";");
		db.execSQL("DROP TABLE IF EXISTS "+DatabaseOpenHelper.TABLE_UPLOAD+";");
		db.execSQL(mapData);
		db.execSQL(carPakingInfo);
		Logger.d("db_dev", "create table mapData sql :" + mapData);
		Logger.d("db_dev", "=================================================");
		Logger.d("db_dev", "create table carPakingInfo sql :" + carPakingInfo);

	}

}
