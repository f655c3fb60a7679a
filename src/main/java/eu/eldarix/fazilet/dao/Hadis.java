/*
 * Carries one hadis: a numeric id, its date string and its text, read and written through plain
 * getters and setters with no checks.
 */
package eu.eldarix.fazilet.dao;

public class Hadis {

    private long id;

    private String hadis_tarihi;

    private String hadis_icerik;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getHadis_tarihi() {
        return hadis_tarihi;
    }

    public void setHadis_tarihi(String hadis_tarihi) {
        this.hadis_tarihi = hadis_tarihi;
    }

    public String getHadis_icerik() {
        return hadis_icerik;
    }

    public void setHadis_icerik(String hadis_icerik) {
        this.hadis_icerik = hadis_icerik;
    }
}
