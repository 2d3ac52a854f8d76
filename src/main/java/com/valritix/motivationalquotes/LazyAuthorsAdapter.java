/*
 * Feeds a list view from a list of string maps, one map per row, filling the list_row layout's
 * name and count text views from the keys that AuthorsActivity defines.
 */
package com.valritix.motivationalquotes;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One row per author: the name and the number of quotes.
 */
public class LazyAuthorsAdapter extends BaseAdapter {
	private Activity activity;
	private ArrayList<HashMap<String, String>> data;

	public LazyAuthorsAdapter(Activity activity,
			ArrayList<HashMap<String, String>> data) {
		this.activity = activity;
		// The caller's list is held by reference, so changes the caller makes to it show here
		// after notifyDataSetChanged.
		this.data = data;
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever the list is filtered or reordered.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// A recycled row is reused as it is, and only its two texts are set again.
		if (row == null) {
			row = activity.getLayoutInflater().inflate(R.layout.list_row,
					parent, false);
		}
		HashMap<String, String> author = data.get(position);
		((TextView) row.findViewById(R.id.name)).setText(author
				.get(AuthorsActivity.KEY_NAME));
		((TextView) row.findViewById(R.id.count)).setText(author
				.get(AuthorsActivity.KEY_QUOTES_NUM));
		return row;
	}
}
