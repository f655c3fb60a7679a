/*
 * Fills every instance of the daily-saying home screen widget with today's Hicri date and hadis,
 * and makes a tap open MainActivity. The system reaches the shared private updateYaprak through
 * onUpdate with the ids it passes. Other code can call the public overload to refresh all
 * instances of this provider at once. The hadis comes from VARIABLE.faziletDBHelper, so that
 * helper must be set up before any update runs.
 */
package eu.eldarix.fazilet.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import eu.eldarix.fazilet.MainActivity;
import eu.eldarix.fazilet.R;
import eu.eldarix.fazilet.Schedule;
import eu.eldarix.fazilet.VARIABLE;
import eu.eldarix.fazilet.dao.Hadis;

public class FaziletGunuSozuWidget extends AppWidgetProvider {
  @Override
  public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    updateYaprak(context, appWidgetManager, appWidgetIds);
    super.onUpdate(context, appWidgetManager, appWidgetIds);
  }

  public static void updateYaprak(Context context) {
    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
    // Asks the manager for every id bound to this provider class. An empty array makes the update
    // loop do nothing.
    int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, FaziletGunuSozuWidget.class));
    updateYaprak(context, appWidgetManager, appWidgetIds);
  }

  private static void updateYaprak(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    try {
      for (int widget : appWidgetIds) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.gununsozu);
        // Request code 0 and the same intent are used for every instance, so all of them open
        // MainActivity the same way.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), 0);
        views.setOnClickPendingIntent(R.id.widget_tekli, pendingIntent);
        
        /**
         * Hicri date and hadis of the day
         */
        Schedule today = Schedule.today();
        // The Schedule's string form is the lookup key. If the helper is null or no hadis is
        // found, a NullPointerException is only logged, and since the try wraps the whole loop,
        // this widget and any later ids keep their previous views.
        Hadis hadis = VARIABLE.faziletDBHelper.getHadis(today.toString());
        views.setTextViewText(R.id.txtHicriWidget, today.getHicri());
        views.setTextViewText(R.id.hadisWidget, hadis.getHadis_icerik());

        appWidgetManager.updateAppWidget(widget, views);
      }
    } catch (NullPointerException ex) {
      Log.v("Fazilet Takvimi", "FaziletGunuSozuWidget NullPointerException: " + ex.getMessage());
    } catch (Exception e) {
      Log.v("Fazilet Takvimi", "FaziletGunuSozuWidget Exception: " + e.getMessage());
    } catch (StackOverflowError e) {
    }
  }
}
