/*
 * Keeps a home-screen countdown widget up to date. Each start reads the widget's cached city,
 * prayer times, hijri date, hadis and target time from the shared settings file. When the stored
 * target time has passed, it recomputes them from the database through Schedule and stores them
 * again. It then converts the time left until the next prayer into hours, minutes and seconds and
 * pushes the filled RemoteViews to AppWidgetManager. All state is keyed by the widget id, so each
 * widget instance is handled independently.
 */
package eu.eldarix.fazilet.service;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.text.Html;
import android.widget.RemoteViews;

import com.activeandroid.util.Log;

import eu.eldarix.fazilet.CONSTANT;
import eu.eldarix.fazilet.R;
import eu.eldarix.fazilet.Schedule;
import eu.eldarix.fazilet.VARIABLE;
import eu.eldarix.fazilet.dao.Hadis;
import eu.eldarix.fazilet.dao.Sehir;
import eu.eldarix.fazilet.model.Vakit;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class CountDownService extends Service {

	public static final String UPDATE="update";

	/**
	 * Index of the upcoming time, used both for the times array and for CONSTANT.ISIMLER; it is
	 * either read back from settings or recomputed on each start.
	 */
	int nextIndex;
	RemoteViews remoteView;
	String[] aylar;
	String[] gunler;

	String city;
	String hicri;
	String hadis;
	/**
	 * Held as fields so the cached path and the recompute path fill the views the same way.
	 */
	String imsak, sabah, ogle, ikindi, aksam, yatsi;// onemli saatler

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String city_id;

		try {
			// A null intent or missing extras throws here and lands in the catch at the end,
			// leaving the widget unchanged.
			int appWidgetId=intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);

			remoteView = new RemoteViews(getApplicationContext().getPackageName(), R.layout.tekli_yeni);
			AppWidgetManager appWidgetManager=AppWidgetManager.getInstance(getApplicationContext());

			VARIABLE.context=getApplicationContext();
			VARIABLE.settings=VARIABLE.context.getSharedPreferences("settingsFile", 0);
			SharedPreferences.Editor editor=VARIABLE.settings.edit();
			// Every per-widget value is stored under a fixed prefix plus the widget id, so several
			// widgets keep separate caches; "null" is the text used when nothing is stored.
			city=VARIABLE.settings.getString("widgetCountDownSehir"+appWidgetId,"null");

			Date startDate=new Date();
			// Defaults to 0 when nothing is stored, so the first run for a widget always takes the
			// recompute branch below.
			long nextTime=VARIABLE.settings.getLong("widgetCountDownTime"+appWidgetId, 0);
			nextIndex=VARIABLE.settings.getInt("widgetCountDownIndex"+appWidgetId, 0);
			hadis=VARIABLE.settings.getString("widgetCountDownHadis"+appWidgetId, "null");
			imsak=VARIABLE.settings.getString("widgetCountDownImsak"+appWidgetId, "null");
			sabah=VARIABLE.settings.getString("widgetCountDownSabah"+appWidgetId, "null");
			ogle=VARIABLE.settings.getString("widgetCountDownOgle"+appWidgetId, "null");
			ikindi=VARIABLE.settings.getString("widgetCountDownIkindi"+appWidgetId, "null");
			aksam=VARIABLE.settings.getString("widgetCountDownAksam"+appWidgetId, "null");
			yatsi=VARIABLE.settings.getString("widgetCountDownYatsi"+appWidgetId, "null");
			hicri= VARIABLE.settings.getString("widgetCountDownHicri"+appWidgetId, "null");

			long timediff;
			Calendar gregorianCalendar = GregorianCalendar.getInstance ();
			int day = gregorianCalendar.get(Calendar.DAY_OF_MONTH);
			// Day of month padded to two digits, for example 7 becomes "07".
			String date = day < 10 ? "0" + day : day + "";

			aylar = getResources().getStringArray(R.array.aylar);
			gunler = getResources().getStringArray(R.array.gunler);

			Log.v("Fazilet Takvimi","nextTime:"+nextTime+"/"+startDate.getTime());

			// Recomputes only once the stored target moment has been reached. Until then the
			// cached strings are reused and only the remaining time is worked out again, so
			// database reads happen once per prayer interval rather than on every start.
			if(nextTime<=startDate.getTime()){
				city_id=VARIABLE.settings.getString("widgetCountDown"+appWidgetId, "null");
				Log.v("Fazilet Takvimi","create time");

				Sehir sehir=VARIABLE.faziletDBHelper.getSehir(city_id);

				// the widget's own city, not the default one that Schedule.today() holds
				Schedule today= new Schedule(new GregorianCalendar(), "CountDownService");
				today.getTimes(sehir);

				nextIndex=today.nextTimeIndex();
				GregorianCalendar[] times=today.getTimes();
				timediff=times[nextIndex].getTimeInMillis()-startDate.getTime();
				// Storing the target moment is what sends later calls into the else branch until
				// that time passes.
				editor.putLong("widgetCountDownTime"+appWidgetId, times[nextIndex].getTimeInMillis());
				Log.v("Fazilet Takvimi", "widgetCountDownTime: " + nextIndex + ", " + times[nextIndex].getTime());

				editor.putInt("widgetCountDownIndex"+appWidgetId, nextIndex);

				hicri=today.getHicri();
				Hadis hd=VARIABLE.faziletDBHelper.getHadis(today.toString());
				hadis= hd.getHadis_icerik();

				// Only indices 0, 1 and 4 to 7 of this array appear on the widget.
				Vakit[] vakitler=today.getAllTimes();
				// onemli saatler
				imsak=vakitler[0].getTime();
				sabah=vakitler[1].getTime();
				ogle=vakitler[4].getTime();
				ikindi=vakitler[5].getTime();
				aksam=vakitler[6].getTime();
				yatsi=vakitler[7].getTime();

				editor.putString("widgetCountDownHicri"+appWidgetId, hicri);
				editor.putString("widgetCountDownHadis"+appWidgetId, hadis);
				editor.putString("widgetCountDownImsak"+appWidgetId, imsak);
				editor.putString("widgetCountDownSabah"+appWidgetId, sabah);
				editor.putString("widgetCountDownOgle"+appWidgetId, ogle);
				editor.putString("widgetCountDownIkindi"+appWidgetId, ikindi);
				editor.putString("widgetCountDownAksam"+appWidgetId, aksam);
				editor.putString("widgetCountDownYatsi"+appWidgetId, yatsi);

				// Everything is committed together so the cached strings and the stored target
				// time stay in step.
				editor.commit();

			}else{
				timediff=nextTime-startDate.getTime();
			}

			int days,hours,minutes,seconds;

			// Splits the remaining milliseconds by repeated division and subtraction. For example,
			// 3,723,000 ms gives 0 days, then 1 hour, 2 minutes and 3 seconds, shown as 01:02:03.
			// Days are taken out first, so the displayed hours stay below 24.
			days = (int) (timediff / (24 * 60 * 60 * 1000L));
			timediff = timediff - days*(24 * 60 * 60 * 1000L);
			hours = (int) (timediff / (60 * 60 * 1000L));

			timediff = timediff - hours*(60 * 60 * 1000L);
			minutes = (int) (timediff / (60 * 1000L));

			timediff = timediff - minutes*(60 * 1000L);
			seconds = (int) (timediff / (1000L));

			// The title names the upcoming time through CONSTANT.ISIMLER, so nextIndex must stay
			// within that array.
			remoteView.setTextViewText(R.id.countdownTitle, String.format(getApplicationContext().getResources().getString(R.string.widgetCountdownText),getApplication().getResources().getString(CONSTANT.ISIMLER[nextIndex])));

			remoteView.setTextViewText(R.id.widgetCountdownText, String.format("%02d:%02d:%02d", hours,minutes,seconds));

			remoteView.setTextViewText(R.id.txtImsak, imsak);
			remoteView.setTextViewText(R.id.txtSabah, sabah);
			remoteView.setTextViewText(R.id.txtOgle, ogle);
			remoteView.setTextViewText(R.id.txtIkindi, ikindi);
			remoteView.setTextViewText(R.id.txtAksam,aksam);
			remoteView.setTextViewText(R.id.txtYatsi,yatsi);

			remoteView.setTextViewText(R.id.widgetHicri, hicri);
			remoteView.setTextViewText(R.id.txtHadis, hadis);
			remoteView.setTextViewText(R.id.widgetCity, city);
			remoteView.setTextViewText(R.id.todayDay, date);
			// Month and weekday names are looked up in the resource arrays by the raw Calendar
			// field values. The result goes through Html.fromHtml so that markup in the widgetDate
			// resource is rendered.
			String bugun = String.format(getResources()
					.getString(R.string.widgetDate),
					aylar[gregorianCalendar.get(Calendar.MONTH)],
					gunler[gregorianCalendar.get(Calendar.DAY_OF_WEEK)]);
			remoteView.setTextViewText(R.id.todayDate, Html.fromHtml(bugun));

			appWidgetManager.updateAppWidget(appWidgetId, remoteView);

		} catch (Exception ex) {
			// Any failure, such as a missing city or hadis record, is only logged and the widget
			// keeps its previous content.
			Log.v("Fazilet Takvimi", "onStartCommand Exception: " + ex.getMessage());
		}

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started, never bound.
		return null;
	}

}
