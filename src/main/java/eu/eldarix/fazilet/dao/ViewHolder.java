/*
 * Holds a Sehir and two flags as public fields.
 */
package eu.eldarix.fazilet.dao;

public class ViewHolder {
    public Sehir sehir;
    public boolean isset;
    public boolean isDefault;
}
