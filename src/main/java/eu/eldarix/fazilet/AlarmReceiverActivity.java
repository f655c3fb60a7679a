/*
 * Shows the alarm screen for the time index and instant carried by the launching Intent. It starts
 * a looping sound picked by the sound setting and, when the vibrate setting is 1, a repeating
 * vibration. mPlayer and vibrator are set in onCreate and torn down only by stopAlarm, which the
 * stop button calls; stopAlarm also releases the WakeLock taken before the screen opened, then
 * finishes.
 */
package eu.eldarix.fazilet;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Vakit geldiğinde telefon boştayken açılan alarm ekranı: vaktin adını ve saatini gösterir,
 * ayarlardaki sesi çalar, istenirse titretir; Durdur düğmesi hepsini kapatır.
 */
public class AlarmReceiverActivity extends Activity {
    
    /**
     * Null when the sound setting is 0 or any value outside 1 to 3, or when MediaPlayer.create
     * cannot prepare the source.
     */
    private MediaPlayer mPlayer;
    private Vibrator vibrator;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alarm);
        
        // Index 7 shows ISIMLER[7], yatsi; an index outside 0 to 11 throws
        // ArrayIndexOutOfBoundsException a line below.
        short timeIndex = getIntent().getShortExtra("timeIndex", (short) 0);
        long actualTime = getIntent().getLongExtra("actualTime", 0);
        
        ((TextView) findViewById(R.id.alarmName)).setText(CONSTANT.ISIMLER[timeIndex]);
        ((TextView) findViewById(R.id.alarmTime)).setText(new SimpleDateFormat("HH:mm").format(new Date(actualTime)));
        
        // 1 beep, 2 the chosen ringtone, 3 alarm, as SettingFragment stores the choice
        int sound = VARIABLE.settings.getInt(CONSTANT.SETTING_ALARM_SOUND, 0);
        if (sound == 1) {
            mPlayer = MediaPlayer.create(this, R.raw.beep);
        } else if (sound == 2) {
            mPlayer = MediaPlayer.create(this, Uri.parse(VARIABLE.settings.getString(CONSTANT.SETTING_CUSTOM_ALARM_SOUND, "")));
        } else if (sound == 3) {
            mPlayer = MediaPlayer.create(this, R.raw.alarm);
        }
        if (mPlayer != null) {
            mPlayer.setLooping(true);
            mPlayer.start();
        }
        
        if (VARIABLE.settings.getInt(CONSTANT.SETTING_ALARM_VIBRATE, 0) == 1) {
            vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            // Pattern: no delay, vibrate 1000 ms, pause 1000 ms; repeat index 0 loops the whole
            // pattern until cancel().
            vibrator.vibrate(new long[] { 0, 1000, 1000 }, 0);
        }
        
        ((Button) findViewById(R.id.btnStopAlarm)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopAlarm();
            }
        });
    }
    
    private void stopAlarm() {
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            // Nulling keeps a second stop from touching the released player.
            mPlayer = null;
        }
        if (vibrator != null) {
            vibrator.cancel();
        }
        WakeLock.release();
        finish();
    }
}
