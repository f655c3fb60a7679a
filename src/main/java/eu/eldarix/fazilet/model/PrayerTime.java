/*
 * Defines a closed set of nine PrayerTime constants. The private constructor prevents any other
 * instance, so values are compared by identity and carry no data of their own.
 */
package eu.eldarix.fazilet.model;

public class PrayerTime {

    private PrayerTime() {}

    public static final PrayerTime SABAH = new PrayerTime();
    public static final PrayerTime GUNES = new PrayerTime();
    public static final PrayerTime OGLE = new PrayerTime();
    public static final PrayerTime YATSI = new PrayerTime();

    public static final PrayerTime IMSAK = new PrayerTime();
    public static final PrayerTime IKINDI = new PrayerTime();
    public static final PrayerTime NEXT_IMSAK = new PrayerTime();
    public static final PrayerTime ISRAK = new PrayerTime();
    public static final PrayerTime AKSAM = new PrayerTime();

}
