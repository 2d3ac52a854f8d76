/*
 * Wraps the app's SQLite database of authors, quotes and a settings table. Its queries return
 * cursors already moved to their first row, and other methods insert authors and quotes or update
 * favorites and settings. The constructor prepares the database through DataBaseHandler, but
 * queries go through the database field, which only open() assigns, so callers must open before
 * querying and reopen after closeDatabase. Quotes link to authors by matching qu_author to the
 * author's au_web_id, not to the local _auid.
 */
package com.valritix.motivationalquotes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;

public class DAO {
	// Database fields
	private SQLiteDatabase database;
	private DataBaseHandler dbHandler;
	private static final String TABLE_AUTHORS = "authors";
	private static final String TABLE_QUOTES = "quotes";
	private static final String TABLE_SETTINGS = "settings";
	private static final String AU_ID = "_auid";
	private static final String AU_NAME = "au_name";
	private static final String AU_PICTURE = "au_picture";
	private static final String AU_PICTURE_SDCARD = "au_picture_sdcard";
	private static final String AU_WEB_ID = "au_web_id";
	private static final String QU_ID = "_quid";
	private static final String QU_TEXT = "qu_text";
	private static final String QU_AUTHOR = "qu_author";
	private static final String QU_FAVORITE = "qu_favorite";
	private static final String QU_WEB_ID = "qu_web_id";

	public DAO(Context context) {
		dbHandler = new DataBaseHandler(context);
		try {
			dbHandler.createDataBase();
		} catch (IOException ioe) {
			// A failed database creation becomes an Error, which ordinary Exception handlers do
			// not catch.
			throw new Error("Unable to create database");
		}
		try {
			dbHandler.openDataBase();
		} catch (SQLException sqle) {
			throw sqle;
		}
	}

	// Returns quotes from the given offset (50 of them, or all when the
	// offset is "1000")
	public Cursor getQuotes(String full) {
		String limit = "50";
		Integer quotesCount;
		// The argument is the row offset in the LIMIT clause and is also compared as text; "1000"
		// switches the row count from 50 to the total number of quotes.
		if (full.equals("1000")) {
			Cursor cursor = database.rawQuery(
					"SELECT COUNT(_quid) AS count FROM quotes", null);
			cursor.moveToFirst();
			quotesCount = cursor.getInt(cursor.getColumnIndex("count"));
			cursor.close();
			limit = String.valueOf(quotesCount);
		}
		// limit is the number of quotes
		String query = "SELECT * FROM " + TABLE_QUOTES + " JOIN "
				+ TABLE_AUTHORS + " ON " + QU_AUTHOR + " = " + AU_WEB_ID
				+ " LIMIT " + full + ", " + limit;
		// Examples: "0" gives LIMIT 0, 50, the first 50 joined rows; "1000" with 1200 quotes gives
		// LIMIT 1000, 1200, which returns the 200 rows after the first 1000.
		Cursor cursor = database.rawQuery(query, null);
		cursor.moveToFirst();
		return cursor;
	}

	// Returns the favorites quotes
	public Cursor getFavoriteQuotes() {
		String query = "SELECT * FROM " + TABLE_QUOTES + " JOIN "
				+ TABLE_AUTHORS + " ON " + QU_AUTHOR + " = " + AU_WEB_ID
				+ " WHERE " + QU_FAVORITE + " = 1";
		Cursor cursor = database.rawQuery(query, null);
		cursor.moveToFirst();
		return cursor;
	}

	// Returns the author quotes
	public Cursor getAuthorQuotes(String authorId) {
		String query = "SELECT * FROM " + TABLE_QUOTES + " JOIN "
				+ TABLE_AUTHORS + " ON " + QU_AUTHOR + " = " + AU_WEB_ID
				+ " WHERE " + QU_AUTHOR + " = ?";
		// Matches against the author's web id, since qu_author stores that value.
		Cursor cursor = database.rawQuery(query, new String[] { authorId });
		cursor.moveToFirst();
		return cursor;
	}

	// Returns one quote
	public Cursor getOneQuote(String quoteId) {
		String query = "SELECT * FROM " + TABLE_QUOTES + " JOIN "
				+ TABLE_AUTHORS + " ON " + QU_AUTHOR + " = " + AU_WEB_ID
				+ " WHERE " + QU_ID + " = ?";
		Cursor cursor = database.rawQuery(query, new String[] { quoteId });
		cursor.moveToFirst();
		return cursor;
	}

	// Add or remove from favorites
	public void addOrRemoveFavorites(String id, String favorite) {
		ContentValues cv = new ContentValues();
		cv.put(QU_FAVORITE, favorite);
		// Writes the favorite value as given to the quote selected by its local _quid.
		database.update(TABLE_QUOTES, cv, QU_ID + "=?", new String[] { id });
	}

