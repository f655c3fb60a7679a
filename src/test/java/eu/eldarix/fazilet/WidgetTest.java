/*
 * Tests the home-screen widgets against a ShadowAppWidgetManager. Each widget is created with its
 * provider and layout, its rendered view is read back by id, and its text fields are compared with
 * the data addData put into the database. The setting activities are driven the way a launcher
 * drives them. The countdown widget's service is run by hand with the intent that was started for
 * it, so that its database path, its cached path and its alarms can each be checked. Expected
 * strings are built by joining values with single spaces through shown and times.
 */
package eu.eldarix.fazilet;

import static android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID;
import static java.util.stream.Collectors.joining;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import eu.eldarix.fazilet.receiver.StartNotificationReceiver;
import eu.eldarix.fazilet.service.CountDownService;
import eu.eldarix.fazilet.widget.*;
import eu.eldarix.fazilet.widget.setting.*;

import java.util.*;
import java.util.stream.IntStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The home-screen widgets and their city settings. */
public class WidgetTest extends FaziletTestCase {

    /**
     * Holds the seven time fields and the location field of the yaprak and takvim layouts, in the
     * order in which times(t) yields their values.
     */
    static final int[] CITY_VIEWS = { R.id.txtImsak, R.id.txtSabah, R.id.txtGunes, R.id.txtOglen, R.id.txtIkindi, R.id.txtAksam, R.id.txtYatsi, R.id.widgetLocation };
    /**
     * The countdown layout has six time fields and no güneş field, followed by its city field;
     * times(t, 0, 1, 4, 5, 6, 7) lines up with it.
     */
    static final int[] COUNTDOWN_VIEWS = { R.id.txtImsak, R.id.txtSabah, R.id.txtOgle, R.id.txtIkindi, R.id.txtAksam, R.id.txtYatsi, R.id.widgetCity };

    final Application app = RuntimeEnvironment.getApplication();
    final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
    /**
     * The expected day, month and weekday are all read from this one calendar.
     */
    final GregorianCalendar now = new GregorianCalendar();

    /** İstanbul (default, times t), Ankara (OTHER_TIMES); hijri dates and hadis for today and tomorrow. */
    void addData(String[] t) {
        addCity("34", "İstanbul", true);
        addCity("6", "Ankara", false);
        addTimes("34", 0, 1, t);
        addTimes("6", 0, 1, OTHER_TIMES);
        db.createMiladiHicri(day(0), "1446-09-15");
        db.createMiladiHicri(day(1), "1446-09-16");
        db.createHadis(day(0), "Bugünün hadisi");
        db.createHadis(day(1), "Yarının hadisi");
    }

    /**
     * Joins each id's text with single spaces, so that several fields compare as one string; for
     * example, fields "a", "b" and "c" give "a b c".
     */
    static String shown(View root, int... ids) { return IntStream.of(ids).mapToObj(id -> text(root, id)).collect(joining(" ")); }

    /** Times by schedule index, by default those the yaprak and takvim widgets show. */
    static String times(String[] t, int... i) {
        // With no indices given, picks t[0], t[1], t[2], t[4], t[5], t[6] and t[7], leaving out
        // index 3. For example, times(t, 0, 1) gives t[0] + " " + t[1].
        return IntStream.of(i.length > 0 ? i : new int[] { 0, 1, 2, 4, 5, 6, 7 }).mapToObj(k -> t[k]).collect(joining(" "));
    }

    /**
     * Calendar.MONTH counts from 0, so January picks the first entry of aylar.
     */
    String month() { return app.getResources().getStringArray(R.array.aylar)[now.get(Calendar.MONTH)]; }

    /**
     * Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 and is used as the gunler index as it stands.
     */
    String weekday() { return app.getResources().getStringArray(R.array.gunler)[now.get(Calendar.DAY_OF_WEEK)]; }

    View view(int widgetId) { return widgets.getViewFor(widgetId); }

