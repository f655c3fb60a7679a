/*
 * Schedules and receives the alarm for the next entry of today's Schedule. setNext picks the next
 * index and set moves that time earlier by the configured delay. set refreshes widgets and the
 * calendar, then registers a wake-up alarm aimed back at this receiver. When the alarm fires,
 * onReceive takes a wake lock and starts StartNotificationService with the alarm's extras.
 */
package eu.eldarix.fazilet.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import eu.eldarix.fazilet.CONSTANT;
import eu.eldarix.fazilet.Schedule;
import eu.eldarix.fazilet.VARIABLE;
import eu.eldarix.fazilet.WakeLock;
import eu.eldarix.fazilet.service.StartNotificationService;

import java.util.Calendar;

public class StartNotificationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The alarm wakes the app here; the alarm screen or the notification releases the lock.
		WakeLock.acquire(context);

		// Final copies let the anonymous thread reach the broadcast's context and intent; the
		// service receives the intent's extras.
		final Context serviceContext = context;
		final Intent serviceIntent = intent;
		Thread serviceRunner = new Thread() {
			public void run() {
				serviceContext.startService(new Intent(serviceContext, StartNotificationService.class).putExtras(serviceIntent));
			}
		};
		serviceRunner.start();
	}

	public static void setNext(Context context) {
		Log.v("Fazilet Takvimi", "StartNotificationReceiver.setNext()");
		// Any exception is logged and swallowed, so set is not reached and no alarm is registered.
		try {
			Schedule today = Schedule.today();
			short nextTimeIndex = today.nextTimeIndex();
			set(context, nextTimeIndex, today.getTimes()[nextTimeIndex]);
		} catch (NullPointerException e) {
			Log.v("Fazilet Takvimi", "StartNotificationReceiver.setNext() NullPointerException: "+ e.getMessage());
		} catch (Exception e) {
			Log.v("Fazilet Takvimi", "StartNotificationReceiver.setNext() Exception: "+ e.getMessage());
		}
	}
	
	private static void set(Context context, short timeIndex, Calendar actualTime) {
		Log.v("Fazilet Takvimi", "StartNotificationReceiver.set("+ timeIndex +")");
		// a copy: the delay must not move the time cached in Schedule.today()
		final Calendar time = (Calendar) actualTime.clone();
		// Values 1 to 6 move the alarm 5, 10, 15, 30, 45 or 60 minutes earlier; any other value
		// keeps the time. A 05:40 entry with setting 3 alarms at 05:25.
		int delay = VARIABLE.settings.getInt(CONSTANT.SETTING_ALARM_DELAY, 0);
		if(delay == 1) {
			time.add(Calendar.MINUTE, -5);
		} else if(delay == 2) {
			time.add(Calendar.MINUTE, -10);
		} else if(delay == 3) {
			time.add(Calendar.MINUTE, -15);
		} else if(delay == 4) {
			time.add(Calendar.MINUTE, -30);
		} else if(delay == 5) {
			time.add(Calendar.MINUTE, -45);
		} else if(delay == 6) {
			time.add(Calendar.MINUTE, -60);
		}

		VARIABLE.updateWidgets(context);
		VARIABLE.updateTakvim(context);

		// Only a time not yet passed is scheduled; request code 0 with FLAG_CANCEL_CURRENT
		// replaces any alarm pending from this receiver. The actualTime extra carries the shifted
		// time.
		if(!Calendar.getInstance().after(time)) {
			Intent intent = new Intent(context, StartNotificationReceiver.class);
			intent.putExtra("timeIndex", timeIndex);
			intent.putExtra("actualTime", time.getTimeInMillis());
			PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			am.set(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), pIntent);
		}
	}
}
