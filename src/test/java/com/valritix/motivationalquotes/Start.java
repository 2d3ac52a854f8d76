package com.valritix.motivationalquotes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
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
import java.util.List;

/**
 * The app's start: Robolectric is the phone here, and this runner does the host's part. It runs
 * the steps given in -Dsteps (';' between them; "launch" by default) and prints what the screen
 * shows after each: launch (the MAIN/LAUNCHER activity), boot (BOOT_COMPLETED), alarm (fires the
 * next scheduled alarm), notification (taps the last notification), tap TEXT (a view or list row
 * showing TEXT), type TEXT (into the visible text box), set PREFS KEY VALUE (a preference that the
 * app's missing settings screens would store). What the app starts, the host runs.
 * The tests use its host parts too.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	static final List<ActivityController<? extends Activity>> screens = new ArrayList<ActivityController<? extends Activity>>();

	@Test
	public void run() throws Exception {
		for (String step : System.getProperty("steps", "launch").split(";")) {
			step = step.trim();
			String arg = step.substring(step.indexOf(' ') + 1);
			System.out.println("> " + step);
			if (step.equals("launch")) {
				Context app = RuntimeEnvironment.getApplication();
				app.startActivity(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
			} else if (step.equals("boot")) {
				RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
			} else if (step.equals("alarm")) {
				registerNotificationSound();
				shadowOf(alarmManager()).fireAlarm(shadowOf(alarmManager()).peekNextScheduledAlarm());
			} else if (step.equals("notification")) {
				StatusBarNotification[] posted = shadowOf(notificationManager()).getActiveNotifications();
				posted[posted.length - 1].getNotification().contentIntent.send();
			} else if (step.startsWith("tap ")) {
				tap(arg);
			} else if (step.startsWith("set ")) {
				String[] pref = arg.split(" ", 3);
				SharedPreferences.Editor editor = RuntimeEnvironment.getApplication()
						.getSharedPreferences(pref[0], Context.MODE_PRIVATE).edit();
				if (pref[2].matches("true|false")) {
					editor.putBoolean(pref[1], Boolean.parseBoolean(pref[2]));
				} else {
					editor.putString(pref[1], pref[2]);
				}
				editor.commit();
			} else if (step.startsWith("type ")) {
				for (View view : views(top().getWindow().getDecorView())) {
					if (view instanceof EditText && view.isShown()) {
						((EditText) view).setText(arg);
					}
				}
			}
			settle();
			print();
		}
	}

	// Runs what the app started, as the phone would, until nothing more happens
	static void settle() throws Exception {
		for (int round = 0; round < 20; round++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			if (intent != null) {
				runService(intent);
				continue;
			}
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (intent != null) {
				if (!screens.isEmpty()) {
					screens.get(screens.size() - 1).pause().stop();
				}
				screens.add(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
						.asSubclass(Activity.class), intent).setup());
				continue;
			}
			for (ActivityController<? extends Activity> screen : new ArrayList<ActivityController<? extends Activity>>(screens)) {
				if (screen.get().isFinishing()) {
					boolean wasTop = screen == screens.get(screens.size() - 1);
					screens.remove(screen);
					(wasTop ? screen.pause().stop() : screen).destroy();
					if (wasTop && !screens.isEmpty()) {
						screens.get(screens.size() - 1).restart().resume();
					}
				}
			}
			Thread.sleep(50);
		}
	}

	static void runService(Intent intent) throws Exception {
		ServiceController<? extends Service> controller = Robolectric.buildService(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent);
		Service service = controller.create().startCommand(0, 1).get();
		if (service instanceof IntentService) {
			shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();
		}
		shadowOf(Looper.getMainLooper()).idle();
		controller.destroy();
	}

	// The phone's notification sound, which Robolectric has only once it is registered
	static void registerNotificationSound() {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
				RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)),
				new ShadowMediaPlayer.MediaInfo(500, 0));
	}

	static Activity top() {
		return screens.get(screens.size() - 1).get();
	}

	static AlarmManager alarmManager() {
		return (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
	}

	static NotificationManager notificationManager() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	// The views of the top screen, the rows of its lists included
	static List<View> views(View view) {
		List<View> found = new ArrayList<View>();
		found.add(view);
		for (int i = 0; view instanceof ViewGroup && !(view instanceof AdapterView) && i < ((ViewGroup) view).getChildCount(); i++) {
			found.addAll(views(((ViewGroup) view).getChildAt(i)));
		}
		return found;
	}

	static void tap(String text) {
		for (View view : views(top().getWindow().getDecorView())) {
			if (view instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) view;
				for (int i = 0; i < list.getCount(); i++) {
					if (texts(list.getAdapter().getView(i, null, list)).trim().startsWith(text)) {
						list.performItemClick(null, i, i);
					}
				}
			} else if (view.isShown() && text.equals(String.valueOf(view instanceof TextView
					? ((TextView) view).getText() : view.getContentDescription()))) {
				view.performClick();
			}
		}
	}

	// The texts a view shows, each list row on a line of its own
	static String texts(View view) {
		String shown = "";
		if (view.getVisibility() != View.VISIBLE) {
			return shown;
		} else if (view instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) view;
			for (int i = 0; i < list.getCount(); i++) {
				shown += "\n  " + texts(list.getAdapter().getView(i, null, list)).trim();
			}
			shown += "\n";
		} else if (view instanceof TextView) {
			shown = ((TextView) view).getText() + " ";
		} else if (view.getContentDescription() != null) {
			shown = "[" + view.getContentDescription() + "] ";
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				shown += texts(((ViewGroup) view).getChildAt(i));
			}
		}
		return shown;
	}

	static void print() {
		if (!screens.isEmpty()) {
			System.out.println(top().getClass().getSimpleName() + ": " + texts(top().getWindow().getDecorView()));
		}
		for (ScheduledAlarm alarm : shadowOf(alarmManager()).getScheduledAlarms()) {
			System.out.println("alarm at " + new java.util.Date(alarm.triggerAtTime) + " every "
					+ alarm.interval + " ms: " + shadowOf(alarm.operation).getSavedIntent().getComponent().getShortClassName());
		}
		for (StatusBarNotification posted : shadowOf(notificationManager()).getActiveNotifications()) {
			System.out.println("notification: " + posted.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE)
					+ " / " + posted.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT));
		}
	}
}
