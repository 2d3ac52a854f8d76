/*
 * Drives the quote-of-the-day path through the Start host. A boot schedules the daily alarm.
 * Firing the alarm stores a QOTD id and moves alarmTime on by a day, and it may post a
 * notification and share the quote. Tweets reach the replacement server on port 8080, so
 * ReplacementServer.statuses shows what was posted.
 */
package com.valritix.motivationalquotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.Session;
import com.facebook.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class QuoteOfTheDayTest {
	Start host = new Start();
	SharedPreferences myPref = Start.app().getSharedPreferences("MyPref", Context.MODE_PRIVATE);

	@Before
	public void setUp() throws Exception {
		UpdatesTest.startServer();
		// twitter4j reads this system property as its REST base, so its calls reach the local
		// server.
		System.setProperty("twitter4j.restBaseURL", "http://localhost:8080/1.1/");
		// Committed before the boot step, so the boot path finds this time already stored.
		myPref.edit().putLong("alarmTime", 1000000L).commit();
		host.step("boot");
	}

	@After
	public void tearDown() {
		UpdatesTest.server.stop(0);
		// The Facebook session is static state, so it is cleared here and the next test starts
		// logged out.
		Session.setActiveSession(null);
	}

	// "text - author" of the stored quote of the day
	String qotd() {
		// Uses a DAO of its own and fails when QOTD names no quote, since the empty cursor can't
		// be read.
		DAO db = new DAO(Start.app());
		db.open();
		Cursor quote = db.getOneQuote(myPref.getString("QOTD", ""));
		return quote.getString(quote.getColumnIndex("qu_text")) + " - " + quote.getString(quote.getColumnIndex("au_name"));
	}

	@Test
	public void bootSchedulesTheDailyAlarmAtTheStoredTime() {
		ScheduledAlarm alarm = shadowOf(Start.alarmManager()).peekNextScheduledAlarm();
		assertEquals(1000000L, alarm.triggerAtTime);
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
		assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void alarmStoresQuoteOfTheDayAndItsNotificationOpensIt() throws Exception {
		host.step("alarm");
		// One INTERVAL_DAY, 86400000 ms, after the stored 1000000.
		assertEquals(1000000L + 86400000L, myPref.getLong("alarmTime", 0));
		assertEquals(1, shadowOf(Start.notificationManager()).getActiveNotifications().length);
		host.step("notification");
		// The notification's intent marks the opened screen with isQOTD 1.
		assertEquals(1, host.top().getIntent().getIntExtra("isQOTD", 0));
		assertEquals(qotd(), ((TextView) host.top().findViewById(R.id.quoteText)).getText() + " - "
				+ ((TextView) host.top().findViewById(R.id.quoteAuthor)).getText());
		// No share flag is set, so nothing reaches Twitter.
		assertTrue(ReplacementServer.statuses.isEmpty());
	}

	@Test
	public void alarmPostsNoNotificationWhenNotifyMeIsOff() throws Exception {
		new DAO(Start.app()).updateSetting("notify_me", "0");
		host.step("alarm");
		assertEquals(0, shadowOf(Start.notificationManager()).getActiveNotifications().length);
		assertEquals(1000000L + 86400000L, myPref.getLong("alarmTime", 0));
		// Called only so that the test fails if the stored QOTD names no quote.
		qotd(); // the stored QOTD is an existing quote
	}

	@Test
	public void alarmSharesToTwitterByTheFlags() throws Exception {
		host.step("set twitterPref share_t_qotd true");
		host.step("set twitterPref oauth_token token");
		host.step("set twitterPref oauth_token_secret secret");
		host.step("alarm");
		// With only the Twitter flag and tokens set, the alarm tweets "text - author" once.
		assertEquals(Arrays.asList(qotd()), ReplacementServer.statuses);
		// with both flags, Twitter only once logged in
		host.step("set facebookPref share_f_qotd true");
		host.step("alarm");
		assertEquals(1, ReplacementServer.statuses.size());
		host.step("set twitterPref isTwitterLogedIn true");
		host.step("alarm");
		assertEquals(qotd(), ReplacementServer.statuses.get(1));
	}

	@Test
	public void alarmSharesToFacebookOnlyWithAnOpenSession() throws Exception {
		List<Runnable> requests = new ArrayList<Runnable>();
		// Facebook requests go out through AsyncTask; the override queues them in requests instead
		// of running them, so they can be counted.
		ShadowPausedAsyncTask.overrideExecutor(requests::add);
		host.step("set facebookPref share_f_qotd true");
		host.step("alarm");
		// Without an open session, the alarm sends nothing to Facebook.
		assertEquals(0, requests.size());
		// The Facebook SDK needs an application id before a session can be opened.
		Settings.setApplicationId("1");
		Session.openActiveSessionWithAccessToken(Start.app(), AccessToken.createFromExistingAccessToken("token",
				null, null, null, null), null);
		host.step("alarm");
		assertEquals(1, requests.size());
		// The Facebook flag alone never tweets.
		assertTrue(ReplacementServer.statuses.isEmpty());
	}
}
