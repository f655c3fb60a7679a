/*
 * Tests the alarm chain on Robolectric: StartNotificationReceiver.setNext schedules an RTC_WAKEUP
 * alarm for the default city's next time, the receiver takes the wake lock and starts
 * StartNotificationService, and the service opens AlarmReceiverActivity when the phone is idle,
 * posts a notification during a call, or lets the lock go when no alert follows. The tests share
 * the application and the settings preferences, which each test writes through settings() before
 * running the code under test.
 */
package eu.eldarix.fazilet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.PowerManager;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import eu.eldarix.fazilet.receiver.ClearNotificationReceiver;
import eu.eldarix.fazilet.receiver.ClickNotificationReceiver;
import eu.eldarix.fazilet.receiver.StartNotificationReceiver;
import eu.eldarix.fazilet.service.StartNotificationService;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;

/** The alarms. */
public class AlarmTest extends FaziletTestCase {

    final Application app = RuntimeEnvironment.getApplication();

    /**
     * commit() writes synchronously, so the code under test reads the new value at once.
     */
    void settings(String key, int value) {
        VARIABLE.settings.edit().putInt(key, value).commit();
    }

    /** Runs r, then waits for the threads it started. */
    static void andWait(Runnable r) throws InterruptedException {
        // Threads started and already ended before the second snapshot need no join; each new live
        // one is joined for up to 10 s.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        r.run();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(t)) {
                t.join(10000);
            }
        }
    }

    /**
     * The call state set here decides, in the service, between the alarm screen (idle) and a
     * notification (off-hook).
     */
    void alarmsOnWithCallState(int state) throws InterruptedException {
        addCity("1", "İstanbul", true);
        addTimes("1", 0, 1, timesAround(3));
        settings(CONSTANT.SETTING_ALARM_ON_OFF, 1);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
    }

    /**
     * Starts the service for timeIndex with actualTime 12:34 today, waits for its threads and
     * returns the activity it started, or null when it started none.
     */
    Intent startService(short timeIndex) throws InterruptedException {
        Intent i = new Intent(app, StartNotificationService.class).putExtra("timeIndex", timeIndex).putExtra("actualTime", at(0, "12:34"));
        andWait(() -> Robolectric.buildService(StartNotificationService.class, i).create().startCommand(0, 1));
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void theAlarmAtTheNextTimeRunsTheServiceAndNoneIsSetForAPastTime() throws Exception {
        // Skips the last two seconds of a minute so the clock's minute does not change while the
        // times are built and the alarm is set.
        while (new GregorianCalendar().get(Calendar.SECOND) > 57) {
            Thread.sleep(100);
        }
        String[] t = timesAround(3);
        addCity("1", "İstanbul", true);
        addCity("2", "Ankara", false);
        addTimes("1", 0, 1, t);
        // The non-default city's other times must not be scheduled; the alarm below is at the
        // default city's time.
        addTimes("2", 0, 1, OTHER_TIMES);
        StartNotificationReceiver.setNext(app);

        ScheduledAlarm alarm = nextAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // Index 4, öğle, is the default city's next time, so the trigger equals that time today.
        assertEquals(at(0, t[4]), alarm.triggerAtTime);
        final Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(StartNotificationReceiver.class.getName(), fired.getComponent().getClassName());

        andWait(() -> new StartNotificationReceiver().onReceive(app, fired));
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(StartNotificationService.class.getName(), service.getComponent().getClassName());
        // The receiver passes on the time index and exact time from the alarm's intent.
        assertEquals(4, service.getShortExtra("timeIndex", (short) -1));
        assertEquals(at(0, t[4]), service.getLongExtra("actualTime", 0));

        // 5 minutes before a time a minute away is past
        settings(CONSTANT.SETTING_ALARM_DELAY, 1);
        StartNotificationReceiver.setNext(app);
        // No alarm is set for a trigger already in the past.
        assertNull(nextAlarm());
    }

    @Test
    public void theDelayIsTakenOnceFromTomorrowsImsak() throws Exception {
        addCity("1", "İstanbul", true);
        addTimes("1", 0, 0, timesAround(7));
        addTimes("1", 1, 1, TIMES);
        settings(CONSTANT.SETTING_ALARM_DELAY, 4);
        // each return to the main screen sets the next alarm again
        for (int i = 0; i < 2; i++) {
            StartNotificationReceiver.setNext(app);
            ScheduledAlarm alarm = nextAlarm();
            // Both passes give the same trigger, so setting the alarm again does not subtract the
            // delay a second time.
            assertEquals(at(1, "05:30"), alarm.triggerAtTime);
            // Index 11 is the next day's imsak.
            assertEquals(11, shadowOf(alarm.operation).getSavedIntent().getShortExtra("timeIndex", (short) -1));
        }
    }

    @Test
    public void whenIdleTheServiceOpensTheAlarmScreenForPrayersOnlyAndOnlyWithAlarmsOn() throws Exception {
        alarmsOnWithCallState(TelephonyManager.CALL_STATE_IDLE);

        Intent screen = startService((short) 4);
        assertEquals(AlarmReceiverActivity.class.getName(), screen.getComponent().getClassName());
        assertEquals(4, screen.getShortExtra("timeIndex", (short) -1));
        assertEquals(at(0, "12:34"), screen.getLongExtra("actualTime", 0));
        assertNotNull(nextAlarm()); // the service sets the next alarm too

        // with no alert to follow, the alarm's wake lock is let go
        WakeLock.acquire(app);
        // Index 2, gunes, is in ALARM_AVOID: no screen opens and the lock is released.
        assertNull(startService((short) 2));
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        settings(CONSTANT.SETTING_ALARM_ON_OFF, 0);
        WakeLock.acquire(app);
        // With alarms off even a prayer time opens nothing, and the lock is still released.
        assertNull(startService((short) 4));
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void duringACallTheServicePostsANotificationThatClickAndClearRemove() throws Exception {
        alarmsOnWithCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // During a call no screen opens; the service posts a notification instead.
        assertNull(startService((short) 4));
        Notification n = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Öğle vakti geldi", n.tickerText.toString());
        Intent click = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(ClickNotificationReceiver.class.getName(), click.getComponent().getClassName());
        // Clicking removes the notification and starts MainActivity.
        new ClickNotificationReceiver().onReceive(app, click);
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The next day's imsak also posts a notification; its delete intent goes to
        // ClearNotificationReceiver, which removes it.
        startService((short) 11);
        n = shadowOf(manager).getAllNotifications().get(0);
        Intent clear = shadowOf(n.deleteIntent).getSavedIntent();
        assertEquals(ClearNotificationReceiver.class.getName(), clear.getComponent().getClassName());
        new ClearNotificationReceiver().onReceive(app, clear);
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }

    /**
     * Sets the sound and vibrate settings, takes the wake lock as the receiver would and opens the
     * alarm screen for yatsi at 19:05 today.
     */
    AlarmReceiverActivity alarmScreen(int sound, int vibrate) {
        settings(CONSTANT.SETTING_ALARM_SOUND, sound);
        settings(CONSTANT.SETTING_ALARM_VIBRATE, vibrate);
        WakeLock.acquire(app);
        Intent i = new Intent(app, AlarmReceiverActivity.class).putExtra("timeIndex", (short) 7).putExtra("actualTime", at(0, "19:05"));
        return Robolectric.buildActivity(AlarmReceiverActivity.class, i).setup().get();
    }

    @Test
    public void theAlarmScreenNamesTheTimePlaysTheChosenSoundVibratesAndStopsAll() throws Exception {
        // Gives every source a default MediaInfo so the shadow player can prepare and play it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());

        AlarmReceiverActivity beep = alarmScreen(1, 0);
        // Sound 1 picks R.raw.beep; vibrate 0 leaves the vibrator off.
        assertEquals(R.raw.beep, shadowOf((MediaPlayer) get(beep, "mPlayer")).getSourceResId());
        assertFalse(shadowOf((Vibrator) beep.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

        AlarmReceiverActivity activity = alarmScreen(3, 1);
        assertEquals("Yatsı", ((TextView) activity.findViewById(R.id.alarmName)).getText().toString());
        assertEquals("19:05", ((TextView) activity.findViewById(R.id.alarmTime)).getText().toString());
        MediaPlayer player = (MediaPlayer) get(activity, "mPlayer");
        assertEquals(R.raw.alarm, shadowOf(player).getSourceResId());
        assertTrue(player.isPlaying());
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());

        activity.findViewById(R.id.btnStopAlarm).performClick();
        // Stop releases the player (END state), cancels the vibration, lets the wake lock go and
        // finishes the screen.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertTrue(shadowOf(vibrator).isCancelled());
        assertFalse(lock.isHeld());
        assertTrue(activity.isFinishing());
    }
}
