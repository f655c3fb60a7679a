/*
 * Tests the screens that fetch countries and cities from the server, and DownloadManager, which
 * stores a city's year of times, hadis, articles and hicri dates. Each test writes JSON files into
 * a temporary folder, starts StandInServer over that folder, and drives LocationSettingActivity,
 * CitySettingActivity or MainActivity. It then follows the DownloadManager intent the screen
 * starts by building that activity and calling start. Results are checked against the stored rows,
 * read back ordered by the first column after _id, and against toasts, dialogs and finishing
 * state.
 */
package eu.eldarix.fazilet;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import eu.eldarix.fazilet.helper.DownloadManager;
import eu.eldarix.fazilet.helper.NamazManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stubs.StandInServer;

/** Countries and cities from the server, and the downloads of a city's year. */
public class ServerTest extends FaziletTestCase {

    /**
     * A MainActivity whose restart only records the call, so a test can see that a finished
     * download asked the main screen to restart.
     */
    public static class RecordingMain extends MainActivity {
        boolean restarted;

        @Override
        public void restart() {
            restarted = true;
        }
    }

    /**
     * D1 and D2 fall in this year and D0 on the same March day of last year, so a download of this
     * year is expected to store D1 and D2 only.
     */
    static final String Y = CONSTANT.THIS_YEAR, D1 = Y + "-03-01", D2 = Y + "-03-02", D0 = CONSTANT.LAST_YEAR() + "-03-01";

    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    /**
     * The server is started by serve and stopped after each test.
     */
    HttpServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    void serve() throws Exception {
        // The port comes from the http.proxyPort system property, and the temporary folder is the
        // server's root.
        server = StandInServer.start(Integer.getInteger("http.proxyPort"), data.getRoot());
    }

