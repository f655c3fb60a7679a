/*
 * Reads one day's stored times for the city held in location from the shared helper's vakit table
 * and copies them into a DayPrayers. When no row matches and the main activity is running with no
 * download flagged, a dialog offers to start a download activity for that date's year, and the
 * result is left unfilled. Otherwise a random stored row from any city and date is used instead.
 * Next-day lookups build on the same query, and a static helper turns a date into a day-of-year
 * number.
 */
package eu.eldarix.fazilet.helper;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.util.Log;

import eu.eldarix.fazilet.CONSTANT;
import eu.eldarix.fazilet.R;
import eu.eldarix.fazilet.VARIABLE;
import eu.eldarix.fazilet.model.DayPrayers;
import eu.eldarix.fazilet.model.Vakit;

import java.util.GregorianCalendar;

public class NamazManager {

    /**
     * Matched against sehir_id in vakit.
     */
    private String location;

    public NamazManager(String location) {
        Log.v("Fazilet Takvimi","NamazManager()");
        this.location = location;
    }

    public String getLocation() {
        Log.v("Fazilet Takvimi","getLocation()");
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    /**
     * The date's toString() form must equal the stored tarih text, or no row matches.
     */
    public DayPrayers getPrayerTimes(GregorianCalendar date) {
        return getPrayerTimes(new SimpleDate(date));
    }

    public DayPrayers getPrayerTimes(SimpleDate date) {
        DayPrayers dp = new DayPrayers();
        getPrayerTimes(date, dp);
        return dp;
    }

    /**
     * Fills pt in place and returns it. If no row is found, or if an exception is logged, pt keeps
     * the values it had on entry.
     */
    public DayPrayers getPrayerTimes(final SimpleDate date, DayPrayers pt) {
        Cursor cursor;
        final SQLiteDatabase db = VARIABLE.faziletDBHelper.getReadableDatabase();
        try {
            cursor = db.query("vakit", CONSTANT.allVakitColumns, "tarih LIKE ? AND sehir_id LIKE ?", new String[] {date.toString(), String.valueOf(location)}, null, null, null);

            if (cursor.moveToFirst()) {

                pt = cursorToVakit(cursor,pt);
            } else {
                // The flag is set before the dialog is shown, so later calls while it is open take
                // the random-row branch instead of stacking more dialogs. It stays set after Yes;
                // only No or cancel clear it here.
                if(!VARIABLE.isDownloading&&VARIABLE.mainActivityIsRunning){
                    VARIABLE.isDownloading = true;
                    new AlertDialog.Builder(VARIABLE.mainActivity)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setMessage(String.format(VARIABLE.mainActivity.getResources().getString(R.string.confirmSettingCityText), VARIABLE.faziletDBHelper.getDefault().getSehir_adi()))
                            .setTitle(VARIABLE.mainActivity.getResources().getString(R.string.confirmSettingCityTitle))
                            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Create an Intent to start the second activity
                                    Intent openStartingPoint = new Intent(VARIABLE.mainActivity, DownloadManager.class);
                                    openStartingPoint.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                            Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                            Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    // Asks for the requested date's year for this manager's
                                    // location, although the message names the default city.
                                    openStartingPoint.putExtra("year",String.valueOf(date.getYear()));
                                    openStartingPoint.putExtra("location",location);
                                    openStartingPoint.putExtra("requestData",CONSTANT.REQUEST_ALL);
                                    openStartingPoint.putExtra("activity", "refresh");
                                    VARIABLE.mainActivity.startActivity(openStartingPoint);
                                }

                            })
                            .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    VARIABLE.isDownloading =false;
                                }
                            })
                            // back or a touch outside says no as well
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {

                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    VARIABLE.isDownloading =false;
                                }
                            })
                            .show();
                }
                else {
                    // With no matching row, one random row from any city and date fills pt, so
                    // times are shown. An empty table leaves pt unchanged.
                    cursor.close();
                    cursor = db.query("vakit", CONSTANT.allVakitColumns, null, null, null, null, "RANDOM() LIMIT 1");

                    if (cursor.moveToFirst()) {
                        pt = cursorToVakit(cursor, pt);
                    }
                }
            }
            cursor.close();
        }catch (Exception e)
        {
           Log.v("Fazilet Takvimi","getPrayerTimes() has got an Exception: "+e.getMessage());
        }
        return pt;
    }


    /**
     * Columns are looked up by name, so the order of CONSTANT.allVakitColumns does not matter, but
     * each name used here must be in it.
     */
    private DayPrayers cursorToVakit(Cursor cursor, DayPrayers pt) {
        pt.getImsak().setTime(cursor.getString(cursor.getColumnIndex("imsak")));
        pt.getSabah().setTime(cursor.getString(cursor.getColumnIndex("sabah")));
        pt.getGunes().setTime(cursor.getString(cursor.getColumnIndex("gunes")));
        pt.getIsrak().setTime(cursor.getString(cursor.getColumnIndex("ISRAK")));
        pt.getOgle().setTime(cursor.getString(cursor.getColumnIndex("ogle")));
        pt.getIkindi().setTime(cursor.getString(cursor.getColumnIndex("ikindi")));
        pt.getAksam().setTime(cursor.getString(cursor.getColumnIndex("aksam")));
        pt.getYatsi().setTime(cursor.getString(cursor.getColumnIndex("yatsi")));
        pt.getAsani().setTime(cursor.getString(cursor.getColumnIndex("asani")));
        pt.getIsani().setTime(cursor.getString(cursor.getColumnIndex("isani")));
        pt.getKible().setTime(cursor.getString(cursor.getColumnIndex("kible")));
        return pt;
    }

    public Vakit getNextDayImsaak(GregorianCalendar date) {
        return getNextDayImsaak(new SimpleDate(date));
    }

    /**
     * Works on tempd from date.copy() rather than on date, then shifts the day forward by one.
     */
    public Vakit getNextDayImsaak(SimpleDate date) {
        SimpleDate tempd = date.copy();
        tempd.setDay(tempd.getDay() + 1);
        return getImsak(tempd);
    }

    /**
     * No day shift is applied here: this returns the first time of the given date itself.
     */
    public Vakit getNextDayFajr(SimpleDate date) {
        return getImsak(date);
    }

    public Vakit getImsak(SimpleDate date) {
        DayPrayers dp = new DayPrayers();
        getPrayerTimes(date, dp);
        return dp.getImsak();
    }

    /**
     * (year & 3) == 0 is the divisible-by-4 test, refined by the century rule, so 1900 is not a
     * leap year and 2000 is. Entry 0 of each table is a placeholder, which lets months be 1-based.
     * For example, 1 March 2024 gives 31 + 29 + 1 = 61.
     */
    static int getDayofYear(int year, int month, int day) {
        boolean isLeap = (year & 0x3) == 0 &&
                (year % 100 != 0 || year % 400 == 0);

        char[][] monthDays = new char[2][];
        monthDays[0] = new char[] { 0, 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
        monthDays[1] = new char[] { 0, 31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };

        for (int i = 1; i < month; i++){
            day += monthDays[isLeap?1:0][i];
        }
        return day;
    }
}
