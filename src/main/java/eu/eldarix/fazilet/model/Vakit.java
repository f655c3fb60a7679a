/*
 * Holds one time of day as hour and minute, plus an extreme flag and the text it was parsed from;
 * the no-argument constructor leaves hour and minute at 0, the flag false and the text null.
 */
package eu.eldarix.fazilet.model;

public class Vakit {

    private int hour;
    private int minute;
    private boolean extreme;
    private String time;

    public Vakit(int hour, int minute, boolean extreme) {
        this.hour = hour;
        this.minute = minute;
        this.extreme = extreme;
    }

    public Vakit() {

    }

    /**
     * The copy keeps hour, minute and flag but not the time text, which stays null.
     */
    public Vakit copy() {
        return new Vakit(hour, minute, extreme);
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int h) { this.hour = h; }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int m) { this.minute = m; }

    public boolean isExtreme() {
        return extreme;
    }

    public void setExtreme(boolean extreme) {
        this.extreme = extreme;
    }

    public String getTime() { return time; }

    public void setTime(String time) {
        this.time = time;
        // "05:42" gives hour 5 and minute 42; text without a colon throws
        // ArrayIndexOutOfBoundsException, and non-digits throw NumberFormatException.
        String[] parts = time.split(":");
        setHour(Integer.parseInt(parts[0]));
        setMinute(Integer.parseInt(parts[1]));
    }

}
