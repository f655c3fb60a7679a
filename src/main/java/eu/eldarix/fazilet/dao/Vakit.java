/*
 * Has no setters, so only reflection such as Gson's fills it, matching field names to the server's
 * JSON keys. Every time stays a string for callers to parse. Its field order follows
 * CONSTANT.allVakitColumns, with gunes before sabah, not the schedule index order of
 * CONSTANT.ISIMLER, where sabah is index 1 and gunes index 2.
 */
package eu.eldarix.fazilet.dao;

/** One day of prayer times as the server sends it: dates yyyy-MM-dd, times HH:mm. */
public class Vakit {

    private String tarih;
    private String imsak;
    private String gunes;
    private String sabah;
    private String israk;
    private String ogle;
    private String ikindi;
    private String asani;
    private String aksam;
    private String yatsi;
    private String isani;
    private String kible;

    public String getTarih() {
        return tarih;
    }

    public String getImsak() {
        return imsak;
    }

    public String getGunes() {
        return gunes;
    }

    public String getSabah() {
        return sabah;
    }

    public String getIsrak() {
        return israk;
    }

    public String getOgle() {
        return ogle;
    }

    public String getIkindi() {
        return ikindi;
    }

    public String getAsani() {
        return asani;
    }

    public String getAksam() {
        return aksam;
    }

    public String getYatsi() {
        return yatsi;
    }

    public String getIsani() {
        return isani;
    }

    public String getKible() {
        return kible;
    }
}
