/*
 * Opens each of the other tabs over one default city and checks what its page shows and does. The
 * hadis and takvim pages show the day's text, copy it to the clipboard, and resize it through the
 * font menu items within the bounds of CONSTANT.TXT_SIZE. The info page loads a bundled asset. The
 * settings page turns the alarm on and off, schedules it, stores the vibrate, delay and sound
 * choices, and plays a sound preview. Font size and alarm choices are read back from
 * VARIABLE.settings.
 */
package eu.eldarix.fazilet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.InputStream;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The hadis, takvim, info and settings pages. */
public class PagesTest extends FaziletTestCase {

    /**
     * Returns the pixel size of size sp on the test display, the unit in which text views report
     * getTextSize.
     */
    static float sp(Context context, int size) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, context.getResources().getDisplayMetrics());
    }

    /**
     * Returns the text on the clipboard, where the copy buttons put the page's text.
     */
    static String clipboard(Context context) {
        return ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString();
    }

    /**
     * Stores İstanbul as default with five days of times, starts the activity and clicks the given
     * tab.
     */
    MainActivity start(int tab) throws Exception {
        addCity("101", "İstanbul", true);
        addTimes("101", -2, 2, TIMES);
        MainActivity activity = startMain();
        activity.findViewById(tab).performClick();
        idle();
        return activity;
    }

    @Test
    public void hadisPageShowsCopiesAndSizesTheDaysHadis() throws Exception {
        // Today's and tomorrow's texts differ, which shows that the page reads today's row.
        db.createHadis(day(0), "Ameller niyetlere göredir.");
        db.createHadis(day(1), "Temizlik imanın yarısıdır.");
        MainActivity activity = start(R.id.btnTakvim);
        View page = currentPage(activity).getView();
        assertEquals("Ameller niyetlere göredir.", text(page, R.id.txtYaziBaslik));

        page.findViewById(R.id.btnCopy).performClick();
        assertEquals("Ameller niyetlere göredir.", clipboard(activity));
        assertEquals("Hadis kopyalandı", ShadowToast.getTextOfLatestToast());

        select(activity, R.id.action_fontIncrease);
        // The increase item moves the setting from 3, the default these reads use, to 4, and the
        // title is resized to TXT_SIZE[4] in sp.
        assertEquals(4, VARIABLE.settings.getInt(CONSTANT.FONT_SETTING, 3));
        assertEquals(sp(activity, CONSTANT.TXT_SIZE[4]), ((TextView) page.findViewById(R.id.txtYaziBaslik)).getTextSize(), 0.01);
        select(activity, R.id.action_fontDeincrease);
        assertEquals(3, VARIABLE.settings.getInt(CONSTANT.FONT_SETTING, 3));
    }

    @Test
    public void takvimPageShowsCopiesAndSizesTheDaysArticle() throws Exception {
        // The article is stored as HTML, and the page must show it as plain text.
        db.createYazi(day(0), "Sabır", "<p>Sabır, <b>kurtuluşun</b> anahtarıdır.</p>");
        db.createYazi(day(1), "Komşuluk", "<p>Komşunun hakkı.</p>");
        MainActivity activity = start(R.id.btnArkasayfa);
        View page = currentPage(activity).getView();
        assertEquals("Sabır", text(page, R.id.txtYaziBaslik));
        assertEquals(day(0), text(page, R.id.btnDate));
        // The text is trimmed because text rendered from a paragraph can end in line breaks.
        assertEquals("Sabır, kurtuluşun anahtarıdır.", text(page, R.id.txtArkasayfa).trim());

        page.findViewById(R.id.btnCopy).performClick();
        assertEquals("Sabır, kurtuluşun anahtarıdır.", clipboard(activity).trim());

        select(activity, R.id.action_fontDeincrease);
        // One step down, from 3 to 2, resizes the article body to TXT_SIZE[2].
        assertEquals(2, VARIABLE.settings.getInt(CONSTANT.FONT_SETTING, 3));
        assertEquals(sp(activity, CONSTANT.TXT_SIZE[2]), ((TextView) page.findViewById(R.id.txtArkasayfa)).getTextSize(), 0.01);
    }

    @Test
    public void fontSizeStaysWithinItsBounds() throws Exception {
        MainActivity activity = start(R.id.btnTakvim);
        // This is the index of the largest size; the setting is stored directly at each bound and
        // then pushed past it.
        int largest = CONSTANT.TXT_SIZE.length - 1;
        VARIABLE.settings.edit().putInt(CONSTANT.FONT_SETTING, largest).commit();
        ((HadisFragment) currentPage(activity)).fontIncrease();
        // Increasing at the top leaves the value unchanged.
        assertEquals(largest, VARIABLE.settings.getInt(CONSTANT.FONT_SETTING, 3));

        activity.switchPage(R.id.btnArkasayfa);
        idle();
        VARIABLE.settings.edit().putInt(CONSTANT.FONT_SETTING, 0).commit();
        ((TakvimFragment) currentPage(activity)).fontDecrease();
        // Decreasing at 0 leaves the value at 0.
        assertEquals(0, VARIABLE.settings.getInt(CONSTANT.FONT_SETTING, 3));
    }

    @Test
    public void infoPageLoadsTheBundledPage() throws Exception {
        MainActivity activity = start(R.id.btnInfo);
        WebView web = (WebView) currentPage(activity).getView().findViewById(R.id.infoPanel);
        // The shadow records the loaded URL, and the asset itself is opened to check that it
        // exists and has a body.
        assertEquals("file:///android_asset/bilgi/index.html", shadowOf(web).getLastLoadedUrl());
        InputStream page = activity.getAssets().open("bilgi/index.html");
        // The \A delimiter makes the Scanner return the whole stream as one token.
        assertTrue(new Scanner(page, "UTF-8").useDelimiter("\\A").next().contains("<body>"));
    }

    @Test
    public void settingsPageSwitchesAlarmsAndStoresTheChoices() throws Exception {
        // Every media source reports a length of 1000 ms and no preparation delay, so the preview
        // can start playing at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        addCity("101", "İstanbul", true);
        // The clock lies between times 4 and 5 today, so the alarm switched on below falls due at
        // index 5.
        addTimes("101", 0, 0, timesAround(4));
        addTimes("101", 1, 1, TIMES);
        MainActivity activity = startMain();
        activity.findViewById(R.id.btnSetting).performClick();
        idle();
        View page = currentPage(activity).getView();
        View panel = page.findViewById(R.id.settingPanel);
        // The options panel stays hidden until the alarm is on.
        assertEquals(View.INVISIBLE, panel.getVisibility());

        page.findViewById(R.id.ckbAlarm).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(1, VARIABLE.settings.getInt(CONSTANT.SETTING_ALARM_ON_OFF, 0));
        ShadowAlarmManager alarms = shadowOf((android.app.AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        // Turning the alarm on schedules it at today's time 5, taken from Schedule.today().
        assertEquals(Schedule.today().getTimes()[5].getTimeInMillis(), alarms.getNextScheduledAlarm().triggerAtTime);
        page.findViewById(R.id.ckbAlarm).performClick();
        assertEquals(View.INVISIBLE, panel.getVisibility());
        assertEquals(0, VARIABLE.settings.getInt(CONSTANT.SETTING_ALARM_ON_OFF, 1));

        page.findViewById(R.id.ckbVibrate).performClick();
        assertEquals(1, VARIABLE.settings.getInt(CONSTANT.SETTING_ALARM_VIBRATE, 0));
        ((Spinner) page.findViewById(R.id.alarmDelay)).setSelection(2);
        idle();
        assertEquals(2, VARIABLE.settings.getInt(CONSTANT.SETTING_ALARM_DELAY, 0));

        Spinner sound = (Spinner) page.findViewById(R.id.alarmSound);
        // Position 2 opens the ringtone picker rather than choosing a bundled sound.
        sound.setSelection(2);
        idle();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        // The result handed back as if from the picker saves the chosen URI string as the custom
        // sound.
        activity.onActivityResult(5, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, Uri.parse("content://media/ringtone/7")));
        assertEquals("content://media/ringtone/7", VARIABLE.settings.getString(CONSTANT.SETTING_CUSTOM_ALARM_SOUND, ""));

        // Position 1 is then selected, and the preview is played for it.
        sound.setSelection(1);
        idle();
        ImageButton play = (ImageButton) page.findViewById(R.id.playDemo);
        play.performClick();
        SettingFragment settings = (SettingFragment) currentPage(activity);
        // Reads the fragment's private player to check its state directly.
        android.media.MediaPlayer player = (android.media.MediaPlayer) get(settings, "mPlayer");
        assertTrue(player.isPlaying());
        // While the preview plays, the button shows the pause icon.
        assertEquals(R.drawable.pausef, shadowOf(play.getDrawable()).getCreatedFromResId());
        play.performClick();
        // A second click ends the player, leaving it in state END, and the button goes back to the
        // play icon.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertEquals(R.drawable.playf, shadowOf(play.getDrawable()).getCreatedFromResId());
    }
}