	// Returns all authors
	public Cursor getAllAuthors() {
		// The LEFT JOIN keeps authors who have no quotes, and COUNT over qu_author skips the null
		// this produces, so such authors get count 0; rows are grouped and sorted by name.
		String query = "SELECT *, COUNT(" + QU_AUTHOR + ") AS count FROM "
				+ TABLE_AUTHORS + " LEFT JOIN " + TABLE_QUOTES + " ON "
				+ AU_WEB_ID + " = " + QU_AUTHOR + " GROUP BY  " + AU_NAME
				+ " ORDER BY  " + AU_NAME + " ASC";
		Cursor cursor = database.rawQuery(query, null);
		cursor.moveToFirst();
		return cursor;
	}

	// Returns quotes count
	public Integer getQuotesCount() {
		Cursor cursor = database.rawQuery(
				"SELECT COUNT(qu_text) AS count FROM quotes", null);
		cursor.moveToFirst();
		int value = cursor.getInt(cursor.getColumnIndex("count"));
		cursor.close();
		return value;
	}

	// Returns RANDOM() quote of the day
	public Integer getQotdId() {
		// Returns the local _quid of one random quote row; AlarmReceiver uses it as the quote of
		// the day.
		Cursor cursor = database.rawQuery(
				"SELECT _quid FROM quotes ORDER BY RANDOM() LIMIT 1", null);
		cursor.moveToFirst();
		int value = cursor.getInt(cursor.getColumnIndex("_quid"));
		cursor.close();
		return value;
	}

	// Update settings
	public void updateSetting(String column, String value) {
		open();
		ContentValues cv = new ContentValues();
		cv.put(column, value);
		// With no where clause, every row of the settings table receives the new value.
		database.update(TABLE_SETTINGS, cv, null, null);
	}

	// Get settings
	public Cursor getSettings() {
		// Opens first, so this works even after closeDatabase.
		open();
		Cursor cursor = database.rawQuery("SELECT * FROM settings", null);
		cursor.moveToFirst();
		return cursor;
	}

	// Return last author webId
	public int getLastAuthor() {
		// Highest author web id, used to request only newer entries; an empty table gives 0.
		Cursor cursor = database.rawQuery(
				"SELECT " + AU_WEB_ID + " FROM " + TABLE_AUTHORS + " ORDER BY "
						+ AU_WEB_ID + " DESC LIMIT 1", null);
		cursor.moveToFirst();
		int value = cursor.getCount() == 0 ? 0 : cursor.getInt(cursor.getColumnIndex(AU_WEB_ID));
		cursor.close();
		return value;
	}

	// Return last quote webId
	public int getLastQuote() {
		Cursor cursor = database.rawQuery(
				"SELECT " + QU_WEB_ID + " FROM " + TABLE_QUOTES + " ORDER BY "
						+ QU_WEB_ID + " DESC LIMIT 1", null);
		cursor.moveToFirst();
		// Same pattern as getLastAuthor, applied to qu_web_id; the two values form the path of the
		// site updates request.
		int value = cursor.getCount() == 0 ? 0 : cursor.getInt(cursor.getColumnIndex(QU_WEB_ID));
		cursor.close();
		return value;
	}

	// Insert an author
	public void addAuthor(String authorName, String authorPic, int webId) {
		open();
		ContentValues values = new ContentValues();
		values.put(AU_NAME, authorName);
		values.put(AU_PICTURE, authorPic);
		// Every author added through this method gets au_picture_sdcard set to 1.
		values.put(AU_PICTURE_SDCARD, 1);
		values.put(AU_WEB_ID, webId);
		database.insert(TABLE_AUTHORS, null, values);
	}

	// Insert a quote
	public void addQuote(String quoteText, int quoteAuthor, int webId) {
		open();
		ContentValues values = new ContentValues();
		values.put(QU_TEXT, quoteText);
		values.put(QU_AUTHOR, quoteAuthor);
		// New quotes start as not favorite.
		values.put(QU_FAVORITE, "0");
		values.put(QU_WEB_ID, webId);
		database.insert(TABLE_QUOTES, null, values);
	}

	// open database
	public void open() throws SQLException {
		// Reassigns the shared database handle; updateSetting, getSettings and the insert methods
		// call it so that a handle exists before they use it.
		database = dbHandler.getWritableDatabase();
	}

	// close database
	public void closeDatabase() {
		// Closes through the helper; later queries need open() again.
		dbHandler.close();
	}

}
