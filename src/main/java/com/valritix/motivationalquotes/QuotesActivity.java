/*
 * Copies an author's quote texts from a DAO cursor into a string list, closes the cursor and the
 * database, then shows the list one line per quote.
 */
package com.valritix.motivationalquotes;

import android.app.ListActivity;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * Lists the quotes of the author whose web id comes in the extra AuthorId (quotesType 3).
 */
public class QuotesActivity extends ListActivity {
	DAO db;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		db = new DAO(this);
		db.open();
		Cursor cursor = db.getAuthorQuotes(getIntent().getStringExtra("AuthorId"));
		ArrayList<String> quotes = new ArrayList<String>();
		// The loop starts at the cursor's current row, so getAuthorQuotes must return it already
		// on its first row; an empty cursor gives an empty list.
		for (; !cursor.isAfterLast(); cursor.moveToNext()) {
			quotes.add(cursor.getString(cursor.getColumnIndex("qu_text")));
		}
		cursor.close();
		db.closeDatabase();
		setListAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, quotes));
	}
}
