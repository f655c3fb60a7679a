/*
 * Downloads one year of data from a web service behind a progress dialog and stores it through the
 * shared VARIABLE.faziletDBHelper. onCreate copies the year, location, requestData and activity
 * extras into fields, and start() runs DoDownload, whose doInBackground builds service URLs from
 * them and calls one or all four download methods. Each download method streams JSON via
 * MyHttpGet, turns the array in a top-level object into DAO objects with Gson, inserts them, and
 * reports its own failures on the UI thread. onPostExecute then picks how the activity ends from
 * the activity extra.
 */
package eu.eldarix.fazilet.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.devspark.appmsg.AppMsg;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import eu.eldarix.fazilet.CONSTANT;
import eu.eldarix.fazilet.R;
import eu.eldarix.fazilet.VARIABLE;
import eu.eldarix.fazilet.dao.Hadis;
import eu.eldarix.fazilet.dao.MiladiHicri;
import eu.eldarix.fazilet.dao.Vakit;
import eu.eldarix.fazilet.dao.Yazi;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class DownloadManager extends Activity {
	/**
	 * Filled from the launching Intent in onCreate and read later on the task's worker thread;
	 * requestData picks the downloads, year and location go into the URLs, and activity picks the
	 * ending in onPostExecute.
	 */
	public String year, location, requestData, activity;

	boolean oneChecked = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Global flag raised as soon as the activity is created, before any download begins.
		VARIABLE.isDownloading = true;
		setContentView(R.layout.dowload);

		// setFinishOnTouchOutside exists only from Honeycomb on; it stops a touch outside the
		// window from closing the activity mid-download.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			this.setFinishOnTouchOutside(false);

		Intent intent = getIntent();
		year = intent.getStringExtra("year");
		location = intent.getStringExtra("location");
		requestData = intent.getStringExtra("requestData");
		activity = intent.getStringExtra("activity");

		GregorianCalendar gregorianCalendar = new GregorianCalendar();
		// The download starts on its own only on ICE_CREAM_SANDWICH or older, or while the current
		// year is at most a hard-coded year; otherwise the layout is shown with no task started.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH || gregorianCalendar.get(Calendar.YEAR) <= 2017) {
			start();
		}
	}
	
	/**
	 * Makes a fresh DoDownload on each call, because an AsyncTask instance can be executed only
	 * once.
	 */
	public void start() {
		DoDownload downloader = new DoDownload(DownloadManager.this);
		downloader.execute();
	}

	/** Shows msj on the UI thread; the downloads call it from the task's worker thread. */
	public void doWarning(final String msj) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AppMsg appMsg = AppMsg.makeText(DownloadManager.this, msj, AppMsg.STYLE_ALERT);
				appMsg.show();
			}
		});
	}

	/** A Toast from the task's worker thread, shown on the UI thread. */
	void toast(final String msj) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Uses the global VARIABLE.context, not this activity, as the Toast context.
				Toast.makeText(VARIABLE.context, msj, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Moves the network and database work off the UI thread, with the dialog shown in
	 * onPreExecute; doInBackground always returns null, so onPostExecute's argument carries no
	 * data.
	 */
	class DoDownload extends AsyncTask<String, Void, String> {
		private final Context context;
        private ProgressDialog dialog;

        public DoDownload (Context co) {
        	super();
        	this.context=co;
        	dialog = new ProgressDialog (context);
        	// Not cancelable, so Back cannot dismiss the dialog while the task runs; only
        	// hideDialog removes it.
        	dialog.setCancelable(false);
        }

		/**
		 * Runs on the UI thread after doInBackground even when a download failed, since failures
		 * are caught there. With activity "Setting" a dialog appears whose Yes button finishes the
		 * activity; with "refresh" the main activity restarts and this one finishes; any other
		 * value, null included, leaves the activity open with a downloadFinished message.
		 */
		@Override
		protected void onPostExecute (String result) {
			this.hideDialog ();

			if (activity != null && activity.equals("Setting")) {
				new AlertDialog.Builder(this.context)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage(getResources().getString(R.string.afterSettingInfo))
				.setTitle(getResources().getString(R.string.confirmSettingCityTitle))
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

		            @Override
		            public void onClick(DialogInterface dialog, int which) {
						DownloadManager.this.finish();
		            }

		        }).show();
			} else if(activity != null && activity.equals("refresh")) {
				VARIABLE.mainActivity.restart();
				DownloadManager.this.finish();
			} else {
				doWarning(getResources().getString(R.string.downloadFinished));
			}

		}

		@Override
        protected void onPreExecute () {
            if (dialog != null) {
            	dialog.setMessage(DownloadManager.this.getResources().getString(R.string.loading));
                dialog.show();
            }
        }

		/**
		 * Picks the work by requestData: each single constant runs one download, and REQUEST_ALL
		 * runs all four in the order Hadis, Vakit, Yazi, Hicri. A requestData matching no constant
		 * downloads nothing, yet onPostExecute still follows.
		 */
		@Override
		protected String doInBackground (String... params) {
			try {
				String serviceURL;

				if (requestData.equals(CONSTANT.REQUEST_HADIS)) {
					serviceURL = String.format("http://www.prayer-calendar.example/api/v1/hadisler/liste_by_yil_dil_id/%1$s/1", year);

					downloadHadis(serviceURL);
				} else if (requestData.equals(CONSTANT.REQUEST_NAMAZ)) {
					serviceURL = String.format("http://www.prayer-calendar.example/api/v1/vakitler/liste_by_sehir_id_yil/%1$s/%2$s", location,
							year);

					loadVakit(serviceURL);
				} else if (requestData.equals(CONSTANT.REQUEST_YAZI)) {
					serviceURL = String.format("http://www.prayer-calendar.example/api/v1/yazilar/liste_by_yil_dil_id/%1$s/1", year);

					downloadYazi(serviceURL);
				} else if (requestData.equals(CONSTANT.REQUEST_HICRI)) {
					serviceURL = String.format("http://www.prayer-calendar.example/api/v1/miladi_hicri/liste_by_yil/%1$s", year);

					downloadHicri(serviceURL);
				} else if (requestData.equals(CONSTANT.REQUEST_ALL)) {
					// Each download method catches its own exceptions, so one failed download does
					// not stop the ones after it.
					serviceURL = String.format("http://www.prayer-calendar.example/api/v1/hadisler/liste_by_yil_dil_id/%1$s/1", year);

					downloadHadis(serviceURL);

					serviceURL = String.format("http://www.prayer-calendar.example/api/v1/vakitler/liste_by_sehir_id_yil/%1$s/%2$s", location,
							year);

					loadVakit(serviceURL);

					serviceURL = String.format("http://www.prayer-calendar.example/api/v1/yazilar/liste_by_yil_dil_id/%1$s/1", year);

					downloadYazi(serviceURL);

					serviceURL = String.format("http://www.prayer-calendar.example/api/v1/miladi_hicri/liste_by_yil/%1$s", year);

					downloadHicri(serviceURL);
				}

			} catch (Exception e) {
				// Catches what escapes the download methods, such as a null requestData, so the
				// task still completes and onPostExecute dismisses the dialog.
				Log.v("Fazilet Takvimi", "DoDownload Exception: " + e.getMessage());
			}

			return null;
		}

		/**
		 * Dismisses only a showing dialog and then drops it, so a second call does nothing.
		 */
		private void hideDialog () {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
		}
	}

	/**
	 * Downloads Vakit rows for the city in location and the given year, parses the whole response
	 * into a list first, and only then writes one createVakit row per item with location attached,
	 * so a failed parse stores nothing.
	 */
	public void loadVakit(String serviceURL) {
		Log.v("Fazilet Takvimi", "loadVakit(" + serviceURL + ")");
		try {
			InputStream instream = MyHttpGet.instance.getInputStream(serviceURL);
			JsonReader reader = new JsonReader(new InputStreamReader(instream, "UTF-8"));
			List<Vakit> vakitler = new ArrayList<Vakit>();

			Gson gson = new GsonBuilder().create();

			reader.beginObject();
			String name;
			JsonToken token;
			Boolean sonuc = false;
			// Walks the top-level object's fields; an array is read only once a true sonuc has
			// been seen earlier in the same object. Example: {"sonuc":true,"x":[{..},{..}]} yields
			// two Vakit items, while a false sonuc leaves the array unread.
			while (reader.hasNext()) {
				name = reader.nextName();
				token = reader.peek();

				// token was peeked before nextBoolean, so on the sonuc field it holds BOOLEAN and
				// the array branch below cannot fire for that same field.
				if (name.equals("sonuc")) {
					sonuc = reader.nextBoolean();
				}

				if (sonuc && token.equals(JsonToken.BEGIN_ARRAY)) {
					reader.beginArray();
					while (reader.hasNext()) {
						Vakit vakit = gson.fromJson(reader, Vakit.class);
						vakitler.add(vakit);
					}
					reader.endArray();
				}
			}
			reader.endObject();
			reader.close();

			FaziletDBHelper vd = VARIABLE.faziletDBHelper;
			// When year equals CONSTANT.NEXT_YEAR(), deleteLastYear runs before the inserts; since
			// it comes after parsing, a failed download leaves stored rows in place.
			if (year.equals(CONSTANT.NEXT_YEAR())) {
				vd.deleteLastYear();
			}

			for (Vakit v : vakitler) {
				vd.createVakit(v.getTarih(), location, v.getImsak(), v.getGunes(), v.getSabah(), v.getIsrak(), v.getOgle(), v.getIkindi(),
						v.getAsani(), v.getAksam(), v.getYatsi(), v.getIsani(), v.getKible());
			}
		} catch (RuntimeException e) {
			// Vakit failures show an AppMsg alert via doWarning, while the other downloads toast;
			// an OutOfMemoryError ends the download with no message.
			doWarning(String.format(getResources().getString(R.string.errorDownload), "Vakit"));
		} catch (Exception e) {
			doWarning(String.format(getResources().getString(R.string.errorDownload), "Vakit"));
		} catch (OutOfMemoryError memory) {

		}
	}

	/**
	 * Same request and parse pattern as loadVakit, for Hadis items, with deleteHadisLastYear for
	 * the next-year case and errors shown as a toast.
	 */
	public void downloadHadis(String serviceURL) {
		try {
			Log.v("Fazilet Takvimi", "FaziletDownloadManager - downloadHadis: " + serviceURL);

			InputStream instream = MyHttpGet.instance.getInputStream(serviceURL);
			JsonReader reader = new JsonReader(new InputStreamReader(instream, "UTF-8"));
			List<Hadis> hadisler = new ArrayList<Hadis>();

			Gson gson = new GsonBuilder().create();

			reader.beginObject();
			String name;
			JsonToken token;
			Boolean sonuc = false;
			while (reader.hasNext()) {
				name = reader.nextName();
				token = reader.peek();

				if (name.equals("sonuc")) {
					sonuc = reader.nextBoolean();
				}

				if (sonuc && token.equals(JsonToken.BEGIN_ARRAY)) {
					reader.beginArray();
					while (reader.hasNext()) {
						Hadis hadis = gson.fromJson(reader, Hadis.class);
						hadisler.add(hadis);
					}
					reader.endArray();
				}
			}
			reader.endObject();
			reader.close();

			FaziletDBHelper sd = VARIABLE.faziletDBHelper;
			if (year.equals(CONSTANT.NEXT_YEAR())) {
				sd.deleteHadisLastYear();
			}

			for (Hadis h : hadisler) {
				// Items missing a date or content are skipped; e.g. of three items where one has a
				// null hadis_icerik, two are stored.
				if (h.getHadis_tarihi() != null && h.getHadis_icerik() != null) {
					sd.createHadis(h.getHadis_tarihi(), h.getHadis_icerik());
				}
			}
		} catch (RuntimeException e) {
			toast(String.format(getResources().getString(R.string.errorDownload), "Hadis"));
		} catch (Exception e) {
			toast(String.format(getResources().getString(R.string.errorDownload), "Hadis"));
		} catch (OutOfMemoryError memory) {

		}

	}

	/**
	 * Same pattern for MiladiHicri pairs; every parsed pair is inserted, with no null check on its
	 * two strings.
	 */
	public void downloadHicri(String serviceURL) {
		try {
			Log.v("Fazilet Takvimi", "downloadHicri(" + serviceURL + ")");
			InputStream instream = MyHttpGet.instance.getInputStream(serviceURL);
			JsonReader reader = new JsonReader(new InputStreamReader(instream, "UTF-8"));
			List<MiladiHicri> miladiHicriler = new ArrayList<MiladiHicri>();

			Gson gson = new GsonBuilder().create();

			reader.beginObject();
			String name;
			JsonToken token;
			Boolean sonuc = false;
			while (reader.hasNext()) {
				name = reader.nextName();
				token = reader.peek();

				if (name.equals("sonuc")) {
					sonuc = reader.nextBoolean();
				}

				if (sonuc && token.equals(JsonToken.BEGIN_ARRAY)) {
					reader.beginArray();
					while (reader.hasNext()) {
						MiladiHicri miladiHicri = gson.fromJson(reader, MiladiHicri.class);
						miladiHicriler.add(miladiHicri);
					}
					reader.endArray();
				}
			}
			reader.endObject();
			reader.close();

			FaziletDBHelper sd = VARIABLE.faziletDBHelper;
			if (year.equals(CONSTANT.NEXT_YEAR())) {
				sd.deleteMiladiLastYear();
			}

			for (MiladiHicri miladiHicri : miladiHicriler) {
				sd.createMiladiHicri(miladiHicri.getMiladi_tarih(), miladiHicri.getHicri_tarih());
			}
		} catch (RuntimeException e) {
			toast(String.format(getResources().getString(R.string.errorDownload), "Hicri"));
		} catch (Exception e) {
			toast(String.format(getResources().getString(R.string.errorDownload), "Hicri"));
		} catch (OutOfMemoryError memory) {

		}

	}

	/**
	 * Same pattern for Yazi items; unlike the others it also logs the exception message, and its
	 * error toast names "Takvim".
	 */
	public void downloadYazi(String serviceURL) {
		Log.v("Fazilet Takvimi", "downloadYazi(" + serviceURL + ")");
		try {
			InputStream instream = MyHttpGet.instance.getInputStream(serviceURL);
			JsonReader reader = new JsonReader(new InputStreamReader(instream, "UTF-8"));
			List<Yazi> yazilar = new ArrayList<Yazi>();

			Gson gson = new GsonBuilder().create();

			reader.beginObject();
			String name;
			JsonToken token;
			Boolean sonuc = false;
			while (reader.hasNext()) {
				name = reader.nextName();
				token = reader.peek();

				if (name.equals("sonuc")) {
					sonuc = reader.nextBoolean();
				}

				if (sonuc && token.equals(JsonToken.BEGIN_ARRAY)) {
					reader.beginArray();
					while (reader.hasNext()) {
						Yazi yazi = gson.fromJson(reader, Yazi.class);
						yazilar.add(yazi);
					}
					reader.endArray();
				}
			}
			reader.endObject();
			reader.close();

			FaziletDBHelper sd = VARIABLE.faziletDBHelper;
			if (year.equals(CONSTANT.NEXT_YEAR())) {
				sd.deleteYaziLastYear();
			}

			for (Yazi y : yazilar) {
				sd.createYazi(y.getYazi_tarihi(), y.getYazi_baslik(), y.getYazi_icerik());
			}
		} catch (RuntimeException e) {
			Log.v("Fazilet Takvimi", "downloadYazi RuntimeException: " + e.getMessage());
			toast(String.format(getResources().getString(R.string.errorDownload), "Takvim"));
		} catch (Exception e) {
			Log.v("Fazilet Takvimi", "downloadYazi Exception: " + e.getMessage());
			toast(String.format(getResources().getString(R.string.errorDownload), "Takvim"));
		} catch (OutOfMemoryError memory) {

		}
	}

	// Read an object from the JSON and print its values
	private static void handleObject(JsonReader reader) throws IOException {
		// Recurses with handleArray: nested arrays go there, and names and other values go to
		// handleNonArrayToken, until the object has no more entries.
		reader.beginObject();
		JsonToken token;
		while (reader.hasNext()) {
			token = reader.peek();

			if (token.equals(JsonToken.BEGIN_ARRAY)) {
				handleArray(reader);
			} else if (token.equals(JsonToken.END_ARRAY)) {
				reader.endObject();
				break;
			} else {
				handleNonArrayToken(reader, token);
			}
		}
	}

	// Read an array from the JSON and print its contents
	public static void handleArray(JsonReader reader) throws IOException {
		// Loops on peek rather than hasNext and leaves on END_ARRAY; objects recurse into
		// handleObject, and everything else goes to handleNonArrayToken.
		reader.beginArray();
		JsonToken token;
		while (true) {
			token = reader.peek();

			if (token.equals(JsonToken.END_ARRAY)) {
				reader.endArray();
				break;
			} else if (token.equals(JsonToken.BEGIN_OBJECT)) {
				handleObject(reader);
			} else {
				handleNonArrayToken(reader, token);
			}
		}
	}

	/**
	 * Prints names, strings and numbers to standard output, numbers as doubles (so 5 prints as
	 * 5.0), and skips any other value, booleans and nulls included, without printing.
	 */
	public static void handleNonArrayToken(JsonReader reader, JsonToken token) throws IOException {
		if (token.equals(JsonToken.NAME)) {
			System.out.println(reader.nextName());
		} else if (token.equals(JsonToken.STRING)) {
			System.out.println(reader.nextString());
		} else if (token.equals(JsonToken.NUMBER)) {
			System.out.println(reader.nextDouble());
		} else {
			reader.skipValue();
		}
	}
}
