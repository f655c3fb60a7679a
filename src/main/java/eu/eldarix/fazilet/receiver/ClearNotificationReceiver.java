/*
 * On any broadcast it receives, ends the notification through Notifier.stop() without reading the
 * intent.
 */
package eu.eldarix.fazilet.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import eu.eldarix.fazilet.Notifier;

public class ClearNotificationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Notifier.stop();
	}
}
