/*
 * Checks the day pager that MainActivity builds: one page per day of the current year, opened on
 * today, with menu items that jump to a picked date or back to today, and previous and next
 * buttons on the hadis and takvim pages. Each test stores a default city and its times through the
 * shared base, starts the activity with startMain, and reads the pager's current item after each
 * action.
 */
package eu.eldarix.fazilet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v4.view.ViewPager;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;

/** The day pages and the ways between them. */
public class DayPagesTest extends FaziletTestCase {

    @Test
    public void onePagePerDayFromTodayWithJumpsToTodayAndToAPickedDate() throws Exception {
        addCity("101", "İstanbul", true);
        // Times run from yesterday to two days ahead, so today's page and its neighbours have
        // rows.
        addTimes("101", -1, 2, TIMES);
        MainActivity activity = startMain();
        ViewPager pager = pager(activity);

        GregorianCalendar now = new GregorianCalendar();
        int year = now.get(Calendar.YEAR);
        // Pages count from 0 while DAY_OF_YEAR starts at 1, so 1 January is page 0.
        int today = now.get(Calendar.DAY_OF_YEAR) - 1;
        // The page count follows the year's length, for example 366 in a leap year.
        assertEquals(now.isLeapYear(year) ? 366 : 365, pager.getAdapter().getCount());
        assertEquals(today, pager.getCurrentItem());

        select(activity, R.id.action_gotoday);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("DatePicker"));
        // the picker's month is 0-based: Calendar.MARCH is the third month
        activity.onDateSet(null, year, Calendar.MARCH, 1);
        // In a leap year 1 March has DAY_OF_YEAR 61, so the pager must land on page 60; in other
        // years it lands on page 59.
        assertEquals(new GregorianCalendar(year, Calendar.MARCH, 1).get(Calendar.DAY_OF_YEAR) - 1, pager.getCurrentItem());

        // The today action must bring the pager back from the picked date to the page the activity
        // opened on.
        select(activity, R.id.action_today);
        assertEquals(today, pager.getCurrentItem());
    }

    @Test
    public void hadisAndTakvimPagesStepByDay() throws Exception {
        addCity("101", "İstanbul", true);
        addTimes("101", -2, 2, TIMES);
        MainActivity activity = startMain();
        ViewPager pager = pager(activity);
        int today = pager.getCurrentItem();
        // on the year's last day only the previous page exists
        boolean last = today == pager.getAdapter().getCount() - 1;

        // switchPage with btnTakvim shows the hadis fragment; idle lets the fragment transaction
        // finish before its view is read.
        activity.switchPage(R.id.btnTakvim);
        idle();
        // The test steps away from today in whichever direction has a page, and the opposite
        // button must then return to today.
        currentPage(activity).getView().findViewById(last ? R.id.btnPrev : R.id.btnNext).performClick();
        assertEquals(last ? today - 1 : today + 1, pager.getCurrentItem());
        currentPage(activity).getView().findViewById(last ? R.id.btnNext : R.id.btnPrev).performClick();
        assertEquals(today, pager.getCurrentItem());

        // The takvim page steps the same pager by one day.
        activity.switchPage(R.id.btnArkasayfa);
        idle();
        currentPage(activity).getView().findViewById(last ? R.id.btnPrev : R.id.btnNext).performClick();
        assertEquals(last ? today - 1 : today + 1, pager.getCurrentItem());
    }
}
