/*
 * Holds a drawer row's id, title, icon resource id and default flag; id and title are fixed at
 * construction, while the icon and the default flag can be changed afterwards.
 */
package eu.eldarix.fazilet.model;

/** A row of the city drawer: a saved city, or the settings entry (id CONSTANT.MENU_SETTING). */
public class NavDrawerItem {

    private String id;
    private String title;
    private int icon;
    private boolean isDefault;

    public NavDrawerItem(String id, String title, int icon, boolean isDefault) {
        this.id = id;
        this.title = title;
        this.icon = icon;
        this.isDefault = isDefault;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }
}
