/*
 * Checks Schedule's current and next time indices against the real clock, and NamazManager's and
 * SimpleDate's date arithmetic at month, year and leap-year ends. Each clock case stores its own
 * city with times built by timesAround, loads a Schedule for a date, and compares its indices with
 * expected values, some of which are 11, one past the last of the eleven times.
 */
package eu.eldarix.fazilet;

import static org.junit.Assert.assertEquals;

import eu.eldarix.fazilet.helper.NamazManager;
import eu.eldarix.fazilet.helper.SimpleDate;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;

/** The rules the day pages, countdown and alarms rest on. */
public class ScheduleTest extends FaziletTestCase {

    @Test
    public void currentAndNextTimeFollowTheClock() throws Exception {
        // k: the clock lies after time k (-1: before imsak); the expected current and next index
        int[][] cases = { { -1, 0, 1 }, { 0, 0, 1 }, { 4, 4, 5 }, { 7, 7, 11 } };
        for (int[] c : cases) {
            // Each case gets its own city, so it reads only its own rows.
            String city = "city" + c[0];
            addCity(city, city, false);
            addTimes(city, 0, 0, timesAround(c[0]));
            // Tomorrow's row is stored as well, because the case after time 7 reaches past today's
            // times.
            addTimes(city, 1, 1, TIMES);
            Schedule today = new Schedule(new GregorianCalendar(), "test");
            // getTimes loads the city's times for the schedule's date, and the indices are read
            // only after it.
            today.getTimes(db.getSehir(city));
            assertEquals("current at " + c[0], c[1], today.currentIndex());
            assertEquals("next at " + c[0], c[2], today.nextTimeIndex());
        }
        // city4 gets a row for the day after tomorrow, which is the next day of a Schedule built
        // for tomorrow.
        addTimes("city4", 2, 2, TIMES);
        GregorianCalendar tomorrow = new GregorianCalendar();
        tomorrow.add(Calendar.DATE, 1);
        Schedule other = new Schedule(tomorrow, "test");
        other.getTimes(db.getSehir("city4"));
        // On tomorrow no time has begun yet, and currentIndex gives 11.
        assertEquals(11, other.currentIndex());

        // a day whose next imsak has passed as well: no time of it is ahead
        addTimes("city0", -1, -1, TIMES);
        GregorianCalendar yesterday = new GregorianCalendar();
        yesterday.add(Calendar.DATE, -1);
        Schedule past = new Schedule(yesterday, "test");
        past.getTimes(db.getSehir("city0"));
        assertEquals(11, past.nextTimeIndex());
    }

    @Test
    public void nextDaysImsakCrossesMonthAndYearEnds() {
        // These rows fall just after a month end and just after a year end; the arguments follow
        // createVakit's column order.
        db.createVakit("2025-02-01", "101", "06:01", "07:40", "06:30", "08:20", "12:10", "15:00", "15:40", "17:30", "19:00", "19:50", "10:00");
        db.createVakit("2026-01-01", "101", "06:02", "07:40", "06:30", "08:20", "12:10", "15:00", "15:40", "17:30", "19:00", "19:50", "10:00");
        NamazManager namaz = new NamazManager("101");
        // SimpleDate(31, 1, 2025) takes day, month and year, so the next day's imsak is read from
        // the 1 February row.
        assertEquals("06:01", namaz.getNextDayImsaak(new SimpleDate(31, 1, 2025)).getTime());
        assertEquals("06:02", namaz.getNextDayImsaak(new SimpleDate(31, 12, 2025)).getTime());
        assertEquals("2024-03-01", new SimpleDate(new GregorianCalendar(2024, Calendar.MARCH, 1)).toString());
        // 2024 is a leap year, so 1 March is day 31 + 29 + 1 = 61; 2100 is divisible by 100 but
        // not by 400, so it is not a leap year and 1 March is day 60.
        assertEquals(61, new SimpleDate(1, 3, 2024).getDayofYear());
        assertEquals(60, new SimpleDate(1, 3, 2100).getDayofYear());
    }
}
