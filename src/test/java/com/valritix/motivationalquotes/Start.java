/*
 * Keeps its own stack of activity controllers, with the top one last. Each step acts first. Then
 * settle pumps the main looper and builds whatever services and activities the app started,
 * pausing, stopping, restarting and destroying screens as the system would. views and texts
 * flatten a view tree into the text that steps match against and tests compare.
 */
package com.valritix.motivationalquotes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.Service;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The app's start: Robolectric is the phone, and this runner does the host's part. It runs the
 * steps of -Dsteps (';' between them, "launch" by default) and prints what the screen shows after
 * each: launch (the MAIN/LAUNCHER activity), boot (BOOT_COMPLETED), alarm (fires the next
 * scheduled alarm), notification (taps the last one), tap TEXT (the view or list row that shows
 * TEXT), type TEXT (into the text box shown), set PREFS KEY VALUE (a preference that the app's
 * missing settings screens would store). What the app starts, the host runs. The tests use it too.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	final List<ActivityController<? extends Activity>> screens = new ArrayList<ActivityController<? extends Activity>>();

	@Test
	public void run() throws Exception {
		for (String step : System.getProperty("steps", "launch").split(";")) {
			System.out.println("> " + step.trim());
			step(step.trim());
			// After each step it prints the top screen's texts, every scheduled alarm and every
			// active notification, so the effect of each step can be read from the output.
			if (!screens.isEmpty()) {
				System.out.println(top().getClass().getSimpleName() + ": " + texts(top().getWindow().getDecorView()));
			}
			for (ScheduledAlarm alarm : shadowOf(alarmManager()).getScheduledAlarms()) {
				System.out.println("alarm at " + new Date(alarm.triggerAtTime) + ", every " + alarm.interval
						+ " ms: " + shadowOf(alarm.operation).getSavedIntent().getComponent().getShortClassName());
			}
			for (StatusBarNotification posted : shadowOf(notificationManager()).getActiveNotifications()) {
				Bundle extras = posted.getNotification().extras;
				System.out.println("notification: " + extras.get("android.title") + " / " + extras.get("android.text"));
			}
		}
	}

	void step(String step) throws Exception {
		// The text after the first space; for a step with no space, indexOf gives -1 and arg is
		// the whole step.
		String arg = step.substring(step.indexOf(' ') + 1);
		if (step.equals("launch")) {
			// A new start of the app, as after its process ended; the database stays
			screens.clear();
			app().startActivity(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
		} else if (step.equals("boot")) {
			app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		} else if (step.equals("alarm")) {
			// the phone's notification sound, which Robolectric plays only once it is registered
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), RingtoneManager.getDefaultUri(
					RingtoneManager.TYPE_NOTIFICATION)), new ShadowMediaPlayer.MediaInfo(500, 0));
			shadowOf(alarmManager()).fireAlarm(shadowOf(alarmManager()).peekNextScheduledAlarm());
		} else if (step.equals("notification")) {
			StatusBarNotification[] posted = shadowOf(notificationManager()).getActiveNotifications();
			// Sends the content intent of the last posted notification; with none posted, the
			// index is -1 and this throws.
			posted[posted.length - 1].getNotification().contentIntent.send();
		} else if (step.startsWith("set ")) {
			// "set twitterPref oauth_token token" splits into the file twitterPref, the key
			// oauth_token and the value token; the limit of 3 keeps any spaces inside the value.
			String[] pref = arg.split(" ", 3);
			SharedPreferences.Editor editor = app().getSharedPreferences(pref[0], Context.MODE_PRIVATE).edit();
			if (pref[2].matches("true|false")) {
				editor.putBoolean(pref[1], Boolean.parseBoolean(pref[2]));
			} else {
				editor.putString(pref[1], pref[2]);
			}
			editor.commit();
		}
		// Every step then walks the top screen's views, but only steps that begin with "type " or
		// "tap " act on them. With no screen, views(null) is empty.
		for (View view : views(screens.isEmpty() ? null : top().getWindow().getDecorView())) {
			if (step.startsWith("type ") && view instanceof EditText && view.isShown()) {
				((EditText) view).setText(arg);
			} else if (step.startsWith("tap ") && view instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) view;
				for (int i = 0; i < list.getCount(); i++) {
					if (texts(list.getAdapter().getView(i, null, list)).startsWith(arg)) {
						list.performItemClick(null, i, i);
					}
				}
			} else if (step.startsWith("tap ") && view.isShown() && arg.equals(String.valueOf(
					view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription()))) {
				// Other views must match whole, by text or, when not a TextView, by content
				// description, and only while shown.
				view.performClick();
			}
		}
		settle();
	}

	// Runs what the app started, as the phone would, until nothing more happens
	void settle() throws Exception {
		// Sleep happens only in rounds that start nothing, at 50 ms each, so threads the app
		// starts, such as the updates download, get about a second in all to post back.
		for (int round = 0; round < 20; round++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent intent = shadowOf(app()).getNextStartedService();
			if (intent != null) {
				ServiceController<? extends Service> service = Robolectric.buildService(
						Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent);
				// An IntentService works on its own looper, which is read from the mServiceLooper
				// field and drained here before the main looper.
				if (service.create().startCommand(0, 1).get() instanceof IntentService) {
					shadowOf((Looper) ReflectionHelpers.getField(service.get(), "mServiceLooper")).idle();
				}
				shadowOf(Looper.getMainLooper()).idle();
				// Each started service is a fresh instance, destroyed after one command, and the
				// round restarts so that services run before activities.
				service.destroy();
				continue;
			}
			intent = shadowOf(app()).getNextStartedActivity();
			if (intent != null) {
				ActivityController<? extends Activity> below = screens.isEmpty() ? null : screens.get(screens.size() - 1);
				if (below != null) {
					below.pause();
				}
				screens.add(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
						.asSubclass(Activity.class), intent).setup());
				// A dialog leaves the screen below it in sight, paused but not stopped
				if (below != null && !top().getWindow().isFloating()) {
					below.stop();
				}
				continue;
			}
			// The loop iterates over a copy because finished screens are removed from the list
			// inside it.
			for (ActivityController<? extends Activity> screen : new ArrayList<ActivityController<? extends Activity>>(screens)) {
				if (screen.get().isFinishing()) {
					boolean wasTop = screen.get() == top();
					screens.remove(screen);
					(wasTop ? screen.pause().stop() : screen).destroy();
					// When the finished screen was on top, the new top is resumed. It is restarted
					// first only if it had been stopped, which happens when the closed screen was
					// not floating.
					if (wasTop && !screens.isEmpty()) {
						(screen.get().getWindow().isFloating() ? screens.get(screens.size() - 1)
								: screens.get(screens.size() - 1).restart()).resume();
					}
				}
			}
			Thread.sleep(50);
		}
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static AlarmManager alarmManager() {
		return (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
	}

	static NotificationManager notificationManager() {
		return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	Activity top() {
		return screens.get(screens.size() - 1).get();
	}

	// A view and all the views in it, but for the rows of lists
	static List<View> views(View view) {
		List<View> found = new ArrayList<View>();
		// Children are listed before the view itself. An AdapterView's children are skipped, since
		// texts renders its rows from the adapter instead.
		for (int i = 0; view instanceof ViewGroup && !(view instanceof AdapterView)
				&& i < ((ViewGroup) view).getChildCount(); i++) {
			found.addAll(views(((ViewGroup) view).getChildAt(i)));
		}
		if (view != null) {
			found.add(view);
		}
		return found;
	}

	// The texts that a view shows, each list row on a line of its own
	static String texts(View view) {
		String shown = "";
		for (View inner : views(view)) {
			if (inner.getVisibility() != View.VISIBLE) {
				continue;
			} else if (inner instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) inner;
				for (int i = 0; i < list.getCount(); i++) {
					// Each row is rendered anew from the adapter and trimmed, so the row texts
					// "Seneca " and "2 " become "\n  Seneca 2".
					shown += "\n  " + texts(list.getAdapter().getView(i, null, list)).trim();
				}
				// A list always ends with a newline, so an empty list renders as "\n".
				shown += "\n";
			} else if (inner instanceof TextView) {
				shown += ((TextView) inner).getText() + " ";
			} else if (inner.getContentDescription() != null) {
				shown += "[" + inner.getContentDescription() + "] ";
			}
		}
		return shown;
	}
}
