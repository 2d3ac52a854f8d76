/*
 * Fills the dialog layout once, at creation, with a quote's text and its author's name, read
 * through the DAO and released before onCreate returns.
 */
package com.valritix.motivationalquotes;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Opened by the quote of the day notification: shows the quote stored as MyPref QOTD.
 */
public class QuoteDialogActivity extends Activity {
	DAO db;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quote_dialog);
		db = new DAO(this);
		db.open();
		// The cursor is read with no move, so getOneQuote must hand it back already on its row.
		Cursor cursor = db.getOneQuote(getSharedPreferences("MyPref",
				MODE_PRIVATE).getString("QOTD", ""));
		((TextView) findViewById(R.id.quoteText)).setText(cursor
				.getString(cursor.getColumnIndex("qu_text")));
		((TextView) findViewById(R.id.quoteAuthor)).setText(cursor
				.getString(cursor.getColumnIndex("au_name")));
		cursor.close();
		db.closeDatabase();
	}
}
