/*
 * Carries one city: a numeric id, the city id string that is passed on as the download location,
 * and the city and country names. Gson fills its fields by field name when the city list is
 * parsed, so a renamed field reads as null.
 */
package eu.eldarix.fazilet.dao;

public class Sehir {

    private long id;

    private String sehir_id;

    private String sehir_adi;

    private String ulke_adi;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getSehir_id() {
        return sehir_id;
    }

    public void setSehir_id(String sehir_id) {
        this.sehir_id = sehir_id;
    }

    public String getSehir_adi() {
        return sehir_adi;
    }

    public void setSehir_adi(String sehir_adi) {
        this.sehir_adi = sehir_adi;
    }

    public String getUlke_adi() {
        return ulke_adi;
    }

    public void setUlke_adi(String ulke_adi) {
        this.ulke_adi = ulke_adi;
    }
}
