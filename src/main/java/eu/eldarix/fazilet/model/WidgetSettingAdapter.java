/*
 * Binds Sehir records to list_item rows that show only each record's name. The counter and icon
 * views are hidden on every bind, and no database helper is consulted. Rows are recycled through
 * convertView, no tag is set, and the static inflater is replaced by each constructor.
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
import eu.eldarix.fazilet.dao.Sehir;

import java.util.ArrayList;

public class WidgetSettingAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<Sehir> data;
    private static LayoutInflater inflater = null;

    public WidgetSettingAdapter(Context ctx, ArrayList<Sehir> data) {
        this.context = ctx;
        this.data = data;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return data.size();
    }

    public Sehir getItem(int position) {
        return data.get(position);
    }

    public long getItemId(int position) {
        // Parses the id string, so a non-numeric id throws NumberFormatException.
        return Long.parseLong(data.get(position).getSehir_id());
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        View vi = convertView;

        if (convertView == null)
            vi = inflater.inflate(R.layout.list_item, null);//layout to inflate

        TextView row = vi.findViewById(R.id.listItem);
        final TextView counter = vi.findViewById(R.id.listCounter);
        final ImageView imgIcon = vi.findViewById(R.id.listIcon);
        counter.setVisibility(View.GONE);

        final Sehir sehir = data.get(position);

        imgIcon.setVisibility(View.GONE);

        row.setText(sehir.getSehir_adi());

        return vi;
    }
}
