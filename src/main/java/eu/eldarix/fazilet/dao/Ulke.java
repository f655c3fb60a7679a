/*
 * Read-only country id and name; only reflection, such as Gson's, can set them.
 */
package eu.eldarix.fazilet.dao;

public class Ulke {

    private String ulke_id;

    private String ulke_adi;

    public String getUlke_id() {
        return ulke_id;
    }

    public String getUlke_adi() {
        return ulke_adi;
    }
}
