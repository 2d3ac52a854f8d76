/*
 * Shows every author from the local database in a list with a per-author quote count, lets the
 * user filter that list by name, and opens the author's quotes on tap. onCreate copies the cursor
 * rows into maps in authorsList once. On every keystroke the search box rebuilds authorsListSort
 * and swaps the adapter, and the click handler reads whichever list applies. Each creation also
 * starts the update-check service, and returning to the activity restarts it so the list is
 * reloaded.
 */
package com.valritix.motivationalquotes;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.HashMap;

public class AuthorsActivity extends Activity {
	DAO db;
	Cursor cursor;
	/**
	 * Full author list built once in onCreate; left null when the database has no authors.
	 */
	ArrayList<HashMap<String, String>> authorsList;
	/**
	 * Filtered copy rebuilt on each search text change; empty until the user types.
	 */
	ArrayList<HashMap<String, String>> authorsListSort;
	/**
	 * Shared scratch map reused by the loading loop, the filter and the click handler.
	 */
	HashMap<String, String> map;
	ListView list;
	LazyAuthorsAdapter adapter;
	LazyAuthorsAdapter adapterSort;
	ImageButton search;
	EditText inputSearch;
	static final String KEY_COUNT = "count";
	static final String KEY_ID = "_auid";
	static final String KEY_NAME = "au_name";
	static final String KEY_PICTURE = "au_picture";
	static final String KEY_PICTURE_SDCARD = "au_picture_sdcard";
	static final String KEY_WEB_ID = "au_web_id";
	static final String KEY_QUOTES_NUM = "quotes_num";
	int textlength = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		authorsListSort=new ArrayList<HashMap<String,String>>();
		db = new DAO(this);
		db.open();
		cursor = db.getAllAuthors();
		setContentView(R.layout.activity_authors);
		// getAllAuthors has already moved to the first row, so the do-while reads it before
		// calling moveToNext; with no authors the list, click and search setup are all skipped.
		if (cursor.getCount() != 0) {
			authorsList = new ArrayList<HashMap<String, String>>();
			do {

				map = new HashMap<String, String>();

				// adding each child node to HashMap key => value
				map.put(KEY_ID, cursor.getString(cursor
						.getColumnIndex("_auid")));
				map.put(KEY_NAME, cursor.getString(cursor
						.getColumnIndex("au_name")));
				map.put(KEY_PICTURE, cursor.getString(cursor
						.getColumnIndex("au_picture")));
				map.put(KEY_PICTURE_SDCARD, String.valueOf(cursor.getInt(cursor
						.getColumnIndex("au_picture_sdcard"))));
				map.put(KEY_WEB_ID, String.valueOf(cursor.getInt(cursor
						.getColumnIndex("au_web_id"))));
				// Quote count from the grouped query; authors without quotes read 0 because of the
				// LEFT JOIN.
				map.put(KEY_QUOTES_NUM, cursor.getString(cursor
						.getColumnIndex(KEY_COUNT)));
				// adding HashList to ArrayList
				authorsList.add(map);

			} while (cursor.moveToNext());
			list = (ListView) findViewById(R.id.list);
			adapter = new LazyAuthorsAdapter(this, authorsList);
			list.setAdapter(adapter);

			// Click event for single list row
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// start quotes activity
					if (authorsListSort.size()!=0) {
						map=authorsListSort.get(position);
					} else {
						map = authorsList.get(position);
					}

					Intent quotes = new Intent(AuthorsActivity.this,
							QuotesActivity.class);
					// Passes the author's web id, which is the value quotes store in qu_author.
					quotes.putExtra("AuthorId", map.get(KEY_WEB_ID));
					quotes.putExtra("quotesType", 3);
					startActivity(quotes);
				}
			});

			// search
			search = (ImageButton) findViewById(R.id.search);
			inputSearch = (EditText) findViewById(R.id.inputSearch);
			search.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (inputSearch.getVisibility() == View.GONE) {
						inputSearch.setVisibility(View.VISIBLE);
					} else {
						// Clearing the text fires onTextChanged with an empty string, which
						// matches every author and refills the filtered list with all of them.
						inputSearch.setText("");
						inputSearch.setVisibility(View.GONE);
					}
				}
			});

			// search list view
			inputSearch = (EditText) findViewById(R.id.inputSearch);
			inputSearch.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence cs, int arg1, int arg2,
						int arg3) {
					// When user changed the Text
					
					authorsListSort.clear();
								// A name matches when it starts with the typed text or any later
								// word does, ignoring case; typing "ma" keeps "Mark Twain" by its
								// start and "Thomas Mann" via " ma".
								for (int i = 0; i < authorsList.size(); i++) {
									map=authorsList.get(i);
									String authorId=map.get(KEY_ID);
									String authorName=map.get(KEY_NAME);
									String authorPicture=map.get(KEY_PICTURE);
									String authorPictureSdcard=map.get(KEY_PICTURE_SDCARD);
									String authorWebId=map.get(KEY_WEB_ID);
									String quotesNum=map.get(KEY_QUOTES_NUM);
									
									// search for matching authors
								    if (authorName.toLowerCase().startsWith(cs.toString().toLowerCase()) ||
								    		authorName.toLowerCase().contains(" "+cs.toString().toLowerCase())) {
								    	map = new HashMap<String, String>();

										// adding each child node to HashMap
										// key => value
										map.put(KEY_ID, authorId );
										map.put(KEY_NAME, authorName);
										map.put(KEY_PICTURE, authorPicture);
										map.put(KEY_PICTURE_SDCARD, authorPictureSdcard);
										map.put(KEY_WEB_ID, authorWebId);
										map.put(KEY_QUOTES_NUM, quotesNum);

										// adding HashList to ArrayList
										authorsListSort.add(map);
									}
								       
								       
								       
								    }
									// A new adapter is set on each change, so the list always
									// shows exactly the current authorsListSort.
									adapterSort = new LazyAuthorsAdapter(AuthorsActivity.this,authorsListSort);
									list.setAdapter(adapterSort);
				}

				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1,
						int arg2, int arg3) {
				}

				@Override
				public void afterTextChanged(Editable arg0) {
				}
			});
		}
		// Rows are already copied into maps, so the cursor is not needed after loading.
		cursor.close();

		// ad mob
		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		// check the site for new quotes
		startService(new Intent(this, CheckUpdatesService.class));
	}

	@Override
	protected void onResume() {
		// Reopens the database that onPause closed.
		db.open();
		super.onResume();
	}

	@Override
	protected void onRestart() {
		// Relaunches this same activity without animation and finishes the current instance, so
		// onCreate runs again and reloads the authors from the database.
		Intent intent = getIntent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		finish();
		startActivity(intent);
		super.onRestart();
	}

	@Override
	protected void onPause() {
		db.closeDatabase();
		super.onPause();
	}
}
