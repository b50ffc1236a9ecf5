/*
 * Checks how GCMManager turns local notifications into alarms. Only one alarm is scheduled at a
 * time, for the earliest registered time, and firing it shows that message and schedules the next.
 * Each test starts from clearAllNotification and a fixed now, so every time is an offset from it.
 */
package com.calvotor.PhantasyStarOnline2es;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;

import com.calvotor.PhantasyStarOnline2es.gcm.GCMManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {
	private final GCMManager gcm = GCMManager.getInstance();
	private ShadowAlarmManager alarms;
	private long now;

	@Before
	public void startGame() {
		Game.start();
		gcm.clearAllNotification();
		alarms = shadowOf((AlarmManager) Game.context().getSystemService(Context.ALARM_SERVICE));
		now = System.currentTimeMillis();
	}

	private String fireNextAlarm() {
		// Fires the next alarm, runs the posted work, and reads the text of notification id 0,
		// which each fired alarm is expected to replace.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		Game.idle();
		Notification shown = Game.notifications().getNotification(0);
		return String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	@Test
	public void alarmAtEarliestTimeShowsDueMessageAndClearCancelsAll() {
		gcm.registLocalNotification(now + 60_000, "Stamina full");
		// Registered second but due first, so now - 1 becomes the one scheduled alarm.
		gcm.registLocalNotification(now - 1, "Daily quest");

		assertEquals(1, alarms.getScheduledAlarms().size());
		assertEquals(now - 1, alarms.peekNextScheduledAlarm().getTriggerAtMs());
		assertEquals("Daily quest", fireNextAlarm());
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertEquals(now + 60_000, alarms.peekNextScheduledAlarm().getTriggerAtMs());

		gcm.clearAllNotification();
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		assertEquals(0, Game.notifications().size());
	}

	@Test
	public void severalDueMessagesAreShownOneAlarmEach() {
		gcm.registLocalNotification(now - 2_000, "first");
		gcm.registLocalNotification(now - 1_000, "second");
		gcm.registLocalNotification(now + 60_000, "later");

		Set<String> shown = new HashSet<>();
		shown.add(fireNextAlarm());
		shown.add(fireNextAlarm());
		// Compared as a set, so the test does not fix which of the two overdue messages fires
		// first.
		assertEquals(Set.of("first", "second"), shown);
		assertEquals(now + 60_000, alarms.peekNextScheduledAlarm().getTriggerAtMs());
	}
}
