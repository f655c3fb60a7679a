/*
 * Static state shared across the app: the running activity, application, context, settings,
 * database helper, the cached today schedule, and theday, the day being browsed, which
 * Schedule.nextDay and preDay move. The private constructor blocks instances. The two update
 * methods hand off to the leaf and calendar widgets.
 */
package eu.eldarix.fazilet;

import android.content.Context;
import android.content.SharedPreferences;

import eu.eldarix.fazilet.helper.FaziletDBHelper;
import eu.eldarix.fazilet.widget.FaziletTakvimiWidget;
import eu.eldarix.fazilet.widget.FaziletYaprakWidget;

import java.util.GregorianCalendar;

public class VARIABLE { 
    public static MainActivity mainActivity;
    public static FaziletApplication application;
    public static Schedule today;
    /**
     * Changed in place by Schedule.nextDay and preDay, so every holder of this object sees the
     * move.
     */
    public static GregorianCalendar theday;
    public static SharedPreferences settings;
    public static boolean isDownloading = false;
    public static Context context;
    public static FaziletDBHelper faziletDBHelper;
    public static boolean mainActivityIsRunning = false;
    public static String minDay, maxDay;
    private VARIABLE (){}
    
    public static void updateWidgets(Context c){
        FaziletYaprakWidget.updateYaprak(c);
    }
    public static void updateTakvim(Context c){
    	 FaziletTakvimiWidget.updateYaprak(c);
    }
}
