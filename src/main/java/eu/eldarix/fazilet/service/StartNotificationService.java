/*
 * Handles a scheduled prayer-time wake-up on a background thread. It either schedules the next
 * notification or brings the running main activity to the front. Then, when alarms are switched
 * on, it uses the timeIndex and actualTime extras to decide how to alert the user: a full alarm
 * activity when the phone is idle, or a Notifier notification during a call. Indices listed in
 * CONSTANT.ALARM_AVOID never raise an alert, and a missing timeIndex only releases the wake lock.
 */
package eu.eldarix.fazilet.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.Log;

import eu.eldarix.fazilet.AlarmReceiverActivity;
import eu.eldarix.fazilet.CONSTANT;
import eu.eldarix.fazilet.MainActivity;
import eu.eldarix.fazilet.Notifier;
import eu.eldarix.fazilet.VARIABLE;
import eu.eldarix.fazilet.WakeLock;
import eu.eldarix.fazilet.receiver.StartNotificationReceiver;

public class StartNotificationService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		
		// The local Runnable captures the context and intent so the work runs off the main thread.
		final class StartNotificationTask implements Runnable{
			private Context context;
			private Intent intent;
			
			public StartNotificationTask(Context c, Intent i) {
				this.context = c;
				this.intent = i;
			}
			@Override
			public void run() {
				// Loads settings if the process was started without the app's normal
				// initialisation.
				if(VARIABLE.settings == null) {
					VARIABLE.settings = context.getSharedPreferences("settingsFile", 0);
				}
				
				// The next alarm is scheduled here only when MainActivity is not running;
				// otherwise the activity is reopened.
				if (!VARIABLE.mainActivityIsRunning) {
					StartNotificationReceiver.setNext(context);
				}
				else {
					Intent i = new Intent(context, MainActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
				}

				try{
					if (VARIABLE.settings.getInt(CONSTANT.SETTING_ALARM_ON_OFF, 0)==1) {
						// -1 marks an intent without a time index; only the wake lock is released
						// in that case.
						short timeIndex = intent.getShortExtra("timeIndex", (short) (-1));
						long actualTime = intent.getLongExtra("actualTime", 0);
						
						// no alert for these, so nothing else releases the lock
						if (timeIndex == -1 || CONSTANT.ALARM_AVOID.contains(timeIndex)) {
							WakeLock.release();
						}
						else {
							TelephonyManager telManager =(TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
							int callState = telManager.getCallState();
							// While the phone is ringing or in a call, a notification is used
							// instead of opening the alarm screen.
							if (callState == TelephonyManager.CALL_STATE_IDLE) {
								Intent notifier = new Intent(context, AlarmReceiverActivity.class);
								notifier.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
								notifier.putExtra("timeIndex", timeIndex);
								notifier.putExtra("actualTime", actualTime);
								startActivity(notifier);
							}
							else {
								Notifier.start(context, timeIndex, actualTime);
							}
						}
					}
					else {
						WakeLock.release();
					}
				} catch (NullPointerException e) {
					Log.v("Fazilet Takvimi", "StartNotificationService NullPointerException: " + e.getMessage());
					WakeLock.release();
				}
			}
			
		}
		new Thread(new StartNotificationTask(this, intent)).start();
	}
}