    /** Records in JSON written with single quotes. */
    void write(String file, String... records) throws Exception {
        // Example: write("a.json", "{'x':'1'}") writes [{"x":"1"}]; because every single quote is
        // replaced, values cannot contain one.
        String json = ("[" + String.join(",", records) + "]").replace('\'', '"');
        Files.write(new File(data.getRoot(), file).toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    static String vakit(String date, String city) {
        return String.format("{'tarih':'%s','sehir_id':'%s','imsak':'05:10','sabah':'05:11','gunes':'05:12','israk':'05:13','ogle':'05:14',"
                + "'ikindi':'05:15','asani':'05:16','aksam':'05:17','yatsi':'05:18','isani':'05:19','kible':'05:20'}", date, city);
    }

    /** The format filled with this year's two days, and then last year's one. */
    static List<String> days(String format, int count) {
        List<String> list = new ArrayList<>();
        // %<s repeats the previous argument, so days("%s h%<s", 2) gives D1 + " h" + D1 and the
        // same for D2; a count of 3 adds D0.
        for (String day : Arrays.asList(D1, D2, D0).subList(0, count)) {
            list.add(String.format(format, day));
        }
        return list;
    }

    /** The stored rows, each its columns after _id, by the first of them. */
    List<String> rows(String from) {
        List<String> rows = new ArrayList<>();
        // ORDER BY 2 sorts by the second column, the first after _id; from may carry a WHERE
        // clause, since ORDER BY is appended after it.
        try (Cursor c = db.getReadableDatabase().rawQuery("SELECT * FROM " + from + " ORDER BY 2", null)) {
            while (c.moveToNext()) {
                // Columns from index 1 on are joined with single spaces, and index 0, the _id, is
                // left out.
                StringBuilder row = new StringBuilder(c.getString(1));
                for (int i = 2; i < c.getColumnCount(); i++) {
                    row.append(' ').append(c.getString(i));
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }

    static void tap(ListView list, int position) {
        // Clicks with the adapter's own item id, which the country screen passes on as the
        // intent's id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
    }

    /** Checks a started DownloadManager intent for all of a city's data; gives its year. */
    static String downloadOf(Intent intent, String city, String ending) {
        assertEquals(DownloadManager.class.getName(), intent.getComponent().getClassName());
        assertEquals(city, intent.getStringExtra("location"));
        assertEquals(CONSTANT.REQUEST_ALL, intent.getStringExtra("requestData"));
        assertEquals(ending, intent.getStringExtra("activity"));
        return intent.getStringExtra("year");
    }

    static DownloadManager start(Intent intent) {
        // The DownloadManager activity is set up from the intent, start runs the download, and
        // idle runs the AsyncTask results posted to the looper.
        DownloadManager manager = Robolectric.buildActivity(DownloadManager.class, intent).setup().get();
        manager.start();
        idle();
        return manager;
    }

    @Test
    public void countriesShowTheirSavedCityCountsAndOpenTheirCitiesOrAToastWithoutAServer() throws Exception {
        // With no server running, the country screen shows the error toast and leaves its list
        // without an adapter.
        LocationSettingActivity unserved = Robolectric.buildActivity(LocationSettingActivity.class).setup().get();
        idle();
        assertEquals(unserved.getString(R.string.errorMsj), ShadowToast.getTextOfLatestToast());
        assertNull(((ListView) unserved.findViewById(R.id.countryList)).getAdapter());

        write("ulkeler.json", "{'ulke_id':'1','ulke_adi':'Türkiye'}", "{'ulke_id':'2','ulke_adi':'Almanya'}", "{'ulke_id':'3','ulke_adi':'Fransa'}");
        addCity("101", "İstanbul", true);
        addCity("102", "Ankara", false);
        // Berlin, saved under country 2, gives Almanya a count of 1.
        db.createSehir("201", "Berlin", "Almanya", "2");
        serve();

        LocationSettingActivity activity = Robolectric.buildActivity(LocationSettingActivity.class).setup().get();
        idle();
        ListView list = activity.findViewById(R.id.countryList);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView counter = row.findViewById(R.id.listCounter);
            shown.add(((TextView) row.findViewById(R.id.listItem)).getText() + ":" + (counter.getVisibility() == View.VISIBLE ? counter.getText() : ""));
        }
        // A country with no saved city has its counter hidden, so it shows as empty.
        assertEquals(Arrays.asList("Türkiye:2", "Almanya:1", "Fransa:"), shown);

        tap(list, 1);
        Intent cities = shadowOf(activity).getNextStartedActivity();
        assertEquals(CitySettingActivity.class.getName(), cities.getComponent().getClassName());
        // Almanya sits at position 1 and carries id 2.
        assertEquals(2L, cities.getLongExtra("id", 0));
        assertEquals("Almanya", cities.getStringExtra("name"));
    }

    @Test
    public void aTappedCityIsSavedAndItsYearDownloadedThenRemovedUnlessDefault() throws Exception {
        write("sehirler.json", "{'sehir_id':'101','sehir_adi':'İstanbul','ulke_id':'1'}", "{'sehir_id':'102','sehir_adi':'Ankara','ulke_id':'1'}",
                "{'sehir_id':'201','sehir_adi':'Berlin','ulke_id':'2'}");
        // City 101's row and last year's row for 102 are served as well, and the checks below
        // expect neither of them to be stored by a download of 102's year.
        write("vakitler.json", vakit(D1, "102"), vakit(D2, "102"), vakit(D0, "102"), vakit(D1, "101"));
        write("hadisler.json", days("{'hadis_tarihi':'%s','hadis_icerik':'h%<s'}", 3).toArray(new String[3]));
        write("yazilar.json", days("{'yazi_tarihi':'%s','yazi_baslik':'b%<s','yazi_icerik':'y%<s'}", 3).toArray(new String[3]));
        write("miladi_hicri.json", days("{'miladi_tarih':'%s','hicri_tarih':'h%<s'}", 3).toArray(new String[3]));
        addCity("101", "İstanbul", true);
        serve();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CitySettingActivity.class).putExtra("id", 1L).putExtra("name", "Türkiye");
        CitySettingActivity activity = Robolectric.buildActivity(CitySettingActivity.class, intent).setup().get();
        idle();
        ListView list = activity.findViewById(R.id.cityList);
        // Only the two cities with ulke_id 1 are listed for the intent's id 1.
        assertEquals(2, list.getAdapter().getCount());
        tap(list, 1);
        // Tapping Ankara saves it under the country name from the intent.
        assertEquals("Türkiye", db.getSehir("102").getUlke_adi());
        assertEquals(2, db.countSehirInUlke("1"));
        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals(Y, downloadOf(download, "102", "Setting"));

        DownloadManager manager = start(download);
        // columns imsak, gunes, sabah, ISRAK, ogle, ikindi, asani, aksam, yatsi, isani, kible
        assertEquals(days("%s 102 05:10 05:12 05:11 05:13 05:14 05:15 05:16 05:17 05:18 05:19 05:20", 2), rows("vakit"));
        assertEquals(days("%s h%<s", 2), rows("hadis"));
        assertEquals(days("%s b%<s y%<s", 2), rows("yazi"));
        assertEquals(days("%s h%<s", 2), rows("miladihicri"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(manager.getString(R.string.afterSettingInfo), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming the dialog finishes the download screen that was opened from settings.
        assertTrue(manager.isFinishing());

        // The same download without an ending stores no duplicate rows and shows a message in the
        // screen instead of a dialog, and the screen stays open.
        DownloadManager plain = start(download.putExtra("activity", (String) null));
        assertEquals(2, rows("vakit").size());
        // the AppMsg
        assertEquals(plain.getString(R.string.downloadFinished), ((TextView) plain.findViewById(android.R.id.message)).getText().toString());
        assertFalse(plain.isFinishing());

        // Tapping a saved city that is not the default removes it together with its times; the
        // default city is kept and no download starts.
        tap(list, 1);
        assertFalse(db.issetSehir("102"));
        assertEquals(0, rows("vakit").size());
        tap(list, 0);
        assertTrue(db.issetSehir("101"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aMissingDayInViewAsksToDownloadItsYearThenRestartsDespiteAFailedPart() throws Exception {
        addCity("101", "İstanbul", true);
        addCity("102", "Ankara", false);
        // İstanbul has only today and tomorrow, while Ankara has every day, so only the default
        // city lacks rows.
        addTimes("101", 0, 1, TIMES);
        addTimes("102", -1, 2, OTHER_TIMES);
        // Only yesterday and the day after tomorrow are served, the days that the pages around
        // today ask for.
        write("vakitler.json", vakit(day(-1), "101"), vakit(day(2), "101"));
        // no text can be read from {}: the hadis part fails in either year
        write("hadisler.json", "{'hadis_tarihi':'" + day(-1) + "','hadis_icerik':{}}", "{'hadis_tarihi':'" + day(2) + "','hadis_icerik':{}}");
        serve();

        MainActivity main = startMain();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Starting the activity asks whether to download the default city's data.
        assertEquals(String.format(main.getString(R.string.confirmSettingCityText), "İstanbul"), shadowOf(dialog).getMessage().toString());
        // back closes the question unanswered; the next missing day asks again
        dialog.cancel();
        idle();
        GregorianCalendar later = new GregorianCalendar();
        later.add(Calendar.DATE, 2);
        // Asking for the day two ahead finds it missing and shows the question again.
        new NamazManager("101").getPrayerTimes(later);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent intent = shadowOf(main).getNextStartedActivity();
        String year = downloadOf(intent, "101", "refresh");
        // yesterday's page lacks its day, tomorrow's page its next day; the year is one of theirs
        int expected = 2 + (day(-1).startsWith(year + "-") ? 1 : 0) + (day(2).startsWith(year + "-") ? 1 : 0);
        // At least one served day lies in that year.
        assertTrue(expected > 2);

        RecordingMain recorder = new RecordingMain();
        // The download finishes by calling restart on VARIABLE.mainActivity, which here is the
        // recorder.
        VARIABLE.mainActivity = recorder;
        // the download runs on a worker thread, as on a device
        ShadowPausedAsyncTask.overrideExecutor(r -> {
            Thread worker = new Thread(r);
            worker.start();
            try {
                worker.join();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        DownloadManager manager = start(intent);
        // The hadis part fails with an error toast naming it, yet the times are stored and the
        // main screen is restarted.
        assertEquals(String.format(main.getString(R.string.errorDownload), "Hadis"), ShadowToast.getTextOfLatestToast());
        assertEquals(expected, rows("vakit WHERE sehir_id = '101'").size());
        assertTrue(recorder.restarted);
        assertTrue(manager.isFinishing());
    }
}
