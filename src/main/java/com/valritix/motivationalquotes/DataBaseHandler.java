/*
 * Supplies the app's SQLite database from a prebuilt quotes.db in the assets. createDataBase
 * copies it byte for byte into the app's database path, and openDataBase then opens it through
 * SQLiteOpenHelper. The copy must come first. Opening an absent file makes the helper create an
 * empty database whose onCreate adds no tables, and the copy would then skip that file as
 * existing.
 */
package com.valritix.motivationalquotes;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens the quotes database, which is copied from the bundled assets on first use.
 */
public class DataBaseHandler extends SQLiteOpenHelper {
	private static final String DB_NAME = "quotes.db";
	private Context context;

	public DataBaseHandler(Context context) {
		super(context, DB_NAME, null, 1);
		this.context = context;
	}

	// Copies the bundled database to the app's database path, once
	public void createDataBase() throws IOException {
		File dbFile = context.getDatabasePath(DB_NAME);
		// An existing file is kept as it is, so rows added since the first copy survive later
		// starts.
		if (dbFile.exists()) {
			return;
		}
		dbFile.getParentFile().mkdirs();
		InputStream input = context.getAssets().open(DB_NAME);
		OutputStream output = new FileOutputStream(dbFile);
		byte[] buffer = new byte[1024];
		int length;
		while ((length = input.read(buffer)) > 0) {
			output.write(buffer, 0, length);
		}
		output.close();
		input.close();
	}

	// open database
	public void openDataBase() throws SQLException {
		getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The tables come with the bundled database
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
