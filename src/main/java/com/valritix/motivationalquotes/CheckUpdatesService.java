/*
 * Asks the quotes site whether it has authors or quotes newer than the highest web ids stored
 * locally, and if so opens an update dialog. onStartCommand runs first on the main thread; it
 * opens the database and builds the request URL from those two ids. onHandleIntent then fetches
 * and checks the JSON on the worker thread and posts the dialog launch back through a handler
 * created on the main thread.
 */
package com.valritix.motivationalquotes;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckUpdatesService extends IntentService {
	String siteUrl;
	Context context;
	JSONObject json;
	JSONArray authors = null;
	JSONArray quotes = null;
	String jsonResultNull = "";
	DAO db;
	Handler mHandler = new Handler();

	public CheckUpdatesService() {
		super("checkUpdatesService");

	}

	@Override
	public void onDestroy() {
		db.closeDatabase();
		Log.e("destroy service", "destroy");
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// updatesUrl is set in onStartCommand before super queues the intent, so it is ready here.
		if (checkUpdates(updatesUrl)) {
			 mHandler.post(new Runnable() {
		            @Override
		            public void run() {
		    			Intent i = new Intent(context,
		    					UpdatesDialogActivity.class);
		    			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    			i.putExtra("updatesUrl", updatesUrl);
		    	 	    startActivity(i);
		            }
		        });
		}
	}

	Cursor cursor;
	int lastAuthor;
	int lastQuote;
	String updatesUrl;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		context = getApplicationContext();
		db = new DAO(context);
		db.open();
		siteUrl = context.getResources().getString(R.string.siteUrl);
		lastAuthor = db.getLastAuthor();
		lastQuote = db.getLastQuote();

		// For example, last author 12 and last quote 340 give siteUrl + "site/get_updates/12/340".
		updatesUrl = siteUrl + "site/get_updates/" + String.valueOf(lastAuthor)
				+ "/" + String.valueOf(lastQuote);
		return super.onStartCommand(intent, flags, startId);
	}

	public boolean checkUpdates(String getUpdates) {
		JSONParser jParser = new JSONParser();
		// getting JSON from URL
		json = jParser.getJSONFromUrl(getUpdates);
		try {
			if (json != null) {
				// Both arrays must be present; updates are reported when either one has at least
				// one entry.
				if (json.has("authors") && json.has("quotes")) {
					authors = json.getJSONArray("authors");
					quotes = json.getJSONArray("quotes");
					if (authors.length() == 0 && quotes.length() == 0) {
						return false;
					} else {
						return true;
					}
				} else {
					return false;
				}
			} else {
				return false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return true;
		}

	}
}
