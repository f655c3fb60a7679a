/*
 * Builds the full calendar-leaf widget: the city picked in WidgetSetting, today's prayer times
 * with the current one in red, the Hicri and Gregorian dates, and today's hadis. Like the calendar
 * widget, it resets VARIABLE.context and VARIABLE.settings, reads the city under "widget" plus the
 * widget id, and falls back to the default city. Month and weekday names come from string arrays
 * loaded once per update and shared by all instances.
 */
package eu.eldarix.fazilet.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.util.Log;
import android.widget.RemoteViews;

import eu.eldarix.fazilet.MainActivity;
import eu.eldarix.fazilet.R;
import eu.eldarix.fazilet.Schedule;
import eu.eldarix.fazilet.VARIABLE;
import eu.eldarix.fazilet.dao.Sehir;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

public class FaziletYaprakWidget extends AppWidgetProvider {
  private static final int[] textViews = {
		R.id.txtImsak,
		R.id.txtSabah,
		R.id.txtGunes,
		R.id.txtOglen,
		R.id.txtIkindi,
		R.id.txtAksam,
		R.id.txtYatsi};
  @Override
  public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    updateYaprak(context, appWidgetManager, appWidgetIds);
    super.onUpdate(context, appWidgetManager, appWidgetIds);
  }

  public static void updateYaprak(Context context) {
    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
    int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, FaziletYaprakWidget.class));
    updateYaprak(context, appWidgetManager, appWidgetIds);
  }
  
  private static void updateYaprak(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    try {
      VARIABLE.context = context.getApplicationContext();
      VARIABLE.settings = VARIABLE.context.getSharedPreferences("settingsFile", 0);

      SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
      
      // Indexed by Calendar.MONTH, which runs 0 to 11, so the array needs twelve names starting
      // with January.
      String[] aylar = context.getResources().getStringArray(R.array.aylar);
      // Indexed by Calendar.DAY_OF_WEEK, which runs 1 (Sunday) to 7 (Saturday), so the array needs
      // at least eight entries with index 0 unused. A shorter array throws on Saturdays and the
      // update is only logged.
      String[] gunler = context.getResources().getStringArray(R.array.gunler);

      for (int widget : appWidgetIds) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.tekli);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), 0);
        views.setOnClickPendingIntent(R.id.widget_tekli, pendingIntent);
        
        /**
         * Location Update
         */
        String sehir_id = VARIABLE.settings.getString("widget" + widget, "null");
        // An unset key reads as the literal "null". Any null from getSehir falls back to the
        // default city.
        Sehir selS = VARIABLE.faziletDBHelper.getSehir(sehir_id);
        if (selS == null) {
          selS = VARIABLE.faziletDBHelper.getDefault();
        }

        Schedule today = new Schedule(new GregorianCalendar(), "FaziletYaprakWidget");
        // A copy of the schedule's day, used only for the date fields, so the Schedule's own
        // calendar object is left as it is.
        GregorianCalendar time = (GregorianCalendar) today.getTheday().clone();
        GregorianCalendar[] schedule = today.getTimes(selS);
        
        views.setTextViewText(textViews[0], timeFormat.format(schedule[0].getTime()));
        views.setTextViewText(textViews[1], timeFormat.format(schedule[1].getTime()));
        views.setTextViewText(textViews[2], timeFormat.format(schedule[2].getTime()));
        // schedule[3] has no slot, so indexes 4 to 7 fill slots 3 to 6.
        views.setTextViewText(textViews[3], timeFormat.format(schedule[4].getTime()));
        views.setTextViewText(textViews[4], timeFormat.format(schedule[5].getTime()));
        views.setTextViewText(textViews[5], timeFormat.format(schedule[6].getTime()));
        views.setTextViewText(textViews[6], timeFormat.format(schedule[7].getTime()));
        
        views.setTextViewText(R.id.widgetLocation, selS.getSehir_adi());
        
        // schedule index 3 has no text view, so later indexes shift down by one
        for (short i = 0; i <= 7; i++) {
          // Example: currentIndex() 2 makes txtGunes red, while currentIndex() 3 leaves every slot
          // black.
          if (i == today.currentIndex()) {
            if (i != 11 && i != 3) {
              views.setTextColor(textViews[i>2?i-1:i], context.getResources().getColor(R.color.Red));
            }
          } 
          
          else {
            if (i != 11 && i != 3) {
              views.setTextColor(textViews[i>2?i-1:i], context.getResources().getColor(R.color.Black));
            }
          }
        }

        // The view with the count-down id receives the Hicri date from getHicri().
        views.setTextViewText(R.id.txtCountDown,
        					  today.getHicri()
                              );
        views.setTextViewText(R.id.widgetDay, time.get(GregorianCalendar.DAY_OF_MONTH)+"");
        // The localized pattern is filled with the month name, weekday name and year, then parsed
        // as HTML so any markup in it is rendered.
        views.setTextViewText(R.id.widgetTarih, 
                              Html.fromHtml(String.format(
                                                          context.getResources().getString(R.string.demoTarih),
                                                          aylar[time.get(GregorianCalendar.MONTH)],
                                                          gunler[time.get(GregorianCalendar.DAY_OF_WEEK)],
                                                          time.get(GregorianCalendar.YEAR)+""
                                                         )
                                           )
                             );
        
        // The hadis is keyed by the Schedule's string form. If none is found, the
        // NullPointerException skips updateAppWidget, so this widget keeps its old views and later
        // ids are not reached.
        views.setTextViewText(R.id.hadisWidget, VARIABLE.faziletDBHelper.getHadis(today.toString()).getHadis_icerik());
        appWidgetManager.updateAppWidget(widget, views);
      }
    } catch (NullPointerException ex) {
      Log.v("Fazilet Takvimi", "FaziletYaprakWidget NullPointerException: " + ex.getMessage());
    } catch (Exception e) {
      Log.v("Fazilet Takvimi", "FaziletYaprakWidget Exception: " + e.getMessage());
    }
  }
}
