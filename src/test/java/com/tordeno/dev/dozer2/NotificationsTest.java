/*
 * Checks the game's scheduled notifications under Robolectric. Each test launches MainActivity,
 * sets an alarm through one of its Set...Alarm methods, and reads the shadow AlarmManager for the
 * trigger time and the number of pending alarms. The fire helper delivers the single pending
 * alarm, drains the main looper so the receiver's work runs, and then looks up the posted
 * notification by id in the shadow NotificationManager. A test that changes the default time zone
 * restores it in a finally block, because every later test in the same JVM shares that default.
 */
package com.tordeno.dev.dozer2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.tordeno.dev.raz0r.RazorNativeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest
{
	private MainActivity activity;
	private ShadowAlarmManager alarms;

	@Before
	public void launch()
	{
		// setup() takes the activity through create, start and resume, so onCreate has built its
		// services before any test uses them.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		alarms = shadowOf((AlarmManager)activity.getSystemService(Context.ALARM_SERVICE));
	}

	/** Fires the only pending alarm as AlarmManager would, and returns the notification with that id. */
	private Notification fire(int id)
	{
		List<ShadowAlarmManager.ScheduledAlarm> pending = alarms.getScheduledAlarms();
		// Requiring exactly one pending alarm makes get(0) the alarm the test has just set.
		assertEquals(1, pending.size());
		alarms.fireAlarm(pending.get(0));
		// The receiver's work may be posted to the main looper, so idling runs it before the
		// notification is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager manager = (NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getNotification(id);
		// Every fired alarm must post the app's notification icon, and tapping it must open
		// MainActivity.
		assertEquals(R.drawable.notificationicon, notification.getSmallIcon().getResId());
		assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		return notification;
	}

	@Test
	public void goldLimitAlarmPostsTheCoinLimitNotification()
	{
		long before = System.currentTimeMillis();
		activity.SetGoldLimitAlarm(90);
		// The trigger time is read back, not computed, so the check brackets it: it must lie
		// between 90000 ms after the clock before the call and 90000 ms after the clock now, which
		// allows for the time the call itself takes.
		long when = alarms.peekNextScheduledAlarm().triggerAtTime;
		assertTrue(when >= before + 90000 && when <= System.currentTimeMillis() + 90000);

		Notification notification = fire(MainActivity.NOTIFICATION_GOLD_LIMIT_ID);
		assertEquals("dozer2", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Your coin limit has been reached", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void dailyBonusAlarmPostsItsTitleAndBody()
	{
		activity.SetUdderOfferAlarm("Udder offer!", "Your daily bonus is waiting");

		Notification notification = fire(MainActivity.NOTIFICATION_DAILY_BONUS_ID);
		// The expected daily-bonus title is the app name, then a space, then the title that was
		// passed in.
		assertEquals("dozer2 Udder offer!", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Your daily bonus is waiting", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void aNewAlarmReplacesTheReceiversOldOneAndNoSecondsKeepsIt()
	{
		activity.SetGoldLimitAlarm(60);
		long first = alarms.peekNextScheduledAlarm().triggerAtTime;
		// A wait of zero or below is expected to leave the 60-second alarm in place, neither
		// replacing nor cancelling it.
		activity.SetGoldLimitAlarm(0);
		activity.SetGoldLimitAlarm(-5);
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertEquals(first, alarms.peekNextScheduledAlarm().triggerAtTime);

		activity.SetUdderOfferAlarm("a", "b");
		// The second offer alarm replaces the first, so only two alarms remain: the gold-limit one
		// and one daily-bonus one.
		activity.SetUdderOfferAlarm("c", "d");
		assertEquals(2, alarms.getScheduledAlarms().size());

		// CancelAlarm rebuilds the intent from the action stored for this receiver. It removes
		// only the daily-bonus alarm, and the gold-limit alarm keeps its first trigger time.
		RazorNativeActivity.CancelAlarm(activity, DailyBonusReceiver.class);
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertEquals(first, alarms.peekNextScheduledAlarm().triggerAtTime);
	}

	@Test
	public void aWaitOfMonthsLandsThatFarAhead()
	{
		// Thirty days is 2,592,000 seconds. Multiplying by 1000L keeps the sum in long arithmetic,
		// because 2,592,000,000 ms would overflow an int.
		int thirtyDays = 30 * 24 * 60 * 60;
		long before = System.currentTimeMillis();
		activity.SetGoldLimitAlarm(thirtyDays);
		assertTrue(alarms.peekNextScheduledAlarm().triggerAtTime >= before + thirtyDays * 1000L);
	}

	@Test
	public void anAfternoonCallLandsJustAfterMidnight()
	{
		TimeZone zone = TimeZone.getDefault();
		try
		{
			// A zone where it is now 15:xx.
			int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
			// This is the hour shift that makes the local time 15, folded into -12..+11. At 10
			// UTC, (15 - 10 + 36) % 24 - 12 = 17 - 12 = 5, giving GMT+05:00. At 03 UTC it is 48 %
			// 24 - 12 = -12, and 3 - 12 wraps to 15 on the day before.
			int offset = ((15 - utcHour + 36) % 24) - 12;
			// %+03d gives a signed two-digit hour, such as GMT+05:00 or GMT-12:00.
			TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));

			activity.SetUdderOfferAlarm("a", "b");

			// The expected trigger is one second past the coming midnight in that zone, and the
			// alarm must fall within the second that follows.
			Calendar midnight = Calendar.getInstance();
			midnight.add(Calendar.DAY_OF_MONTH, 1);
			midnight.set(Calendar.HOUR_OF_DAY, 0);
			midnight.set(Calendar.MINUTE, 0);
			midnight.set(Calendar.SECOND, 1);
			midnight.set(Calendar.MILLISECOND, 0);
			long when = alarms.peekNextScheduledAlarm().triggerAtTime;
			assertTrue(when >= midnight.getTimeInMillis() && when < midnight.getTimeInMillis() + 1000);
		}
		finally
		{
			// Restores the shared default zone even when an assertion fails.
			TimeZone.setDefault(zone);
		}
	}
}
