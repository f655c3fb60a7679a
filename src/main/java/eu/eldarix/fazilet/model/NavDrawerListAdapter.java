/*
 * Backs the city drawer with a list of NavDrawerItem, drawing each row from drawer_list_item with
 * the item's icon and title; count, items and ids all read the current list.
 */
package eu.eldarix.fazilet.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import eu.eldarix.fazilet.R;

import java.util.ArrayList;

public class NavDrawerListAdapter extends BaseAdapter {

    private final Context context;
    private ArrayList<NavDrawerItem> navDrawerItems;

    public NavDrawerListAdapter(Context context, ArrayList<NavDrawerItem> navDrawerItems) {
        this.context = context;
        this.navDrawerItems = navDrawerItems;
    }

    /**
     * Only swaps the list; the ListView redraws after the caller calls notifyDataSetChanged.
     */
    public void updateAdapter(ArrayList<NavDrawerItem> navDrawerItems) {
        this.navDrawerItems = navDrawerItems;
    }

    public int getCount() {
        return navDrawerItems.size();
    }

    public NavDrawerItem getItem(int position) {
        return navDrawerItems.get(position);
    }

    /** The position itself, as MainActivity.getItemPositionByAdapterId expects. */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // A recycled row is reused as it is; a new one is inflated with no parent, so the layout's
        // root layout_ attributes are ignored.
        if (convertView == null)
            vi = LayoutInflater.from(context).inflate(R.layout.drawer_list_item, null);

        NavDrawerItem item = navDrawerItems.get(position);
        ImageView imgIcon = vi.findViewById(R.id.icon);
        TextView txtTitle = vi.findViewById(R.id.title);
        imgIcon.setImageResource(item.getIcon());
        txtTitle.setText(item.getTitle());

        return vi;
    }
}
