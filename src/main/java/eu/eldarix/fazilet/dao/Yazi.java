/*
 * Holds an id and three strings, yazi_tarihi, yazi_baslik and yazi_icerik. DownloadManager's Gson
 * fills them from JSON by field name, and the three strings go on to createYazi.
 */
package eu.eldarix.fazilet.dao;

public class Yazi {

    private long id;

    private String yazi_tarihi;

    private String yazi_baslik;

    private String yazi_icerik;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getYazi_tarihi() {
        return yazi_tarihi;
    }

    public void setYazi_tarihi(String yazi_tarihi) {
        this.yazi_tarihi = yazi_tarihi;
    }

    public String getYazi_baslik() {
        return yazi_baslik;
    }

    public void setYazi_baslik(String yazi_baslik) {
        this.yazi_baslik = yazi_baslik;
    }

    public String getYazi_icerik() {
        return yazi_icerik;
    }

    public void setYazi_icerik(String yazi_icerik) {
        this.yazi_icerik = yazi_icerik;
    }

    /**
     * Returns yazi_baslik alone, so any text view of the object shows just that field, or null
     * when the JSON lacked it.
     */
    @Override
    public String toString() {
        return yazi_baslik;
    }
}
