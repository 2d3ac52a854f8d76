/*
 * Handles the daily alarm broadcast: it moves the stored alarm time forward one day, picks a
 * random quote as the quote of the day and saves its id, and may post a notification that opens
 * the quote dialog. When the device is online, it also shares the quote to Facebook and/or Twitter
 * according to two stored flags. onReceive fills the fields and the static preference handles that
 * the posting helpers read, so those helpers only work when called from onReceive after that
 * setup.
 */
package com.valritix.motivationalquotes;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;

import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.ConfigurationBuilder;

public class AlarmReceiver extends BroadcastReceiver {
	String text;
	String author;
	String quote;
	Cursor quoteCursor;
	Cursor settingsCursor;
	DAO db;
	SharedPreferences mSharedPreferences;
	/**
	 * Assigned on every onReceive and read by isTwitterLoggedInAlready, updateTwitterStatus and
	 * the sharing checks at the end of onReceive.
	 */
	private static SharedPreferences facebookPreferences;
	private static SharedPreferences twitterPreferences;
	static String PREFERENCE_NAME = "twitter_oauth";
	static final String PREF_KEY_OAUTH_TOKEN = "oauth_token";
	static final String PREF_KEY_OAUTH_SECRET = "oauth_token_secret";
	static final String PREF_KEY_TWITTER_LOGIN = "isTwitterLogedIn";
	private ConnectionDetector connectionDetector;
	/**
	 * Read from string resources in onReceive and used by updateTwitterStatus to build the OAuth
	 * configuration.
	 */
	String TWITTER_CONSUMER_KEY;
	String TWITTER_CONSUMER_SECRET;
	Handler mHandler;
	ProgressDialog pDialog;

	@Override
	public void onReceive(final Context context, Intent arg1) {
		/*
		 * increment alarm time to next day
		 */
		mSharedPreferences = context.getSharedPreferences("MyPref",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor mSpEditor = mSharedPreferences.edit();
		// Falls back to the current time when no alarm time was saved, so the first run stores now
		// plus one day; for example, a stored 08:00 today becomes 08:00 tomorrow.
		Long current = mSharedPreferences.getLong("alarmTime",
				System.currentTimeMillis());
		mSpEditor.putLong("alarmTime", current + AlarmManager.INTERVAL_DAY);
		mSpEditor.commit();

		TWITTER_CONSUMER_KEY=context.getResources().getString(R.string.TWITTER_CONSUMER_KEY);
		TWITTER_CONSUMER_SECRET=context.getResources().getString(R.string.TWITTER_CONSUMER_SECRET);

		/*
		 * get random quote, send notification and send quote of the day to
		 * facebook and twitter
		 */
		// DAO
		db = new DAO(context);
		// The DAO's database field is only set by open(), so this must run before getQotdId.
		db.open();
		mHandler = new Handler();
		// Notification
		Bitmap picture = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.app_icon_medium);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				context).setTicker("Success Quotes").setLargeIcon(picture)
				.setSmallIcon(R.drawable.app_icon_small)
				.setContentTitle("Success Quotes")
				.setContentText("Quote of the day").setAutoCancel(true);

		// Random row from the quotes table; the same id is used below both for the saved QOTD
		// preference and to load the text that gets shared.
		int randQuoteId = db.getQotdId();

		// Facebook preferences
		facebookPreferences = context.getSharedPreferences("facebookPref",
				context.MODE_PRIVATE);
		// Twitter preferences
		twitterPreferences = context.getSharedPreferences("twitterPref",
				context.MODE_PRIVATE);

		// Shared Preferences
		mSpEditor = mSharedPreferences.edit();

		// Stored as a string, so readers of "QOTD" in MyPref get the id in text form.
		mSpEditor.putString("QOTD", String.valueOf(randQuoteId));
		mSpEditor.commit();

		// get settings
		settingsCursor = db.getSettings();
		// getSettings has already moved the cursor to its first row; only the exact string "1"
		// enables the notification and the sound.
		if (settingsCursor.getString(settingsCursor
				.getColumnIndex("notify_me")).equals("1")) {
			// Loads QuoteDialogActivity when the quote of the day notification
			// is clicked
			Intent resultIntent = new Intent(context, QuoteDialogActivity.class);
			resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Marks the launch as coming from the quote-of-the-day notification rather than a
			// normal open.
			resultIntent.putExtra("isQOTD", 1);

			TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
			// Adds the back stack for the Intent (but not the Intent itself)
			stackBuilder.addParentStack(QuoteDialogActivity.class);

			// Adds the Intent that starts the Activity to the top of the stack
			stackBuilder.addNextIntent(resultIntent);
			// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and refreshes its
			// extras each day.
			PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0,
					PendingIntent.FLAG_UPDATE_CURRENT);

			mBuilder.setContentIntent(resultPendingIntent);

			NotificationManager mNotificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// Fixed id 1, so a new day's notification replaces an earlier one still in the tray.
			mNotificationManager.notify(1, mBuilder.build());

