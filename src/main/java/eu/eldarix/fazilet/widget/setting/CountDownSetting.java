/*
 * Configuration screen shown when a count-down widget is placed: it lists every city from the
 * database and saves the picked one for that widget id. The result is set to cancelled first and
 * changed to OK only after a pick, so the host drops the widget if the user leaves without
 * choosing. After saving, it sends a control PendingIntent built by FaziletCountDownWidget with
 * CountDownService.UPDATE for that widget id, then closes.
 */
package eu.eldarix.fazilet.widget.setting;

import android.app.Activity;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import eu.eldarix.fazilet.R;
import eu.eldarix.fazilet.VARIABLE;
import eu.eldarix.fazilet.dao.Sehir;
import eu.eldarix.fazilet.model.WidgetSettingAdapter;
import eu.eldarix.fazilet.service.CountDownService;
import eu.eldarix.fazilet.widget.FaziletCountDownWidget;

import java.util.ArrayList;

public class CountDownSetting extends Activity {
  /**
   * The activity as a Context, reachable from inside the anonymous click listener.
   */
  private Context self = this;
  private int appWidgetId;
  private ArrayList<Sehir> sehirs;
  private WidgetSettingAdapter adapter;
  private ListView list;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Intent intent = getIntent();
    Bundle extras = intent.getExtras();
    // The launching intent must carry extras, since getExtras() is used without a null check. A
    // missing id falls back to INVALID_APPWIDGET_ID.
    appWidgetId = extras.getInt(
                                AppWidgetManager.EXTRA_APPWIDGET_ID, 
                                AppWidgetManager.INVALID_APPWIDGET_ID
                               );
    
    Intent cancelResultValue = new Intent();
    cancelResultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
    setResult(RESULT_CANCELED, cancelResultValue);
    setContentView(R.layout.settinglocatincity);
    
    list = (ListView)findViewById(R.id.cityList);
    sehirs = VARIABLE.faziletDBHelper.getSehirs();
    adapter = new WidgetSettingAdapter(this, sehirs);
    list.setAdapter(adapter);


    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      public void onItemClick(AdapterView<?> parent, View view, int position,
                              long id) {
        SharedPreferences.Editor editor = VARIABLE.settings.edit();
        Sehir s = adapter.getItem(position);
        // Both the city id and its name are stored, each keyed with the widget id so every
        // instance keeps its own city. commit writes synchronously, before the update is sent.
        editor.putString("widgetCountDown" + appWidgetId, s.getSehir_id());
        editor.putString("widgetCountDownSehir"+appWidgetId, s.getSehir_adi());
        editor.commit();

        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        setResult(RESULT_OK, resultValue);

        PendingIntent updatepending = FaziletCountDownWidget.makeControlPendingIntent(
                self,
                CountDownService.UPDATE,
                appWidgetId);

        try {
          // A cancelled PendingIntent is ignored, and the activity still finishes with RESULT_OK.
          updatepending.send();
        } catch (PendingIntent.CanceledException e) {
        }
        finish();
      }
    });
  }
}
