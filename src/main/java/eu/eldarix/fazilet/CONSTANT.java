package eu.eldarix.fazilet;

import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class CONSTANT {
    /** Names of the times by schedule index; 11 is the next day's imsak. */
    public static final int[] ISIMLER = { R.string.imsak, R.string.sabah, R.string.gunes, R.string.israk,
            R.string.ogle, R.string.ikindi, R.string.aksam, R.string.yatsi, R.string.asrisani,
            R.string.isaisani, R.string.kible, R.string.imsak };

    /** Plain tab icons, in the order of MainActivity.imageButtons. */
    public static final int[] MENU_ITEMS = { R.drawable.home, R.drawable.arkasayfa, R.drawable.takvim,
            R.drawable.info, R.drawable.setting };

    /** Id of the drawer's settings entry; city ids are numbers, so it never matches one. */
    public static final String MENU_SETTING = "setting";

    public static final String FONT_SETTING = "fontSetting";
    public static final String SETTING_ALARM_ON_OFF = "alarmOnOff";
    public static final String SETTING_ALARM_VIBRATE = "alarmVibrate";
    public static final String SETTING_ALARM_DELAY = "alarmDelay";
    public static final String SETTING_ALARM_SOUND = "alarmSound";
    public static final String SETTING_CUSTOM_ALARM_SOUND = "customAlarmSound";

    public static final String THIS_YEAR = String.valueOf(new GregorianCalendar().get(Calendar.YEAR));

    public static String LAST_YEAR() {
        return String.valueOf(Integer.parseInt(THIS_YEAR) - 1);
    }

    public static String NEXT_YEAR() {
        return String.valueOf(Integer.parseInt(THIS_YEAR) + 1);
    }

    /** What DownloadManager fetches. */
    public static final String REQUEST_ALL = "all";
    public static final String REQUEST_HADIS = "hadis";
    public static final String REQUEST_NAMAZ = "namaz";
    public static final String REQUEST_YAZI = "yazi";
    public static final String REQUEST_HICRI = "hicri";

    /** Text sizes in sp; FONT_SETTING holds an index, 3 by default. */
    public static final int[] TXT_SIZE = { 12, 14, 16, 18, 20, 22, 24, 26 };

    /** Schedule indexes in the order of the day; after yatsi comes the next day's imsak. */
    public static final short[] ALARM_TIME = { 0, 1, 2, 3, 4, 5, 6, 7, 11 };

    /** Times that are not prayers: gunes, israk, asr-i sani, isa-i sani and kible. */
    public static final List<Short> ALARM_AVOID = Arrays.asList((short) 2, (short) 3, (short) 8, (short) 9, (short) 10);

    public static final String[] allVakitColumns = { "_id", "tarih", "sehir_id", "imsak", "gunes", "sabah", "ISRAK",
            "ogle", "ikindi", "asani", "aksam", "yatsi", "isani", "kible" };

    private CONSTANT() {}
}