			// play default notification sound
			Uri notification = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			Ringtone r = RingtoneManager.getRingtone(context, notification);
			r.play();
		}
		settingsCursor.close();

		// Fetches the writable database handle again before the quote query; closeDatabase follows
		// once text and author are read.
		db.open();
		quoteCursor = db.getOneQuote(String.valueOf(randQuoteId));
		text = quoteCursor.getString(quoteCursor
				.getColumnIndex("qu_text"));
		author = quoteCursor.getString(quoteCursor
				.getColumnIndex("au_name"));
		quoteCursor.close();
		db.closeDatabase();
		// Shared message format, for example "Be bold. - Author Name".
		quote = text + " - " + author;
		connectionDetector = new ConnectionDetector(context);
		// Nothing is shared when offline; the notification above is still shown.
		if (connectionDetector.isConnectingToInternet()) {
			// The first branch covers both flags set, the second only Facebook, the third only
			// Twitter; with neither flag set nothing is posted.
			if (facebookPreferences.getBoolean("share_f_qotd", false)
					&& twitterPreferences.getBoolean("share_t_qotd", false)) {
				// Post facebook
				PublishToFeedInBackground(quote);

				// Post twitter
				if (isTwitterLoggedInAlready()) {
					// In the both-flags case the tweet is only sent when the stored login flag is
					// true.
					updateTwitterStatus(quote);
				}
			} else if (facebookPreferences.getBoolean("share_f_qotd", false)
					&& !twitterPreferences.getBoolean("share_t_qotd", false)) {
				// Post facebook
				PublishToFeedInBackground(quote);
			} else if (!facebookPreferences.getBoolean("share_f_qotd", false)
					&& twitterPreferences.getBoolean("share_t_qotd", false)) {
				// Post twitter
				updateTwitterStatus(quote);
			}
		}
	}

	/**
	 * Function to update status
	 * */
	private Boolean updateTwitterStatus(String status) {
		Log.d("Tweet Text", "> " + status);

		try {
			// Builds a client from the consumer key pair read in onReceive plus the user's access
			// token pair saved in twitterPreferences.
			ConfigurationBuilder builder = new ConfigurationBuilder();
			builder.setOAuthConsumerKey(TWITTER_CONSUMER_KEY);
			builder.setOAuthConsumerSecret(TWITTER_CONSUMER_SECRET);

			// Access Token
			String access_token = twitterPreferences.getString(
					PREF_KEY_OAUTH_TOKEN, "");
			// Access Token Secret
			String access_token_secret = twitterPreferences.getString(
					PREF_KEY_OAUTH_SECRET, "");

			AccessToken accessToken = new AccessToken(access_token,
					access_token_secret);
			Twitter twitter = new TwitterFactory(builder.build())
					.getInstance(accessToken);

			// Update status
			Status response = twitter.updateStatus(status);
			Log.e("response", "r :" + response);

			Log.d("Status", "> " + response.getText());
			// The caller ignores the result; success and TwitterException both return null, and
			// failures are only logged.
			return null;
		} catch (TwitterException e) {
			// Error in updating status
			Log.d("Twitter Update Error", e.getMessage());
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Check user already logged in your application using twitter Login flag is
	 * fetched from Shared Preferences
	 * */
	private boolean isTwitterLoggedInAlready() {
		// return twitter login status from Shared Preferences
		return twitterPreferences.getBoolean(PREF_KEY_TWITTER_LOGIN, false);
	}

	private void PublishToFeedInBackground(String message) {
		Session session = Session.getActiveSession();
		// Posts only when the Facebook SDK already holds an opened session; otherwise the method
		// returns without posting or logging.
		if (session != null && session.isOpened()) {
			// Only logs the current session state before posting.
			onSessionStateChange(session, session.getState(), null);

			Bundle params = new Bundle();
			params.putString("message", message);

			// The callback just logs the Graph API result; nothing is retried after an error.
			Request.Callback callback = new Request.Callback() {
				public void onCompleted(Response response) {
					FacebookRequestError error = response.getError();
					if (error != null) {
						Log.e("facebook error", error.getErrorMessage());
					} else {
						Log.e("facebook error", "No errors");
					}
				}
			};
			// Post the message to the user's feed
			Request request = new Request(session, "me/feed", params,
					HttpMethod.POST, callback);

			// Execute the request asynchronously.
			RequestAsyncTask task = new RequestAsyncTask(request);
			// Runs the POST to the user's feed off the calling thread and returns at once, so
			// onReceive does not wait for it.
			task.execute();
		}
	}

	private void onSessionStateChange(Session session, SessionState state,
			Exception exception) {
		// Logs opened or closed; any other state is ignored, and the exception argument is unused.
		if (state.isOpened()) {
			Log.i("tag", "Logged in...");
		} else if (state.isClosed()) {
			Log.i("tag", "Logged out...");
		}
	}
}