    @Test
    public void providersShowTheDefaultCitysTimesDatesAndHadis() throws Exception {
        String[] t = timesAround(4); // now between öğle and ikindi
        addData(t);
        View yaprak = view(widgets.createWidget(FaziletYaprakWidget.class, R.layout.tekli));
        View takvim = view(widgets.createWidget(FaziletTakvimiWidget.class, R.layout.takvim));
        View sozu = view(widgets.createWidget(FaziletGunuSozuWidget.class, R.layout.gununsozu));
        for (View v : new View[] { yaprak, takvim }) {
            assertEquals(times(t) + " İstanbul", shown(v, CITY_VIEWS));
            // Only txtOglen, which shows t[4], is expected in red, because the current time lies
            // after that time.
            assertEquals(app.getResources().getColor(R.color.Red), ((TextView) v.findViewById(R.id.txtOglen)).getCurrentTextColor());
        }
        assertEquals("İstanbul", text(takvim, R.id.widgetTitle));
        // Four fields read together give the hijri date with its month named, then the day, month,
        // year and weekday, then today's hadis. For example, 1446-09-15 shows as 15 Ramazan 1446.
        assertEquals("15 Ramazan 1446 " + now.get(Calendar.DAY_OF_MONTH) + " " + month() + " " + now.get(Calendar.YEAR) + ", " + weekday()
                + " Bugünün hadisi", shown(yaprak, R.id.txtCountDown, R.id.widgetDay, R.id.widgetTarih, R.id.hadisWidget));
        assertEquals("Bugünün hadisi", text(sozu, R.id.hadisWidget));
        assertEquals("15 Ramazan 1446", text(sozu, R.id.txtHicriWidget));
    }

    /** Starts a setting activity as the launcher does and taps a city. */
    void tap(Class<? extends Activity> setting, int widgetId, int position) {
        // Until a city is tapped, the result stays RESULT_CANCELED, so leaving without a choice
        // does not confirm the widget to the launcher.
        Activity a = Robolectric.buildActivity(setting, new Intent().putExtra(EXTRA_APPWIDGET_ID, widgetId)).setup().get();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        ListView list = (ListView) a.findViewById(R.id.cityList);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        idle();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The launcher needs RESULT_OK together with the same widget id in order to keep the
        // widget.
        assertEquals(widgetId, shadowOf(a).getResultIntent().getIntExtra(EXTRA_APPWIDGET_ID, -1));
    }

    @Test
    public void settingsStoreTheTappedCityForTheirWidgetWhichThenShowsIt() {
        addData(TIMES);
        int[] yaprak = widgets.createWidgets(FaziletYaprakWidget.class, R.layout.tekli, 2);
        int takvim = widgets.createWidget(FaziletTakvimiWidget.class, R.layout.takvim);
        int countdown = widgets.createWidget(FaziletCountDownWidget.class, R.layout.tekli_yeni);
        // Creating the countdown widget already starts its service, so the list is cleared. After
        // that, the next started service is the one the setting sends.
        shadowOf(app).clearStartedServices();

        // Position 1 is Ankara. Only the tapped widget changes, and the other yaprak widget keeps
        // İstanbul.
        tap(WidgetSetting.class, yaprak[1], 1);
        assertEquals(times(OTHER_TIMES) + " Ankara", shown(view(yaprak[1]), CITY_VIEWS));
        assertEquals("İstanbul", text(view(yaprak[0]), R.id.widgetLocation));

        tap(TakvimSetting.class, takvim, 1);
        assertEquals("Ankara", text(view(takvim), R.id.widgetTitle));

        tap(CountDownSetting.class, countdown, 1);
        // The setting stores the city id under widgetCountDown plus the widget id and starts
        // CountDownService for that widget. The widget shows Ankara only after the service runs.
        assertEquals("6", VARIABLE.settings.getString("widgetCountDown" + countdown, null));
        Intent update = shadowOf(app).getNextStartedService();
        assertEquals(countdown, update.getIntExtra(EXTRA_APPWIDGET_ID, -1));
        Robolectric.buildService(CountDownService.class, update).create().startCommand(0, 1);
        assertEquals(times(OTHER_TIMES, 0, 1, 4, 5, 6, 7) + " Ankara", shown(view(countdown), COUNTDOWN_VIEWS));
    }

