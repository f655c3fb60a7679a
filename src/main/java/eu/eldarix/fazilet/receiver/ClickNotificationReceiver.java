/*
 * On a tap of the alarm notification, stops it through Notifier and opens MainActivity;
 * FLAG_ACTIVITY_NEW_TASK is required to start an activity from a receiver's context.
 */
package eu.eldarix.fazilet.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import eu.eldarix.fazilet.MainActivity;
import eu.eldarix.fazilet.Notifier;

public class ClickNotificationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Notifier.stop();
		Intent main = new Intent(context, MainActivity.class);
		main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(main);
	}
}
