/*
 * Downloads the country list on a background thread and shows it for choosing; picking a country
 * opens CitySettingActivity with that country's id and name. onCreate sets up the list and its
 * click handler, then starts DownloadCountry. The task's onPostExecute parses the JSON reply and
 * installs the adapter. Until then the list stays empty, and adapter is assigned only on a
 * successful parse.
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
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import eu.eldarix.fazilet.dao.Ulke;
import eu.eldarix.fazilet.helper.MyHttpGet;
import eu.eldarix.fazilet.model.CountryAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Ayarlar sayfasında ülke seçiminin yapıldığı ekran
 * 
 * 
 */
public class LocationSettingActivity extends Activity {
    /**
     * Set only in onPostExecute; the click handler reads it, and items to click exist only once it
     * is set.
     */
    CountryAdapter adapter;
    
    ListView listview;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.settinglocatincountry);
        
        listview = (ListView) findViewById(R.id.countryList);
        
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's id for the row is passed as the long extra "id" and the country
                // name as "name".
                long ulke_id = adapter.getItemId(position);
                
                Intent citySetting = new Intent(LocationSettingActivity.this, CitySettingActivity.class);
                citySetting.putExtra("id", ulke_id);
                citySetting.putExtra("name", adapter.getItem(position).getUlke_adi());
                startActivity(citySetting);
            }
        });
        
        // The string argument is not read by doInBackground.
        new DownloadCountry(this).execute("");
    }
    
    class DownloadCountry extends AsyncTask<String, Void, String> {
        
        private final Context context;
        private ProgressDialog dialog;
        
        public DownloadCountry(Context c) {
            context = c;
            // The user cannot dismiss the dialog; only hideDialog closes it.
            dialog = new ProgressDialog(context);
            dialog.setCancelable(false);
        }
        
        @Override
        protected void onCancelled() {
            // On cancellation the dialog is closed and the activity is finished.
            hideDialog();
            LocationSettingActivity.this.finish();
        }
        
        @Override
        protected void onPreExecute() {
            if (dialog != null) {
                dialog.setMessage(LocationSettingActivity.this.getResources().getString(R.string.loading));
                dialog.show();
            }
        }
        
        @Override
        protected String doInBackground(String... params) {
            // Runs off the main thread; the raw response string is handed unchanged to
            // onPostExecute.
            return MyHttpGet.instance.connect("http://www.prayer-times.example/api/v1/ulkeler/liste_by_dil_id/1");
        }
        
        @Override
        protected void onPostExecute(String result) {
            try {
                JSONObject jObject = new JSONObject(result);
                // Countries are shown only when the reply's "sonuc" field is the string "true";
                // otherwise the list stays empty with no message. The records under "kayitlar" are
                // mapped by Gson onto Ulke objects.
                if ("true".equals(jObject.getString("sonuc"))) {
                    JSONArray jsonArray = jObject.getJSONArray("kayitlar");
                    Gson gson = new GsonBuilder().create();
                    Ulke[] ulkeler = gson.fromJson(jsonArray.toString(), Ulke[].class);
                    
                    // Copied into an ArrayList for CountryAdapter.
                    ArrayList<Ulke> tmp = new ArrayList<Ulke>();
                    for (Ulke ulke : ulkeler) {
                        tmp.add(ulke);
                    }
                    adapter = new CountryAdapter(context, tmp);
                    listview.setAdapter(adapter);
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                // Every caught failure ends in the same error toast, shown through the application
                // context.
                Toast.makeText(VARIABLE.context, LocationSettingActivity.this.getResources().getString(R.string.errorMsj), Toast.LENGTH_LONG).show();
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(VARIABLE.context, LocationSettingActivity.this.getResources().getString(R.string.errorMsj), Toast.LENGTH_LONG).show();
            } catch (NullPointerException e) {
                Toast.makeText(VARIABLE.context, LocationSettingActivity.this.getResources().getString(R.string.errorMsj), Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                Toast.makeText(VARIABLE.context, LocationSettingActivity.this.getResources().getString(R.string.errorMsj), Toast.LENGTH_LONG).show();
            }
            // Runs after success and after each caught exception.
            hideDialog();
        }
        
        /**
         * Clears the field after dismissing, so later calls do nothing.
         */
        private void hideDialog() {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
        }
    }
    
}