    @Test
    public void countDownWidgetStartsItsServiceAndAMinuteAlarmPerWidget() throws Exception {
        String[] t = timesAround(4);
        addData(t);
        long before = System.currentTimeMillis();
        int[] ids = widgets.createWidgets(FaziletCountDownWidget.class, R.layout.tekli_yeni, 2);
        List<Integer> started = new ArrayList<>(), alarmed = new ArrayList<>();
        Intent first = shadowOf(app).getNextStartedService();
        // Drains the started services in order; their widget ids must follow creation order.
        for (Intent i = first; i != null; i = shadowOf(app).getNextStartedService()) started.add(i.getIntExtra(EXTRA_APPWIDGET_ID, -1));
        for (ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            // Each alarm repeats every 60000 ms and first fires about a minute after creation,
            // with 5000 ms of slack.
            assertEquals(60000, alarm.interval);
            assertEquals(before + 60000, alarm.triggerAtTime, 5000);
            alarmed.add(shadowOf(alarm.operation).getSavedIntent().getIntExtra(EXTRA_APPWIDGET_ID, -1));
        }
        // Alarm order is not fixed, so the ids are sorted before they are compared.
        Collections.sort(alarmed);
        assertEquals(Arrays.asList(ids[0], ids[1]), started);
        assertEquals(started, alarmed);
        assertEquals(CountDownService.class.getName(), first.getComponent().getClassName());

        // nothing stored yet: the service reads the database and caches what it shows
        int id = ids[0];
        VARIABLE.settings.edit().putString("widgetCountDown" + id, "34").putString("widgetCountDownSehir" + id, "İstanbul").commit();
        Robolectric.buildService(CountDownService.class, first).create().startCommand(0, 1);
        View v = view(id);
        assertEquals(times(t, 0, 1, 4, 5, 6, 7) + " İstanbul İkindi vaktine kalan 15 Ramazan 1446 Bugünün hadisi "
                + String.format("%02d", now.get(Calendar.DAY_OF_MONTH)) + " " + month() + ", " + weekday(),
                shown(v, COUNTDOWN_VIEWS) + " " + shown(v, R.id.countdownTitle, R.id.widgetHicri, R.id.txtHadis, R.id.todayDay, R.id.todayDate));
        // The next time is ikindi (index 5), with at most 180000 ms left, so the text reads from
        // 00:00 to 00:02 minutes.
        assertTrue(text(v, R.id.widgetCountdownText).matches("00:0[012]:\\d\\d"));
        long left = VARIABLE.settings.getLong("widgetCountDownTime" + id, 0) - System.currentTimeMillis();
        assertTrue(left > 0 && left <= 180000 && VARIABLE.settings.getInt("widgetCountDownIndex" + id, 0) == 5);

        // before the stored target time: from the cache
        VARIABLE.settings.edit().putLong("widgetCountDownTime" + id, System.currentTimeMillis() + 3723900).putInt("widgetCountDownIndex" + id, 7)
                .putString("widgetCountDownImsak" + id, "04:44").putString("widgetCountDownHadis" + id, "Eski hadis").commit();
        // A stored target of now + 3723900 ms (1 h 2 min 3.9 s) with index 7 should give yatsı and
        // 01:02:03, or 01:02:02 once some time has passed. Imsak and hadis come from the cached
        // keys instead of the database.
        Robolectric.buildService(CountDownService.class, first).create().startCommand(0, 1);
        assertEquals("04:44 Eski hadis Yatsı vaktine kalan", shown(v, R.id.txtImsak, R.id.txtHadis, R.id.countdownTitle));
        assertTrue(text(v, R.id.widgetCountdownText).matches("01:02:0[23]"));

        // once it is past: from the database again, for the widget's own city
        VARIABLE.settings.edit().putLong("widgetCountDownTime" + id, System.currentTimeMillis() - 1000).putString("widgetCountDown" + id, "6").commit();
        // A target 1000 ms in the past sends the service back to the database, now for city 6.
        Robolectric.buildService(CountDownService.class, first).create().startCommand(0, 1);
        assertEquals(OTHER_TIMES[0] + " Bugünün hadisi", shown(v, R.id.txtImsak, R.id.txtHadis));
    }

    @Test
    public void setNextRefreshesEveryYaprakAndTakvimWidget() {
        addData(TIMES);
        int[] yaprak = widgets.createWidgets(FaziletYaprakWidget.class, R.layout.tekli, 2);
        int takvim = widgets.createWidget(FaziletTakvimiWidget.class, R.layout.takvim);
        db.setDefault("6");
        // None of these widgets has a city of its own, so after setDefault("6") the setNext
        // refresh shows Ankara on all three.
        StartNotificationReceiver.setNext(app);
        for (int id : new int[] { yaprak[0], yaprak[1], takvim })
            assertEquals(times(OTHER_TIMES) + " Ankara", shown(view(id), CITY_VIEWS));
    }
}
