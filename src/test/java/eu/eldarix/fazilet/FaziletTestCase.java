/*
 * Shared base for the app's Robolectric tests. Each test gets the app's database helper, stores
 * cities, prayer times and other rows in it, and then starts MainActivity with startMain, which
 * finishes the set-up that onCreate leaves behind its expiry check. Helper methods build dates and
 * times relative to the real clock, read the pager's fragments, drive the looper and the drawer,
 * and reach private fields by reflection. Before each test AsyncTasks are made to run on the
 * calling thread. After each test the app's static state is cleared, so the next test starts
 * empty.
 */
package eu.eldarix.fazilet;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.TextView;

import eu.eldarix.fazilet.anim.ZoomOutPageTransformer;
import eu.eldarix.fazilet.helper.FaziletDBHelper;
import eu.eldarix.fazilet.helper.SimpleDate;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Shared set-up: data in the app's database, and MainActivity started behind its expiry check. */
@RunWith(RobolectricTestRunner.class)
public abstract class FaziletTestCase {

    /** Times by schedule index (0 imsak ... 10 kible) for days whose clock does not matter. */
    static final String[] TIMES = { "06:00", "06:30", "07:45", "08:30", "12:10", "15:00", "17:30", "19:00", "15:40", "19:50", "10:00" };
    /**
     * This second set differs from TIMES at every index, so a test can tell which day's row a view
     * shows.
     */
    static final String[] OTHER_TIMES = { "05:10", "05:40", "06:55", "07:40", "11:50", "14:20", "16:40", "18:10", "15:05", "19:05", "09:30" };

    /**
     * This is the app's own helper, taken from its static state, so rows written here are the ones
     * the activity reads.
     */
    FaziletDBHelper db;

    @Before
    public void setUpApp() {
        db = VARIABLE.faziletDBHelper;
        // AsyncTasks run at once on the calling thread; their results still go through the looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDownApp() throws Exception {
        // The app keeps these in static fields, which outlive one test's application.
        VARIABLE.faziletDBHelper.release();
        VARIABLE.mainActivityIsRunning = false;
        VARIABLE.isDownloading = false;
        VARIABLE.mainActivity = null;
        VARIABLE.settings = null;
        WakeLock.release();
        // Schedule keeps a private static field named today; setting it to null keeps one test's
        // schedule from reaching the next test.
        Field today = Schedule.class.getDeclaredField("today");
        today.setAccessible(true);
        today.set(null, null);
    }

    /**
     * Gives the date of today plus offset days as SimpleDate text such as 2024-03-01;
     * GregorianCalendar.add rolls over month and year ends.
     */
    static String day(int offset) {
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.add(Calendar.DATE, offset);
        return new SimpleDate(calendar).toString();
    }

    void addCity(String id, String name, boolean isDefault) {
        db.createSehir(id, name, "Türkiye", "1");
        if (isDefault) {
            db.setDefault(id);
        }
    }

    /** The moment hh:mm on the day today + dayOffset. */
    static long at(int dayOffset, String hhmm) {
        // Example: at(1, "06:30") is tomorrow at 06:30 local time, with seconds and milliseconds
        // at zero, because the constructor sets only the fields from year to minute.
        GregorianCalendar d = new GregorianCalendar();
        d.add(Calendar.DATE, dayOffset);
        String[] p = hhmm.split(":");
        return new GregorianCalendar(d.get(Calendar.YEAR), d.get(Calendar.MONTH), d.get(Calendar.DAY_OF_MONTH),
                Integer.parseInt(p[0]), Integer.parseInt(p[1])).getTimeInMillis();
    }

    /**
     * Returns the next alarm the shadow AlarmManager reports as scheduled; tests compare its
     * triggerAtTime with at().
     */
    static ScheduledAlarm nextAlarm() {
        Context app = RuntimeEnvironment.getApplication();
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
    }

    /** Times by schedule index for the days from today + from to today + to. */
    void addTimes(String city, int from, int to, String[] t) {
        // Stores one row per day, with both ends included. createVakit takes the times in its
        // column order (imsak, gunes, sabah, israk, ogle, ikindi, asani, aksam, yatsi, isani,
        // kible), so the schedule-indexed array is reordered: index 2 goes second and index 8 goes
        // seventh.
        for (int i = from; i <= to; i++) {
            db.createVakit(day(i), city, t[0], t[2], t[1], t[3], t[4], t[5], t[8], t[6], t[7], t[9], t[10]);
        }
    }

