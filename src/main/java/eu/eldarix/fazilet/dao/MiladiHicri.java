/*
 * Holds an id and two date strings, miladi_tarih and hicri_tarih; DownloadManager's Gson fills the
 * fields from JSON by field name and passes the two strings to createMiladiHicri.
 */
package eu.eldarix.fazilet.dao;

public class MiladiHicri {

    private long id;

    private String miladi_tarih;

    private String hicri_tarih;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getMiladi_tarih() {
        return miladi_tarih;
    }

    public void setMiladi_tarih(String miladi_tarih) {
        this.miladi_tarih = miladi_tarih;
    }

    public String getHicri_tarih() {
        return hicri_tarih;
    }

    public void setHicri_tarih(String hicri_tarih) {
        this.hicri_tarih = hicri_tarih;
    }
}
