/*
 * Fills a daily timetable of eight TextViews with the day's prayer times and marks the current one
 * in red. Callers use the static set method, which stores the context, schedule and view map in
 * static fields and then starts the service. onStart reads those fields, so it depends on set
 * having been called first.
 */
package eu.eldarix.fazilet.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.widget.TextView;

import eu.eldarix.fazilet.R;
import eu.eldarix.fazilet.Schedule;
import eu.eldarix.fazilet.model.Vakit;

import java.util.HashMap;

public class FillDailyTimetableService extends Service {
	private static Context parent = null;
	private static Schedule day;
	/**
	 * Keys are Short, so lookups must use short values; an int key would box to Integer and find
	 * nothing.
	 */
	private static HashMap <Short, TextView> timetable;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	@Deprecated
	public void onStart(Intent intent, int startId) {
		try {
			Vakit[] tmp = day.getDayPrayers();
			// Rows 0 to 7 are reset to black first, so a row highlighted on an earlier run loses
			// its red when the current index moves.
			for (short i=0;i<=7;i++) {
				timetable.get(i).setText(tmp[i].getTime());
				timetable.get(i).setTextColor(parent.getResources().getColor(R.color.Black));
				if (i == day.currentIndex()) {
					timetable.get(i).setTextColor(parent.getResources().getColor(R.color.Red));
				}
			}
		} catch (Exception e) {
			// If the fields were never set or a row is missing, the exception is logged and the
			// remaining rows stay as they were.
			Log.v("Fazilet Takvimi", "FillDailyTimetableService has got an exception: " + e.getMessage());
		}
		// the activity and its views are not kept past this fill
		parent = null;
		timetable = null;
	}
	
	public static void set (Context _parent, Schedule _day, HashMap <Short, TextView> _timetable) {
		parent = _parent;
		day = _day;
		timetable = _timetable;
		Log.v("Fazilet Takvimi", "FillDailyTimetableService: " + day.toString());
		parent.startService(new Intent(parent, FillDailyTimetableService.class));
	}
}