    /**
     * Times by schedule index that put the clock between time k and the next time of the day (k in
     * -1..7, -1 before imsak): the times up to k lie before the current minute, the later ones at
     * least a minute after it.
     */
    static String[] timesAround(int k) throws InterruptedException {
        // keeps free minutes on either side of now
        while (minuteOfDay() < 2 || minuteOfDay() > 1435) {
            Thread.sleep(1000);
        }
        // now is read once after the wait, so all eight times come from the same minute.
        int now = minuteOfDay();
        String[] t = new String[11];
        for (int i = 0; i <= 7; i++) {
            // Example with k = 4 at 10:00 (minute 600): indices 0..4 get 09:55, 09:56, 09:57,
            // 09:58 and 09:59, and indices 5..7 get 10:02, 10:03 and 10:04. The max and min keep
            // every value within 00:00..23:59.
            int minute = i <= k ? Math.max(0, now - 1 - (k - i)) : Math.min(1439, now + 2 + (i - k - 1));
            t[i] = String.format("%02d:%02d", minute / 60, minute % 60);
        }
        // The remaining indices copy earlier ones: index 8 takes index 5's time, index 9 takes
        // index 7's and index 10 takes index 3's.
        t[8] = t[5];
        t[9] = t[7];
        t[10] = t[3];
        return t;
    }

    static int minuteOfDay() {
        GregorianCalendar now = new GregorianCalendar();
        return now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
    }

    /**
     * Runs the tasks that are due on the paused main looper, including AsyncTask results and
     * posted fragment transactions.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    MainActivity startMain() throws Exception {
        return startMain(new Intent(Intent.ACTION_MAIN));
    }

    /**
     * Starts MainActivity as Android does, then does on it what onCreate's branch behind the
     * expiry check does.
     */
    MainActivity startMain(Intent intent) throws Exception {
        // setup() takes the activity through create, start and resume and makes it visible; idle
        // then runs what those steps posted.
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        // Start-up leaves a dialog showing here, and it is closed before the pager is set up.
        ShadowDialog.getLatestDialog().dismiss();

        ViewPager pager = (ViewPager) activity.findViewById(R.id.frame_container);
        set(activity, "pager", pager);
        // The adapter is a private inner class of MainActivity, so it is built through its
        // declared constructor, whose first parameter is the enclosing activity.
        Constructor<?> adapterClass = Class.forName(MainActivity.class.getName() + "$FragmentListPagerAdapter")
                .getDeclaredConstructor(MainActivity.class, FragmentManager.class);
        adapterClass.setAccessible(true);
        Object adapter = adapterClass.newInstance(activity, activity.getSupportFragmentManager());
        set(activity, "pagerAdapter", adapter);
        pager.setAdapter((PagerAdapter) adapter);
        pager.setPageTransformer(true, new ZoomOutPageTransformer());
        // Each of the five tab buttons gets the same listener, which sets the refresh state and
        // switches to the page for the button's id; tests click these buttons with performClick.
        for (int id : new int[] { R.id.btnHome, R.id.btnTakvim, R.id.btnArkasayfa, R.id.btnInfo, R.id.btnSetting }) {
            activity.findViewById(id).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    activity.setRefreshActionButtonState(true);
                    activity.switchPage(v.getId());
                }
            });
        }
        // The home tab is made current before createPage builds the pages.
        activity.currentFragmentItem = R.id.btnHome;
        activity.createPage();

        // With a showAlert extra, the message extra becomes the alert's text. An AlertFragment is
        // added to the activity's fragment list, the adapter takes the new list, and the pager
        // moves to page 0.
        String showAlert = intent.getStringExtra("showAlert");
        if (showAlert != null) {
            activity.alertMessage = intent.getStringExtra("message");
            @SuppressWarnings("unchecked")
            ArrayList<Fragment> nList = (ArrayList<Fragment>) get(activity, "nList");
            nList.add(new AlertFragment());
            adapter.getClass().getMethod("changeFragments", ArrayList.class).invoke(adapter, nList);
            pager.setCurrentItem(0, true);
            activity.setRefreshActionButtonState(false);
        }
        // Lets the pager create and attach the fragments of its pages before the test reads them.
        idle();
        return activity;
    }

    /** Picks an item of the options menu. */
    static void select(MainActivity activity, int id) {
        // Uses the menu the activity kept when it created its options menu, so the activity must
        // already be started.
        activity.onOptionsItemSelected(activity.optionsMenu.findItem(id));
        idle();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static ViewPager pager(MainActivity activity) {
        return (ViewPager) activity.findViewById(R.id.frame_container);
    }

    /** The fragment of the pager's current page. */
    static Fragment currentPage(MainActivity activity) {
        return page(activity, pager(activity).getCurrentItem());
    }

    /**
     * Asks the adapter's getItem for the fragment at position; tests call getView() on the result,
     * which is non-null only once the fragment's view exists.
     */
    static Fragment page(MainActivity activity, int position) {
        return ((FragmentStatePagerAdapter) pager(activity).getAdapter()).getItem(position);
    }

    /** A DrawerLayout moves only while it is drawn. */
    static void settleDrawer(MainActivity activity) {
        // Draws the decor view into an off-screen bitmap of the same size, 50 times with 20 ms of
        // looper time between draws, so about one second of drawer movement runs.
        View decor = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            decor.draw(canvas);
        }
    }

    static boolean drawerOpen(MainActivity activity) {
        return ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(activity.findViewById(R.id.list_slidermenu));
    }

    /**
     * Looks up only fields declared by the target's own class, not its superclasses; it is used
     * for MainActivity's private pager, pagerAdapter and nList.
     */
    static void set(Object target, String name, Object value) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    static Object get(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }
}
