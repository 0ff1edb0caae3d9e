/*
 * Fires the alarm GameActivity schedules and checks which reminder GameAlarmReceiver shows,
 * steering it through the last login time stored in preferences and the local hour set by the
 * default time zone. Every test starts at half past 19 local time, since setUp sets the zone
 * before the activity is built; tearDown restores the machine's zone. A shown reminder clears its
 * own flag, so it is not shown again on the next alarm until clearNotification sets the flag back.
 */
package com.talnovik.arkanoid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class GameAlarmReceiverTest {
	private static final long DAY = AlarmManager.INTERVAL_DAY;
	private final TimeZone saved = TimeZone.getDefault();
	private GameActivity activity;
	private SharedPreferences sp;
	private ShadowNotificationManager notifications;

	@Before
	public void setUp() throws Exception {
		localHour(19);
		activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		sp = activity.getSharedPreferences(GameAlarmReceiver.PACKAGE_NAME, Context.MODE_PRIVATE);
		notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(saved);
	}

	/** A zone without daylight saving in which the local time is now half past the given hour. */
	private static void localHour(int hour) {
		// Offset that moves now's UTC time of day to hour:30. At 10:00 UTC, 36000000 ms, hour 19
		// gives 68400000 + 1800000 - 36000000 = 34200000, 9.5 hours, so local time is 19:30.
		long offset = Math.floorMod(hour * 3600000L + 1800000L - System.currentTimeMillis() % DAY, DAY);
		// An offset over half a day is taken a day lower, keeping the zone within 12 hours of UTC
		// with the same local clock time: 17.5 hours becomes -6.5.
		TimeZone.setDefault(new SimpleTimeZone((int) (offset > DAY / 2 ? offset - DAY : offset), "test"));
	}

	private void lastLogin(long ago) {
		// The login time is stored as a string of milliseconds.
		sp.edit().putString(GameAlarmReceiver.LAST_TIME, "" + (System.currentTimeMillis() - ago)).commit();
	}

	private void fireAlarm() throws Exception {
		AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		// Sends the scheduled alarm's PendingIntent directly, then idles so the broadcast reaches
		// the receiver.
		shadowOf(am).peekNextScheduledAlarm().operation.send();
		shadowOf(activity.getMainLooper()).idle();
	}

	private String shownTitle() {
		return notifications.getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE);
	}

	@Test
	public void alarmShowsRewardADayAfterLogin() throws Exception {
		// Logged in exactly one day ago: a reward reminder, with either of its two titles.
		lastLogin(DAY);
		fireAlarm();
		assertEquals(1, notifications.size());
		String title = shownTitle();
		assertTrue(title.equals(activity.getString(R.string.notification_title_time_reward))
				|| title.equals(activity.getString(R.string.notification_title_daily_reward)));
		Notification notification = notifications.getAllNotifications().get(0);
		assertEquals(R.drawable.app_icon, notification.getSmallIcon().getResId());
		assertEquals(GameActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		// The reward flag is cleared and the recall flag left set, so the same alarm fired again
		// below shows nothing.
		assertFalse(sp.getBoolean(GameAlarmReceiver.SHOW_REWARD_NOTIFY, true));
		assertTrue(sp.getBoolean(GameAlarmReceiver.SHOW_RECALL_NOTIFY, false));

		((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		fireAlarm();
		assertEquals(0, notifications.size());
	}

	@Test
	public void alarmShowsRecallOnTheThirdDay() throws Exception {
		// Three days after login the recall reminder is shown instead, and only its flag is
		// cleared.
		lastLogin(3 * DAY);
		fireAlarm();
		assertEquals(activity.getString(R.string.notification_title_recall), shownTitle());
		assertFalse(sp.getBoolean(GameAlarmReceiver.SHOW_RECALL_NOTIFY, true));
		assertTrue(sp.getBoolean(GameAlarmReceiver.SHOW_REWARD_NOTIFY, false));
	}

	@Test
	public void nothingShownWithoutLoginWhenSwitchedOffOrOutsideTheHour() throws Exception {
		// Without a stored login time, no reminder is shown.
		fireAlarm();
		assertEquals(0, notifications.size());

		lastLogin(DAY);
		// A setting of 0 turns reminders off; 1 turns them back on.
		sp.edit().putInt(GameAlarmReceiver.SETTING_NOTIFICTION, 0).commit();
		fireAlarm();
		assertEquals(0, notifications.size());

		sp.edit().putInt(GameAlarmReceiver.SETTING_NOTIFICTION, 1).commit();
		// At 18:30 the alarm falls outside the reminder hour, so again nothing is shown.
		localHour(18);
		fireAlarm();
		assertEquals(0, notifications.size());
	}

	@Test
	public void clearNotificationCancelsAllAndSetsFlags() throws Exception {
		lastLogin(DAY);
		fireAlarm();
		assertEquals(1, notifications.size());
		// Cancels every notification and sets the reward flag back to true.
		activity.clearNotification();
		assertEquals(0, notifications.size());
		assertTrue(sp.getBoolean(GameAlarmReceiver.SHOW_REWARD_NOTIFY, false));
	}

	@Test
	public void isAfterDayMatchesOnlyThatCalendarDay() {
		GameAlarmReceiver receiver = new GameAlarmReceiver();
		long now = System.currentTimeMillis();
		// True only when the time falls on the calendar day n days before today: yesterday for 1,
		// not today and not two days ago.
		assertTrue(receiver.isAfterDay(1, now - DAY));
		assertFalse(receiver.isAfterDay(1, now));
		assertFalse(receiver.isAfterDay(1, now - 2 * DAY));
		assertTrue(receiver.isAfterDay(40, now - 40 * DAY));
	}
}
