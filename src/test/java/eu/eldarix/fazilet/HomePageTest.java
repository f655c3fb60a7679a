/*
 * Checks the home page of the default city. It must show today's eleven times from that city's
 * row, tomorrow's imsak, the Gregorian and hicri dates, and the current time in red with a
 * countdown to the next time, and its city button must open the drawer. A neighbouring day's page
 * must show its own row without a countdown, and when no city is default the drawer opens on
 * start.
 */
package eu.eldarix.fazilet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;

/** The home page. */
public class HomePageTest extends FaziletTestCase {

    /** The page's text views by schedule index. */
    static final int[] TIME_VIEWS = { R.id.txtImsak, R.id.txtSabah, R.id.txtGunes, R.id.txtIsrak, R.id.txtOgle, R.id.txtIkindi,
            R.id.txtAksam, R.id.txtYatsi, R.id.txtAsani, R.id.txtIsani, R.id.txtKible };

    @Test
    public void homePageShowsTheDefaultCitysDayWithTheCurrentTimeAndCountdown() throws Exception {
        // The clock lies between index 4 and index 5, so index 4 is current and the countdown
        // names the time at index 5.
        String[] today = timesAround(4);
        addCity("101", "İstanbul", true);
        addCity("102", "Ankara", false);
        // Each day around today gets a different set, and Ankara has rows too, so a view showing
        // the wrong day or city shows text other than the expected one.
        addTimes("101", -1, -1, TIMES);
        addTimes("101", 0, 0, today);
        addTimes("101", 1, 2, OTHER_TIMES);
        addTimes("102", -1, 2, TIMES);
        db.createMiladiHicri(day(0), "1448-06-28");

        MainActivity activity = startMain();
        View page = currentPage(activity).getView();
        assertEquals("İstanbul", text(page, R.id.btnCitySelect));
        for (int i = 0; i <= 10; i++) {
            assertEquals(today[i], text(page, TIME_VIEWS[i]));
        }
        // The next imsak comes from tomorrow's row, which holds OTHER_TIMES.
        assertEquals(OTHER_TIMES[0], text(page, R.id.txtNextImsak));

        GregorianCalendar now = new GregorianCalendar();
        assertEquals(String.valueOf(now.get(Calendar.DATE)), text(page, R.id.txtDate));
        String[] aylar = activity.getResources().getStringArray(R.array.aylar);
        String[] gunler = activity.getResources().getStringArray(R.array.gunler);
        // Month names are indexed by Calendar.MONTH, which counts from 0, and day names by
        // Calendar.DAY_OF_WEEK, which counts from 1; both arrays are used directly with those
        // values.
        assertEquals(aylar[now.get(Calendar.MONTH)] + " " + now.get(Calendar.YEAR) + ", " + gunler[now.get(Calendar.DAY_OF_WEEK)],
                text(page, R.id.txtCalendar));
        // The stored hicri date 1448-06-28 is shown as day, month name and year.
        assertEquals("28 Cemaziyelahir 1448", text(page, R.id.txtHicri));

        int red = activity.getResources().getColor(R.color.Red);
        for (int i = 0; i <= 10; i++) {
            // Only the current time, index 4, is drawn in red.
            assertEquals(i == 4, ((TextView) page.findViewById(TIME_VIEWS[i])).getCurrentTextColor() == red);
        }
        assertTrue(text(page, R.id.countDown).startsWith("İkindi vaktine kalan: "));

        // a neighbouring day's page shows that day's times and no countdown
        int position = pager(activity).getCurrentItem();
        // The test uses the next day's page, unless today is the year's last page, in which case
        // it uses the previous day's.
        int other = position + 1 < pager(activity).getAdapter().getCount() ? position + 1 : position - 1;
        View otherPage = page(activity, other).getView();
        // The neighbour page's times must come from the set stored for that day.
        assertEquals((other > position ? OTHER_TIMES : TIMES)[1], text(otherPage, R.id.txtSabah));
        assertEquals("", text(otherPage, R.id.countDown));

        // Tapping the city name opens the drawer once it has been drawn for long enough.
        page.findViewById(R.id.btnCitySelect).performClick();
        settleDrawer(activity);
        assertTrue(drawerOpen(activity));
    }

    @Test
    public void withoutADefaultCityTheDrawerOpens() throws Exception {
        MainActivity activity = startMain();
        settleDrawer(activity);
        assertTrue(drawerOpen(activity));
    }
}
