package eu.eldarix.fazilet.helper;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * A day of the calendar; the month is 1-based (January is 1). toString() gives yyyy-MM-dd, the
 * date key of every table.
 */
public class SimpleDate {
    private int day;
    private int month;
    private int year;

    public SimpleDate(GregorianCalendar calendar) {
        this(calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.YEAR));
    }

    public SimpleDate(int day, int month, int year) {
        this.day = day;
        this.month = month;
        this.year = year;
    }

    public int getDay() {
        return day;
    }

    public int getMonth() {
        return month;
    }

    public int getYear() {
        return year;
    }

    /** A day past the month's end rolls into the next month (and year). */
    public void setDay(int day) {
        GregorianCalendar calendar = new GregorianCalendar(year, month - 1, day);
        this.day = calendar.get(Calendar.DAY_OF_MONTH);
        this.month = calendar.get(Calendar.MONTH) + 1;
        this.year = calendar.get(Calendar.YEAR);
    }

    public SimpleDate copy() {
        return new SimpleDate(day, month, year);
    }

    /** 1-based day of the year. */
    public int getDayofYear() {
        return NamazManager.getDayofYear(year, month, day);
    }

    @Override
    public String toString() {
        return String.format("%04d-%02d-%02d", year, month, day);
    }
}
