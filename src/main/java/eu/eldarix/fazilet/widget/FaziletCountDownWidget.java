/*
 * For each widget id in an update, starts CountDownService with UPDATE at once and arms a
 * repeating alarm that sends the same service intent a minute later and each minute after. Both
 * paths build the intent in controlIntent, so the service always gets the widget id extra and the
 * per-widget data URI.
 */
package eu.eldarix.fazilet.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import eu.eldarix.fazilet.service.CountDownService;

/** The countdown widget: CountDownService fills it, and AlarmManager starts it again every minute. */
public class FaziletCountDownWidget extends AppWidgetProvider {
  @Override
  public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    for (int widget : appWidgetIds) {
      context.startService(controlIntent(context, CountDownService.UPDATE, widget));
      // RTC does not wake the device; an alarm due while asleep is delivered on waking. A later
      // update for the same widget replaces this alarm, since its PendingIntent matches.
      alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + 60000, 60000,
                                makeControlPendingIntent(context, CountDownService.UPDATE, widget));
    }
    super.onUpdate(context, appWidgetManager, appWidgetIds);
  }

  public static PendingIntent makeControlPendingIntent(Context context, String command, int appWidgetId) {
    // Request code 0 is shared by all widgets; FLAG_UPDATE_CURRENT refreshes the extras of an
    // existing matching PendingIntent.
    return PendingIntent.getService(context, 0, controlIntent(context, command, appWidgetId), PendingIntent.FLAG_UPDATE_CURRENT);
  }

  private static Intent controlIntent(Context context, String command, int appWidgetId) {
    Intent intent = new Intent(context, CountDownService.class);
    intent.setAction(command);
    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
    // a data URI per widget keeps each widget's PendingIntent apart
    intent.setData(Uri.parse("widget://countdown/" + appWidgetId));
    return intent;
  }
}
