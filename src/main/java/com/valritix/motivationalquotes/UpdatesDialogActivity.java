/*
 * Keeps a DAO from creation and acts on two buttons. No just closes. Yes starts a worker thread
 * that downloads the updatesUrl extra as JSON, writes its authors and then its quotes through the
 * DAO, closes the database and finishes the activity on the UI thread.
 */
package com.valritix.motivationalquotes;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks whether to add the new quotes that CheckUpdatesService found, and adds them on yes.
 */
public class UpdatesDialogActivity extends Activity {
	DAO db;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_updates_dialog);
		db = new DAO(this);
	}

	public void onNo(View view) {
		finish();
	}

	// Fetches the updates that CheckUpdatesService found, off the main thread, and stores each new
	// author and quote
	public void onYes(View view) {
		final String updatesUrl = getIntent().getStringExtra("updatesUrl");
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject json = new JSONParser().getJSONFromUrl(updatesUrl);
				// null when the site can't be reached
				if (json != null) {
					try {
						JSONArray authors = json.getJSONArray("authors");
						for (int i = 0; i < authors.length(); i++) {
							JSONObject author = authors.getJSONObject(i);
							db.addAuthor(author.getString("au_name"),
									author.getString("au_picture"),
									author.getInt("au_web_id"));
						}
						// Authors are stored before quotes; each quote's qu_author holds an
						// author's au_web_id.
						JSONArray quotes = json.getJSONArray("quotes");
						for (int i = 0; i < quotes.length(); i++) {
							JSONObject quote = quotes.getJSONObject(i);
							db.addQuote(quote.getString("qu_text"),
									quote.getInt("qu_author"), quote.getInt("qu_web_id"));
						}
					} catch (JSONException e) {
						Log.e("updates", "Error adding updates: " + e);
					}
				}
				// Reached on every path, including a failed download or bad JSON, so the screen
				// always closes.
				db.closeDatabase();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				});
			}
		}).start();
	}
}
