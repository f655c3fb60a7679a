/*
 * Lists the cities of the country whose id and name arrive as Intent extras. onCreate wires the
 * list's click handling and starts DownloadCity, which fetches the city list over HTTP in the
 * background and, on a JSON answer whose sonuc is the string true, fills the ListView through a
 * CityAdapter. A tap acts on the row's ViewHolder: an unsaved city is saved in the database and
 * its data for this year is requested through DownloadManager, a saved non-default city is
 * deleted, and the default city is left alone.
 */
package eu.eldarix.fazilet;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;

import eu.eldarix.fazilet.dao.Sehir;
import eu.eldarix.fazilet.dao.ViewHolder;
import eu.eldarix.fazilet.helper.DownloadManager;
import eu.eldarix.fazilet.helper.MyHttpGet;
import eu.eldarix.fazilet.model.CityAdapter;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

/**
 * 
 * Ayarlar sayfasında seçilen ülkenin şehirlerinin listelendiği ekran: kayıtlı olmayan şehre
 * dokunmak onu kaydedip verilerini indirir, varsayılan olmayan kayıtlı şehre dokunmak onu siler.
 * 
 */
public class CitySettingActivity extends Activity {
    /**
     * Set only after a successful download; rows, and so clicks, exist only from then on.
     */
    CityAdapter adapter;
    
    ListView listview;
    
    String ulke_id, ulke_adi;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.settinglocatincity);
        
        // A missing id extra gives the country id 0.
        ulke_id = String.valueOf(getIntent().getLongExtra("id", 0));
        ulke_adi = getIntent().getStringExtra("name");
        
        listview = (ListView) findViewById(R.id.cityList);
        
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ViewHolder holder = (ViewHolder) view.getTag();
                Sehir sehir = holder.sehir;
                
                if (!holder.isset) {
                    // The city is stored before DownloadManager starts, with this screen's country
                    // name and id.
                    VARIABLE.faziletDBHelper.createSehir(sehir.getSehir_id(), sehir.getSehir_adi(), ulke_adi, ulke_id);
                    
                    Intent download = new Intent(CitySettingActivity.this, DownloadManager.class);
                    download.putExtra("year", CONSTANT.THIS_YEAR);
                    download.putExtra("location", sehir.getSehir_id());
                    download.putExtra("requestData", CONSTANT.REQUEST_ALL);
                    download.putExtra("activity", "Setting");
                    startActivity(download);
                } else if (!holder.isDefault) {
                    VARIABLE.faziletDBHelper.deleteSehir(sehir.getSehir_id());
                }
                // Redraws the rows so the changed saved state shows.
                adapter.notifyDataSetChanged();
            }
        });
        
        new DownloadCity(this).execute(ulke_id);
    }
    
    class DownloadCity extends AsyncTask<String, Void, String> {
        
        private final Context context;
        private ProgressDialog dialog;
        
        public DownloadCity(Context c) {
            context = c;
            dialog = new ProgressDialog(context);
            // Not cancelable: the user waits until onPostExecute dismisses it.
            dialog.setCancelable(false);
        }
        
        @Override
        protected void onPreExecute() {
            dialog.setMessage(getResources().getString(R.string.loading));
            dialog.show();
        }
        
        @Override
        protected String doInBackground(String... params) {
            return MyHttpGet.instance.connect("http://www.prayer-times.example/api/v1/sehirler/liste_by_ulke_id/" + params[0]);
        }
        
        @Override
        protected void onPostExecute(String result) {
            try {
                // A failed request gives null, which this constructor rejects by throwing, so it
                // ends in the error toast just like malformed JSON.
                JSONObject jObject = new JSONObject(result);
                // Any other sonuc value leaves the list empty without a message.
                if ("true".equals(jObject.getString("sonuc"))) {
                    Sehir[] sehirler = new Gson().fromJson(jObject.getJSONArray("kayitlar").toString(), Sehir[].class);
                    adapter = new CityAdapter(context, new ArrayList<Sehir>(Arrays.asList(sehirler)));
                    listview.setAdapter(adapter);
                }
            } catch (Exception e) {
                Toast.makeText(VARIABLE.context, getResources().getString(R.string.errorMsj), Toast.LENGTH_LONG).show();
            }
            // Dismissed on success and failure alike.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }
}
